/*
 * Stand-in for Facebook Audience Network's AdChoicesView, the small "ad choices" badge placed on a
 * native ad. As no ad is ever served here, it stays an empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public final class AdChoicesView extends LinearLayout {
    public final NativeAd nativeAd;

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        this.nativeAd = nativeAd;
    }
}

/*
 * Stand-in for Facebook Audience Network's NativeAd, as FacebookNativeAdProvider uses it. There is
 * no ad server here, so no ad is ever served: each loadAd is answered, a while later on the main
 * thread, with AdListener.onError (no fill), the way a failed load is reported. isAdLoaded stays
 * false and the ad's texts and images are null. The delay keeps a listener that retries at once
 * from spinning.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public final class NativeAd implements Ad {
    private static final String TAG = "AudienceNetworkStandIn";
    /** How long a load takes to fail, in milliseconds. */
    static final long NO_FILL_DELAY_MS = 10000;

    public enum MediaCacheFlag {
        NONE,
        ALL
    }

    /** An ad image (cover or icon). */
    public static final class Image {
        public final String url;

        Image(String url) {
            this.url = url;
        }
    }

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean destroyed;
    /** How many times loadAd was called. */
    public int loadCount;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void loadAd(MediaCacheFlag flag) {
        loadCount++;
        Log.i(TAG, "loadAd " + placementId + ": no ad served");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        }, NO_FILL_DELAY_MS);
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image == null) {
            view.setImageDrawable(null);
        }
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}

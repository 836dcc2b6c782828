/*
 * Shows one Facebook native ad. load starts a fetch unless one is in flight or an ad is already
 * loaded, and the SDK answers through onAdLoaded or onError. createView fills the
 * item_ad_facebook_native layout only once isReady holds. onAdLoaded, onError and destroy clear
 * the loading flag; destroy also drops the NativeAd, so the next load builds a fresh one through
 * init. onError destroys the ad and then still calls the listener's onLoaded, so at that point
 * isReady reports false.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public final class FacebookNativeAdProvider extends AdProvider2 implements AdListener {
    private NativeAd nativeAd;
    private boolean loading;

    public FacebookNativeAdProvider(Context appContext) {
        super(appContext);
        loading = false;

        init();
    }

    @Override
    protected final void init() {
        nativeAd = new NativeAd(context, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(this);
    }

    @Override
    public final void load() {
        // Prevents a second loadAd call while the SDK is still fetching.
        if (loading)
            return;

        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            // After destroy the field is null, so a new NativeAd with this object as its listener
            // is built before loading.
            if (nativeAd == null)
                init();

            loading = true;
            // The fetch asks the SDK to cache all of the ad's media along with it.
            nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        }
    }

    @Override
    public final boolean isReady() {
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    @Override
    @SuppressLint("InflateParams")
    public final View createView(Activity activity) {
        // Returns null instead of a view while no ad is loaded; callers must handle that.
        if (!isReady())
            return null;

        LayoutInflater inflater = LayoutInflater.from(context);
        View adView = inflater.inflate(R.layout.item_ad_facebook_native, null, false);
        TextView adTitle = (TextView) adView.findViewById(R.id.adTitle);
        TextView adBody = (TextView) adView.findViewById(R.id.adBody);
        TextView adSubtitle = (TextView) adView.findViewById(R.id.adSubtitle);
        Button adCallToAction = (Button) adView.findViewById(R.id.adCallToActionButton);
        ImageView adCoverImage = (ImageView) adView.findViewById(R.id.adCoverImage);
        ImageView adIcon = (ImageView) adView.findViewById(R.id.adIcon);

        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), adCoverImage);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
        setTextOrHide(adTitle, nativeAd.getAdTitle());
        setTextOrHide(adBody, nativeAd.getAdBody());
        setTextOrHide(adSubtitle, nativeAd.getAdSubtitle());
        adCallToAction.setText(nativeAd.getAdCallToAction());

        AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
        FrameLayout frameAdChoices = (FrameLayout) adView.findViewById(R.id.frameAdChoices);
        frameAdChoices.addView(adChoicesView);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adCallToAction);

        View adClickableArea = adView.findViewById(R.id.adClickableArea);
        // Only the call-to-action button is registered as clickable, inside the adClickableArea
        // container.
        nativeAd.registerViewForInteraction(adClickableArea, clickableViews);
        return adView;
    }

    @Override
    public final void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd.unregisterView();
        }
        // Leaves the provider reusable: the next load sees a null ad and calls init again.
        loading = false;
        nativeAd = null;
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        loading = false;
        if (listener != null && listener.get() != null)
            listener.get().onLoaded();
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        loading = false;
        // Drops the failed ad, so a later load starts over with a new NativeAd instead of reusing
        // this one.
        destroy();
        if (listener != null && listener.get() != null) {
            AdProviderListener adListener = listener.get();
            new Exception(adError.getErrorMessage());
            adListener.onLoaded();
        }
    }

    @Override
    public final void onAdClicked(Ad ad) {
        if (listener != null && listener.get() != null)
            listener.get();
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
    }
}

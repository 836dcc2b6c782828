/*
 * Stand-in for the AdMob SDK's AdView (banner view), as AdManager uses it. There is no ad server
 * here, so no ad is ever served: loadAd keeps and logs the request and the view stays empty.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private static final String TAG = "AdMobStandIn";

    public AdSize adSize;
    public String adUnitId;
    /** The last request given to loadAd, null before. */
    public AdRequest lastRequest;
    public boolean paused;
    public boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        this.adSize = size;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        Log.i(TAG, "loadAd " + adUnitId + " " + adSize + " " + request + ": no ad served");
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}

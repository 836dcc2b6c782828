package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.util.Pair;

import java.lang.ref.WeakReference;

/**
 * Класс для управления рекламными блоками на экранах приложения
 */
public final class AdManager implements AdProvider2.AdProviderListener, AdLoader.AdLoadListener {
    /**
     * Interface for reporting when the ad is loaded
     */
    public interface AdStateListener {
        /**
         * Ad State Changed
         * @param loaded - state of ad (loaded | not-loaded)
         */
        public void onReadyChanged(boolean loaded);
    }

    public AdProvider2 adProvider;

    public boolean pendingLoad;

    /**
     * Созданные рекламные блоки по ключу
     */
    private final SparseArray<AdView> adViews;

    /**
     * Placeholder images, chosen by screen size
     */
    private static final int imageIds[] = {
            2131165310,
            2131165311,
            2131165312,
            2131165313
    };

    /**
     * Контекст приложения
     */
    private final Context context;

    public AdRequest primaryRequest;

    public AdRequest secondaryRequest;

    /**
     * User registered ad-state-change-listener
     */
    private WeakReference<AdStateListener> listener;

    /**
     * last state reported by the host check
     */
    private boolean ready;

    /**
     * Creates a new instance of {@link AdManager}
     * @param context, must be non-null
     */
    public AdManager(Context context) {
        this.context = context;
        this.adViews = new SparseArray<>();
        this.primaryRequest = null;
        this.secondaryRequest = null;
        this.listener = null;
        this.ready = false;
    }

    /**
     * Registers a listener to be notified on ad readiness
     * @param listener
     */
    public void requestAd(final AdStateListener listener) {
        // Users who purchased anything or removed ads never get a listener registered or a host
        // check.
        if (AppGlobal.getInstance().preferences.hasPurchasedAny())
            return;

        if (AppGlobal.getInstance().preferences.isUserAdRemoved())
            return;

        // Held weakly so a registered screen can be collected; a collected listener is silently
        // skipped in onAdStateChanged.
        this.listener = new WeakReference<>(listener);

        // already known to be ready: report asynchronously
        if (this.ready) {
            // Posted so the callback never runs inside the caller's requestAd call; this Handler
            // uses the calling thread's looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onReadyChanged(true);
                }
            });
            return;
        }

        AdLoader.startCheck(this, "www.google.com");
    }

    /**
     * Fills a placeholder with an image chosen by screen size and an offer text
     *
     * @param context
     * @param fixed
     * @param logo
     * @param msg
     */
    public static void bindPlaceholder(Context context, boolean fixed, ImageView logo, TextView msg) {
        if (AppGlobal.getInstance().preferences.hasPurchasedAny())
            return;

        if (AppGlobal.getInstance().preferences.isUserAdRemoved())
            return;

        // Index 0 is used for fixed placements; unrecognised sizes fall back to index 2, like
        // FULL_BANNER.
        int j = 0;
        if (!fixed) {
            AdSize size = AdManager.getScreenSize(context);
            if (size == AdSize.BANNER)
                j = 1;
            else
                if (size == AdSize.FULL_BANNER)
                    j = 2;
                else
                    if (size == AdSize.LEADERBOARD)
                        j = 3;
                    else
                        j = 2;
        }

        int imageId = imageIds[j];

        Pair<Integer, Integer> res = new Pair<>(imageId, 2131624033);
        logo.setImageResource(res.first);
        msg.setText(context.getString(res.second));
    }

    /**
     * Removes the ad-view stored under key '1'
     */
    public void removeAdView(Activity activity) {
        AdView adView = this.adViews.get(1);
        if (adView != null) {
            // The view is destroyed and its key removed even if the base layout is absent.
            ViewGroup attachView = (ViewGroup) activity.findViewById(R.id.base_layout);
            if(attachView!=null){
                attachView.removeView(adView);
            }
            adView.removeAllViews();
            adView.destroy();
        }
        this.adViews.remove(1);
    }

    /**
     * Pause loading of ads on specific view
     * @param container - ad view key
     */
    public void pauseAdView(int container) {
        AdView adView = this.adViews.get(container);
        if (adView != null)
            adView.pause();
    }

    /**
     * Starts loading of ads after it was stopped using {@link #pauseAdView(int)}
     * @param container - ad view key
     */
    public void resumeAdView(int container) {
        AdView adView = this.adViews.get(container);
        if (adView != null)
            adView.resume();
    }

    /**
     * Creates the ad provider if needed and starts loading when it is not loaded yet
     * @param context
     */
    public void startAds(Context context) {
        // The provider is created once and reused; later calls only trigger a load when it is not
        // loaded.
        if (this.adProvider == null) {
            this.adProvider = new FacebookNativeAdProvider(context);
            this.adProvider.setListener(this);
        }

        if (!this.adProvider.isReady()) {
            this.adProvider.load();
            this.pendingLoad = false;
        }
    }

    /**
     * @return true if the provider exists and is loaded
     */
    public boolean isReady() {
        return ((this.adProvider != null) && this.adProvider.isReady());
    }

    /**
     * Checks if it has an ad provider
     * @return whether it does
     */
    public boolean hasProvider() {
        return this.adProvider != null;
    }

    /**
     * @param activity - given activity
     * @return the provider's view or {@code null}
     */
    public View getAdView(Activity activity) {
        if (this.adProvider == null)
            return null;

        return this.adProvider.createView(activity);
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    /**
     * @param ready
     */
    @Override
    public void onCheckResult(boolean ready) {
        // Stored even without a listener so a later requestAd can report readiness immediately.
        this.ready = ready;
        if (this.listener == null) {
            return;
        }
        if (this.listener.get() != null) {
            this.listener.get().onReadyChanged(ready);
        }
    }

    @Override
    public void onLoaded() {
        if (this.adProvider != null)
            this.adProvider.load();
    }

    /**
     * Picks the ad size from the screen layout size
     * @param context
     * @return ad size for large/xlarge/other screens
     */
    public static AdSize getScreenSize(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return AdSize.FULL_BANNER;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return AdSize.LEADERBOARD;

            default:
                return AdSize.BANNER;
        }
    }

    /**
     * Метод, который создает блок для показа рекламы внутри контейнера активити
     *
     * @param key - ключ, под которым хранится блок
     * @param containerId - идентификатор лайаута, в который надо встроить рекламу
     * @param activity - activity to bind to
     * @param adUnitId - ключ рекламного юнита
     * @param size - размер показываемой рекламы
     * @param width - ширина блока в контейнере
     * @param height - высота блока в контейнере
     * @param request - запрос, на основании которого будет загружена реклама
     */
    @SuppressLint("NewApi")
    public void showAd(int key, int containerId, Activity activity, String adUnitId, AdSize size, int width, int height, AdRequest request) {
        if (request == null) {
            return;
        }

        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        // A missing or GONE container means no view is created or loaded.
        if ((container == null) || (container.getVisibility() == View.GONE)) {
            return;
        }

        AdView adView = this.adViews.get(key);
        // создаем если не был создан
        if (adView == null) {
            // Built on the application context so the cached view does not hold the activity.
            adView = new AdView(activity.getApplicationContext());
            adView.setAdSize(size);
            adView.setAdUnitId(adUnitId);
            adView.setTag("ta");

            LayoutUtils.setSoftwareLayer(adView, true);

            try {
                adView.loadAd(request);
            } catch (Exception e) {
                Analytics.logException(e, false);
                // On a load failure the view is not cached, so the next call tries to create it
                // again.
                return;
            }
            this.adViews.put(key, adView);
        } else {
            // A cached view may still be attached to a previous screen's container; it must be
            // detached before it can be added again.
            ViewParent parent = adView.getParent();
            // отсоединяем от прежнего контейнера
            if (parent != null) {
                ((ViewGroup) parent).removeView(adView);
            }
        }

        // The container is emptied first so it holds only this ad view.
        container.removeAllViews();
        container.addView(adView, width, height);
    }
}

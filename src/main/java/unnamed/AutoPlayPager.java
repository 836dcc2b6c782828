/*
 * Drives a square, swipe-locked pager of word-practice pages that advances on its own. activate
 * starts a repeating handler task: after each time-limit interval, it presses the main button of
 * the current page's fragment once that fragment's speech is ready. deactivate, and release
 * through the base class, clear the flag and the queued task to stop it. Content is created by the
 * base load, which must succeed before activate, because activate reads the time limit from
 * content.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.norvotix.base.ui.components.UserViewPager;

public final class AutoPlayPager extends BasePagerController<GameController> {

    final Handler handler;
    /**
     * The task checks this flag on every tick, so a tick already running after deactivate returns
     * without acting or rescheduling.
     */
    boolean autoPlaying = false;
    Runnable autoPlayTask;

    public AutoPlayPager(int pageId, Options factory) {
        super(pageId, factory);
        if (pager != null && pager.get() != null) {
            pager.get().setEnabled(false);
        }
        handler = new Handler();
        // Поки автопрогравання активне, періодично просуває поточний фрагмент
        autoPlayTask = new Runnable() {
            @Override
            public void run() {
                if (pager == null || pager.get() == null) {
                    return;
                }
                if (!autoPlaying) {
                    return;
                }

                WordPracticeFragment fragment = (WordPracticeFragment) getFragment(pager.get().getCurrentItem());
                // The task reschedules itself only when a fragment exists for the current item, so
                // a missing fragment ends the chain until activate posts it again.
                if (fragment != null) {
                    // While speech is not ready, the tick skips the button press but still
                    // schedules the next tick.
                    if (fragment.speechReady) {
                        fragment.onMainButtonClick(fragment.getCurrentPosition());
                    }
                    // The delay is read from content on every tick, so a changed time limit takes
                    // effect from the next tick.
                    handler.postDelayed(autoPlayTask, ((GameController) content).getTimeLimit());
                }
            }
        };
    }

    @Override
    protected BaseGameFragment<GameController> createFragment() {
        return new WordPracticeFragment();
    }

    @Override
    protected void computePageSize(int pageWidth, int pageHeight) {
        // The page is a square of the shorter side; for example, 1080x1920 gives 1080x1080.
        int pageSize = Math.min( pageWidth,pageHeight );
        setPageSize(pageSize, pageSize);
    }

    @Override
    protected void onPagerAttached(UserViewPager pagerView) {
        super.onPagerAttached(pagerView);
        pagerView.setPagingEnabled(false);
    }

    @Override
    public void release() {
        // super.release calls deactivate first, so the auto-play task is stopped before the ad
        // provider is touched.
        super.release();
        final AdManager adManager = AppGlobal.getInstance().adManager;
        if( adManager.adProvider != null && adManager.pendingLoad ){
            adManager.adProvider.destroy();
        }
    }

    @Override
    public void activate() {
        super.activate();
        autoPlaying = true;
        // Clearing all queued callbacks first keeps a repeated activate from starting a second
        // tick chain.
        handler.removeCallbacksAndMessages( null );
        handler.postDelayed(autoPlayTask, ((GameController) content).getTimeLimit());
        // Arrows are updated only on the fragment at position 0, and this step is skipped if that
        // fragment does not exist yet.
        WordPracticeFragment fragment = (WordPracticeFragment) getFragment( 0 );
        if( fragment != null ) {
            fragment.updateArrows( false );
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        autoPlaying = false;
        handler.removeCallbacksAndMessages( null );
    }

    @Override
    protected GameController createContent(Context context, int seed) {
        return new GameController(this, context, pageId, factory, seed);
    }
}

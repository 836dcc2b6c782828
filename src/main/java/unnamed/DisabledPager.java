/*
 * Sets up the base pager controller for a memory game. Its pages are MemoryGameFragment instances
 * over MatchGridAdapter content, and swiping is turned off whenever a pager is attached.
 */
package unnamed;

import android.content.Context;

import com.norvotix.base.ui.components.UserViewPager;

public final class DisabledPager extends BasePagerController<MatchGridAdapter> {
    public DisabledPager(int pageId, Options factory) {
        super(pageId, factory);
        if (pager != null && pager.get() != null) {
            pager.get().setEnabled(false);
        }
    }

    @Override
    protected void onPagerAttached(UserViewPager pagerView) {
        super.onPagerAttached(pagerView);
        pagerView.setPagingEnabled(false);
    }

    @Override
    protected BaseGameFragment<MatchGridAdapter> createFragment() {
        return new MemoryGameFragment();
    }

    @Override
    protected void computePageSize(int pageWidth, int pageHeight) {
        // Both dimensions are fixed at zero, whatever space is available.
        setPageSize(0, 0);
    }

    @Override
    protected MatchGridAdapter createContent(Context context, int seed) {
        // Unlike the other controllers here, this one does not pass the factory options to the
        // content.
        return new MatchGridAdapter(this, context, pageId, seed);
    }
}

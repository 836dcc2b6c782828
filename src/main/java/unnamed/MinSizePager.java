/*
 * Sets up a swipe-locked pager of QuizFragment pages over ChooseWordSession content, with each
 * page a square of the shorter available side.
 */
package unnamed;

import android.content.Context;

import com.norvotix.base.ui.components.UserViewPager;

public final class MinSizePager extends BasePagerController<ChooseWordSession> {
    public MinSizePager(int pageId, Options factory) {
        super(pageId, factory);
    }

    @Override
    protected BaseGameFragment<ChooseWordSession> createFragment() {
        return new QuizFragment();
    }

    @Override
    protected void onPagerAttached(UserViewPager pagerView) {
        super.onPagerAttached(pagerView);
        // The base attachPager calls this hook each time a pager is attached, so swiping is
        // disabled for every pager this controller takes.
        pagerView.setPagingEnabled(false);
    }

    @Override
    protected void computePageSize(int pageWidth, int pageHeight) {
        // For example, 800x600 gives a 600x600 page.
        int pageSize = Math.min(pageWidth, pageHeight);
        setPageSize(pageSize, pageSize);
    }

    @Override
    protected ChooseWordSession createContent(Context context, int seed) {
        return new ChooseWordSession(this, context, pageId, factory, seed);
    }
}

/*
 * Sets up a swipe-locked pager of GameFragment pages over LetterPuzzleAdapter content. Each page
 * is a square of the shorter available side.
 */
package unnamed;

import android.content.Context;

import com.norvotix.base.ui.components.UserViewPager;

public final class MinSizeSlidePager extends BasePagerController<LetterPuzzleAdapter> {
    public MinSizeSlidePager(int pageId, Options factory) {
        super(pageId, factory);
    }

    @Override
    protected void onPagerAttached(UserViewPager pagerView) {
        super.onPagerAttached(pagerView);
        // Runs after the base attachPager has set the adapter and transformer, then turns off user
        // swiping.
        pagerView.setPagingEnabled(false);
    }

    @Override
    protected BaseGameFragment<LetterPuzzleAdapter> createFragment() {
        return new GameFragment();
    }

    @Override
    protected void computePageSize(int pageWidth, int pageHeight) {
        // For example, 1200x900 gives 900x900; the longer side never affects the size.
        int pageSize = Math.min(pageWidth, pageHeight);
        setPageSize(pageSize, pageSize);
    }

    @Override
    protected LetterPuzzleAdapter createContent(Context context, int seed) {
        return new LetterPuzzleAdapter(this, context, pageId, factory, seed);
    }
}

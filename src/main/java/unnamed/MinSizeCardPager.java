/*
 * Sets up a swipe-locked pager whose pages are LetterButtonsFragment instances over
 * WordPuzzleFragment content, sized as a square of the shorter available side.
 */
package unnamed;

import android.content.Context;

import com.norvotix.base.ui.components.UserViewPager;

public final class MinSizeCardPager extends BasePagerController<WordPuzzleFragment> {

    public MinSizeCardPager(int pageId, Options factory) {
        super(pageId, factory);
    }

    @Override
    protected void onPagerAttached(UserViewPager pagerView) {
        super.onPagerAttached(pagerView);
        // The base attachPager calls this hook on each attach, so every newly attached pager loses
        // swiping.
        pagerView.setPagingEnabled(false);
    }

    @Override
    protected BaseGameFragment<WordPuzzleFragment> createFragment() {
        return new LetterButtonsFragment();
    }

    @Override
    protected void computePageSize(int pageWidth, int pageHeight) {
        // For example, 720x1280 gives a 720x720 page.
        int pageSize = Math.min(pageWidth, pageHeight);
        setPageSize(pageSize, pageSize);
    }

    @Override
    protected WordPuzzleFragment createContent(Context context, int seed) {
        // seed is the base controller's page index, which stays -1 unless it is set before load.
        return new WordPuzzleFragment(this, context, pageId, factory, seed);
    }
}

/*
 * Sets up a swipe-locked pager of ResultPageFragment pages over FindImageAdapter content. Each
 * square page is sized from the larger of two margin-reduced half dimensions.
 */
package unnamed;

import android.content.Context;

import com.norvotix.base.ui.components.UserViewPager;

public final class RatioPager extends BasePagerController<FindImageAdapter> {

    public RatioPager(int pageId, Options factory) {
        super(pageId, factory);
    }

    @Override
    protected BaseGameFragment<FindImageAdapter> createFragment() {
        return new ResultPageFragment();
    }

    @Override
    protected void onPagerAttached(UserViewPager pagerView) {
        super.onPagerAttached(pagerView);
        pagerView.setPagingEnabled(false);
    }

    @Override
    protected void computePageSize(int pageWidth, int pageHeight) {
        // For example, 800x480 gives max(400-80, 240-96) = 320, so the page is 320x320; truncation
        // applies to both the halves and the margins.
        int pageSize = Math.max((pageWidth / 2) - (int) (0.1 * pageWidth), (pageHeight / 2) - (int) (0.2 * pageHeight));
        setPageSize(pageSize, pageSize);
    }

    @Override
    protected FindImageAdapter createContent(Context context, int seed) {
        return new FindImageAdapter(this, context, pageId, factory, seed);
    }
}

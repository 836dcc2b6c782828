/*
 * Sets up a swipe-locked pager of TrainingPageFragment pages over ListenChooseAdapter content.
 * Each square page is sized from half of each dimension minus a margin, and each content is built
 * with four choices.
 */
package unnamed;

import android.content.Context;

import com.norvotix.base.ui.components.UserViewPager;

public final class RatioGridPager extends BasePagerController<ListenChooseAdapter> {

    public RatioGridPager(int pageId, Options factory) {
        super(pageId, factory);
    }

    @Override
    protected BaseGameFragment<ListenChooseAdapter> createFragment() {
        return new TrainingPageFragment();
    }

    @Override
    protected void onPagerAttached(UserViewPager pagerView) {
        super.onPagerAttached(pagerView);
        pagerView.setPagingEnabled(false);
    }

    @Override
    protected void computePageSize(int pageWidth, int pageHeight) {
        // Integer halves minus truncated margins of 10% width and 20% height; for example,
        // 1080x1920 gives max(540-108, 960-384) = 576, so the page is 576x576.
        int pageSize = Math.max(pageWidth / 2 - (int) (0.1 * pageWidth), pageHeight / 2 - (int) (0.2 * pageHeight));
        setPageSize(pageSize, pageSize);
    }

    @Override
    protected ListenChooseAdapter createContent(Context context, int seed) {
        ListenChooseAdapter dataSet = new ListenChooseAdapter(this, context, pageId, factory, seed);
        // The choice count is set right after construction, before the base load applies selected
        // ids and loads the content.
        dataSet.config.choiceCount = 4;
        return dataSet;
    }
}

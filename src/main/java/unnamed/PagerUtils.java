package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Helpers for the app's view pagers.
 */
public final class PagerUtils {

    /**
     * Length of a page change started by code (arrows, next button, auto play), in ms.
     */
    static final int SCROLL_DURATION = 500;

    private PagerUtils() {
    }

    /**
     * Gives the pager a scroller that turns pages at a fixed, even speed, so a page changed by
     * code slides visibly instead of jumping. If the pager's scroller cannot be replaced, the
     * pager keeps its own.
     */
    public static void setup(ViewPager pager) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(pager, new FixedSpeedScroller(pager.getContext(), Interpolators.decelerateInterpolator));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Analytics.logException(e, false);
        }
    }

    /**
     * Scroller whose scrolls all take SCROLL_DURATION, whatever duration the pager asks for.
     */
    static final class FixedSpeedScroller extends Scroller {

        FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
        }
    }
}

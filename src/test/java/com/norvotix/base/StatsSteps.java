package com.norvotix.base;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/** Shared steps of the Statistics tests: the screen opened from the drawer and scrolled. */
final class StatsSteps {

    static final int[] SECTIONS = {R.id.top_view_stats, R.id.stats_overall_view, R.id.stats_levels_view,
            R.id.stats_reviewed_view, R.id.stats_skills_view, R.id.stats_loading_view};

    private StatsSteps() {
    }

    /** Taps Statistics in the drawer and waits until the loaded counts show. */
    static StatsActivity open(Scenario s) {
        s.tapDrawerItem(37);
        StatsActivity stats = s.waitForScreen(StatsActivity.class);
        assertTrue("the first section shows", s.waitFor(() -> shown(stats, R.id.top_view_stats)));
        return stats;
    }

    static boolean shown(StatsActivity stats, int id) {
        return stats.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Scrolls as a finger does, a little at a time, to the given offset. */
    static void scrollTo(Scenario s, StatsActivity stats, int y) {
        ScrollView view = (ScrollView) stats.findViewById(R.id.stattistics_scrollView);
        int step = y > view.getScrollY() ? 80 : -80;
        while (view.getScrollY() != y) {
            int next = view.getScrollY() + step;
            view.scrollTo(0, step > 0 ? Math.min(next, y) : Math.max(next, y));
            if (view.getScrollY() != y && Math.abs(next - y) > 80 && view.getScrollY() != next) {
                break;
            }
            s.host.runUntil(() -> false, 150);
        }
        s.host.runUntil(() -> false, 800);
    }

    /** Scrolls down to the end of the statistics, revealing each section as it comes into view. */
    static void scrollToEnd(Scenario s, StatsActivity stats) {
        ScrollView view = (ScrollView) stats.findViewById(R.id.stattistics_scrollView);
        scrollTo(s, stats, view.getChildAt(0).getHeight() - view.getHeight());
        assertTrue("every section shows", s.waitFor(() -> shown(stats, R.id.stats_loading_view)));
    }

    static String text(StatsActivity stats, int id) {
        return ((TextView) stats.findViewById(id)).getText().toString();
    }
}

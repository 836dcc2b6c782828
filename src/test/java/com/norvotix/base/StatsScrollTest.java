package com.norvotix.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sections below the first screen fade in only as they scroll into view; those a fling
 * passes over show once the user scrolls back to them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsScrollTest {

    @Test
    public void sectionsFadeInAsTheyScrollIntoView() {
        Scenario s = Scenario.start();
        StatsActivity stats = StatsSteps.open(s);
        ScrollView view = (ScrollView) stats.findViewById(R.id.stattistics_scrollView);
        s.host.runUntil(() -> false, 1500);
        assertFalse(StatsSteps.shown(stats, R.id.stats_skills_view));
        assertFalse(StatsSteps.shown(stats, R.id.stats_loading_view));

        // A fling to the end: the sections it passed over stay hidden.
        int end = view.getChildAt(0).getHeight() - view.getHeight();
        view.scrollTo(0, end);
        s.host.runUntil(() -> false, 1500);
        assertFalse(StatsSteps.shown(stats, R.id.stats_levels_view));

        StatsSteps.scrollTo(s, stats, 0);
        StatsSteps.scrollToEnd(s, stats);
        for (int id : StatsSteps.SECTIONS) {
            assertTrue(StatsSteps.shown(stats, id));
        }
    }
}

/*
 * Drives Search on a fresh Scenario through its tutorial and back out. The first two tutorial
 * steps are read from the description view, each back press moves the tutorial on without closing
 * Search, and the up tap finishes Search with RESULT_OK. Search is then opened again in the same
 * Scenario to check that the tutorial is not shown a second time.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search's tutorial on the first opening only; back steps through it; up returns with RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class SearchTutorialTest {

    @Test
    public void firstOpeningShowsTheTutorialAndUpReturnsOk() {
        Scenario s = Scenario.start();
        SearchActivity search = SearchSteps.open(s);

        assertTrue(SearchSteps.tutorialShown(search));
        assertEquals(search.getString(R.string.tutorial_search_search), SearchSteps.text(search.findViewById(R.id.tutorialView), R.id.tutorialViewDescription));
        search.onBackPressed();
        // The condition never becomes true, so the host runs for the whole 300 and the step change
        // can settle before its text is read.
        s.host.runUntil(() -> false, 300);
        assertEquals(search.getString(R.string.tutorial_search_item), SearchSteps.text(search.findViewById(R.id.tutorialView), R.id.tutorialViewDescription));
        // back only moved the tutorial on
        assertTrue(s.host.top() == search && !search.isFinishing());
        search.onBackPressed();
        s.host.runUntil(() -> false, 300);
        assertFalse(SearchSteps.tutorialShown(search));

        // Up, not back, is what finishes Search here, and the result code is read from the
        // Robolectric shadow of the activity.
        SearchSteps.tapUp(s, search);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        s.waitForScreen(MainActivity.class);

        // the second opening has no tutorial
        search = SearchSteps.open(s);
        // Running 1500 gives a late tutorial time to appear, so the check below is not passing
        // only because it ran too early.
        s.host.runUntil(() -> false, 1500);
        assertFalse(SearchSteps.tutorialShown(search));
    }
}

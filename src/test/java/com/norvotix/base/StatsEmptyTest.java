/*
 * Opens Statistics on a fresh start, scrolls to the end and checks three groups of views. Ten text
 * counts must read "0", five CircularProgressBar views must have a progress of 0, and sixteen
 * badge ImageViews must have been loaded from level_locked.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.norvotix.base.ui.components.CircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Statistics from the drawer before any game: every count is zero and every badge locked. */
@RunWith(RobolectricTestRunner.class)
public class StatsEmptyTest {

    @Test
    public void withNoGamesEveryCountIsZeroAndEveryBadgeLocked() {
        Scenario s = Scenario.start();
        StatsActivity stats = StatsSteps.open(s);
        // The badges lower down are read only after the screen has been scrolled to its end.
        StatsSteps.scrollToEnd(s, stats);
        for (int id : new int[] {R.id.stats_correct_answers_txt, R.id.stats_wrong_answers_txt, R.id.stats_overall_answers,
                R.id.stats_overall_minutes, R.id.stats_overall_levels, R.id.stats_overall_hours, R.id.stats_reviewed_words,
                R.id.stats_reviewed_count, R.id.stats_reviewed_repeat, R.id.stats_reviewed_time}) {
            assertEquals("0", StatsSteps.text(stats, id));
        }
        for (int id : new int[] {R.id.circular_true_answers, R.id.circular_layout_one_a, R.id.circular_layout_one_c,
                R.id.image_progress_one, R.id.image_progress_four}) {
            assertEquals(0, ((CircularProgressBar) stats.findViewById(id)).getProgress());
        }
        for (int id : new int[] {R.id.lock_one_a, R.id.lock_one_b, R.id.lock_one_c, R.id.lock_one_d, R.id.lock_one_e,
                R.id.lock_one_f, R.id.lock_one_g, R.id.lock_one_h, R.id.lock_one_i, R.id.lock_two_a, R.id.lock_two_b,
                R.id.lock_two_c, R.id.lock_two_d, R.id.lock_two_e, R.id.lock_two_f, R.id.lock_two_g}) {
            // getCreatedFromResId on the drawable's shadow gives the resource the image was loaded
            // from, so the check is on the locked drawable itself and not on how it looks.
            assertEquals(R.drawable.level_locked, shadowOf(((ImageView) stats.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
    }
}

package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reset on the pause panel starts the round again at the first card.
 */
@RunWith(RobolectricTestRunner.class)
public class GameResetTest {

    @Test
    public void resetStartsTheRoundAgain() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        cards.next();
        cards.next();
        cards.next();
        assertEquals(3, cards.position());

        cards.game.onBackPressed();
        s.play(1000);
        cards.closeTutorial();
        cards.game.findViewById(R.id.game_reset_button).performClick();
        s.play(1500);

        assertFalse(cards.visible(R.id.game_overlay_panel));
        assertEquals(0, cards.position());
        assertEquals(0, ((ProgressBar) cards.game.findViewById(R.id.pager_progress_bar)).getProgress());
        cards.next();
        assertEquals(1, cards.position());
    }
}

/*
 * Advances a card game to its third card, pauses it and recreates the activity. The new
 * GameActivity instance must restore that position, the word, the progress bar value and the pause
 * panel, and play must then go on from there.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A recreated game screen (a turn of the device) comes back to the same round: the same card, the
 * progress and the pause panel.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRecreateTest {

    @Test
    public void theRoundSurvivesRecreation() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        cards.next();
        cards.next();
        String word = cards.word();
        cards.pause();

        // Pausing comes first, so the restored screen is expected to come back paused rather than
        // playing.
        cards.game.recreate();
        s.play(1500);
        GameActivity again = (GameActivity) s.host.top();
        assertNotSame(cards.game, again);
        Cards restored = Cards.of(s, again);
        assertTrue(restored.playUntil(() -> restored.page() != null && restored.page().getView() != null));
        // Two next() calls from position 0 give position 2, and the progress bar below is expected
        // to show the same value.
        assertEquals(2, restored.position());
        assertEquals(word, restored.word());
        assertEquals(2, ((ProgressBar) again.findViewById(R.id.pager_progress_bar)).getProgress());
        assertTrue(restored.playUntil(() -> restored.visible(R.id.game_pause_panel)));

        again.findViewById(R.id.vk_play_button).performClick();
        assertTrue(restored.playUntil(() -> !restored.visible(R.id.game_overlay_panel)));
        restored.closeTutorial();
        restored.next();
        assertEquals(3, restored.position());
    }
}

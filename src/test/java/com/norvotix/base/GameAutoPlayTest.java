/*
 * Opens a card game, starts auto-play with the pause/resume button and waits for the third card; a
 * second tap must then freeze the position.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The auto-play button turns the cards by itself until it is tapped again.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAutoPlayTest {

    @Test
    public void autoPlayTurnsTheCardsUntilStopped() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        assertTrue(cards.visible(R.id.game_pause_resume_button));

        cards.game.findViewById(R.id.game_pause_resume_button).performClick();
        assertTrue(cards.playUntil(() -> cards.position() >= 2));

        cards.game.findViewById(R.id.game_pause_resume_button).performClick();
        // A short wait lets a turn already under way finish before the stopped position is read;
        // the next 3000 ms must leave it unchanged.
        s.play(300);
        int stopped = cards.position();
        s.play(3000);
        assertEquals(stopped, cards.position());
    }
}

package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game screen: the toolbar names the game type and the lesson, the pager shows the game and
 * the progress bar follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    @Test
    public void theToolbarNamesTheGameAndTheProgressBarFollowsTheCards() {
        Cards cards = Cards.open(Scenario.start()).closeTutorial();
        GameActivity game = cards.game;
        assertEquals("Vocabulary", game.getSupportActionBar().getTitle());
        assertEquals("Farm animals (Домашні тварини)", game.getSupportActionBar().getSubtitle());
        assertTrue(cards.visible(R.id.pager));

        ProgressBar progress = (ProgressBar) game.findViewById(R.id.pager_progress_bar);
        assertEquals(0, progress.getProgress());
        cards.next();
        cards.next();
        assertEquals(2, cards.position());
        assertEquals(2, progress.getProgress());
        // Nine words and the page after them.
        assertEquals(10, progress.getMax());
    }
}

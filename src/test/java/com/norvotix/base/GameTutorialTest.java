/*
 * Opens the first card game and closes the speech-button bubble shown on open. Back then brings
 * the pause panel with the play-button bubble, which is closed too. The shown bubbles' ids are
 * finally read from TutorialPreferences.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's tutorial: on the first game a bubble points at the speech button, OK closes it, and
 * the pause panel's play button gets its own bubble; shown bubbles are not shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTutorialTest {

    @Test
    public void theFirstGameExplainsItsButtonsOnce() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s);
        assertTrue(cards.playUntil(() -> cards.visible(R.id.tutorialView)));
        assertEquals("Say the word and check your pronunciation.", cards.text(R.id.tutorialViewDescription));
        s.play(1000);
        cards.game.findViewById(R.id.tutorialButton).performClick();
        assertTrue(cards.playUntil(() -> !cards.visible(R.id.tutorialView)));

        // Back on the running game opens the pause panel, and with it the second bubble.
        cards.game.onBackPressed();
        assertTrue(cards.playUntil(() -> cards.visible(R.id.tutorialView)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tutorial_play_game),
                cards.text(R.id.tutorialViewDescription));
        s.play(1000);
        cards.game.findViewById(R.id.tutorialButton).performClick();
        assertTrue(cards.playUntil(() -> !cards.visible(R.id.tutorialView)));
        assertTrue(cards.visible(R.id.game_pause_panel));

        String shown = RuntimeEnvironment.getApplication().getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE)
                .getString("TVI_1", "");
        // TVI_1 holds ids joined by semicolons; wrapping the string in semicolons makes ";1;" and
        // ";-2;" match whole ids only, so "1;-2" becomes ";1;-2;" and passes, while "12;-20" would
        // fail.
        assertTrue(shown, (";" + shown + ";").contains(";1;") && (";" + shown + ";").contains(";-2;"));
    }
}

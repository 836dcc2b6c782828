package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The end panel: stars and texts from the score, the score and the best score; its next button
 * (result 3) makes the game loader build the next game type of the lesson. On a phone's screen the
 * title and the score show whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameEndPanelTest {

    @Test
    public void theEndPanelScoresTheRoundAndLeadsToTheNextGameType() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        cards.toEndPanel();
        GameActivity game = cards.game;
        assertEquals("Excellent!", cards.text(R.id.game_end_star));
        for (int id : new int[] {R.id.game_end_star_1, R.id.game_end_star_2, R.id.game_end_star_3}) {
            ImageView star = (ImageView) game.findViewById(id);
            assertEquals(R.drawable.child_star_on, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        assertEquals("1000", cards.text(R.id.game_current_score));
        assertEquals("1000", cards.text(R.id.game_high_score));
        assertTrue(cards.onScreen(R.id.game_end_star) && cards.onScreen(R.id.game_current_score));

        cards.closeTutorial();
        game.findViewById(R.id.vk_next_game_button).performClick();
        assertTrue(s.waitFor(() -> s.host.top() instanceof GameActivity && s.host.top() != game));
        GameActivity next = (GameActivity) s.host.top();
        assertEquals(3, shadowOf(game).getResultCode());
        assertNotSame(game, next);
        assertEquals("Find the picture", next.getSupportActionBar().getTitle());
        assertEquals("Farm animals (Домашні тварини)", next.getSupportActionBar().getSubtitle());
    }
}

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

import unnamed.AppGlobal;
import unnamed.GameConstants;
import unnamed.GameSession;

/**
 * The end panel: stars and texts from the score, the score and the best score; its next button
 * (result 3) makes the game loader build the next game type of the lesson. On a phone's screen the
 * title and the score show whole. With every game type of the step played, it (result 4) opens the
 * category's next step, the last one too.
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

    @Test
    public void theNextButtonOpensTheLessonsLastStep() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        cards.toEndPanel();
        cards.closeTutorial();
        // Every game type of this step was played and one more step of the category remains.
        GameSession session = AppGlobal.getInstance().dataStore;
        int steps = session.pictureManager.imageLoader.getItems(session.levelId, 2, true).size();
        session.typeIndex = GameConstants.GameType.values().length - 1;
        session.stepIndex = steps - 2;

        GameActivity game = cards.game;
        game.findViewById(R.id.vk_next_game_button).performClick();
        assertTrue(s.waitFor(() -> s.host.top() instanceof GameActivity && s.host.top() != game
                || s.host.top() instanceof MainActivity));
        assertEquals(4, shadowOf(game).getResultCode());
        assertTrue("a game opened, not the main screen", s.host.top() instanceof GameActivity);
        assertEquals(steps - 1, session.stepIndex);
        GameActivity next = (GameActivity) s.host.top();
        assertEquals("Vocabulary", next.getSupportActionBar().getTitle());
        assertEquals("All words: Animals", next.getSupportActionBar().getSubtitle());
    }
}

package com.norvotix.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppGlobal;
import unnamed.GameConstants;
import unnamed.StatisticsManager;

/**
 * The answer and score rules of the choice games: every wrong tap counts in the day's wrong
 * answers, a word answered right after a mistake is not counted right; a round started again with
 * reset is scored afresh, so a mistake-free round gets 1000 on the end panel and in the lesson's
 * stats.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoiceResetScoreTest {

    @Test
    public void aResetRoundIsScoredAfresh() {
        Choices game = Choices.open(GameConstants.GameType.GAMETYPE_FIND_IMAGE, new FindImageGameTest.Cards(), Cards.CATEGORY, Cards.LESSON);
        StatisticsManager.DailyProgress day = AppGlobal.getInstance().statisticsManager.dailyStats;
        game.answerWrong();
        game.answerWrong();
        game.answer(game.page(), true).performClick();
        game.s.play(300);
        assertEquals(2, day.wrongAnswers);
        assertEquals(0, day.rightAnswers);

        game.screen.game.onBackPressed();
        game.s.play(1000);
        game.screen.closeTutorial();
        game.screen.game.findViewById(R.id.game_reset_button).performClick();
        game.s.play(1500);

        game.toEndPanel();
        assertEquals("1000", game.screen.text(R.id.game_current_score));
        assertEquals(game.pages, day.rightAnswers);
        assertEquals(2, day.wrongAnswers);
        int difficulty = AppGlobal.getInstance().preferences.getDifficulty();
        assertEquals(1000, AppGlobal.getInstance().levelStats.getScoreForLevel(game.type, Cards.LESSON, difficulty));
    }
}

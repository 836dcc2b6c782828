/*
 * Plays a whole write-the-word round on a chosen lesson. Each turn reads the current
 * LetterButtonsFragment's guess and taps one of its letter buttons. At the end the test checks the
 * end panel, the daily answer counts and the stored answer of the missed word. Every created media
 * player is recorded, so the distinct sources heard can be counted against the number of words.
 * page() finds the fragment for the pager's current item through the data store's current game, so
 * it is null until a game with a pager exists.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.AppGlobal;
import unnamed.BasePagerController;
import unnamed.GameConstants.GameType;
import unnamed.LetterButtonsFragment;
import unnamed.LetterGuess;
import unnamed.StatisticsManager;
import unnamed.WordStat.AnswerState;

/**
 * Write the word, from the picker to the end panel: the blanks of each word are filled from the
 * letter buttons, the first word with one wrong letter, and the word is heard once written; the
 * answers are counted and in the stats database.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteWordGameTest {

    @Test
    public void aRoundWithOneWrongLetterEndsOnTheEndPanel() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        Scenario s = Scenario.start();
        s.selectLesson(28, 20); // Meals and drinks, category 28 Food
        Cards cards = Cards.of(s, s.startGame(GameType.GAMETYPE_WRITE_WORD.ordinal()));
        assertTrue(s.waitFor(() -> page() != null && page().getView() != null));
        s.play(1500);
        cards.closeTutorial();
        // The word count is read once the first page exists; the answer counts below are checked
        // against it.
        int words = page().game.getCount();

        // -1 while no wrong tap has been made; afterwards the id of the word that got it.
        int missed = -1;
        Set<Object> heard = new HashSet<>();
        // At most 200 turns of 300 ms each, ending once the finish panel shows.
        for (int i = 0; i < 200 && !cards.visible(R.id.game_finish_panel); i++) {
            LetterButtonsFragment page = page();
            LetterGuess guess = page == null ? null : page.game.guesses.get(page.fragmentPosition);
            // No tap while the page has no guess, its word is already done, or its buttons are
            // disabled.
            if (guess == null || guess.isComplete() || !page.letterButtons.get(0).isEnabled()) {
                s.play(300);
                continue;
            }
            char next = Character.toLowerCase(guess.nextLetter());
            for (Button b : page.letterButtons) {
                Character c = LetterGuess.readButtonChar(b);
                // The first tap is a wrong letter, the others the right one.
                if (c != null && (Character.toLowerCase(c) == next) == (missed >= 0)) {
                    if (missed < 0) {
                        missed = guess.controller.id;
                    }
                    b.performClick();
                    break;
                }
            }
            s.play(300);
            if (!players.isEmpty()) {
                heard.add(players.get(players.size() - 1).getDataSource());
            }
        }
        assertTrue("the end panel shows", cards.visible(R.id.game_finish_panel));
        // Sources are kept in a set, so repeats of one word's sound count once.
        assertTrue("each word is heard when written", heard.size() >= words);
        StatisticsManager.DailyProgress today = AppGlobal.getInstance().statisticsManager.dailyStats;
        // The missed word still counts once as wrong; every other word counts as right.
        assertEquals(words - 1, today.rightAnswers);
        assertEquals(1, today.wrongAnswers);
        s.play(1000);
        assertEquals(AnswerState.WSL_WRONG, Answers.of(missed, GameType.GAMETYPE_WRITE_WORD));
    }

    private static LetterButtonsFragment page() {
        BasePagerController<?> pager = AppGlobal.getInstance().dataStore.currentGame;
        return pager == null || pager.getViewPager() == null ? null : (LetterButtonsFragment) pager.getFragment(pager.getViewPager().getCurrentItem());
    }
}

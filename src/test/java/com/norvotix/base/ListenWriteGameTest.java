/*
 * Plays one whole listen-and-write round through Robolectric and checks how it is scored. A create
 * listener keeps every MediaPlayer shadow, so the last one shows which sound the current word
 * loaded. The loop taps at most one letter button per step and then advances the app's clock by
 * 300 ms, until the end panel shows or 200 steps have passed. The very first tap is a wrong
 * letter, and its word's id is kept in missed. The daily counters and that word's stored answer
 * state are checked afterwards.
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
import unnamed.GameFragment;
import unnamed.LetterGuess;
import unnamed.LetterPuzzleAdapter;
import unnamed.StatisticsManager;
import unnamed.WordStat.AnswerState;

/**
 * Listen and write, from the picker to the end panel: each word is heard, then spelt from the
 * letter buttons, the first with one wrong letter; the answers are counted and in the stats
 * database.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenWriteGameTest {

    @Test
    public void aRoundWithOneWrongLetterEndsOnTheEndPanel() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every data source reports an 800 ms duration and no preparation delay, so a started
        // sound can finish as the loop advances the clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        Scenario s = Scenario.start();
        s.selectLesson(39, 23); // Kitchen, category 39 Home
        Cards cards = Cards.of(s, s.startGame(GameType.GAMETYPE_LISTEN_WRITE.ordinal()));
        assertTrue(s.waitFor(() -> page() != null && page().getView() != null));
        s.play(1500);
        cards.closeTutorial();
        // The word count is read before the loop and becomes the expected total for the daily
        // counters.
        int words = page().game.getCount();

        // A value of -1 means no wrong letter has been tapped yet; it also flips which button the
        // condition below picks.
        int missed = -1;
        Set<Object> heard = new HashSet<>();
        // The bound of 200 steps keeps a round that never finishes from hanging; the end-panel
        // assertion after the loop then fails.
        for (int i = 0; i < 200 && !cards.visible(R.id.game_finish_panel); i++) {
            GameFragment page = page();
            LetterGuess guess = page == null ? null : LetterPuzzleAdapter.findUnsolved(page.game.choicesByPage.get(page.fragmentPosition));
            // With no page, no unsolved guess, or a disabled first button, the page is not taking
            // letters yet, so the test waits 300 ms and tries again.
            if (guess == null || !page.buttons.get(0).isEnabled()) {
                s.play(300);
                continue;
            }
            // A set holds the data sources, so replays of one word count once; the assertion after
            // the loop needs at least one distinct source per word.
            heard.add(players.get(players.size() - 1).getDataSource());
            char next = Character.toLowerCase(guess.nextLetter());
            for (Button b : page.buttons) {
                Character c = LetterGuess.readButtonChar(b);
                // The first tap is a wrong letter, the others the right one.
                if (c != null && (Character.toLowerCase(c) == next) == (missed >= 0)) {
                    // The id is stored before the click, so it names the word that the wrong
                    // letter belongs to.
                    if (missed < 0) {
                        missed = guess.controller.id;
                    }
                    b.performClick();
                    break;
                }
            }
            s.play(300);
        }
        assertTrue("the end panel shows", cards.visible(R.id.game_finish_panel));
        assertTrue("each word is heard", heard.size() >= words);
        StatisticsManager.DailyProgress today = AppGlobal.getInstance().statisticsManager.dailyStats;
        // The word with the wrong letter is later spelt right, yet it counts only as wrong, so
        // right answers are one fewer than the words.
        assertEquals(words - 1, today.rightAnswers);
        assertEquals(1, today.wrongAnswers);
        s.play(1000);
        assertEquals(AnswerState.WSL_WRONG, Answers.of(missed, GameType.GAMETYPE_LISTEN_WRITE));
    }

    /**
     * Returns null until a game exists and its pager has a ViewPager; otherwise returns the
     * fragment at the pager's current item.
     */
    private static GameFragment page() {
        BasePagerController<?> pager = AppGlobal.getInstance().dataStore.currentGame;
        return pager == null || pager.getViewPager() == null ? null : (GameFragment) pager.getFragment(pager.getViewPager().getCurrentItem());
    }
}

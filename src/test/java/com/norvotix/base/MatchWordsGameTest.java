/*
 * Plays one whole match-the-words round on a single memory-game page and checks its score and its
 * stored answers. Button tags hold word ids, and a left and a right button belong together when
 * their tags are equal. First a left word is paired with a different right word; then each step
 * pairs a left word with its own translation and advances the clock by 1500 ms, until the end
 * panel shows. The daily counters and the stored state of the missed word and of one other word
 * are checked.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppGlobal;
import unnamed.GameConstants.GameType;
import unnamed.MatchGridAdapter;
import unnamed.MemoryGameFragment;
import unnamed.WordStat.AnswerState;

/**
 * Match the words, from the picker to the end panel: one wrong pair, then every word paired with
 * its translation as the rows refill; the answers are in the stats database.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchWordsGameTest {

    @Test
    public void aRoundWithOneWrongPairEndsOnTheEndPanel() {
        Scenario s = Scenario.start();
        s.selectLesson(39, 22); // Furniture, category 39 Home
        Cards cards = Cards.of(s, s.startGame(GameType.GAMETYPE_MATCH_WORDS.ordinal()));
        assertTrue(s.waitFor(() -> page() != null && page().getView() != null));
        s.play(1500);
        cards.closeTutorial();
        MatchGridAdapter game = page().game;
        int words = game.model.itemCount;

        ToggleButton left = first(game);
        // The right button must have a different tag from the left one, which makes the pair
        // wrong; get() throws if no such button is visible.
        ToggleButton wrong = game.rightButtons.stream().filter(b -> b != null && !b.getTag().equals(left.getTag())).findFirst().get();
        int missed = (Integer) left.getTag();
        left.performClick();
        wrong.performClick();
        s.play(1500);
        // The wrong pair removes nothing, so the count of non-null visible items still equals the
        // word count.
        assertEquals("a wrong pair stays", words, game.model.visibleItems.stream().filter(w -> w != null).count());

        // Each step pairs at most one word, and first() may find none while the rows refill, so 3
        // * words steps leave room for those empty steps.
        for (int i = 0; i < 3 * words && !cards.visible(R.id.game_finish_panel); i++) {
            ToggleButton l = first(game);
            if (l != null) {
                l.performClick();
                game.rightButtons.stream().filter(b -> b != null && b.getTag().equals(l.getTag())).findFirst().get().performClick();
            }
            s.play(1500);
        }
        assertTrue("the end panel shows", cards.visible(R.id.game_finish_panel));
        // The score text is parsed as an integer, and after one wrong pair it must stay below
        // 1000.
        assertTrue(Integer.parseInt(cards.text(R.id.game_current_score)) < 1000);
        assertEquals(words - 1, AppGlobal.getInstance().statisticsManager.dailyStats.rightAnswers);
        assertEquals(1, AppGlobal.getInstance().statisticsManager.dailyStats.wrongAnswers);
        s.play(1000);
        assertEquals(AnswerState.WSL_WRONG, Answers.of(missed, GameType.GAMETYPE_MATCH_WORDS));
        // Any word other than the missed one was paired right at its first try, so its state must
        // be correct.
        int other = game.model.words.stream().filter(w -> w.id != missed).findFirst().get().id;
        assertEquals(AnswerState.WSL_CORRECT, Answers.of(other, GameType.GAMETYPE_MATCH_WORDS));
    }

    /**
     * The game is read from fragment 0 of the current game rather than from a pager's current
     * item.
     */
    private static MemoryGameFragment page() {
        return AppGlobal.getInstance().dataStore.currentGame == null ? null
                : (MemoryGameFragment) AppGlobal.getInstance().dataStore.currentGame.getFragment(0);
    }

    /** A left button whose word shows in the right row too. */
    private static ToggleButton first(MatchGridAdapter game) {
        // A left word counts only while its translation shows in the right row; null means none
        // does at this moment.
        for (ToggleButton l : game.leftButtons) {
            if (l != null && game.rightButtons.stream().anyMatch(r -> r != null && r.getTag().equals(l.getTag()))) {
                return l;
            }
        }
        return null;
    }
}

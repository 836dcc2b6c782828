package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameConstants.GameType;
import unnamed.WordStat.AnswerState;

/**
 * The answer rules the choice games share: each game keeps a word's state in its own slot, where a
 * right answer stays; the next round's order weighs words by that state.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerRulesTest {

    @Test
    public void aWordsStateIsKeptPerGameAndARightAnswerStays() {
        WordStat word = new WordStat(100, 17);
        word.setState(GameType.GAMETYPE_FIND_IMAGE, AnswerState.WSL_WRONG);
        word.setState(GameType.GAMETYPE_CHOOSE_WORD, AnswerState.WSL_CORRECT);
        word.setState(GameType.GAMETYPE_CHOOSE_WORD, AnswerState.WSL_WRONG);
        assertEquals(AnswerState.WSL_WRONG, word.getState(GameType.GAMETYPE_FIND_IMAGE));
        assertEquals(AnswerState.WSL_CORRECT, word.getState(GameType.GAMETYPE_CHOOSE_WORD));
        assertEquals(AnswerState.WSL_NONE, word.getState(GameType.GAMETYPE_LISTEN_CHOOSE));
        word.setState(GameType.GAMETYPE_FIND_IMAGE, AnswerState.WSL_CORRECT);
        assertEquals(AnswerState.WSL_CORRECT, word.getState(GameType.GAMETYPE_FIND_IMAGE));
        // Read back from the stored value, as the next start does.
        assertEquals(AnswerState.WSL_CORRECT, new WordStat(100, 17, word.stat).getState(GameType.GAMETYPE_CHOOSE_WORD));
    }

    @Test
    public void unseenWordsWeighMostThenMissedOnesThenKnownOnes() {
        Random random = new Random(7);
        assertEquals(1000, LearningSession.pickWeight(AnswerState.WSL_NONE, random));
        assertEquals(1, LearningSession.pickWeight(AnswerState.WSL_CORRECT, random));
        assertEquals(1, LearningSession.pickWeight(AnswerState.WSL_LEGACY, random));
        for (int i = 0; i < 200; i++) {
            int missed = LearningSession.pickWeight(AnswerState.WSL_WRONG, random);
            assertTrue(missed >= 1 && missed <= 100);
        }
    }
}

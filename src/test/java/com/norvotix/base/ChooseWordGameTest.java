package com.norvotix.base;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BaseGameFragment;
import unnamed.GameConstants;
import unnamed.QuizFragment;
import unnamed.WordGroup;

/**
 * Choose the word: picture and translation, two word buttons; a wrong one is disabled and
 * counted, the right one moves on by itself; the round ends on the end panel with the answers
 * recorded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseWordGameTest {

    static final class Buttons implements Choices.Page {
        @Override
        public List<? extends View> answers(BaseGameFragment<?> page) {
            return ((QuizFragment) page).answerButtons;
        }

        @Override
        public int rightId(BaseGameFragment<?> page) {
            for (Button b : ((QuizFragment) page).answerButtons) {
                if ((Boolean) b.getTag()) {
                    return b.getId();
                }
            }
            return -1;
        }
    }

    @Test
    public void aRoundWithOneMistakeIsRecorded() {
        // Meals and drinks, category 28 Food.
        Choices game = Choices.open(GameConstants.GameType.GAMETYPE_CHOOSE_WORD, new Buttons(), 28, 20);
        QuizFragment page = (QuizFragment) game.page();
        WordGroup word = WordGroup.WordGroupUtils.findById(page.game.dataSet.words, game.rules.rightId(page));
        assertEquals(word.pronunciation, page.title.getText().toString());
        assertEquals(word.text, ((Button) game.answer(page, true)).getText().toString());

        game.answerWrong();
        game.toEndPanel();
        game.assertAnswersRecorded();
    }
}

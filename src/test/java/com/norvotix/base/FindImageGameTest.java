package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BaseGameFragment;
import unnamed.GameConstants;
import unnamed.ResultPageFragment;
import unnamed.WordGroup;

/**
 * Find the image: the word is shown, four cards (translations, as English was chosen); a wrong card is disabled and counted,
 * the right one moves on; the round ends on the end panel with the answers recorded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindImageGameTest {

    static final class Cards implements Choices.Page {
        @Override
        public List<? extends View> answers(BaseGameFragment<?> page) {
            return ((ResultPageFragment) page).cardViews;
        }

        @Override
        public int rightId(BaseGameFragment<?> page) {
            return ((ResultPageFragment) page).targetText.getId();
        }
    }

    @Test
    public void aRoundWithOneMistakeIsRecorded() {
        // Furniture, category 39 Home.
        Choices game = Choices.open(GameConstants.GameType.GAMETYPE_FIND_IMAGE, new Cards(), 39, 22);
        ResultPageFragment page = (ResultPageFragment) game.page();
        WordGroup word = WordGroup.WordGroupUtils.findById(page.game.dataSet.words, page.targetText.getId());
        assertEquals(word.text, page.targetText.getText().toString());
        // With English chosen at the first start, the cards show the words' translations.
        android.widget.TextView right = (android.widget.TextView) ResultPageFragment.findMatchingView(game.answer(page, true), page.textViews);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(word.pronunciation, right.getText().toString());

        game.answerWrong();
        // The first page answered right moves on to the second; the user then leaves the app and
        // comes back twice, each time for longer than the advance's delay (1118 ms for this lesson's
        // sounds), and the pager stays on the second page.
        game.answer(page, true).performClick();
        game.pages++;
        assertTrue(game.screen.playUntil(() -> Choices.pager().getViewPager().getCurrentItem() == 1 && game.page().getView() != null));
        for (int i = 0; i < 2; i++) {
            game.s.host.leave();
            game.s.host.comeBack();
            game.s.play(1500);
        }
        assertEquals(1, Choices.pager().getViewPager().getCurrentItem());
        game.toEndPanel();
        game.assertAnswersRecorded();
    }
}

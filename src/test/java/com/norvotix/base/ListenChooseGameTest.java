package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.BaseGameFragment;
import unnamed.GameConstants;
import unnamed.TrainingPageFragment;
import unnamed.WordGroup;

/**
 * Listen and choose: the word is heard (play button), its transcription shows on the info
 * button; four cards, a wrong one disabled and counted; the round ends on the end panel with the
 * answers recorded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenChooseGameTest {

    static final class Cards implements Choices.Page {
        @Override
        public List<? extends View> answers(BaseGameFragment<?> page) {
            return ((TrainingPageFragment) page).cardViews;
        }

        @Override
        public int rightId(BaseGameFragment<?> page) {
            return (Integer) ((TrainingPageFragment) page).nextButton.getTag();
        }
    }

    @Test
    public void aRoundWithOneMistakeIsRecorded() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Fruit, category 28 Food.
        Choices game = Choices.open(GameConstants.GameType.GAMETYPE_LISTEN_CHOOSE, new Cards(), 28, 19);
        TrainingPageFragment page = (TrainingPageFragment) game.page();
        WordGroup word = WordGroup.WordGroupUtils.findById(page.game.dataSet.words, game.rules.rightId(page));

        game.s.play(1000);
        page.nextButton.performClick();
        game.s.play(200);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        assertNotNull(players.get(players.size() - 1).getDataSource());

        page.getView().findViewById(R.id.btn_laf_info).performClick();
        assertEquals(View.VISIBLE, page.captionView.getVisibility());
        assertEquals("[ " + word.title + " ]", page.captionView.getText().toString());

        game.answerWrong();
        // The right answer, and the device turns before the page moves on a second later (each
        // play lets the card's animation run out, a second of the app's clock, so the turn comes
        // at once): on the screen made again the page still moves on to the next word.
        game.answer(page, true).performClick();
        game.pages++;
        game.recreate();
        game.s.play(2000);
        assertEquals(1, Choices.pager().getViewPager().getCurrentItem());
        game.toEndPanel();
        game.assertAnswersRecorded();
    }
}

package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.norvotix.base.ui.components.CircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.AppGlobal;
import unnamed.BasePagerController;
import unnamed.GameConstants;
import unnamed.ResultPageFragment;

/**
 * Statistics looked at, two games played from the picker, then Statistics again: a find-the-image round of
 * over a minute with one wrong answer, and the vocabulary cards with one favourite. The screen
 * reads back the day's right and wrong answers, the minutes, the picture skill, the favourite and,
 * with no word yet right in all seven games, no word learned.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsPlayedTest {

    @Test
    public void statisticsReadBackWhatTwoGamesRecorded() throws org.json.JSONException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        Scenario s = Scenario.start();
        // A first look, before any game, loads the statistics once.
        StatsSteps.open(s).onBackPressed();
        s.waitForScreen(MainActivity.class);
        int pages = findImageRound(s);
        s.waitForScreen(MainActivity.class);

        Cards cards = Cards.open(s).closeTutorial();
        cards.card().getView().findViewById(R.id.favorite_button).performClick();
        cards.toEndPanel();
        cards.game.findViewById(R.id.game_end_button).performClick();
        s.waitForScreen(MainActivity.class);

        StatsActivity stats = StatsSteps.open(s);
        StatsSteps.scrollToEnd(s, stats);
        assertEquals(String.valueOf(pages - 1), StatsSteps.text(stats, R.id.stats_correct_answers_txt));
        assertEquals("1", StatsSteps.text(stats, R.id.stats_wrong_answers_txt));
        // Minutes a day, over the one day played: what the two games' timers recorded.
        long played = AppGlobal.getInstance().statisticsManager.defaultStats.toJsonArray().getLong(0);
        assertTrue(played >= 60000);
        assertEquals(String.valueOf(played / 60000), StatsSteps.text(stats, R.id.stats_overall_minutes));
        assertEquals("0", StatsSteps.text(stats, R.id.stats_overall_levels));
        assertEquals("1", StatsSteps.text(stats, R.id.stats_reviewed_words));
        CircularProgressBar pictures = (CircularProgressBar) stats.findViewById(R.id.image_progress_one);
        assertEquals(pages, pictures.getMax());
        assertEquals(pages - 1, pictures.getProgress());
        assertEquals(R.drawable.level_locked, shadowOf(((ImageView) stats.findViewById(R.id.lock_one_a)).getDrawable()).getCreatedFromResId());
    }

    /** Plays find the image: the first page once wrong, then every page right; returns the pages. */
    private static int findImageRound(Scenario s) {
        Cards screen = Cards.of(s, s.startGame(GameConstants.GameType.GAMETYPE_FIND_IMAGE.ordinal()));
        screen.playUntil(() -> page() != null && page().getView() != null);
        s.play(1000);
        screen.closeTutorial();
        // The player takes a minute over the first page.
        s.host.runUntil(() -> false, 61000);
        answer(page(), false).performClick();
        s.play(300);
        int pages = 0;
        for (int i = 0; i < 30 && !screen.visible(R.id.game_finish_panel); i++) {
            View right = answer(page(), true);
            if (right.isEnabled()) {
                right.performClick();
                pages++;
            }
            int position = pager().getViewPager().getCurrentItem();
            screen.playUntil(() -> screen.visible(R.id.game_finish_panel)
                    || pager().getViewPager().getCurrentItem() != position && page().getView() != null);
            s.play(200);
        }
        screen.game.findViewById(R.id.game_end_button).performClick();
        return pages;
    }

    private static BasePagerController<?> pager() {
        return AppGlobal.getInstance().dataStore.currentGame;
    }

    private static ResultPageFragment page() {
        BasePagerController<?> pager = pager();
        return pager == null || pager.getViewPager() == null ? null
                : (ResultPageFragment) pager.getFragment(pager.getViewPager().getCurrentItem());
    }

    private static View answer(ResultPageFragment page, boolean right) {
        for (View card : page.cardViews) {
            if ((card.getId() == page.targetText.getId()) == right) {
                return card;
            }
        }
        throw new AssertionError("no such answer");
    }
}

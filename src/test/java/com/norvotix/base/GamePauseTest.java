package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AppGlobal;
import unnamed.GameConstants;

/**
 * Back and the toolbar's up arrow pause the game behind its panel (play, reset, exit) with the
 * banner, where no ad is served, so the house placeholder shows and opens the Store; play goes on,
 * and back on the panel ends the game without a result. On a phone's screen the panel shows whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GamePauseTest {

    @Test
    public void backPausesAndBackAgainLeaves() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        GameActivity game = cards.game;

        cards.pause();
        assertTrue(cards.visible(R.id.vk_play_button) && cards.visible(R.id.game_reset_button) && cards.visible(R.id.game_exit_button));
        assertTrue(cards.onScreen(R.id.game_pause_panel));
        assertFalse(game.findViewById(R.id.pager).isEnabled());

        // The banner's house placeholder.
        assertTrue(cards.visible(R.id.game_ad_layout));
        assertEquals(game.getString(R.string.ad_house_text), ((TextView) game.findViewById(R.id.game_label)).getText().toString());
        game.findViewById(R.id.game_ad_layout).performClick();
        StoreActivity store = s.waitForScreen(StoreActivity.class);
        assertEquals(GameConstants.AdPlacement.BANNER.ordinal(), store.getIntent().getIntExtra("pSource", -1));
        store.finish();
        s.waitForScreen(GameActivity.class);
        cards.closeTutorial();
        assertTrue(cards.playUntil(() -> cards.visible(R.id.game_pause_panel)));

        game.findViewById(R.id.vk_play_button).performClick();
        assertTrue(cards.playUntil(() -> !cards.visible(R.id.game_overlay_panel)));
        assertTrue(game.findViewById(R.id.pager).isEnabled());

        upArrow(game).performClick();
        assertTrue(cards.playUntil(() -> cards.visible(R.id.game_pause_panel)));

        game.onBackPressed();
        s.waitForScreen(MainActivity.class);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(game).getResultCode());
        assertNull(AppGlobal.getInstance().dataStore.currentGame);
    }

    private static View upArrow(GameActivity game) {
        Toolbar toolbar = (Toolbar) game.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no up arrow");
    }
}

package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameConstants;

/**
 * The game's banner: no ad is served, so the house placeholder shows on the panel and opens the
 * Store.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBannerTest {

    @Test
    public void theHousePlaceholderOpensTheStore() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        cards.game.onBackPressed();
        s.play(1000);
        cards.closeTutorial();

        assertTrue(cards.visible(R.id.game_ad_layout));
        assertEquals(cards.game.getString(R.string.ad_house_text),
                ((TextView) cards.game.findViewById(R.id.game_label)).getText().toString());
        cards.game.findViewById(R.id.game_ad_layout).performClick();
        StoreActivity store = s.waitForScreen(StoreActivity.class);
        assertEquals(GameConstants.AdPlacement.BANNER.ordinal(), store.getIntent().getIntExtra("pSource", -1));

        store.finish();
        s.waitForScreen(GameActivity.class);
        assertTrue(cards.visible(R.id.game_pause_panel));
    }
}

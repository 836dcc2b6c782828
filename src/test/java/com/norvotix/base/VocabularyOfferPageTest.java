package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobal;
import unnamed.GameConstants;
import unnamed.GameInfoFragment;
import unnamed.StoreAdFragment;

/**
 * The ad pages of the vocabulary cards: no native ad is served, so no ad page (GameInfoFragment)
 * joins the cards; after the last word the house offer page opens the Store, and once its "don't
 * show again" is ticked the round, reset from the pause panel, ends with the last word.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularyOfferPageTest {

    @Test
    public void afterTheLastWordTheHouseOfferOpensTheStoreUntilDismissed() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        cards.forward(9);
        assertEquals(9, cards.position());
        assertTrue(cards.playUntil(() -> cards.visible(R.id.finished)));
        Fragment offer = null;
        for (Fragment page : cards.page().getChildFragmentManager().getFragments()) {
            assertFalse(page instanceof GameInfoFragment);
            if (page instanceof StoreAdFragment) {
                offer = page;
            }
        }
        cards.pageView(R.id.toggleMode).performClick();
        assertTrue(AppGlobal.getInstance().preferences.sharedPreferences.getBoolean("hoa", false));
        offer.getView().findViewById(R.id.button_go_premium).performClick();
        StoreActivity store = s.waitForScreen(StoreActivity.class);
        assertEquals(GameConstants.AdPlacement.VOCAB_OUR_AD.ordinal(), store.getIntent().getIntExtra("pSource", -1));
        store.finish();
        s.waitForScreen(GameActivity.class);

        // Reset starts the round again, which now leaves the offer page out.
        cards.pause();
        cards.game.findViewById(R.id.game_reset_button).performClick();
        assertTrue(cards.playUntil(() -> !cards.visible(R.id.game_overlay_panel)));
        assertEquals(0, cards.position());
        assertEquals(0, ((ProgressBar) cards.game.findViewById(R.id.pager_progress_bar)).getProgress());
        cards.forward(8);
        assertEquals(8, cards.position());
        cards.pageView(R.id.rightArrow).performClick();
        assertTrue(cards.playUntil(() -> cards.visible(R.id.game_finish_panel)));
    }
}

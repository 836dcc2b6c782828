package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameConstants;
import unnamed.GameInfoFragment;
import unnamed.StoreAdFragment;

/**
 * The ad pages of the vocabulary cards: no native ad is served, so no ad page (GameInfoFragment)
 * joins the cards; after the last word the house offer page opens the Store.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularyOfferPageTest {

    @Test
    public void afterTheLastWordTheHouseOfferOpensTheStore() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        for (int i = 0; i < 9; i++) {
            cards.pageView(R.id.rightArrow).performClick();
            s.play(500);
        }
        assertEquals(9, cards.position());
        assertTrue(cards.visible(R.id.finished));
        Fragment offer = null;
        for (Fragment page : cards.page().getChildFragmentManager().getFragments()) {
            assertFalse(page instanceof GameInfoFragment);
            if (page instanceof StoreAdFragment) {
                offer = page;
            }
        }
        offer.getView().findViewById(R.id.button_go_premium).performClick();
        StoreActivity store = s.waitForScreen(StoreActivity.class);
        assertEquals(GameConstants.AdPlacement.VOCAB_OUR_AD.ordinal(), store.getIntent().getIntExtra("pSource", -1));
    }
}

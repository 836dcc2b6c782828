package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobal;

/**
 * The offer page's "don't show this again": checked, it is saved ("hoa"), and the round started
 * again has no offer page after the last word.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularyDontShowAgainTest {

    @Test
    public void aDismissedOfferPageIsLeftOut() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        for (int i = 0; i < 9; i++) {
            cards.pageView(R.id.rightArrow).performClick();
            s.play(500);
        }
        assertTrue(cards.visible(R.id.toggleMode));
        cards.pageView(R.id.toggleMode).performClick();
        assertTrue(((CheckBox) cards.pageView(R.id.toggleMode)).isChecked());
        assertTrue(AppGlobal.getInstance().preferences.sharedPreferences.getBoolean("hoa", false));

        cards.game.onBackPressed();
        s.play(1000);
        cards.closeTutorial();
        cards.game.findViewById(R.id.game_reset_button).performClick();
        s.play(1500);
        assertEquals(0, cards.position());
        for (int i = 0; i < 8; i++) {
            cards.pageView(R.id.rightArrow).performClick();
            s.play(500);
        }
        assertEquals(8, cards.position());
        cards.pageView(R.id.rightArrow).performClick();
        s.play(1500);
        assertTrue(cards.visible(R.id.game_finish_panel));
    }
}

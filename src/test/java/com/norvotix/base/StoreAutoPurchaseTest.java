/*
 * Starts the Store from an intent instead of the drawer, with the startIAB flag set, and expects
 * the failure dialog to appear with no tap from the user.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameConstants;

/** Opened with startIAB (the game's store advert), the Store starts the premium flow by itself, once. */
@RunWith(RobolectricTestRunner.class)
public class StoreAutoPurchaseTest {

    @Test
    public void startIabRunsThePremiumFlowOnce() throws Exception {
        Scenario.server();
        Scenario s = Scenario.start();
        Intent intent = new Intent(s.main, StoreActivity.class);
        intent.putExtra("pSource", GameConstants.AdPlacement.VOCAB_OUR_AD.ordinal());
        intent.putExtra("startIAB", true);
        s.main.startActivityForResult(intent, 15);
        StoreActivity store = s.waitForScreen(StoreActivity.class);

        assertEquals(store.getString(R.string.billing_failed), StoreSteps.dialogMessage(s, store));
        // Leaving, coming back and then running two seconds gives a resumed Store a chance to
        // start the flow again; a single logged purchase shows that it did not.
        s.host.leave();
        s.host.comeBack();
        s.host.runUntil(() -> false, 2000);
        assertEquals(Arrays.asList("norvotix_words_unlock_all"), StoreSteps.purchaseFlows());
    }
}

/*
 * Taps the ad-removal plan and puts the Store in the background at once. It checks that the
 * purchase flow started while no dialog was added during the pause, and that the failure message
 * appears after coming back.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A purchase answer that comes while the Store is in the background is shown when the user comes back. */
@RunWith(RobolectricTestRunner.class)
public class StorePausedResultTest {

    @Test
    public void theAnswerIsShownOnReturn() {
        Scenario s = Scenario.start();
        s.tapDrawerItem(2);
        StoreActivity store = s.waitForScreen(StoreActivity.class);
        assertTrue(s.waitFor(() -> StoreSteps.text(store, R.id.store_second_left_button).equals("$1.99")));

        store.findViewById(R.id.store_second_left_button).performClick();
        s.host.leave();
        s.host.runUntil(() -> false, 500);
        assertEquals(1, StoreSteps.purchaseFlows().size());
        // No MDFragment while paused means the answer was held back instead of being shown on a
        // stopped screen.
        assertNull(store.getSupportFragmentManager().findFragmentByTag("MDFragment"));

        s.host.comeBack();
        assertEquals(store.getString(R.string.billing_failed), StoreSteps.dialogMessage(s, store));
    }
}

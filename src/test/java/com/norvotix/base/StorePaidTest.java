/*
 * Marks the remove-ads product as owned through BillingHelper.ownedForTests and then taps its
 * button. It checks the success dialog, that only the ad-removal preference is set, and that the
 * card is dimmed in the last place while the others keep full alpha.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobal;
import unnamed.BillingHelper;

/** Only here, by the tests' switch, does the stand-in answer paid: the purchase is recorded and shown as owned. */
@RunWith(RobolectricTestRunner.class)
public class StorePaidTest {

    /**
     * ownedForTests is static, so it is cleared after each test to keep the owned product from
     * carrying into other tests.
     */
    @After
    public void unpaidAgain() {
        BillingHelper.ownedForTests.clear();
    }

    @Test
    public void aPaidPurchaseIsRecordedAndItsCardDimmedAndMovedLast() {
        Scenario s = Scenario.start();
        s.tapDrawerItem(2);
        StoreActivity store = s.waitForScreen(StoreActivity.class);
        // Waiting for the $1.99 text makes sure the prices have loaded before the tap.
        assertTrue(s.waitFor(() -> StoreSteps.text(store, R.id.store_second_left_button).equals("$1.99")));
        assertFalse(AppGlobal.getInstance().preferences.isUserAdRemoved());

        BillingHelper.ownedForTests.add("norvotix_words_remove_ads");
        s.tap(R.id.store_second_left_button);

        assertEquals(store.getString(R.string.billing_success), StoreSteps.dialogMessage(s, store));
        assertTrue(AppGlobal.getInstance().preferences.isUserAdRemoved());
        // isUpgraded stays false, because owning the ad removal unlocks nothing beyond it.
        assertFalse(AppGlobal.getInstance().preferences.isUpgraded());
        ViewGroup cards = (ViewGroup) store.findViewById(R.id.store_middle);
        // Finding the remove-ads button inside child 4 shows that its card moved to the end; child
        // 2 keeps full alpha.
        assertTrue(cards.getChildAt(4).findViewById(R.id.store_second_left_button) != null);
        assertEquals(0.5f, cards.getChildAt(4).getAlpha(), 0f);
        assertEquals(1f, cards.getChildAt(2).getAlpha(), 0f);
    }
}

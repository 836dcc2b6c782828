/*
 * Taps four plan buttons in turn, expects the failure dialog after each, and reads back the logged
 * purchase SKUs in the same order. It then checks that no purchase preference is set and that only
 * level 1 is unlocked, both in the Store and after going back to the main screen.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobal;
import unnamed.UserPreferences;

/** Every purchase ends as the billing stand-in answers, unpaid: the failure dialog, and nothing unlocked. */
@RunWith(RobolectricTestRunner.class)
public class StoreUnpaidTest {

    @Test
    public void eachPlansPurchaseEndsUnpaid() throws Exception {
        Scenario.server();
        Scenario s = Scenario.start();
        s.tapDrawerItem(2);
        StoreActivity store = s.waitForScreen(StoreActivity.class);
        s.waitFor(() -> StoreSteps.text(store, R.id.store_second_left_button).equals("$1.99"));

        // The buttons map in order to the full unlock, advanced, intermediate and remove-ads SKUs,
        // which is the order of the expected list below.
        for (int button : new int[] {R.id.store_main_content, R.id.store_second_right_button,
                R.id.store_middle_right_button, R.id.store_second_left_button}) {
            s.tap(button);
            assertEquals(store.getString(R.string.billing_failed), StoreSteps.dialogMessage(s, store));
        }
        assertEquals(Arrays.asList("norvotix_words_unlock_all", "norvotix_words_unlock_advanced",
                "norvotix_words_unlock_intermediate", "norvotix_words_remove_ads"), StoreSteps.purchaseFlows());

        UserPreferences preferences = AppGlobal.getInstance().preferences;
        assertFalse(preferences.hasPurchasedAny() || preferences.isUpgraded() || preferences.isAdvancedPurchased()
                || preferences.isIntermediatePurchased() || preferences.isUserAdRemoved());
        assertEquals(Arrays.asList(1), AppGlobal.getInstance().levelStats.getUnlockedLevels());
        // Going back and waiting for MainActivity checks that the unlocked levels stay at level 1
        // after leaving the Store as well.
        store.onBackPressed();
        s.waitForScreen(MainActivity.class);
        assertEquals(Arrays.asList(1), AppGlobal.getInstance().levelStats.getUnlockedLevels());
    }
}

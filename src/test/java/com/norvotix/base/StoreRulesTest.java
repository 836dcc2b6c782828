/*
 * Drives PushNotificationHandler directly to test which offer values turn the daily offer on. It
 * then marks products owned through BillingHelper.ownedForTests and reads the four states
 * BillingManager reports after a refresh. states() sets up billing on a separate activity,
 * refreshes inside the ready callback and idles the main looper so the callbacks can fill in the
 * result before it is read.
 */
package com.norvotix.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobal;
import unnamed.BillingHelper;
import unnamed.BillingManager;
import unnamed.NotificationOpenResult;
import unnamed.PushNotificationHandler;
import unnamed.UserPreferences;

/** The rules the Store rests on: which push offer is today's, and what an owned product counts as. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    /**
     * Clears the static owned set so that products added here do not reach other tests.
     */
    @After
    public void unpaidAgain() {
        BillingHelper.ownedForTests.clear();
    }

    /**
     * Each call uses a new handler on the application context and sends only the offer value in
     * the payload.
     */
    private static void openOffer(String offer) throws Exception {
        new PushNotificationHandler(org.robolectric.RuntimeEnvironment.getApplication())
                .notificationOpened(new NotificationOpenResult(null, new JSONObject().put("offer", offer)));
    }

    /** The four states (1 not owned, 3 owned) the billing manager reports after a price query. */
    private static int[] states() {
        // A one-element array lets the anonymous callback store its result, since a captured local
        // must be effectively final; it stays null if the callback never runs.
        int[][] states = new int[1][];
        BillingManager billing = AppGlobal.getInstance().pushHelper;
        billing.setUp(Robolectric.buildActivity(Activity.class).setup().get(), new BillingManager.ReadyCallback() {
            @Override
            public void onReady() {
                billing.refreshState(new BillingManager.StateCallback() {
                    @Override
                    public void onStateChanged(int unlock, int advanced, int intermediate, int ads) {
                        states[0] = new int[] {unlock, advanced, intermediate, ads};
                    }

                    @Override
                    public void onStateError(Exception e) {
                    }
                }, true);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        // Idling the main looper runs the work posted to it, so the ready and state callbacks can
        // fill states[0] before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return states[0];
    }

    @Test
    public void offersAndOwnedProducts() throws Exception {
        UserPreferences preferences = AppGlobal.getInstance().preferences;
        openOffer("20");
        // An offer of 20 leaves the daily offer off and keeps the regular unlock SKU, while 70
        // turns it on and switches to the _offer_70 SKU.
        assertFalse(BillingManager.isDailyOfferActive());
        assertEquals("norvotix_words_unlock_all", BillingManager.ProductCatalog.currentUnlockSku());
        openOffer("70");
        assertTrue(BillingManager.isDailyOfferActive());
        assertEquals("norvotix_words_unlock_all_offer_70", BillingManager.ProductCatalog.currentUnlockSku());
        // Only the first five characters of the stored sprom value are fixed here; the rest is not
        // checked.
        assertEquals("[1-3-", preferences.sharedPreferences.getString("sprom", "").substring(0, 5));

        // an owned level plan removes the ads and ends the offer, but unlocks no other plan
        BillingHelper.ownedForTests.add("norvotix_words_unlock_advanced");
        // States come in the order unlock, advanced, intermediate, ads, so owning only the
        // advanced plan gives 1, 3, 1, 3.
        assertArrayEquals(new int[] {1, 3, 1, 3}, states());
        assertTrue(preferences.isAdvancedPurchased() && preferences.isUserAdRemoved());
        assertFalse(preferences.isIntermediatePurchased() || preferences.isUpgraded());
        assertFalse(BillingManager.isDailyOfferActive());

        // an old premium product owns everything
        BillingHelper.ownedForTests.add("sku_norvotix_premium50");
        // With the premium product added, and the advanced one still in the set, all four states
        // become 3.
        assertArrayEquals(new int[] {3, 3, 3, 3}, states());
        assertTrue(preferences.isUpgraded() && preferences.isIntermediatePurchased());
    }
}

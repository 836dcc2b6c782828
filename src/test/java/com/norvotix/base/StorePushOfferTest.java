/*
 * Calls the notification-opened callback reached through ezz.initBuilder.b with an offer value of
 * 50 and waits for the Store to open by itself. It then checks the offer SKU, the visible regular
 * price and the strike-through on the old current price.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BillingManager;
import unnamed.NotificationOpenResult;
import unnamed.ezz;

/** A push offer, once opened, opens the Store with the offer's price and the regular one struck through. */
@RunWith(RobolectricTestRunner.class)
public class StorePushOfferTest {

    @Test
    public void anOpenedPushOfferIsTheStoresDailyOffer() throws Exception {
        Scenario s = Scenario.start();
        // The result carries only a JSON payload with offer set to "50"; the SKU checked below
        // ends in that same value.
        ezz.initBuilder.b.notificationOpened(new NotificationOpenResult(null, new JSONObject().put("offer", "50")));

        StoreActivity store = s.waitForScreen(StoreActivity.class);
        assertTrue(s.waitFor(() -> StoreSteps.text(store, R.id.store_price_regular).equals("$4.99")));
        assertEquals("norvotix_words_unlock_all_offer_50", BillingManager.ProductCatalog.currentUnlockSku());
        assertEquals(View.VISIBLE, store.findViewById(R.id.store_price_regular).getVisibility());
        TextView before = (TextView) store.findViewById(R.id.store_price_current);
        assertEquals("$9.99", before.getText().toString());
        // In offer mode the strike-through is on store_price_current, which still shows $9.99,
        // while store_price_regular holds the $4.99 offer price.
        assertTrue((before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }
}

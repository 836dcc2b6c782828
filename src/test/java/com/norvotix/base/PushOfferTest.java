/*
 * Checks what an opened push notification does, by calling the opened handler that the app
 * registered at start. An empty JSON payload leaves the main screen on top. A payload with an
 * "offer" of "50" opens the Store, and the Store shows the offer's price beside the full price
 * struck through.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.NotificationOpenResult;
import unnamed.PushClient;
import unnamed.ezz;

@RunWith(RobolectricTestRunner.class)
public class PushOfferTest {

    @Test
    public void anOpenedPushNotificationShowsItsOfferInTheStore() throws Exception {
        Scenario s = Scenario.start();
        // The push SDK hands each opened notification to the handler the app registered with it.
        PushClient.NotificationOpenedHandler handler = ezz.initBuilder.b;

        handler.notificationOpened(new NotificationOpenResult(null, new JSONObject("{}")));
        // The condition is never true, so a whole second of the app's clock runs, leaving time for
        // any Store to open before the check.
        s.host.runUntil(() -> false, 1000);
        assertSame("no offer, no Store", s.main, s.host.top());

        // The offer value is a string in the JSON payload.
        handler.notificationOpened(new NotificationOpenResult(null, new JSONObject("{\"offer\":\"50\"}")));
        StoreActivity store = s.waitForScreen(StoreActivity.class);
        TextView offer = (TextView) store.findViewById(R.id.store_price_regular);
        TextView price = (TextView) store.findViewById(R.id.store_price_current);
        // The prices are read only once the view with the offer's price is visible.
        assertTrue(s.waitFor(() -> offer.getVisibility() == View.VISIBLE));
        // The 50% offer's price (the billing stand-in's), with the full price struck through.
        assertEquals("$4.99", offer.getText().toString());
        assertEquals("$9.99", price.getText().toString());
        // The strike-through bit must be set in the paint flags of the view that holds the full
        // price.
        assertNotEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }
}

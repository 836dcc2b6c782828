/*
 * Opens the Store from drawer item 2 and waits for the main price to load. It then checks each
 * plan button's price, the struck-through reference price, the hidden regular price, and the order
 * and alpha of the five plan cards.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Store from the drawer: the plans as cards with the stand-in's prices, the owned one dimmed and last. */
@RunWith(RobolectricTestRunner.class)
public class StoreDrawerTest {

    @Test
    public void drawerOpensTheStoreWithPricesAndTheBasicPlanLast() {
        Scenario s = Scenario.start();
        s.tapDrawerItem(2);
        StoreActivity store = s.waitForScreen(StoreActivity.class);
        // The price texts fill in after the Store opens, so the test waits for the main price
        // before it reads the others.
        assertTrue(s.waitFor(() -> StoreSteps.text(store, R.id.store_price_current).equals("$9.99")));

        assertEquals("$4.99", StoreSteps.text(store, R.id.store_second_right_button));
        assertEquals("$2.99", StoreSteps.text(store, R.id.store_middle_right_button));
        assertEquals("$1.99", StoreSteps.text(store, R.id.store_second_left_button));
        // the reference price: the parts bought one by one, struck through
        TextView top = (TextView) store.findViewById(R.id.store_price_top);
        // $9.97 equals 4.99 + 2.99 + 1.99, the three single-plan prices checked above.
        assertEquals("$9.97", top.getText().toString());
        // The strike-through is tested as one bit of the paint flags, because other flags may be
        // set as well.
        assertTrue((top.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.GONE, store.findViewById(R.id.store_price_regular).getVisibility());

        // The owned plan's card must be child 4, the last of five, at half alpha with its
        // store_middle_most_button gone; the first four keep full alpha.
        ViewGroup cards = (ViewGroup) store.findViewById(R.id.store_middle);
        assertEquals(5, cards.getChildCount());
        View last = cards.getChildAt(4);
        assertTrue(last.findViewById(R.id.store_middle_most_button) != null);
        assertEquals(0.5f, last.getAlpha(), 0f);
        assertEquals(View.GONE, last.findViewById(R.id.store_middle_most_button).getVisibility());
        for (int i = 0; i < 4; i++) {
            assertEquals(1f, cards.getChildAt(i).getAlpha(), 0f);
        }
    }
}

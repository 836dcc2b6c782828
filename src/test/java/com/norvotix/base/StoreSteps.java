package com.norvotix.base;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Steps the Store's tests share: what the screen shows, its dialogs, the billing stand-in's log. */
final class StoreSteps {

    private StoreSteps() {
    }

    /** The text of a view of the Store. */
    static String text(StoreActivity store, int id) {
        return ((TextView) store.findViewById(id)).getText().toString();
    }

    /** Waits until the Store shows a dialog with a message, returns the message and closes it. */
    static String dialogMessage(Scenario s, StoreActivity store) {
        String[] message = new String[1];
        assertTrue("a dialog came up", s.waitFor(() -> (message[0] = message(store)) != null));
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismiss();
            }
        }
        s.host.runUntil(() -> false, 100);
        return message[0];
    }

    private static String message(StoreActivity store) {
        Fragment dialog = store.getSupportFragmentManager().findFragmentByTag("MDFragment");
        return dialog == null || dialog.getView() == null ? null
                : ((TextView) dialog.getView().findViewById(R.id.txt_message)).getText().toString();
    }

    /** The products the billing stand-in was asked to sell, in order. */
    static List<String> purchaseFlows() {
        List<String> skus = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("iabm")) {
            if (item.msg.startsWith("purchase of ")) {
                skus.add(item.msg.substring("purchase of ".length(), item.msg.indexOf(':')));
            }
        }
        return skus;
    }
}

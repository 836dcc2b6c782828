package com.norvotix.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.time.Duration;

/**
 * Steps for the main screen's dialogs (drawer, rating, feedback, offers): find a dialog by its
 * tag, tap its buttons, and see what another app would be asked to open.
 */
final class Dialogs {

    private Dialogs() {
    }

    /** The view of the dialog shown under the tag, or null. */
    static View view(Scenario s, String tag) {
        Fragment fragment = s.main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() ? fragment.getView() : null;
    }

    /** Waits until the dialog is shown, and returns its view. */
    static View await(Scenario s, String tag) {
        assertTrue(tag + " is shown", s.waitFor(() -> view(s, tag) != null));
        return view(s, tag);
    }

    static boolean gone(Scenario s, String tag) {
        return s.waitFor(() -> view(s, tag) == null);
    }

    /** Taps a button of a dialog and lets the screen handle it. */
    static void tap(Scenario s, View dialog, int id) {
        View button = dialog.findViewById(id);
        assertTrue("button " + id + " is there", button != null && button.isShown());
        button.performClick();
        s.host.runUntil(() -> false, 100);
    }

    /**
     * Taps a button that asks another app to open something (a link, the store) and returns that
     * intent, before the host lists it: the main thread runs its due work, delayed answers too.
     */
    static Intent tapOutside(Scenario s, View dialog, int id, long delayMs) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delayMs));
        Intent intent = shadowOf(s.host.top()).peekNextStartedActivity();
        s.host.runUntil(() -> false, 100);
        return intent;
    }
}

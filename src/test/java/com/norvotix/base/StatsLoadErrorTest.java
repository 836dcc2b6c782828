/*
 * Starts the app, then drops the FavoriteStats table straight from StatsData.db so that loading
 * statistics fails. Opening Statistics from drawer item 37 must show the "MDFragment" dialog. Its
 * OK button closes the screen with result code 2, and the main screen then shows a dialog with the
 * same tag.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A stats database that cannot be read: Statistics shows the error dialog, and its OK closes the
 * screen with result 2, on which the main screen tells of the error.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsLoadErrorTest {

    @Test
    public void aLoadErrorShowsTheDialogAndReturnsTwo() {
        Scenario s = Scenario.start();
        // The database is opened without a create flag, which works only because Scenario.start
        // has already created the file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("StatsData.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DROP TABLE FavoriteStats");
        db.close();

        s.tapDrawerItem(37);
        StatsActivity stats = s.waitForScreen(StatsActivity.class);
        assertTrue(s.waitFor(() -> stats.getSupportFragmentManager().findFragmentByTag("MDFragment") != null));
        DialogFragment dialog = (DialogFragment) stats.getSupportFragmentManager().findFragmentByTag("MDFragment");
        // The dialog is found as soon as it is added, and running 300 more lets its Dialog exist
        // before a button is looked up in it.
        s.host.runUntil(() -> false, 300);
        dialog.getDialog().findViewById(R.id.button_add).performClick();

        s.waitForScreen(MainActivity.class);
        // Result 2 is read from the shadow of the finished Statistics screen, once the main screen
        // is back on top.
        assertEquals(2, shadowOf(stats).getResultCode());
        assertTrue(s.waitFor(() -> s.main.getSupportFragmentManager().findFragmentByTag("MDFragment") != null));
    }
}

package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobal;

/**
 * The whole-text phrases "delete files", "delete database" and "reset data": each asks first, does
 * what it says, reports it, and Search then returns 6, upon which the main screen loads the data again.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMaintenanceTest {

    @Test
    public void eachMaintenancePhraseDeletesWhatItNames() throws IOException {
        Scenario s = Scenario.start();

        File media = downloadedMedia();
        SearchActivity search = run(s, "Delete Files", "Delete files?");
        assertEquals("Files deleted", SearchSteps.text(SearchSteps.dialog(s, search), R.id.txt_title));
        assertFalse(media.exists());
        finish(s, search);

        File database = markDatabase(s.main);
        search = run(s, "delete database", "Delete database?");
        assertEquals("Database deleted", SearchSteps.text(SearchSteps.dialog(s, search), R.id.txt_title));
        assertFalse(marked(database));
        finish(s, search);

        media = downloadedMedia();
        markDatabase(s.main);
        search = run(s, "reset data", "Delete files?");
        assertEquals("Files deleted", SearchSteps.text(SearchSteps.dialog(s, search), R.id.txt_title));
        assertFalse(media.exists());
        assertFalse(marked(database));
        finish(s, search);
    }

    /** Opens Search, types the phrase, checks the question and confirms it. */
    private static SearchActivity run(Scenario s, String phrase, String question) {
        SearchActivity search = SearchSteps.openPastTutorial(s);
        SearchSteps.type(s, search, phrase);
        View dialog = SearchSteps.dialog(s, search);
        assertEquals(question, SearchSteps.text(dialog, R.id.txt_title));
        assertEquals("Delete", SearchSteps.text(dialog, R.id.button_add));
        SearchSteps.tapDialog(s, search, R.id.button_add);
        return search;
    }

    /** Closes the report; Search returns 6 and the data are loaded again. */
    private static void finish(Scenario s, SearchActivity search) {
        SearchSteps.tapDialog(s, search, R.id.button_add);
        assertTrue(search.isFinishing());
        assertEquals(6, shadowOf(search).getResultCode());
        assertTrue("the loading screens came up", s.waitFor(() -> !(s.host.top() instanceof MainActivity) && s.host.top() != search));
        assertTrue("the main screen came up again", Launcher.toMainScreen(s.host));
    }

    /** A downloaded file of a level pack, where the media cache lists it. */
    private static File downloadedMedia() throws IOException {
        File file = new File(AppGlobal.getInstance().mediaCacheLoader.getResult().allPath(0));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile() || file.exists());
        return file;
    }

    /** Marks the app's copy of the word database with a table the shipped one lacks. */
    private static File markDatabase(MainActivity main) {
        File file = main.getDatabasePath("FELData.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TABLE IF NOT EXISTS TestMark (x INTEGER)");
        db.close();
        assertTrue(marked(file));
        return file;
    }

    private static boolean marked(File database) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name = 'TestMark'", null)) {
            return c.getCount() > 0;
        } finally {
            db.close();
        }
    }
}

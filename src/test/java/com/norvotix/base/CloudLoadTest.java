package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppGlobal;
import unnamed.GameConstants;

/**
 * With no local stats (a new install) and a cloud save kept by the games service, signing in
 * from the drawer loads the save and merges it: the lesson's score, the words' stats and the
 * favourite are back, in the app and in the stats database.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLoadTest {

    static final String WORDS = "[[100,17,16],[101,17,16],[102,17,16]]";

    @Test
    public void signingInRestoresTheSavedProgressAndFavourites() {
        putSnapshot("{\"version\":\"2.0\",\"games\":[[17,1000,0,0,0,0,0,0]],\"words\":" + WORDS
                + ",\"favorites\":[[101,1,true]],\"game_stats\":[17778,1,3,1],\"review_stats\":[0,1,0,0]}");
        Scenario s = signInFresh();
        assertTrue("the favourite is back", s.waitFor(() -> query("SELECT WordID FROM FavoriteStats").equals("101;")));
        assertEquals(1, AppGlobal.getInstance().productRepository.getPurchases().size());
    }

    /** Starts the app with no local progress, and signs in from the drawer; the save's progress is back. */
    static Scenario signInFresh() {
        Scenario s = Scenario.start();
        assertEquals(0, score());
        assertEquals("", query("SELECT WordID FROM WordStats"));
        AchievementsTest.signIn(s);
        assertTrue("the lesson's score is back", s.waitFor(() -> score() == 1000));
        assertTrue("the words' stats are back", s.waitFor(() -> query("SELECT WordID FROM WordStats WHERE ParentID = 17").equals("100;101;102;")));
        assertEquals(16, AppGlobal.getInstance().productRepository.getSkuDetails().get(102).stat);
        return s;
    }

    static int score() {
        return AppGlobal.getInstance().levelStats.getScoreForLevel(GameConstants.GameType.GAMETYPE_VOCABULARY, Cards.LESSON, 1);
    }

    /** The games service's snapshot, as another device saved it. */
    static void putSnapshot(String json) {
        try {
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "playgames");
            dir.mkdirs();
            Files.write(new File(dir, "Snapshot-uk.bin").toPath(), json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first column of the rows, each followed by ';'. */
    static String query(String sql) {
        StringBuilder rows = new StringBuilder();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("StatsData.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                rows.append(c.getInt(0)).append(';');
            }
        }
        db.close();
        return rows.toString();
    }
}

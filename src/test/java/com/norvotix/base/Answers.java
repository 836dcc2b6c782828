package com.norvotix.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import unnamed.GameConstants;
import unnamed.WordStat;

/** The answers a round left in the stats database, read as the next start reads them. */
final class Answers {

    private Answers() {
    }

    /** The state the stats database holds for the word in the given game, or null without a row. */
    static WordStat.AnswerState of(int wordId, GameConstants.GameType type) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("StatsData.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT Stat FROM WordStats WHERE WordID = ?", new String[] {String.valueOf(wordId)})) {
            return c.moveToFirst() ? new WordStat(wordId, 0, c.getInt(0)).getState(type) : null;
        } finally {
            db.close();
        }
    }
}

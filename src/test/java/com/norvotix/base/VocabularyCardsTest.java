package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ProgressBar;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game screen names the game type and the lesson in its toolbar; swiping through the
 * vocabulary cards shows each word of the lesson once, with its picture, translation and
 * transcription, and the progress bar follows the cards.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularyCardsTest {

    @Test
    public void eachCardShowsAWordWithItsPictureTranslationAndTranscription() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        assertEquals("Vocabulary", cards.game.getSupportActionBar().getTitle());
        assertEquals("Farm animals (Домашні тварини)", cards.game.getSupportActionBar().getSubtitle());
        ProgressBar progress = (ProgressBar) cards.game.findViewById(R.id.pager_progress_bar);
        Set<String> translations = new HashSet<>();
        for (int i = 0; i < 9; i++) {
            assertEquals(i, cards.position());
            assertEquals(i, progress.getProgress());
            assertTrue(cards.word(), !cards.word().isEmpty());
            assertTrue(cards.transcription(), cards.transcription().matches("\\[ .+ \\]"));
            assertTrue(cards.playUntil(() -> cards.card().icon.getDrawable() instanceof BitmapDrawable));
            translations.add(cards.translation());
            cards.next();
        }
        assertEquals(lessonWords(), translations);
        // Nine words and the page after them.
        assertEquals(10, progress.getMax());
    }

    /** The English words of the lesson's first level, from the word database. */
    private static Set<String> lessonWords() {
        Set<String> words = new HashSet<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("FELData.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT w.Word FROM Media m JOIN Words w ON w.MediaID = m.MediaID"
                + " WHERE m.ParentID = ? AND m.LevelDifficulty = 1 AND w.LanguageID = 2", new String[] {String.valueOf(Cards.LESSON)})) {
            while (c.moveToNext()) {
                words.add(new String(c.getBlob(0), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        db.close();
        return words;
    }
}

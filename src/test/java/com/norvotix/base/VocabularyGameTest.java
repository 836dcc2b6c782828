package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppGlobal;
import unnamed.GameConstants;
import unnamed.GameStats;
import unnamed.LevelStats;

/**
 * The run: a lesson and the vocabulary game picked on the main screen, played to the end
 * panel and left with OK; the score and the favourite are in the stats database, from which the
 * next start loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularyGameTest {

    @Test
    public void aPlayedRoundIsKeptForTheNextStart() {
        Scenario s = Scenario.start();
        s.selectLesson(28, 20); // Meals and drinks, category 28 Food
        Cards cards = Cards.open(s).closeTutorial();
        android.widget.ImageButton star = (android.widget.ImageButton) cards.card().getView().findViewById(R.id.favorite_button);
        assertEquals(R.drawable.comp_favorite_off, org.robolectric.Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        s.play(500);
        assertEquals(R.drawable.comp_favorite_on, org.robolectric.Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());
        int favourite = cards.page().getItemAt(cards.page().getCurrentIndex()).id;
        cards.toEndPanel();
        assertEquals("1000", cards.text(R.id.game_current_score));

        cards.game.findViewById(R.id.game_end_button).performClick();
        MainActivity main = s.waitForScreen(MainActivity.class);
        s.host.runUntil(() -> false, 500);
        assertEquals(null, AppGlobal.getInstance().dataStore.currentGame);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("StatsData.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT WordID FROM FavoriteStats", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(favourite, c.getInt(0));
        }
        db.close();

        // The next start's load: PhaseTwo's task reads the lessons' scores into LevelStats.
        List<GameStats> loaded = new ArrayList<>();
        new GameStats.StatsTasks.LoadStatsTask(new Listener(loaded)).execute();
        assertTrue(s.waitFor(() -> !loaded.isEmpty()));
        LevelStats next = new LevelStats();
        next.loadLevels(loaded);
        assertEquals(1000, next.getScoreForLevel(GameConstants.GameType.GAMETYPE_VOCABULARY, 20, 1));
        assertNotNull(main);
    }

    static final class Listener implements GameStats.StatsTasks.GameStatsListener {
        final List<GameStats> loaded;

        Listener(List<GameStats> loaded) {
            this.loaded = loaded;
        }

        @Override
        public void onStatsLoaded(List<GameStats> levels) {
            loaded.addAll(levels);
        }

        @Override
        public void onStatsComplete() {
        }

        @Override
        public void onStatsError(Exception e) {
        }
    }
}

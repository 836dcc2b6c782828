package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card's star marks its word as a favourite in the stats database; the word's card shows the
 * star on when the lesson is played again.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularyFavouriteTest {

    @Test
    public void aStarredWordStaysAFavourite() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        cards.next();
        String word = cards.word();
        int id = cards.page().getItemAt(cards.page().getCurrentIndex()).id;
        assertEquals(R.drawable.comp_favorite_off, star(cards));
        cards.card().getView().findViewById(R.id.favorite_button).performClick();
        s.play(500);
        assertEquals(R.drawable.comp_favorite_on, star(cards));
        assertTrue(s.waitFor(() -> favourites().contains(";" + id + ";")));

        cards.game.onBackPressed();
        s.play(800);
        cards.closeTutorial();
        cards.game.findViewById(R.id.game_exit_button).performClick();
        s.waitForScreen(MainActivity.class);
        Cards again = Cards.open(s).closeTutorial();
        for (int i = 0; i < 9 && !again.word().equals(word); i++) {
            again.next();
        }
        assertEquals(word, again.word());
        assertEquals(R.drawable.comp_favorite_on, star(again));
    }

    private static int star(Cards cards) {
        ImageButton star = (ImageButton) cards.card().getView().findViewById(R.id.favorite_button);
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    private static String favourites() {
        StringBuilder ids = new StringBuilder(";");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("StatsData.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT WordID FROM FavoriteStats", null)) {
            while (c.moveToNext()) {
                ids.append(c.getInt(0)).append(';');
            }
        }
        db.close();
        return ids.toString();
    }
}

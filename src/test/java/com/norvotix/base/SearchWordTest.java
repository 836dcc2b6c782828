package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import unnamed.GameConstants;
import unnamed.SoundEffectPlayer;
import unnamed.StatsDatabase;

/**
 * A tapped word opens its row: its sound, a favourite mark that is saved, practice in the vocabulary game;
 * Statistics, looked at before, then show both.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchWordTest {

    @Test
    public void aTappedWordPlaysIsMarkedFavouriteAndIsPractised() throws Exception {
        Scenario s = Scenario.start();
        StatsSteps.open(s).onBackPressed();
        s.waitForScreen(MainActivity.class);
        SearchActivity search = SearchSteps.openPastTutorial(s);

        View row = SearchSteps.tapWord(s, search, "cow");
        assertEquals(View.VISIBLE, row.findViewById(R.id.detailsPanel).getVisibility());
        assertEquals("[ kɔˈrɔʋa ]", SearchSteps.text(row, R.id.wordHintView));
        // opening plays the word once (sound is on), the speak button once more
        assertTrue(s.waitFor(() -> played(search) == 1));
        row.findViewById(R.id.buttonSpeak).performClick();
        assertTrue(s.waitFor(() -> played(search) == 2));

        row.findViewById(R.id.buttonFavorite).performClick();
        assertTrue(s.waitFor(() -> favourites(search).contains(102)));

        row.findViewById(R.id.buttonActionWord).performClick();
        GameLSActivity game = s.waitForScreen(GameLSActivity.class);
        Intent intent = game.getIntent();
        assertEquals(GameConstants.GameType.GAMETYPE_VOCABULARY.ordinal(), intent.getIntExtra("gType", -1));
        assertEquals(17, intent.getIntExtra("scID", -1));
        assertEquals(8, intent.getIntExtra("cID", -1));
        assertEquals(102, intent.getIntExtra("fwID", -1));

        Cards cards = Cards.of(s, s.waitForScreen(GameActivity.class)).closeTutorial();
        // The player takes a minute over the cards.
        s.play(61000);
        cards.toEndPanel();
        cards.game.findViewById(R.id.game_end_button).performClick();
        s.waitForScreen(SearchActivity.class).onBackPressed();
        s.waitForScreen(MainActivity.class);
        StatsActivity stats = StatsSteps.open(s);
        StatsSteps.scrollToEnd(s, stats);
        // Statistics, looked at before, show the game's minutes and the favourite.
        assertNotEquals("0", StatsSteps.text(stats, R.id.stats_overall_minutes));
        assertEquals("1", StatsSteps.text(stats, R.id.stats_reviewed_words));
    }

    /** The saved favourites, read while the database is held open as the app holds it (it closes when released). */
    private static List<Integer> favourites(SearchActivity search) {
        StatsDatabase database = StatsDatabase.getInstance(search);
        database.acquire();
        try {
            return database.loadFavoriteIds(3);
        } finally {
            database.release();
        }
    }

    /** The sounds Search's player has played so far. */
    private static int played(SearchActivity search) {
        try {
            Field player = SearchActivity.class.getDeclaredField("audioPlayer");
            player.setAccessible(true);
            Object audio = player.get(search);
            if (audio == null) {
                return 0;
            }
            Field pool = SoundEffectPlayer.class.getDeclaredField("soundPool");
            pool.setAccessible(true);
            Field sounds = ShadowSoundPool.class.getDeclaredField("playedSounds");
            sounds.setAccessible(true);
            return ((List<?>) sounds.get(Shadow.extract((SoundPool) pool.get(audio)))).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

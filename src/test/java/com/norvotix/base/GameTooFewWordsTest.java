/*
 * Selects the lesson with id 16905 and the vocabulary game and starts it. The game activity must
 * then finish with result 9 and return the lesson id as scID, and the main screen must show the
 * not-enough-words dialog.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.WordPictureManager;

/**
 * A lesson with fewer than four words (the favourites, none marked yet) ends the game at once
 * with result 9, and the main screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTooFewWordsTest {

    @Test
    public void aLessonWithTooFewWordsIsRefused() {
        Scenario s = Scenario.start();
        s.select(WordPictureManager.ImageSizeLevel.IS_L2, 16905);
        s.select(WordPictureManager.ImageSizeLevel.IS_L3, Cards.VOCABULARY);
        s.tap(1);
        // The game may open and close within a single wait, so each poll keeps the latest
        // GameActivity seen, and the wait ends only once one was seen and the main screen is back
        // on top.
        GameActivity[] game = new GameActivity[1];
        assertTrue(s.waitFor(() -> {
            if (s.host.top() instanceof GameActivity) {
                game[0] = (GameActivity) s.host.top();
            }
            return game[0] != null && s.host.top() == s.main;
        }));
        assertEquals(9, org.robolectric.Shadows.shadowOf(game[0]).getResultCode());
        assertEquals(16905, org.robolectric.Shadows.shadowOf(game[0]).getResultIntent().getIntExtra("scID", -1));
        assertTrue(s.waitFor(() -> dialog(s) != null));
        assertEquals(s.main.getString(R.string.error_not_enough_words), dialog(s).getArguments().getString("dMessage"));
    }

    private static Fragment dialog(Scenario s) {
        // Returns null until the dialog has been added, which the wait below relies on.
        return s.main.getSupportFragmentManager().findFragmentByTag("MDFragment");
    }
}

package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppGlobal;
import unnamed.GameConstants;
import unnamed.GamesAchievementsActivity;
import unnamed.GameStats;
import unnamed.SaveData;

/**
 * Signing in from the drawer after a lesson saves the progress to the cloud: the games service's
 * snapshot holds the lesson's score, the words' stats and the favourite; the drawer's
 * Achievements item then opens the service's list.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {

    @Test
    public void signingInSavesTheProgressAndFavourites() throws Exception {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        cards.card().getView().findViewById(R.id.favorite_button).performClick();
        int favourite = cards.page().getItemAt(cards.page().getCurrentIndex()).id;
        cards.toEndPanel();
        cards.game.findViewById(R.id.game_end_button).performClick();
        s.waitForScreen(MainActivity.class);
        s.host.runUntil(() -> false, 500);
        assertTrue(!snapshot().exists());

        AchievementsTest.signIn(s);
        assertTrue("the snapshot was saved", s.waitFor(() -> snapshot().exists()));
        SaveData saved = new SaveData(Files.readAllBytes(snapshot().toPath()));
        assertNotNull(saved.favorites.get(favourite));
        assertTrue(saved.favorites.get(favourite).unlocked);
        GameStats lesson = null;
        for (GameStats game : saved.games) {
            lesson = game.gameId == Cards.LESSON ? game : lesson;
        }
        assertEquals(1000, lesson.getCount(1, GameConstants.GameType.GAMETYPE_VOCABULARY));
        assertTrue(saved.words.size() > 1);
        assertEquals(AppGlobal.getInstance().statisticsManager.defaultStats.toJsonArray().toString(), saved.gameStats.toJsonArray().toString());

        // Signed in, the drawer's Achievements item opens the games service's list.
        s.tapDrawerItem(4);
        s.waitForScreen(GamesAchievementsActivity.class);
    }

    static File snapshot() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "playgames/Snapshot-uk.bin");
    }
}

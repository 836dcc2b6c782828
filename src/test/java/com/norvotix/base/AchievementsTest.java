/*
 * Plays the vocabulary cards to the end panel and goes back to the main screen. Before sign-in,
 * the player row offers to sign in and the local achievements file is empty. After signing in from
 * the drawer, the test waits for an achievement entry with steps, then opens the achievements list
 * from the player arrow and finds those steps in its first item. The sign-in steps and the file
 * reader are shared with the cloud save and load tests.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppGlobal;
import unnamed.GamesAchievementsActivity;
import unnamed.SnapshotSyncManager;

/**
 * A played lesson advances its category's achievement; signing in from the drawer's player row
 * flushes it to the games service, and the player arrow opens the achievements list showing it.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    @Test
    public void aPlayedLessonsAchievementReachesTheServiceAndShows() throws Exception {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        cards.toEndPanel();
        cards.game.findViewById(R.id.game_end_button).performClick();
        MainActivity main = s.waitForScreen(MainActivity.class);
        // The condition never holds, so this simply lets the app run for 500 ms to settle after
        // the round.
        s.host.runUntil(() -> false, 500);
        // Not signed in: the player row offers to sign in, and nothing has reached the service yet.
        assertEquals(View.VISIBLE, main.findViewById(R.id.player_first).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.player_last).getVisibility());
        // An empty object matches both a missing file and a file with no entries, since
        // achievements() returns an empty object for either.
        assertEquals("{}", achievements().toString());

        signIn(s);
        assertEquals(SnapshotSyncManager.SyncMode.ENABLED, AppGlobal.getInstance().achievementSync.mode);
        assertEquals(View.VISIBLE, main.findViewById(R.id.player_last).getVisibility());
        assertEquals("player@this.device", ((TextView) main.findViewById(R.id.txt_tree)).getText().toString());
        // The flush happens after connecting, so the test polls rather than reading at once.
        assertTrue("the lesson's achievement was sent", s.waitFor(() -> achievements().length() > 0));
        // With several entries, the one whose key comes first is checked.
        JSONObject reached = achievements().getJSONObject(achievements().keys().next());
        assertTrue(reached.getInt("steps") > 0);

        // showToggle(false) is what opens the drawer, and the arrow is tapped only once it is
        // open.
        main.drawerController.showToggle(false);
        s.waitFor(() -> main.drawerController.isDrawerOpen());
        main.findViewById(R.id.arrow_last).performClick();
        GamesAchievementsActivity list = s.waitForScreen(GamesAchievementsActivity.class);
        // The list is taken as the first child of the content view, and its first item is read as
        // a string.
        String first = String.valueOf(((ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0))
                .getAdapter().getItem(0));
        // The item text itself is the failure message, so a mismatch shows what the list did hold.
        assertTrue(first, first.contains(reached.getInt("steps") + " steps"));
    }

    /** Opens the drawer and taps the player row's sign-in text; waits until signed in. */
    static void signIn(Scenario s) {
        s.main.drawerController.showToggle(false);
        s.waitFor(() -> s.main.drawerController.isDrawerOpen());
        s.main.findViewById(R.id.txt_one).performClick();
        assertTrue("signed in", s.waitFor(() -> AppGlobal.getInstance().achievementSync.isConnected()));
        // Extra time after connecting, so the queued achievement and snapshot work can run before
        // callers check the files.
        s.host.runUntil(() -> false, 1000);
    }

    static JSONObject achievements() {
        try {
            // The service keeps its achievements as JSON in the app's files folder.
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "playgames/achievements.json");
            return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
        } catch (Exception e) {
            // Any read or parse error fails the test rather than passing as an empty result.
            throw new AssertionError(e);
        }
    }
}

/*
 * Tests SnapshotSyncManager with a connected games client: how achievements are reported, that
 * nothing is written before a cloud save was loaded, and which SaveData formats are parsed.
 * signedIn builds a live activity, connects a GoogleApiHelper and idles the main looper so the
 * connection is done before the manager is called. sent then reads back, from PlayGamesStore, what
 * is held for one achievement id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the cloud save and the achievements rest on: what is sent to the games service, when a
 * save may be written, and which save formats are read.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncRulesTest {

    private static SnapshotSyncManager signedIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnapshotSyncManager sync = new SnapshotSyncManager(activity.getApplicationContext());
        sync.apiClient = new GoogleApiHelper(activity, 9);
        sync.apiClient.connect();
        // Idling runs the callbacks queued by connect, so the client counts as connected when the
        // test starts.
        shadowOf(Looper.getMainLooper()).idle();
        return sync;
    }

    private static AchievementEntry sent(String id) {
        for (AchievementEntry entry : PlayGamesStore.get(RuntimeEnvironment.getApplication()).loadAchievements()) {
            if (entry.getId().equals(id)) {
                return entry;
            }
        }
        // Null means nothing was ever sent for this id, and the game-type check below relies on
        // that.
        return null;
    }

    @Test
    public void eachFlushSendsOnlyTheGrowthAndADoneAchievementUnlocks() {
        SnapshotSyncManager sync = signedIn();
        Progress.Normal progress = new Progress.Normal("category");
        // A range of 50 steps makes each advance(1) worth two percent.
        progress.setRange(0, 50);
        progress.advance(1);
        sync.updateAchievements(progress);
        progress.advance(1);
        sync.updateAchievements(progress);
        // 2% then 4%: the service holds 4 steps, not 2 + 4.
        assertEquals(4, sent("category").getCurrentSteps());
        // Four of fifty steps is not done, so the achievement is only revealed, not unlocked.
        assertEquals(AchievementEntry.STATE_REVEALED, sent("category").getState());

        Progress.GameTypeProgress types = new Progress.GameTypeProgress("types");
        types.markCompleted(GameConstants.GameType.GAMETYPE_VOCABULARY);
        sync.updateAchievements(types);
        // A game-type achievement is sent only once done, as an unlock.
        assertNull(sent("types"));
        // Another 48 steps bring the total to 50 of 50, which counts as done and is sent as an
        // unlock.
        progress.advance(48);
        sync.updateAchievements(progress);
        assertEquals(AchievementEntry.STATE_UNLOCKED, sent("category").getState());
    }

    @Test
    public void nothingIsSavedBeforeTheCloudSaveWasFetched() {
        SnapshotSyncManager sync = signedIn();
        // The callback is empty because only the effect on the save file is checked.
        sync.loadSnapshot(new SnapshotSyncManager.SnapshotCallback() {
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The save file for the "uk" language under the app's files folder must not exist yet.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "playgames/Snapshot-uk.bin").exists());
    }

    @Test
    public void saveFormats() {
        // A 1.0 save keeps its games and words, but its favourites are dropped and it has no game
        // stats.
        SaveData old = new SaveData(("{\"version\":\"1.0\",\"games\":[[17,1000,0,0,0,0,0,0]],\"words\":[[100,17,16]],"
                + "\"favorites\":[[100,1,true]]}").getBytes());
        assertEquals(1, old.games.size());
        assertEquals(16, old.words.get(100).stat);
        assertEquals(0, old.favorites.size());
        assertNull(old.gameStats);

        // A save read back keeps its favourites (an unmarked one too), games and stats.
        SaveData save = new SaveData(("{\"version\":\"2.0\",\"games\":[[17,1000,0,0,0,0,0,0]],\"words\":[[100,17,16]],"
                + "\"favorites\":[[101,1,false]],\"game_stats\":[5,1,3,1],\"review_stats\":[0,1,0,0]}").getBytes());
        // Round trip: the 2.0 save is written back out with toString and parsed again.
        SaveData again = new SaveData(save.toString().getBytes());
        assertFalse(again.favorites.get(101).unlocked);
        // The 1000 from the game row comes back through getCount(1, GAMETYPE_VOCABULARY).
        assertEquals(1000, again.games.get(0).getCount(1, GameConstants.GameType.GAMETYPE_VOCABULARY));
        assertEquals("[5,1,3,1]", again.gameStats.toJsonArray().toString());

        // Truncated JSON gives an empty save rather than an exception.
        assertEquals(0, new SaveData("{\"version\":\"2.0\",\"games\":[".getBytes()).entryCount());
        try {
            new SaveData("{\"version\":\"3.0\",\"games\":[],\"words\":[]}".getBytes());
            // Reached only if the 3.0 save was accepted, so the test fails.
            assertTrue("a newer format is refused", false);
        } catch (RuntimeException expected) {
        }
    }
}

/*
 * Restarts the app as if its previous run had left level 2's four downloads with the system
 * download manager. The Restarted application fills the queue, the ActiveDownloads record, the
 * preferences and the storage permission before the app's own startup runs. The test then checks
 * the download dialog, releases the held downloads and expects level 2 ready, with the picture
 * fetched only once.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import server.StandInServer;
import unnamed.AppGlobal;

/**
 * The app was stopped while the system downloaded level 2's packs for it. On the next start the
 * level's download dialog follows them without a tap (ActiveDownloads kept their ids), and once the
 * system has fetched them, once each, level 2 opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DownloadRestartTest.Restarted.class)
public class DownloadRestartTest {

    /** The app's process as it starts again: what the previous run left on the device comes first. */
    public static class Restarted extends FELApplication {
        /**
         * Kept static so the test method can read the requests this server received after the
         * application has started.
         */
        static StandInServer server;

        @Override
        public void onCreate() {
            try {
                server = Scenario.server();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Stays true until the test sets it false, so the dialog is inspected while the
            // downloads are still held.
            SystemDownloads.held = true;
            DownloadManager system = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            SharedPreferences.Editor active = getSharedPreferences("ActiveDownloads", MODE_PRIVATE).edit();
            String[] packs = {"Audio/uk/data2_2.mp3.md5", "Audio/uk/data2_2.mp3", "Images/data2_3.jpg.md5", "Images/data2_3.jpg"};
            for (int i = 0; i < packs.length; i++) {
                // The first two entries, the sound pack and its checksum, go under sdata/ and the
                // last two under idata/; for example, entry 3 lands at idata/data2_3.jpg.
                File file = new File(getExternalFilesDir(null), (i < 2 ? "sdata/" : "idata/") + new File(packs[i]).getName());
                long id = system.enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl() + packs[i]))
                        .setDestinationUri(Uri.fromFile(file)));
                // Keys are numbered by position, so entry 2 is stored as id2 and url2, and dc,
                // written after the loop, gives how many pairs there are.
                active.putLong("id" + i, id).putString("url" + i, server.baseUrl() + packs[i]);
            }
            active.putInt("dc", packs.length).commit();
            getSharedPreferences("UserPreferences", MODE_PRIVATE).edit().putString("langCode", "en")
                    .putBoolean("ivid", true).putInt("level2Unlocks", 1).putInt("difficulty", 2).commit();
            Shadows.shadowOf(this).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Runs last so the app's own startup finds the queued downloads, preferences and
            // permission already in place.
            super.onCreate();
        }
    }

    @Test
    public void theNextStartFollowsTheRunningDownloadsToLevel2() {
        Host host = Host.launch();
        assertTrue("the download dialog shows", host.runUntil(() -> dialog(host) != null, 60000));
        // Checked right after the dialog appears, before the downloads are released and with no
        // button tapped.
        assertEquals(View.VISIBLE, dialog(host).getView().findViewById(R.id.ddPb).getVisibility());
        assertEquals(View.INVISIBLE, dialog(host).getView().findViewById(R.id.ddContainerProgress).getVisibility());

        SystemDownloads.held = false;
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 60000));
        assertEquals(2, AppGlobal.getInstance().preferences.getDifficulty());
        assertTrue(AppGlobal.getInstance().mediaCacheLoader.getResult().isLevelReady(2));
        // The trailing space in the prefix keeps the .md5 request from matching, so only fetches
        // of the picture itself are counted, and exactly one is expected.
        assertEquals(1, Restarted.server.requests.stream().filter(r -> r.startsWith("GET /Images/data2_3.jpg ")).count());
    }

    private static Fragment dialog(Host host) {
        if (!(host.top() instanceof FragmentActivity)) {
            return null;
        }
        Fragment fragment = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("DownloadDialogFragment");
        return fragment != null && fragment.getView() != null ? fragment : null;
    }
}

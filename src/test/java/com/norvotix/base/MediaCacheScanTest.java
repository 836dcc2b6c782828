/*
 * Checks the scan of the media folders that the app's start runs, by placing files in idata and
 * sdata under the external files folder before Scenario.start(). The loader's result is then read
 * for ready levels, for the files it kept or removed, and for the list of packs to download. The
 * first test has level 3's picture and sound packs beside two other files; the second has level
 * 2's picture pack beside two sound files whose names are not the level's current one.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;
import unnamed.AppGlobal;
import unnamed.MediaCacheLoader;

/**
 * The start's scan of the media folders, after the storage permission: with level 3's packs on the
 * device (downloaded earlier) beside other files, it keeps the packs, removes the rest, finds level
 * 3 ready and level 2 missing, and lists level 2's packs to download from the media server.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCacheScanTest {

    @Test
    public void theStartKeepsTheLevelPacksRemovesTheRestAndListsWhatIsMissing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File images = new File(app.getExternalFilesDir(null), "idata");
        File sounds = new File(app.getExternalFilesDir(null), "sdata");
        images.mkdirs();
        sounds.mkdirs();
        Files.copy(new File(StandInServer.DEFAULT_MEDIA, "Images/data3_3.jpg").toPath(), new File(images, "data3_3.jpg").toPath());
        Files.copy(new File(StandInServer.DEFAULT_MEDIA, "Audio/uk/data3_2.mp3").toPath(), new File(sounds, "data3_2.mp3").toPath());
        // The md5 file and old.tmp are one byte each and are not packs, so the scan is expected to
        // remove them.
        Files.write(new File(images, "data3_3.jpg.md5").toPath(), new byte[] {'0'});
        Files.write(new File(sounds, "old.tmp").toPath(), new byte[] {'0'});

        // The server is made before the start, so its base URL is known for the expected download
        // URLs.
        StandInServer server = Scenario.server();
        Scenario.start();

        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        MediaCacheLoader.CacheResult result = AppGlobal.getInstance().mediaCacheLoader.getResult();
        assertTrue(result.isLevelReady(3));
        assertFalse(result.isLevelReady(2));
        assertTrue(new File(images, "data3_3.jpg").exists() && new File(sounds, "data3_2.mp3").exists());
        assertFalse(new File(images, "data3_3.jpg.md5").exists());
        assertFalse(new File(sounds, "old.tmp").exists());

        // Level 2 lacks both packs, so two entries are listed: index 0 is its sound pack and index
        // 1 its picture pack, each with a local path, a URL on the media server, and level 2.
        assertEquals(2, result.readyCount());
        assertEquals(new File(sounds, "data2_2.mp3").getPath(), result.readyPath(0));
        assertEquals(server.baseUrl() + "Audio/uk/data2_2.mp3", result.readyUrls.get(0));
        assertEquals(new File(images, "data2_3.jpg").getPath(), result.readyPath(1));
        assertEquals(server.baseUrl() + "Images/data2_3.jpg", result.readyUrls.get(1));
        assertEquals(2, result.readyLevel(0));
        assertEquals(2, result.readyLevel(1));
        // The sound status is partial: level 3's sound is on the device and level 2's is missing.
        assertEquals(MediaCacheLoader.CacheResult.AudioStatus.PARTIAL, result.audioStatus);
    }

    @Test
    public void theStartRemovesEveryStaleSoundNameOfALevel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File images = new File(app.getExternalFilesDir(null), "idata");
        File sounds = new File(app.getExternalFilesDir(null), "sdata");
        images.mkdirs();
        sounds.mkdirs();
        // Level 2's picture pack beside two sound packs of older names, and not its own.
        Files.copy(new File(StandInServer.DEFAULT_MEDIA, "Images/data2_3.jpg").toPath(), new File(images, "data2_3.jpg").toPath());
        // Both files copy the current data2_2.mp3, so only their names differ and their removal
        // rests on the name alone.
        Files.copy(new File(StandInServer.DEFAULT_MEDIA, "Audio/uk/data2_2.mp3").toPath(), new File(sounds, "data2.mp3").toPath());
        Files.copy(new File(StandInServer.DEFAULT_MEDIA, "Audio/uk/data2_2.mp3").toPath(), new File(sounds, "data2_1.mp3").toPath());

        Scenario.server();
        Scenario.start();

        MediaCacheLoader.CacheResult result = AppGlobal.getInstance().mediaCacheLoader.getResult();
        assertFalse("data2.mp3 is removed", new File(sounds, "data2.mp3").exists());
        assertFalse("data2_1.mp3 is removed", new File(sounds, "data2_1.mp3").exists());
        assertTrue(new File(images, "data2_3.jpg").exists());
        assertFalse("level 2 has no sound pack", result.isLevelReady(2));
        // The sound pack is listed to download under the current name data2_2.mp3, not under
        // either of the removed names.
        assertEquals(new File(sounds, "data2_2.mp3").getPath(), result.readyPath(0));
    }
}

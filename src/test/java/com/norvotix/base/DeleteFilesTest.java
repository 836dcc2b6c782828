/*
 * Puts one of level 2's sounds and one of its pictures, copied from StandInServer's default media,
 * into the app's external sdata and idata folders before the app starts. The first scan therefore
 * reports level 2 ready. Typing "delete files" into Search and confirming two dialogs removes both
 * files. The app then reloads, and once it reaches the main screen the new scan reports level 2
 * missing.
 */
package com.norvotix.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * With level 2's packs on the device, Search's "delete files" removes them, and the start that
 * follows finds level 2 missing again (SearchMaintenanceTest covers the phrase's dialogs).
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteFilesTest {

    @Test
    public void theStartAfterDeleteFilesFindsLevel2Missing() throws Exception {
        File external = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File sound = new File(external, "sdata/data2_2.mp3");
        File picture = new File(external, "idata/data2_3.jpg");
        sound.getParentFile().mkdirs();
        picture.getParentFile().mkdirs();
        // The copies must exist before the start, because the media scan runs as the app starts.
        Files.copy(new File(StandInServer.DEFAULT_MEDIA, "Audio/uk/data2_2.mp3").toPath(), sound.toPath());
        Files.copy(new File(StandInServer.DEFAULT_MEDIA, "Images/data2_3.jpg").toPath(), picture.toPath());
        Scenario s = Scenario.start();
        MediaCacheLoader.CacheResult before = AppGlobal.getInstance().mediaCacheLoader.getResult();
        assertTrue(before.isLevelReady(2));

        SearchActivity search = SearchSteps.openPastTutorial(s);
        SearchSteps.type(s, search, "delete files");
        SearchSteps.tapDialog(s, search, R.id.button_add);
        // The same button id confirms two dialogs in turn.
        SearchSteps.tapDialog(s, search, R.id.button_add);
        assertFalse(sound.exists() || picture.exists());
        // the app loads again, and scans the media folders again
        assertTrue(s.waitFor(() -> AppGlobal.getInstance().mediaCacheLoader.getResult() != before));
        // The scan is read again only after the main screen is reached, and the test fails if the
        // main screen does not come back.
        assertTrue(Launcher.toMainScreen(s.host));
        assertFalse(AppGlobal.getInstance().mediaCacheLoader.getResult().isLevelReady(2));
    }
}

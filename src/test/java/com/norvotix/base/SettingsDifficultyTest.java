package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckedTextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppGlobal;
import unnamed.BillingHelper;
import unnamed.BillingManager;
import unnamed.GameConstants;
import unnamed.UserPreferences;

/**
 * Settings, difficulty: a locked level leads through the unlock dialog to the Store and stays
 * unchosen; an open level is chosen, and the main screen is loaded again for it; the choice is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDifficultyTest {

    @Test
    public void anOpenLevelIsLoadedALockedOneLeadsToTheStore() throws IOException {
        // The intermediate level is bought and its pictures and sounds are on the device.
        BillingHelper.ownedForTests.add(BillingManager.ProductCatalog.intermediateSku());
        File media = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        copy("stubs/server/media/Audio/uk/data2_2.mp3", new File(media, GameConstants.sdataPath + "data2_2.mp3"));
        copy("stubs/server/media/Images/data2_3.jpg", new File(media, GameConstants.idataPath + "data2_3.jpg"));
        Scenario run = Scenario.start();

        run.tapDrawerItem(3);
        SettingsActivity settings = run.waitForScreen(SettingsActivity.class);
        // After a purchase the ad-consent button stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.btnSettingsConsent).getVisibility());
        run.tap(R.id.difficultyLevel3);
        unlockDialog(settings).findViewById(R.id.fdcLDYesButton).performClick();
        run.host.runUntil(() -> false, 300);
        assertTrue(run.host.top() == settings && ((CheckedTextView) settings.findViewById(R.id.difficultyLevel1)).isChecked());
        run.tap(R.id.difficultyLevel3);
        unlockDialog(settings).findViewById(R.id.fdcButtonNo).performClick();
        StoreActivity store = run.waitForScreen(StoreActivity.class);
        assertEquals(GameConstants.AdPlacement.UNLOCK_DIALOG.ordinal(), store.getIntent().getIntExtra("pSource", -1));
        store.onBackPressed();
        run.waitForScreen(SettingsActivity.class);
        assertEquals(1, AppGlobal.getInstance().preferences.getDifficulty());

        choose(run, R.id.difficultyLevel2);
        assertEquals(2, AppGlobal.getInstance().preferences.getDifficulty());
        choose(run, R.id.difficultyLevel1);
        assertEquals(1, AppGlobal.getInstance().preferences.getDifficulty());
        assertEquals(1, new UserPreferences(RuntimeEnvironment.getApplication()).getDifficulty());
    }

    /** Chooses the level's row in Settings, goes back and waits until the main screen is loaded again. */
    private static void choose(Scenario run, int row) {
        if (!(run.host.top() instanceof SettingsActivity)) {
            run.tapDrawerItem(3);
        }
        SettingsActivity settings = run.waitForScreen(SettingsActivity.class);
        run.tap(row);
        assertTrue(((CheckedTextView) settings.findViewById(row)).isChecked());
        settings.onBackPressed();
        assertTrue("the main screen is loaded again", run.waitFor(() -> run.host.top() == run.main && !run.main.restarting));
    }

    private static View unlockDialog(SettingsActivity settings) {
        Fragment unlock = settings.getSupportFragmentManager().findFragmentByTag("DialogFragmentUnlock");
        return unlock.getView();
    }

    private static void copy(String from, File to) throws IOException {
        to.getParentFile().mkdirs();
        Files.copy(new File(from).toPath(), to.toPath());
    }
}

package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.TutorialManager;

/**
 * Settings, reset tutorials: after its confirm dialog the tutorial steps seen before are shown
 * again on the main screen, the drawer closed, and the reset is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTutorialTest {

    @Test
    public void aResetShowsTheMainScreensTutorialAgain() {
        // The user has seen both steps of the main screen's tutorial.
        RuntimeEnvironment.getApplication().getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE)
                .edit().putString("TVI_0", "1;2").commit();
        Scenario run = Scenario.start();

        run.tapDrawerItem(3);
        SettingsActivity settings = run.waitForScreen(SettingsActivity.class);
        run.tap(R.id.removeAdsBtn);
        Fragment confirm = settings.getSupportFragmentManager().findFragmentByTag("MDFragment");
        confirm.getView().findViewById(R.id.button_add).performClick();
        run.waitForScreen(MainActivity.class);

        assertTrue("the tutorial shows", run.waitFor(() -> run.main.findViewById(R.id.tutorialView).getVisibility() == View.VISIBLE));
        // Its tip points at the menu button: the drawer Settings was opened from no longer covers it.
        assertFalse("the drawer is closed", run.main.drawerController.isDrawerOpen());
        assertEquals(run.main.getString(R.string.tutorial_settings),
                ((TextView) run.main.findViewById(R.id.tutorialViewDescription)).getText().toString());
        TutorialManager.StepState kept = new TutorialManager(RuntimeEnvironment.getApplication()).state;
        assertEquals(Collections.singleton(1), kept.doneIds.get(TutorialManager.Screen.AT_MAIN));
        assertTrue(kept.isFinished(TutorialManager.Screen.AT_MAIN));
    }
}

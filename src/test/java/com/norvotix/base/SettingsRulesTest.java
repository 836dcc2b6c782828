/*
 * Builds SettingsActivity alone, without the app's loading chain, and checks how it ends.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules the Settings jobs rest on, without a start of the whole app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @Test
    public void withoutLoadedWordDataSettingsClosesCancelled() {
        // setup() runs create, start and resume on a bare SettingsActivity, so no word data has
        // been loaded and the screen must finish itself cancelled.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }
}

/*
 * Starts the app, takes the Robolectric shadow of the alarm manager and opens Settings. The
 * word-of-the-day switch is tapped three times, to off, on and off again, with the next scheduled
 * alarm checked after each tap. The sound and phonetic switches are then tapped once each. After
 * returning to the main screen, a new UserPreferences reads the kept values back.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.norvotix.base.global.Notifications;

import unnamed.UserPreferences;

/**
 * Settings, the sound, phonetic-transcription and word-of-the-day switches: each change is kept,
 * and the word-of-the-day switch sets or cancels the alarm of the next notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchesTest {

    @Test
    public void eachSwitchIsKeptAndTheNotificationSwitchSetsTheAlarm() {
        Scenario run = Scenario.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        run.tapDrawerItem(3);
        SettingsActivity settings = run.waitForScreen(SettingsActivity.class);

        // The switch starts on, so the first tap turns the word of the day off and must leave no
        // alarm scheduled.
        run.tap(R.id.notifSwitch);
        assertNull(alarms.peekNextScheduledAlarm());
        run.tap(R.id.notifSwitch);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm must be set in the future and aimed at NotificationAlarm, the class that the
        // pending intent's saved intent names.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(Notifications.NotificationAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        run.tap(R.id.notifSwitch);
        assertNull(alarms.peekNextScheduledAlarm());
        // One tap each flips the switch: sound starts on and phonetic transcription starts off, so
        // the kept values end as false and true.
        run.tap(R.id.soundSwitch);
        run.tap(R.id.phoneticSwitch);
        settings.onBackPressed();
        run.waitForScreen(MainActivity.class);

        UserPreferences kept = new UserPreferences(RuntimeEnvironment.getApplication());
        assertTrue(kept.isNotificationOptout());
        assertFalse(kept.isSoundOn());
        assertTrue(kept.isUsePhonemes());
    }
}

/*
 * Fires fourteen word-of-the-day alarms through WordOfTheDayTest's helpers. Before each one, the
 * test checks how many days remain until the next alarm, and it gathers the word ids of the first
 * six notifications. After the fourteenth no alarm is left, and turning the Settings switch back
 * on schedules one again a day ahead.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.Notification;
import android.support.v7.widget.SwitchCompat;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationScheduleTest {

    /**
     * Seven daily notifications, seven weekly ones, then none until the switch is turned on again;
     * the words of the level all come once before any comes twice.
     */
    @Test
    public void dailyThenWeeklyThenOffUntilTurnedOnAgain() throws Exception {
        Scenario s = Scenario.start();
        Set<Integer> words = new HashSet<>();
        for (int i = 1; i <= 14; i++) {
            // Notifications 1 to 7 come one day apart and 8 to 14 seven days apart.
            assertEquals("days before notification " + i, i <= 7 ? 1 : 7, daysToNextAlarm());
            Notification posted = WordOfTheDayTest.fireAlarm(s);
            // Only the first six are gathered, the word count of level 1, so six distinct ids show
            // that no word came twice.
            if (i <= 6) {
                words.add(WordOfTheDayTest.wordId(posted));
            }
        }
        assertEquals("the six words of level 1, each once", 6, words.size());
        assertNull(WordOfTheDayTest.alarms.peekNextScheduledAlarm());

        // Drawer item 3 opens the Settings screen, where the switch shows as off after the
        // fourteenth notification.
        s.tapDrawerItem(3);
        SwitchCompat notifications = (SwitchCompat) s.waitForScreen(SettingsActivity.class).findViewById(R.id.notifSwitch);
        assertFalse(notifications.isChecked());
        notifications.performClick();
        assertEquals(1, daysToNextAlarm());
    }

    /**
     * Rounds the time left to the nearest whole day, so small clock offsets do not matter; for
     * example 6.9 days gives 7. An alarm must be scheduled.
     */
    private static long daysToNextAlarm() {
        long ms = WordOfTheDayTest.alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        return Math.round(ms / (double) AlarmManager.INTERVAL_DAY);
    }
}

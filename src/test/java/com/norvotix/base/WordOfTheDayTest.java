/*
 * Follows the word-of-the-day notifications from the first start to a tap. An alarm is scheduled
 * from the start; turning the settings switch off cancels it, and a stray alarm then posts
 * nothing. With the switch on again, each fired alarm posts a notification with a new word.
 * Tapping the last one must open the vocabulary game on that word. The helpers read alarms and
 * notifications through the shadows kept in the static fields and gather the text of the pager's
 * visible page.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import com.norvotix.base.global.Notifications;

import unnamed.GameConstants;

@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayTest {

    static final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the system alarm and notification managers, which record scheduled alarms and
     * posted notifications for the test to inspect.
     */
    static final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    static final ShadowNotificationManager posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void theAlarmPostsWordsAndTappingOneOpensTheVocabularyGameOnIt() throws Exception {
        Scenario s = Scenario.start();
        assertNotNull("notifications are on from the start", alarms.peekNextScheduledAlarm());

        s.tapDrawerItem(3);
        SettingsActivity settings = s.waitForScreen(SettingsActivity.class);
        SwitchCompat notifications = (SwitchCompat) settings.findViewById(R.id.notifSwitch);
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        // An alarm that was already on its way when the switch went off.
        app.sendBroadcast(new Intent(app, Notifications.NotificationAlarm.class));
        // The condition never holds, so a full second runs for the stray broadcast before the
        // check that nothing was posted.
        s.host.runUntil(() -> false, 1000);
        assertEquals(0, posted.size());

        notifications.performClick();
        // Each fireAlarm takes the scheduled alarm away, so the second call works only if the
        // first firing scheduled the next alarm.
        int firstWord = wordId(fireAlarm(s));
        Notification second = fireAlarm(s);
        assertNotEquals(firstWord, wordId(second));
        assertEquals("FEL_WORDS", second.getChannelId());
        assertNotNull(second.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Play", second.actions[0].title.toString());
        // Tapping the notification and tapping its Play action send the same PendingIntent.
        assertSame(second.contentIntent, second.actions[0].actionIntent);

        settings.onBackPressed();
        s.waitForScreen(MainActivity.class);
        second.contentIntent.send();
        GameActivity game = s.waitForScreen(GameActivity.class);
        assertEquals(GameConstants.GameType.GAMETYPE_VOCABULARY.ordinal(), game.getIntent().getIntExtra("gType", -1));
        // The notification's word must be among the texts of the pager's visible page.
        assertTrue(s.waitFor(() -> currentPageTexts(game).contains(word(second))));
    }

    /** Sends the next alarm's intent as the system does when it is due; returns what it posts. */
    static Notification fireAlarm(Scenario s) throws Exception {
        // Every post uses id 1, so a new post shows up as a different object under that id; before
        // is null on the first call.
        Notification before = posted.getNotification(1);
        // getNextScheduledAlarm removes the alarm from the shadow's list, and sending its
        // PendingIntent delivers the broadcast the alarm carries.
        alarms.getNextScheduledAlarm().operation.send();
        assertTrue("a notification was posted", s.waitFor(() -> posted.getNotification(1) != before));
        return posted.getNotification(1);
    }

    /** The id of the word the notification's tap opens (read before the next notification). */
    static int wordId(Notification notification) {
        // The extra of the intent the tap sends, or -1 when it has none.
        return shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("wid", -1);
    }

    /** The word the notification offers: its text reads Tap to learn "word" .... */
    static String word(Notification notification) {
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The word is the text between the first and the last quote: Tap to learn "bread" now
        // gives bread.
        return text.substring(text.indexOf('"') + 1, text.lastIndexOf('"'));
    }

    private static String currentPageTexts(GameActivity game) {
        ViewGroup pager = (ViewGroup) game.findViewById(R.id.pager);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A child whose left edge equals the pager's scroll offset is the page now in view.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                collectTexts(pager.getChildAt(i), texts);
            }
        }
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Walks the views depth first, adding each TextView's text followed by a newline; views
        // that are neither a TextView nor a ViewGroup are skipped.
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

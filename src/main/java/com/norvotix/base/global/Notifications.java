/*
 * Schedules a word notification through AlarmManager, daily at first and later weekly, and builds
 * it when the alarm fires. NotificationAlarm gets the alarm and builds a WeightedPicker from the
 * saved picker state if there is none yet. It then runs PickWordTask, counts the notification in
 * preferences and schedules the next alarm. The picker calls onPicked, which saves the picker keys
 * and posts the notification, or onEmpty, which cancels alarms. shownCount sets the interval:
 * daily below 7, weekly from 7, and at 14 notifications are switched off.
 */
package com.norvotix.base.global;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.norvotix.base.MainActivity;
import com.norvotix.base.R;

import java.util.Random;

import unnamed.Analytics;
import unnamed.AppGlobal;
import unnamed.LayoutUtils;
import unnamed.UserPreferences;
import unnamed.WordGroup;
import unnamed.WordPicker;

public final class Notifications implements WordPicker.PickerCallback {
    private final Context context;
    /**
     * Null until the first alarm, then rebuilt from the "notificationStats" string.
     */
    WordPicker.WeightedPicker currentStats;
    final UserPreferences stats;
    /**
     * Notifications counted so far, starting from the stored notificationCount.
     */
    int shownCount;

    public static class NotificationAlarm extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Notifications n = AppGlobal.getInstance().notifications;
            // An opted-out user gets no word, and the pending alarm is removed.
            if (n.stats.isNotificationOptout()) {
                n.cancelAlarm();
                return;
            }

            if (n.currentStats == null) {
                if (n.stats.notificationStats == null) {
                    n.stats.notificationStats = n.stats.sharedPreferences.getString("notificationStats", null);
                }
                String stats = n.stats.notificationStats;
                n.currentStats = new WordPicker.WeightedPicker(stats);
            }

            // The notification itself is posted later in onPicked; the counting and rescheduling
            // below do not wait for it.
            new WordPicker.PickWordTask(n).execute(n.currentStats);
            // Stops counting at Integer.MAX_VALUE so the counter cannot wrap.
            if (n.shownCount < Integer.MAX_VALUE) {
                // Reloaded from preferences before incrementing, so the stored count rises by
                // exactly one per alarm.
                n.stats.notificationCount = n.stats.sharedPreferences.getInt("notificationCount", 0);
                SharedPreferences.Editor editor = n.stats.sharedPreferences.edit();
                editor.putInt("notificationCount", ++n.stats.notificationCount);
                editor.apply();
                n.shownCount++;
            }

            long time = System.currentTimeMillis();
            // Runs after the increment, so the seventh alarm schedules the first weekly one and
            // the fourteenth switches notifications off.
            n.scheduleNext();
            long lastTime = n.stats.getLastNotificationTime();
            // Only when no last-notification time is stored yet is the current time saved under
            // "lnt"; later alarms just copy the stored value into the field.
            if (lastTime == 0) {
                SharedPreferences.Editor editor = n.stats.sharedPreferences.edit();
                editor.putLong("lnt", time);
                editor.apply();
                return;
            }
            n.stats.lastNotificationTime = lastTime;
        }
    }

    public Notifications(Context context) {
        this.context = context;
        stats = AppGlobal.getInstance().preferences;
        // Reads the stored count only when the in-memory value is not positive.
        if (stats.notificationCount <= 0)
            stats.notificationCount = stats.sharedPreferences.getInt("notificationCount", 0);
        shownCount = stats.notificationCount;
        currentStats = null;
    }

    public final void cancelAlarm() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this.context, NotificationAlarm.class);
        // The same request code 0, target and flags as in scheduleAlarm, so this PendingIntent
        // matches the scheduled alarm and cancel removes it.
        PendingIntent pending = PendingIntent.getBroadcast(this.context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pending);
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final void onPicked(WordGroup word, int count) {
        // Persist the picker state as ';'-separated ids.
        String serialized;
        // Keys 12 and 40 become "12;40", with deleteCharAt dropping the trailing ';'. An empty set
        // is written as "" directly, since deleteCharAt(-1) on an empty builder would throw.
        if (currentStats.keys.size() == 0) {
            serialized = "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (Long id : currentStats.keys) {
                builder.append(id.toString());
                builder.append(';');
            }
            builder.deleteCharAt(builder.length() - 1);
            serialized = builder.toString();
        }
        SharedPreferences.Editor editor = stats.sharedPreferences.edit();
        stats.notificationStats = serialized;
        editor.putString("notificationStats", stats.notificationStats);
        editor.apply();

        NotificationCompat.Builder n = new NotificationCompat.Builder(context, "FEL_WORDS");
        Intent onClickIntent = new Intent(context, MainActivity.class);
        onClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Passes the word id, its type, the picker count and the fixed value 8 to MainActivity.
        onClickIntent.putExtra("wid", word.id);
        onClickIntent.putExtra("sid", word.type);
        onClickIntent.putExtra("cid", count);
        onClickIntent.putExtra("rid", 8);
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with request code 8,
        // so tapping opens the latest word.
        PendingIntent clickPi = PendingIntent.getActivity(context, 8, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        n.setContentIntent(clickPi);

        Drawable face = LayoutUtils.getDrawableCompat(context, R.drawable.ctbg32);
        BitmapDrawable bd = (BitmapDrawable) face;
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.bigLargeIcon(null);
        style.bigPicture(bd.getBitmap());

        // Shows either the word text or its pronunciation at random, with any roman-numeral marker
        // removed.
        boolean toEng = new Random().nextBoolean();
        String text = stripDescriptor(toEng ? word.text : word.pronunciation);
        n.setContentTitle(String.format(context.getString(R.string.notification_new_word), text));
        n.setContentText(String.format(context.getString(R.string.notification_new_lesson), "\"" + text + "\""));

        Drawable icon = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        n.setLargeIcon(((BitmapDrawable) icon).getBitmap());
        n.setSmallIcon(R.drawable.ic_favorite_24dp);
        n.setAutoCancel(true);
        n.setStyle(style);
        n.setGroup("fun_easy_learn");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // The "Play" action reuses the same click intent.
                n.addAction(0, "Play", clickPi);
            } catch (Exception ignored) {}
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The channel must exist from Android O on before notify; creating it again on
                // each notification leaves an existing channel in place.
                NotificationChannel fel_words = new NotificationChannel("FEL_WORDS",
                        "Word of the Day",
                        NotificationManager.IMPORTANCE_DEFAULT);
                nm.createNotificationChannel(fel_words);
            } catch (Exception ignored) {}
        }

        if (nm != null) {
            // Fixed id 1, so each new word replaces the previous notification.
            nm.notify(1, n.build());
        }
    }

    @Override
    public final void onEmpty() {
        // With no word to show, alarms stop until something schedules them again.
        cancelAlarm();
        Analytics.logException(new RuntimeException("Failed to load notification word"), false);
    }

    public final void scheduleNext() {
        if (stats.isNotificationOptout())
            return;

        // shownCount 3 gives a daily alarm, 7 to 13 give weekly ones, and 14 or more switch
        // notifications off instead of scheduling.
        boolean useWeek = shownCount >= 7;
        if (shownCount >= 14) {
            stats.setNotificationOptout(true);
            return;
        }

        scheduleAlarm(useWeek);
    }

    /**
     * Clearing the count brings the schedule back to the daily interval.
     */
    public final void resetCount() {
        stats.resetNotificationCount();
        shownCount = 0;
    }

    private void scheduleAlarm(boolean useWeek) {
        // Cancelled first so that only one alarm is pending.
        cancelAlarm();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this.context, NotificationAlarm.class);
        PendingIntent pending = PendingIntent.getBroadcast(this.context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        long time = computeTriggerTime(useWeek);
        // RTC fires on wall-clock time without waking the device; a non-positive time schedules
        // nothing.
        if (time > 0)
            am.set(AlarmManager.RTC, time, pending);
    }

    private long computeTriggerTime(boolean useWeek) {
        long lastTime = stats.getLastNotificationTime();
        long now = System.currentTimeMillis();
        long time;

        // With no recorded notification, the first alarm is one period from now.
        if (lastTime == 0) {
            long period = useWeek ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
            time = now + period;
        } else {
            time = computeNextTriggerTime(useWeek);
        }

        return time;
    }

    /**
     * Starts from the last update time, or from the last notification time if there is none, and
     * steps forward in whole periods to the first time not before now. With a daily period and a
     * last update 2.5 days ago, the result is the last update plus 3 days, half a day from now.
     */
    private long computeNextTriggerTime(boolean useWeek) {
        long period = useWeek ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        long lastUpdate = stats.getLastUpdateTime();
        if (lastUpdate == 0) {
            lastUpdate = stats.getLastNotificationTime();
        }

        long nextTime = lastUpdate + period;
        long now = System.currentTimeMillis();

        while (nextTime < now) {
            nextTime += period;
        }

        return nextTime;
    }

    // Removes the first roman-numeral marker such as "(IV)" and one adjacent space.
    private static String stripDescriptor(String text) {
        String TARGET = "(I";
        String ALTERNATIVE = "(V";

        int select = 0;
        int cnt = 0;
        do {
            int found = text.indexOf(TARGET, select);
            int alt = text.indexOf(ALTERNATIVE, select);
            // Takes whichever of the two markers appears first, or -1 when neither is left.
            if (found < 0 || (alt >= 0 && alt < found)) {
                select = alt;
            } else {
                select = found;
            }

            if (select < 0) {
                return text;
            }

            int start = select + 1;
            int i;
            for (i = start; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch != 'I' && ch != 'V') {
                    break;
                }
            }

            // A marker that runs to the end of the text without a ')' leaves the text unchanged.
            if (i >= text.length()) {
                return text;
            }

            // A closing ')' completes the marker: "(IV)" starting at 4 ends with i at 7, so cnt is
            // 4.
            if (text.charAt(i) == ')') {
                cnt = (i - select) + 1;
                break;
            }

            // Otherwise the search resumes at the character that broke the run, so in "(IX) (II)"
            // the first group is passed over and "(II)" is removed.
            select = i;
        } while (true);

        if (cnt > 0) {
            StringBuilder sb = new StringBuilder(text);
            sb.delete(select, select + cnt);
            // "cat (IV) x" becomes "cat  x", and the space at the marker position is deleted to
            // give "cat x". For "cat (IV)" nothing follows the marker, so the space before it is
            // removed, giving "cat".
            if (select < sb.length() && sb.charAt(select) == ' ') {
                sb.deleteCharAt(select);
            } else if (select > 0) {
                select--;
                if (select < sb.length() && sb.charAt(select) == ' ') {
                    sb.deleteCharAt(select);
                }
            }

            text = sb.toString();
        }

        return text;
    }
}

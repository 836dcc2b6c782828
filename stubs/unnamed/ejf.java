/*
 * Stand-in for Firebase Analytics' internal event logger under its short name ejf, as
 * FELApplication calls it: a(origin, name, params, internal, fromApp, timestamp) logs an event and
 * l().a() gives the current time in milliseconds for the timestamp. Nothing is sent; the event is
 * kept with FirebaseAnalytics.events.
 */
package unnamed;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class ejf {
    private final TimeSource timeSource = new TimeSource();

    public ejf() {
    }

    public void a(String origin, String name, Bundle params, boolean internal, boolean fromApp, long timestampMs) {
        FirebaseAnalytics.record(origin, name, params);
    }

    /** The clock the timestamps come from. */
    public TimeSource l() {
        return timeSource;
    }

    public static final class TimeSource {
        TimeSource() {
        }

        /** Current time, milliseconds since the epoch. */
        public long a() {
            return System.currentTimeMillis();
        }
    }
}

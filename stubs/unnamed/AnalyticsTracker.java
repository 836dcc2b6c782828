/*
 * Stand-in for the Google Analytics SDK's Tracker, under the name the app's Analytics class gives
 * it (Analytics.tracker). Nothing is sent: each hit (a map of parameters) is logged and kept in
 * memory, so a run or a test can show what the app reported.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AnalyticsTracker {
    /** Whether the app asked for exceptions to be reported (set by FELApplication). */
    public boolean a;
    /** Set by a(boolean): exception reporting enabled. */
    public boolean exceptionReporting;
    /** Set by b(boolean): advertising id collection enabled. */
    public boolean advertisingIdCollection;
    /** Every hit sent, oldest first. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The screen named by onStart, null after onStop. */
    public String screen;

    AnalyticsTracker() {
    }

    /** Tracker.enableExceptionReporting. */
    public void a(boolean enabled) {
        exceptionReporting = enabled;
    }

    /** Tracker.enableAdvertisingIdCollection. */
    public void b(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** Tracker.send. */
    public void send(Map<String, String> hit) {
        hits.add(hit);
        Log.i(AnalyticsService.TAG, "hit: " + hit);
    }

    /** Tracker.send under its short name. */
    public void a(Map<String, String> hit) {
        send(hit);
    }

    /** Screen start as PhaseTwoLSActivity reports it. */
    public void onStart(Activity activity) {
        screen = activity.getClass().getName();
        Log.i(AnalyticsService.TAG, "screen start: " + screen);
    }

    /** Screen stop as PhaseTwoLSActivity reports it. */
    public void onStop() {
        Log.i(AnalyticsService.TAG, "screen stop: " + screen);
        screen = null;
    }
}

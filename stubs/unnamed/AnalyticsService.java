/*
 * Stand-in for the Google Analytics SDK's GoogleAnalytics object, under the name the app's
 * Analytics class gives it (Analytics.primaryTracker). The SDK is not available here and nothing is
 * sent anywhere: it hands out the one tracker and logs the activity starts and stops it is told of.
 * The activities call the start/stop pair under several names (a/c, start/stop,
 * activityStart/activityStop, trackStart/trackStop); each pair does the same.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

public class AnalyticsService {
    static final String TAG = "AnalyticsStandIn";

    private AnalyticsTracker tracker;
    /** The activity most recently reported as started, null after a stop. */
    public String currentActivity;

    protected AnalyticsService() {
    }

    /** Gives the tracker (GoogleAnalytics.newTracker); the same one on every call. */
    public AnalyticsTracker e() {
        if (tracker == null) {
            tracker = new AnalyticsTracker();
        }
        return tracker;
    }

    /** Reports that an activity started (GoogleAnalytics.reportActivityStart). */
    public void a(Activity activity) {
        currentActivity = activity.getClass().getName();
        Log.i(TAG, "activity start: " + currentActivity);
    }

    /** Reports that the current activity stopped (GoogleAnalytics.reportActivityStop). */
    public void c() {
        Log.i(TAG, "activity stop: " + currentActivity);
        currentActivity = null;
    }

    public void start(Activity activity) {
        a(activity);
    }

    public void stop() {
        c();
    }

    public void activityStart(Activity activity) {
        a(activity);
    }

    public void activityStop() {
        c();
    }

    public void trackStart(Activity activity) {
        a(activity);
    }

    public void trackStop() {
        c();
    }
}

/*
 * Stand-in for the Google Analytics SDK's GoogleAnalytics under its short name aqg, as
 * FELApplication calls it: aqg.a(context) gives the single instance. Everything else is in
 * AnalyticsService.
 */
package unnamed;

import android.content.Context;

public final class aqg extends AnalyticsService {
    private static aqg instance;

    private aqg() {
    }

    /** GoogleAnalytics.getInstance(context). */
    public static synchronized aqg a(Context context) {
        if (instance == null) {
            instance = new aqg();
        }
        return instance;
    }
}

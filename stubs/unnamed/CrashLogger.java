/*
 * Stand-in for the crash-report library's Logger (named CrashLogger by CrashReportFile): writes
 * to the Android log under the tag it is given.
 */
package unnamed;

import android.util.Log;

public final class CrashLogger {
    CrashLogger() {
    }

    public void debug(String tag) {
        Log.d(tag, "debug");
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}

/*
 * Stand-in for the media player library's Util, as MediaUtil reads it: the device's SDK level.
 */
package unnamed;

import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }
}

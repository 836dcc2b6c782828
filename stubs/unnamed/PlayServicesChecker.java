/*
 * Stand-in for Google Play services' availability check (GoogleApiAvailability), as
 * SnapshotSyncManager calls it: 0 means the games services can be used, which the Play Games
 * stand-in always can on this device.
 */
package unnamed;

import android.content.Context;

public final class PlayServicesChecker {
    private static final PlayServicesChecker instance = new PlayServicesChecker();

    private PlayServicesChecker() {
    }

    public static PlayServicesChecker getInstance() {
        return instance;
    }

    public int checkAvailability(Context context) {
        return 0;
    }
}

/*
 * Stand-in for Play Games' Games entry class (named GamesApi by SnapshotSyncManager): sign-in
 * options, the player's account name, the popup view, and the achievements and snapshots APIs.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public final class GamesApi {
    /** The account name of the player signed in on this device. */
    static final String ACCOUNT_NAME = "player@this.device";

    public static final AchievementsApi achievements = new AchievementsApi();
    public static final SnapshotsApi snapshots = new SnapshotsApi();

    /** The view that achievement popups would be shown over (the stand-in shows none). */
    public static WeakReference<View> popupView;

    private GamesApi() {
    }

    public static void setViewForPopups(GoogleApiHelper.ApiClient client, View view) {
        popupView = new WeakReference<>(view);
    }

    public static String getAccountName(GoogleApiHelper.ApiClient client) {
        if (!client.connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return ACCOUNT_NAME;
    }

    /** Games sign-in options. */
    public static final class Options {
        Options() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            Builder() {
            }

            public Builder withDefaults() {
                return this;
            }

            public Options build() {
                return new Options();
            }
        }
    }
}

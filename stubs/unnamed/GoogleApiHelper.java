/*
 * Stand-in for the Play Games sign-in helper (a GameHelper-style wrapper around GoogleApiClient),
 * as SnapshotSyncManager calls it. Sign-in succeeds on this device: connect() reports
 * onConnected to the listener on the main thread, after the call returns. The games data
 * (snapshots, achievements) of the signed-in player is kept in the app's files (see
 * PlayGamesStore).
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class GoogleApiHelper {
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_SNAPSHOT = 8;

    public interface ConnectionListener {
        void onConnected();

        void onConnectionSuspended();
    }

    /** The connected API client that the games calls take. */
    public static final class ApiClient {
        final PlayGamesStore store;
        volatile boolean connected;

        ApiClient(PlayGamesStore store) {
            this.store = store;
        }

        /** Whether the client is connected (GoogleApiClient.isConnected). */
        public boolean b() {
            return connected;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ApiClient client;
    /** Which clients were asked for (CLIENT_GAMES, CLIENT_SNAPSHOT, or both). */
    public final int clients;
    public GamesApi.Options options;
    public boolean autoResolve;
    public boolean forceSignIn;
    private ConnectionListener listener;

    public GoogleApiHelper(Activity activity, int clients) {
        this.clients = clients;
        this.client = new ApiClient(PlayGamesStore.get(activity));
    }

    public void setOptions(GamesApi.Options options) {
        this.options = options;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public ApiClient getClient() {
        return client;
    }

    public boolean isConnected() {
        return client.connected;
    }

    public void connect() {
        if (client.connected) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                client.connected = true;
                Log.i("PlayGamesStandIn", "signed in as " + GamesApi.ACCOUNT_NAME);
                if (listener != null) {
                    listener.onConnected();
                }
            }
        });
    }

    public void disconnect() {
        client.connected = false;
    }
}

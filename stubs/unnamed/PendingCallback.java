/*
 * Stand-in for Google Play services' ResultCallback (named PendingCallback by
 * SnapshotSyncManager): hears the answer of a pending games call.
 */
package unnamed;

public interface PendingCallback {
    void onResult(ApiResult result);
}

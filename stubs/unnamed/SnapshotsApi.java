/*
 * Stand-in for Play Games' Snapshots API, as SnapshotSyncManager calls it. Snapshots are kept in
 * the app's files (PlayGamesStore), so a save can be loaded back. Opening a missing snapshot
 * answers 4000 (not found) unless it is to be created. With one device there are never two
 * versions, so no conflict (4004) arises; resolveConflict still keeps the version it is given.
 */
package unnamed;

public final class SnapshotsApi {

    /** The answer to open() and resolveConflict(). */
    public interface OpenResult extends ApiResult {
        GameSnapshot getSnapshot();

        GameSnapshot getConflictingSnapshot();

        String getConflictId();
    }

    /** The answer to commitAndClose(). */
    public interface CommitResult extends ApiResult {
    }

    SnapshotsApi() {
    }

    public ApiResult.Pending open(final GoogleApiHelper.ApiClient client, final String name, final boolean create) {
        return new ApiResult.Pending() {
            @Override
            ApiResult compute() {
                if (!client.connected) {
                    return openResult(ApiResult.Status.SIGN_IN_REQUIRED, null);
                }
                GameSnapshot snapshot = client.store.openSnapshot(name, create);
                return openResult(snapshot == null ? ApiResult.Status.SNAPSHOT_NOT_FOUND : ApiResult.Status.SUCCESS, snapshot);
            }
        };
    }

    public ApiResult.Pending resolveConflict(final GoogleApiHelper.ApiClient client, final String conflictId, final GameSnapshot snapshot) {
        return new ApiResult.Pending() {
            @Override
            ApiResult compute() {
                if (!client.connected) {
                    return openResult(ApiResult.Status.SIGN_IN_REQUIRED, null);
                }
                client.store.commitSnapshot(snapshot, snapshot.getMetadata().getProgressValue());
                return openResult(ApiResult.Status.SUCCESS, client.store.openSnapshot(snapshot.name, false));
            }
        };
    }

    public ApiResult.Pending commitAndClose(final GoogleApiHelper.ApiClient client, final GameSnapshot snapshot, final SnapshotChange change) {
        return new ApiResult.Pending() {
            @Override
            ApiResult compute() {
                int code = ApiResult.Status.SIGN_IN_REQUIRED;
                if (client.connected) {
                    client.store.commitSnapshot(snapshot, change.progressValue);
                    code = ApiResult.Status.SUCCESS;
                }
                final ApiResult.Status status = new ApiResult.Status(code);
                return new CommitResult() {
                    @Override
                    public Status getStatus() {
                        return status;
                    }
                };
            }
        };
    }

    static OpenResult openResult(int code, final GameSnapshot snapshot) {
        final ApiResult.Status status = new ApiResult.Status(code);
        return new OpenResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public GameSnapshot getSnapshot() {
                return snapshot;
            }

            @Override
            public GameSnapshot getConflictingSnapshot() {
                return null;
            }

            @Override
            public String getConflictId() {
                return null;
            }
        };
    }
}

/*
 * Keeps the app's progress in sync with a cloud saved-games snapshot and tracks sign-in state and
 * achievements through GoogleApiHelper. connect builds the client, onActivityResume rebuilds and
 * connects it, and the onConnected and onConnectionSuspended callbacks move mode, persist the
 * signed-in flag and notify a weakly held ModeListener. setResultCallback reads the snapshot in a
 * background task, resolving conflicts by merging both copies, then merges the result into the
 * local repositories; loadSnapshot writes local state back, but only after dataLoaded is set.
 * Requests made while disconnected are remembered by pending flags and replayed on the next
 * onConnected.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.support.v4.util.Pair;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SnapshotSyncManager implements GoogleApiHelper.ConnectionListener {
    public interface LoadCallback {
        void onLoaded(AchievementsApi.LoadResult data);
        void onDataReset();
    }

    public interface ModeListener {
        void onModeChanged(int mode);
    }

    /**
     * Plain int constants rather than an enum; the mode field holds one of them.
     */
    public static final class SyncMode {
        public static final int DISABLED = 1;
        public static final int ENABLED = 2;
        public static final int PENDING = 3;
        public static final int IDLE = 4;

        private static final int[] ALL_MODES = {
                DISABLED,
                ENABLED,
                PENDING,
                IDLE
        };

        /**
         * Returns a copy so callers cannot alter the shared array.
         */
        public static int[] values() {
            return ALL_MODES.clone();
        }

        protected SyncMode() {
        }
    }

    private final Context context;
    public GoogleApiHelper apiClient;
    public int mode;
    final String snapshotName;
    /**
     * Set by connect so the first connect or suspend callback afterwards notifies the mode
     * listener even if the mode did not change; each of those callbacks clears it.
     */
    public boolean signInRequested;

    public WeakReference<ModeListener> modeListenerRef;
    public WeakReference<ResultCallback> resultCallbackRef;
    /**
     * Set when loadSnapshot runs while disconnected; onConnected replays it unless a pending read
     * takes precedence.
     */
    private boolean pendingLoadCallback;
    WeakReference<SnapshotCallback> loadCallbackRef;
    /**
     * Set when a read could not run or failed; onConnected then reruns setResultCallback with the
     * remembered callback.
     */
    boolean pendingResultCallback;

    public WeakReference<Activity> activityRef;
    /**
     * Last account name obtained by getSavedData, returned when a later lookup throws.
     */
    private String lastSavedData;
    /**
     * Gate for loadSnapshot's write: set after a read has merged remote data, or when
     * resolveConflicts leaves its loop on status 4000.
     */
    boolean dataLoaded;

    public SnapshotSyncManager(Context context) {
        this.context = context;
        if (isPlayServicesAvailable()) {
            mode = SyncMode.IDLE;
        } else {
            mode = SyncMode.DISABLED;
        }
        signInRequested = false;
        snapshotName = "Snapshot-uk";
        pendingResultCallback = false;
        pendingLoadCallback = false;
        lastSavedData = "";
        dataLoaded = false;
    }

    /**
     * Only status 0 from the checker counts as available.
     */
    private boolean isPlayServicesAvailable() {
        return PlayServicesChecker.getInstance().checkAvailability(context) == 0;
    }

    /**
     * Without Play Services the achievement manager is released and apiClient nulled, so every
     * method that checks apiClient does nothing. Otherwise a new client replaces any existing one
     * and gets this as listener, but is not connected here; onActivityResume calls connect() on
     * it.
     */
    public final void connect(Activity activity) {
        if (!isPlayServicesAvailable()) {
            AppGlobal.getInstance().achievementManager.release();
            apiClient = null;
            return;
        }

        apiClient = new GoogleApiHelper(activity, 9);
        GamesApi.Options saveOptions = null;
        apiClient.setOptions(saveOptions.builder().withDefaults().build());
        apiClient.autoResolve = true;
        apiClient.forceSignIn = false;
        signInRequested = true;
        apiClient.setListener(this);
    }

    /**
     * Points games popups at the activity's content view; skipped without a client.
     */
    public final void showPopup(Activity activity) {
        if (apiClient == null || !apiClient.getClient().b()) {
            return;
        }

        GamesApi.setViewForPopups(apiClient.getClient(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * With always false a repeat of the current mode is ignored; with always true the listener
     * hears it anyway. A collected listener is skipped.
     */
    public final void setMode(int mode, boolean always) {
        if (!always && this.mode == mode) {
            return;
        }
        this.mode = mode;
        if (modeListenerRef != null && modeListenerRef.get() != null) {
            modeListenerRef.get().onModeChanged(this.mode);
        }
    }

    /**
     * Returns the signed-in account name from GamesApi, or an empty string unless mode is ENABLED
     * with a client. A failed lookup falls back to the last successful name, which starts empty.
     */
    public final String getSavedData() {
        if (mode != SyncMode.ENABLED || apiClient == null) {
            return "";
        }

        String data;
        try {
            data = GamesApi.getAccountName(apiClient.getClient());
            lastSavedData = data;
        } catch (Exception e) {
            data = lastSavedData;
        }
        return data;
    }

    public final boolean isConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    /**
     * Returns at once if connect was never called, since only connect creates apiClient. The
     * activity is kept weakly for onConnected's popup setup. Any mode but ENABLED becomes PENDING
     * while connecting. Unless sign-in is disabled in preferences, connect rebuilds the client on
     * every resume; if it found Play Services missing, apiClient is now null and connecting is
     * skipped.
     */
    public final void onActivityResume(Activity activity) {
        if (apiClient == null) {
            return;
        }

        activityRef = new WeakReference<>(activity);

        if (!LayoutUtils.isActivityAlive((FragmentActivity) activity)) {
            return;
        }

        if (mode != SyncMode.ENABLED) {
            setMode(SyncMode.PENDING, false);
        }

        if (!AppGlobal.getInstance().preferences.isGamesSignInDisabled()) {
            connect(activity);
        }

        if (apiClient == null) {
            return;
        }

        apiClient.connect();
    }

    /**
     * Disconnects, drops to IDLE and clears the stored signed-in flag; launchSnapshotSelector also
     * falls back to this when there is no connection.
     */
    public final void onActivityStop() {
        if (apiClient != null) {
            apiClient.disconnect();
        }

        setMode(SyncMode.IDLE, false);
        AppGlobal.getInstance().preferences.setGamesSignedIn(false);
    }

    @Override
    public final void onConnectionSuspended() {
        setMode(SyncMode.IDLE, signInRequested);
        signInRequested = false;
        AppGlobal.getInstance().preferences.setGamesSignedIn(false);
    }

    @Override
    public final void onConnected() {
        setMode(SyncMode.ENABLED, signInRequested);
        signInRequested = false;
        AppGlobal.getInstance().preferences.setGamesSignedIn(true);

        if (activityRef != null && activityRef.get() != null) {
            showPopup(activityRef.get());
        }

        // Achievement data is fetched only when the manager has neither loaded data nor been
        // released. The check uses the global achievementSync instance's client; without a
        // connected one, or on a non-zero load status, the manager is told to reset.
        final AchievementManager achievementManager = AppGlobal.getInstance().achievementManager;
        if (!achievementManager.dataReady && !achievementManager.released) {
            final SnapshotSyncManager syncManager = AppGlobal.getInstance().achievementSync;
            if(syncManager.apiClient != null && syncManager.apiClient.isConnected()) {
                GamesApi.achievements.load(syncManager.apiClient.getClient()).setResultCallback(new PendingCallback() {
                    @Override
                    public final void onResult(ApiResult result) {
                        AchievementsApi.LoadResult achievementBufferResult = (AchievementsApi.LoadResult) result;
                        if (achievementBufferResult.getStatus().statusCode == 0) {
                            achievementManager.onLoaded(achievementBufferResult);
                        } else {
                            achievementManager.onDataReset();
                        }
                    }
                });
            } else {
                achievementManager.onDataReset();
            }
        }

        // Replays a request made while disconnected, with alwaysNotify false. A pending read wins;
        // since both flags are cleared below, a pending write is dropped when both were set.
        if (pendingResultCallback && resultCallbackRef != null) {
            setResultCallback(resultCallbackRef.get(), false);
        } else if (pendingLoadCallback && loadCallbackRef != null) {
            loadSnapshot(loadCallbackRef.get());
        }

        pendingResultCallback = false;
        pendingLoadCallback = false;
    }

    /**
     * Opens the achievements screen with request code 11, which comes back to the activity's
     * onActivityResult. Without a connection it marks the user signed out through onActivityStop.
     */
    public final void launchSnapshotSelector(Activity activity) {
        if (apiClient == null || !apiClient.isConnected()) {
            onActivityStop();
            return;
        }

        activity.startActivityForResult(GamesApi.achievements.getAchievementsIntent(apiClient.getClient()), 11);
        Analytics.logUserAction(Analytics.UserActionId.GAME_CENTER, "");
    }

    /**
     * Unlocks the achievement when progress is done, and for started progress sends only the gain
     * in whole percent since the last report: current 3 of max 10 gives 30; with total 20
     * recorded, 10 is incremented and total becomes 30. Nothing is sent unless the percentage
     * rose.
     */
    public final void updateAchievements(Progress progress) {
        if (apiClient == null || !apiClient.getClient().b()) {
            return;
        }

        if (progress.isDone()) {
            GamesApi.achievements.unlock(apiClient.getClient(), progress.name);
        }

        if (progress.isStarted()) {
            int oldProgress = progress.total;
            // 1.0d forces floating-point division and the cast truncates, so 2 of 3 gives 66.
            int newProgress = (int) (1.0d * progress.current / progress.max * 100.0d);
            if (newProgress > oldProgress && newProgress > 0) {
                GamesApi.achievements.increment(apiClient.getClient(), progress.name, newProgress - oldProgress);
                progress.total = newProgress;
            }
        }
    }

    /**
     * The callback is held weakly. While disconnected the read is only flagged, and it replays
     * from onConnected.
     */
    public final void setResultCallback(ResultCallback callback, boolean alwaysNotify) {
        resultCallbackRef = new WeakReference<>(callback);
        if (!isConnected()) {
            pendingResultCallback = true;
            return;
        }

        fetchSnapshot(alwaysNotify);
    }

    /**
     * Gathers the SKU details, level games, purchases and both statistics sets into SaveData and
     * writes them to the snapshot. Disconnected calls are flagged for onConnected; connected calls
     * return without writing until dataLoaded is set, so nothing is written before a read has
     * merged remote data or resolveConflicts has seen status 4000.
     */
    public final void loadSnapshot(SnapshotCallback callback) {
        loadCallbackRef = new WeakReference<>(callback);
        if (!isConnected()) {
            pendingLoadCallback = true;
            return;
        }

        if (!dataLoaded) {
            return;
        }

        SaveData saveData = new SaveData(
            AppGlobal.getInstance().productRepository.getSkuDetails(),
            AppGlobal.getInstance().levelStats.getGames(),
            AppGlobal.getInstance().productRepository.getPurchases(),
            AppGlobal.getInstance().statisticsManager.defaultStats,
            AppGlobal.getInstance().statisticsManager.reviewStats
        );
        saveSnapshot(saveData);
    }

    /**
     * The background step opens the snapshot, with the third argument false here and true in
     * saveSnapshot, resolves conflicts and parses the bytes; a null result means it was not
     * connected. Errors from resolving or parsing travel in the pair's second slot instead of
     * being thrown, and onPostExecute on the main thread picks the outcome.
     */
    private void fetchSnapshot(final Boolean alwaysNotify) {
        new AsyncTask<Void, Void, Pair<SaveData, Exception>>() {
            @Override
            protected final Pair<SaveData, Exception> doInBackground(Void[] params) {
                if (!isConnected()) {
                    return null;
                }

                SnapshotsApi.OpenResult openResult = (SnapshotsApi.OpenResult) GamesApi.snapshots.open(apiClient.getClient(), snapshotName, false).await();
                GameSnapshot resultSnapshot;
                Exception exception;
                try {
                    resultSnapshot = resolveConflicts(openResult, 0);
                    exception = null;
                } catch (Exception e) {
                    exception = e;
                    resultSnapshot = null;
                }

                SaveData saveData = null;
                if (resultSnapshot != null) {
                    try {
                        byte[] readData = resultSnapshot.getContents().readFully();
                        saveData = new SaveData(readData);
                    } catch (Exception e) {
                        exception = e;
                    }
                }

                return new Pair<>(saveData, exception);
            }

            @Override
            protected final void onPostExecute(Pair<SaveData, Exception> saveDataExceptionPair) {
                Pair<SaveData, Exception> saveDataExceptionPair2 = saveDataExceptionPair;
                if (saveDataExceptionPair2 == null) {
                    if (resultCallbackRef != null && resultCallbackRef.get() != null) {
                        resultCallbackRef.get().onError("not signed in", alwaysNotify);
                        pendingResultCallback = true;
                    }
                    return;
                }

                if (saveDataExceptionPair2.first != null) {
                    SaveData saveData2 = saveDataExceptionPair2.first;
                    List gameStatsList = new ArrayList<>();
                    ProductRepository wordRepository = AppGlobal.getInstance().productRepository;
                    SparseArray<WordStat> words = saveData2.words;
                    // New words from the remote copy and merged games from levelStats go into one
                    // list that a single SaveStatsTask persists; a null skuDetails adds nothing.
                    gameStatsList.addAll(wordRepository.skuDetails == null ? new ArrayList() : wordRepository.skuDetails.collectNew(words));
                    gameStatsList.addAll(AppGlobal.getInstance().levelStats.mergeGames(saveData2.games));
                    new SparseArray<>(gameStatsList.size());
                    new WordStat.WordStatTasks.SaveStatsTask(saveData2, true).execute(new List[] {gameStatsList});

                    ProductRepository favoritesRepository = AppGlobal.getInstance().productRepository;
                    SparseArray<ItemRecord> favorites = saveData2.favorites;
                    if (favoritesRepository.purchases == null) {
                        new ArrayList<>();
                    } else {
                        // Remote favourites are reconciled into purchases only when that store
                        // exists.
                        favoritesRepository.purchases.reconcile(favorites);
                    }
                    AppGlobal.getInstance().statisticsManager.defaultStats.merge(saveData2.gameStats);
                    AppGlobal.getInstance().statisticsManager.reviewStats.merge(saveData2.reviewStats);

                    // dataLoaded is set only if the callback still exists, so a collected callback
                    // keeps writes blocked even though the merge above ran.
                    if (resultCallbackRef != null && resultCallbackRef.get() != null) {
                        dataLoaded = true;
                        resultCallbackRef.get().onSuccess(alwaysNotify);
                    }

                } else if (saveDataExceptionPair2.second != null) {
                    if (resultCallbackRef != null && resultCallbackRef.get() != null) {
                        resultCallbackRef.get().onError(saveDataExceptionPair2.second.getMessage(), alwaysNotify);
                        pendingResultCallback = true;
                    }
                } else if (resultCallbackRef != null && resultCallbackRef.get() != null) {
                    resultCallbackRef.get().onError("No saved data found", alwaysNotify);
                    pendingResultCallback = true;
                }
            }
        }.execute();
    }

    /**
     * Loops over open results: status 0 or 4002 returns the snapshot, 4004 runs a
     * resolve-and-merge round, and any other status leaves the loop and returns null, also setting
     * dataLoaded for 4000. retries counts rounds from the caller's value; called with 0, the ninth
     * conflict round throws after its resolve attempt.
     */
    GameSnapshot resolveConflicts(SnapshotsApi.OpenResult snapshotResult, int retries) throws Exception {
        int statusCode;
        while(true) {
            retries++;
            statusCode = snapshotResult.getStatus().statusCode;

            if (statusCode == 0) {
                return snapshotResult.getSnapshot();
            }

            if (statusCode == 4002) {
                return snapshotResult.getSnapshot();
            }

            if (statusCode != 4004) {
                break;
            }

            GameSnapshot localSnapshot = snapshotResult.getSnapshot();
            GameSnapshot remoteSnapshot = snapshotResult.getConflictingSnapshot();

            // The snapshot with the later last-modified timestamp wins, and a tie keeps the local
            // one; localData below is read from the winner.
            GameSnapshot versionToCommit = remoteSnapshot.getMetadata().getLastModifiedTimestamp() > localSnapshot.getMetadata().getLastModifiedTimestamp() ? remoteSnapshot : localSnapshot;
            // snapshotResult becomes the resolve result, whose status the next round checks.
            snapshotResult = (SnapshotsApi.OpenResult) GamesApi.snapshots.resolveConflict(
                    apiClient.getClient(),
                    snapshotResult.getConflictId(),
                    versionToCommit
            ).await();
            // The snapshot is reopened to receive the merged contents; if that fails, the merge is
            // skipped and the loop goes on.
            SnapshotsApi.OpenResult reopenedResult = (SnapshotsApi.OpenResult) GamesApi.snapshots.open(apiClient.getClient(), snapshotName, false).await();

            if (reopenedResult.getStatus().isSuccess()) {
                try {
                    SaveData localData = new SaveData(versionToCommit.getContents().readFully());
                    SaveData remoteData = new SaveData(remoteSnapshot.getContents().readFully());

                    SaveData mergedData = localData.copy();

                    List<GameStats> mergedGameStats = mergedData.games;
                    // Games match by gameId: unknown remote games are copied in, known ones
                    // combine through mergeMax. Null remote entries are skipped.
                    for (GameStats remoteGame : remoteData.games) {
                        if (remoteGame == null) continue;
                        GameStats localGame = null;

                        if (mergedGameStats != null) {
                            for (GameStats options : mergedGameStats) {
                                if (options.gameId == remoteGame.gameId) {
                                    localGame = options;
                                    break;
                                }
                            }
                        }

                        if (localGame == null) {
                            mergedGameStats.add(remoteGame.copy());
                        } else {
                            localGame.mergeMax(remoteGame);
                        }
                    }

                    SparseArray<WordStat> mergedWordData = mergedData.words;
                    // Words are keyed by wordId: a missing one gets a new WordStat built from the
                    // remote fields, an existing one takes mergeFrom.
                    for (int i = 0; i < remoteData.words.size(); i++) {
                        WordStat remoteWord = remoteData.words.valueAt(i);
                        WordStat localWord = mergedWordData.get(remoteWord.wordId);
                        if (localWord == null) {
                            mergedWordData.put(remoteWord.wordId, new WordStat(remoteWord.wordId, remoteWord.parentId, remoteWord.stat));
                        } else {
                            localWord.mergeFrom(remoteWord);
                        }
                    }

                    SparseArray<ItemRecord> mergedFavorites = mergedData.favorites;
                    // Favourites are keyed by itemId: a missing record is inserted as the remote
                    // instance itself, and an existing one takes the remote unlocked value.
                    for (int i = 0; i < remoteData.favorites.size(); i++) {
                        ItemRecord remoteRecord = remoteData.favorites.valueAt(i);
                        ItemRecord localRecord = mergedFavorites.get(remoteRecord.itemId);

                        if (localRecord == null) {
                            mergedFavorites.put(remoteRecord.itemId, remoteRecord);
                        } else {
                            localRecord.unlocked = remoteRecord.unlocked;
                        }
                    }

                    // Each statistics block adopts the remote one when absent locally, otherwise
                    // merges it in.
                    if (mergedData.gameStats == null) {
                        mergedData.gameStats = remoteData.gameStats;
                    } else {
                        mergedData.gameStats.merge(remoteData.gameStats);
                    }
                    if (mergedData.reviewStats == null) {
                        mergedData.reviewStats = remoteData.reviewStats;
                    } else {
                        mergedData.reviewStats.merge(remoteData.reviewStats);
                    }

                    // The bytes written come from mergedData.
                    reopenedResult.getSnapshot().getContents().writeBytes(mergedData.toString().getBytes());
                    // The progress value in the metadata is the merged data's entry count.
                    SnapshotChange metadata = new SnapshotChange.Builder().setProgressValue(mergedData.entryCount()).build();

                    GamesApi.snapshots.commitAndClose(apiClient.getClient(), reopenedResult.getSnapshot(), metadata).await();
                } catch (IOException io) {
                    // Write failures are only printed; the loop carries on with the resolve
                    // result.
                    io.printStackTrace();
                }
            }

            if (retries >= 9) {
                Log.e("GPS", "Could not resolve snapshot conflicts");
                throw new Exception("Could not resolve snapshot conflicts");
            }
        }

        if (statusCode == 4000) {
            dataLoaded = true;
        }
        return null;
    }

    /**
     * Serialises on the calling thread before the task starts, so the background write uses a
     * fixed copy of the data. The background step returns false if disconnected or if opening or
     * committing fails; otherwise it overwrites the contents and commits them with entryCount as
     * progress.
     */
    private void saveSnapshot(SaveData dataToSave) {
        final byte[] fileContents = dataToSave.toString().getBytes();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected final void onPreExecute() {}

            @Override
            protected final Boolean doInBackground(Void[] params) {
                if (!isConnected()) {
                    return false;
                }

                SnapshotsApi.OpenResult openResult = (SnapshotsApi.OpenResult) GamesApi.snapshots.open(apiClient.getClient(), snapshotName, true).await();
                if (!openResult.getStatus().isSuccess()) {
                    return false;
                }

                GameSnapshot snapshotToModify = openResult.getSnapshot();
                snapshotToModify.getContents().writeBytes(fileContents);

                SnapshotChange metadata = new SnapshotChange.Builder().setProgressValue(dataToSave.entryCount()).build();
                SnapshotsApi.CommitResult commitResult = (SnapshotsApi.CommitResult) GamesApi.snapshots.commitAndClose(apiClient.getClient(), snapshotToModify, metadata).await();
                if (!commitResult.getStatus().isSuccess()) {
                    return false;
                }

                return true;
            }

            @Override
            protected final void onPostExecute(Boolean success) {
                if (success) {
                    if (loadCallbackRef != null && loadCallbackRef.get() != null) {
                        loadCallbackRef.get();
                    }
                } else if (loadCallbackRef != null && loadCallbackRef.get() != null) {
                    loadCallbackRef.get();
                }
            }
        }.execute();
    }

    public interface SnapshotCallback {
    }

    /**
     * onError carries a readable reason plus the alwaysNotify flag given to setResultCallback,
     * which is false on replays.
     */
    public interface ResultCallback {
        void onSuccess(Boolean alwaysNotify);
        void onError(String reason, Boolean alwaysNotify);
    }
}

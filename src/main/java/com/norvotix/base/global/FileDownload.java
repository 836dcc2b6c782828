/*
 * Tracks downloads handed to the system DownloadManager and passes their progress, completion and
 * failure to weakly held listeners. startDownload enqueues a request and records id→url in
 * activeDownloads. It saves that map to SharedPreferences and registers this object for completion
 * broadcasts. A DownloadTask then calls onReceive with an "up" intent every 500 ms, and each such
 * poll queries DownloadManager for the tracked ids. If enqueuing throws, the url is fetched in-app
 * by a FileDownloader, which reports back through the FileDownloader.DownloadListener methods and
 * stays in pendingDownloads until it ends. The constructor restores the saved map, so downloads
 * started before a restart are watched again.
 */
package com.norvotix.base.global;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.norvotix.base.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.LayoutUtils;
import unnamed.BackgroundTask;
import android.support.v4.util.LongSparseArray;
import unnamed.FileDownloader;

public class FileDownload extends BroadcastReceiver
        implements FileDownloader.DownloadListener {
    /**
     * Gets events from both download paths; onFailure carries no url, so a listener cannot tell
     * which download failed.
     */
    public interface DownloadListener {
        void onProgress(String url, int received, int length);
        void onComplete(String url, File file);
        void onFailure(Exception ex);
    }

    /**
     * Weak references, so a listener that is collected drops out; cleared entries are pruned
     * before each notification.
     */
    private final List<WeakReference<DownloadListener>> listeners;
    /**
     * Maps DownloadManager ids to source urls. This is the map that saveState persists, and it is
     * shared by reference with DownloadTask, which stops polling when its size reaches 0.
     */
    public final LongSparseArray<String> activeDownloads;
    /**
     * In-app fallback transfers, matched by url and removed when FileDownloader reports completion
     * or failure.
     */
    public final List<FileDownloader> pendingDownloads;
    /**
     * Weak, so a finished poller can be collected; startDownload treats a cleared reference the
     * same as no poller.
     */
    public WeakReference<DownloadTask> downloadTask;
    public final Context context;
    private final SharedPreferences prefs;
    /**
     * Counts polls in which the test download was seen paused. A failure is reported once the
     * count exceeds 3, which is the fourth paused poll. It resets to 0 on a running, successful or
     * failed status, and on every startDownload.
     */
    private int failureCount = 0;

    public FileDownload(Context context) {
        this.context = context;
        this.listeners = new ArrayList<WeakReference<DownloadListener>>();
        this.activeDownloads = new LongSparseArray<String>();
        // Private store for the "dc" count and the "idN"/"urlN" pairs written by saveState.
        prefs = this.context.getSharedPreferences("ActiveDownloads",
                android.content.Context.MODE_PRIVATE);
        this.pendingDownloads = new ArrayList<FileDownloader>();
        // Kept last because it fills activeDownloads and may start a DownloadTask, which needs the
        // map and the context set above.
        restoreState();
    }

    /**
     * Compares by identity and adds only when no entry already holds this listener, so registering
     * twice keeps one entry.
     */
    public final void addListener(DownloadListener listener) {
        int idx = -1;
        for (int i = 0; i < this.listeners.size(); i++) {
            if (this.listeners.get(i).get() == listener) {
                idx = i;
                break;
            }
        }

        if (idx < 0) {
            this.listeners.add(new WeakReference<DownloadListener>(listener));
        }
    }

    /**
     * Removes the first entry whose referent is this listener; a listener that was never added is
     * ignored.
     */
    public final void removeListener(DownloadListener listener) {
        int idx = -1;
        for (int i = 0; i < this.listeners.size(); i++) {
            if (this.listeners.get(i).get() == listener) {
                idx = i;
                break;
            }
        }

        if (idx >= 0) {
            this.listeners.remove(idx);
        }
    }

    public final void startDownload(String url, String fileName) {
        failureCount = 0;

        boolean cancel = false;
        boolean downloadExists = false;
        boolean downloadPending = false;

        // A url counts as in flight if it is enqueued in DownloadManager or being fetched in-app;
        // either case drops the request, so one url is never downloaded twice at once.
        for (int i = 0; i < activeDownloads.size(); i++) {
            if (activeDownloads.valueAt(i).equals(url)) {
                downloadExists = true;
                break;
            }
        }

        for (int i = 0; i < pendingDownloads.size(); i++) {
            FileDownloader pd = pendingDownloads.get(i);
            if (pd.url.equals(url)) {
                downloadPending = true;
                break;
            }
        }

        if (!downloadExists && !downloadPending) {
            // Only a url that is not in flight clears its destination, so a repeated call never
            // deletes the file of a running download.
            File fileObject = new File(fileName);
            fileObject.delete();
        } else if (downloadExists || downloadPending) {
            cancel = true;
        }

        if (cancel) {
            return;
        }

        try {
            DownloadManager dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.fromFile(new File(fileName)));
            request.setVisibleInDownloadsUi(false);
            // Numbers the title by how many downloads were already tracked; a third concurrent
            // download is titled with "(2)".
            request.setTitle(this.context.getString(R.string.app_name) + " (" + activeDownloads.size() + ")");

            // The returned id is the key that later broadcasts and queries use to find this
            // download.
            Long id = dm.enqueue(request);

            this.activeDownloads.put(id, url);
            // Saved at once so that restoreState finds the id after a restart.
            this.saveState();
            // Completion broadcasts reach onReceive, which then queries only the ids tracked here.
            context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            // Starts a poller only when none is alive or the existing one has stopped polling; a
            // polling one already sees the shared map.
            if (this.downloadTask == null || this.downloadTask.get() == null || this.downloadTask.get().remaining == 0) {
                // The task gets the live map rather than a copy, so ids added later are polled by
                // the same task.
                DownloadTask task = new DownloadTask(context, this, activeDownloads);
                this.downloadTask = new WeakReference<DownloadTask>(task);
                this.downloadTask.get().execute();
            }
        } catch (Exception e) {
            // DownloadManager is unavailable: fall back to an in-app transfer.
            Analytics.logException(e, false);
            FileDownloader pd = new FileDownloader();
            pd.file = new File(fileName);
            pd.url = url;
            if (pd.task != null && pd.task.status != BackgroundTask.Status.PENDING) {
                throw new IllegalStateException("download task is already running");
            }
            pd.task = new FileDownloader.DownloadTask(this);
            // The url and destination travel as one pair; results come back through onProgress,
            // onComplete and onFailure(String, Exception) below.
            pd.task.execute(new Pair[]{new Pair<>(pd.url, pd.file)});
            FileDownloader.startedCount++;
            pendingDownloads.add(pd);
        }
    }

    /**
     * True while either path has work. A DownloadManager entry stays until a broadcast or poll
     * sees it succeed or fail.
     */
    public final boolean hasActiveDownloads() {
        return activeDownloads.size() > 0 || pendingDownloads.size() > 0;
    }

    /**
     * Removes the first entry with this url and saves the smaller map; a url not in the map,
     * including null, changes nothing.
     */
    private void removeDownload(String url) {
        for (int i = 0; i < activeDownloads.size(); i++) {
            if (activeDownloads.valueAt(i).equals(url)) {
                activeDownloads.removeAt(i);
                saveState();
                break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With nothing tracked, broadcasts and polls do nothing, and DownloadTask then reads a
        // size of 0 and stops polling.
        if (activeDownloads == null || activeDownloads.size() == 0) {
            return;
        }

        String action = intent.getAction();
        boolean completed = DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action);
        // "up" is the action DownloadTask sends on each poll. Any other action produces no cursor,
        // so only the test-download check below runs.
        boolean poll = "up".equals(action);

        Cursor cursor = null;
        if (completed || poll) {
            DownloadManager dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            // One query covers every tracked id, so a single cursor serves both processCompleted
            // and processProgress.
            long[] ids = new long[activeDownloads.size()];
            for (int i = 0; i < activeDownloads.size(); i++) {
                ids[i] = activeDownloads.keyAt(i);
            }

            if (ids.length > 0) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(ids);
                cursor = dm.query(query);
            }
        }

        // Watch the connectivity test download and report a failure when it fails or stays paused.
        try {
            Long id = -1L;
            if (activeDownloads != null && activeDownloads.size() > 0) {
                // Only an exact match with this url counts as the test download; the
                // downloads.server system property can replace the server part.
                String testUrl = LayoutUtils.isLollipopOrLater()
                        ? System.getProperty("downloads.server", "https://downloads.example") + "/check_download/test_file.txt"
                        : System.getProperty("downloads.server", "http://downloads.example") + "/check_download/test_file.txt";
                for (int i = 0; i < activeDownloads.size(); i++) {
                    String url = activeDownloads.valueAt(i);
                    if (url.equals(testUrl)) {
                        id = activeDownloads.keyAt(i);
                        break;
                    }
                }
            }

            // id stays -1 when no tracked url matched, which skips the check.
            if (id > 0) {
                DownloadManager dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (dm != null) {
                    DownloadManager.Query dmQuery = new DownloadManager.Query();
                    dmQuery.setFilterById(id);
                    Cursor dmCursor = dm.query(dmQuery);

                    if (dmCursor != null && dmCursor.moveToFirst()) {
                        int status = dmCursor.getInt(dmCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Example: paused on four polls in a row gives 1, 2, 3, 4; at 4 the test
                        // in the next step is true, a failure is reported and the count returns to
                        // 0.
                        if (status == DownloadManager.STATUS_PAUSED) {
                            failureCount++;
                        }

                        if (status == DownloadManager.STATUS_FAILED || failureCount > 3) {
                            failureCount = 0;

                            activeDownloads.get(id);
                            this.onFailure(new RuntimeException("failed to download test file"));
                        }

                        // A single running or successful poll restarts the paused count from zero.
                        if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_SUCCESSFUL) {
                            failureCount = 0;
                        }
                    }

                    if (dmCursor != null){
                        dmCursor.close();
                    }
                }
            }
        } catch (Exception e) {}

        if (cursor == null) {
            return;
        }

        // A poll also takes up downloads that ended while no receiver was registered (before a
        // restart), whose completion broadcast was lost.
        processCompleted(cursor);
        // Only polls report progress; a completion broadcast just settles finished entries.
        if (poll) processProgress(cursor);
        cursor.close();
    }

    /**
     * Walks every tracked download; successful and failed ones are removed and reported, while
     * ones still running are left for later broadcasts and polls.
     */
    private void processCompleted(Cursor cursor) {
        boolean moved = cursor.moveToFirst();
        while (moved) {
            int statusIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int idIdx = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
            int uriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            int reasonIdx = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);

            int status = cursor.getInt(statusIdx);
            long id = cursor.getLong(idIdx);
            String url = activeDownloads.get(id);

            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                this.removeDownload(url);
                // The entry is removed and saved before listeners hear of it, so a listener that
                // restarts the same url is not turned away as a duplicate. COLUMN_LOCAL_URI holds
                // a file uri, and getPath turns it into the path passed on.
                this.notifyCompleted(url, Uri.parse(cursor.getString(uriIdx)).getPath());
            } else if (status == DownloadManager.STATUS_FAILED) {
                this.removeDownload(url);
                // COLUMN_REASON is DownloadManager's code for why the download failed.
                int reason = cursor.getInt(reasonIdx);
                this.onFailure(new RuntimeException("failed to download file, reason = " + reason));
            }

            moved = cursor.moveToNext();
        }
    }

    /**
     * Reports only running or paused rows; pending, successful and failed rows are skipped here.
     */
    private void processProgress(Cursor cursor) {
        boolean moved = cursor.moveToFirst();
        while (moved) {
            int statusIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int idIdx = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
            int soFarIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int totalSizeIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

            int status = cursor.getInt(statusIdx);
            long id = cursor.getLong(idIdx);
            String url = activeDownloads.get(id);

            if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED) {
                int soFar = cursor.getInt(soFarIdx);
                // DownloadManager reports a total of -1 while the size is still unknown.
                int total = cursor.getInt(totalSizeIdx);

                this.notifyProgress(url, soFar, total);
            }

            moved = cursor.moveToNext();
        }
    }

    private void notifyCompleted(String url, String fileName) {
        notifyCompleted(url, new File(fileName));
    }

    private void notifyProgress(String url, int currentProgress, int totalSize) {
        // Pruning first means the loop visits only references that were still set at that moment.
        LayoutUtils.removeClearedReferences(this.listeners);
        for (int i = 0; i < this.listeners.size(); i++) {
            DownloadListener listener = this.listeners.get(i).get();
            listener.onProgress(url, currentProgress, totalSize);
        }
    }

    private void notifyCompleted(String url, File downloadFile) {
        LayoutUtils.removeClearedReferences(this.listeners);
        for (int i = 0; i < this.listeners.size(); i++) {
            DownloadListener listener = this.listeners.get(i).get();
            listener.onComplete(url, downloadFile);
        }
    }

    private void onFailure(Exception ex) {
        LayoutUtils.removeClearedReferences(this.listeners);
        for (int i = 0; i < this.listeners.size(); i++) {
            DownloadListener listener = this.listeners.get(i).get();
            listener.onFailure(ex);
        }
    }

    /**
     * In-app progress goes to the same listeners as DownloadManager progress.
     */
    @Override
    public final void onProgress(String url, int current, int total) {
        notifyProgress(url, current, total);
    }

    @Override
    public final void onComplete(String url, File file) {
        // Drops the finished transfer before notifying, so hasActiveDownloads turns false once the
        // last one ends.
        for (int i = 0; i < pendingDownloads.size(); i++) {
            FileDownloader pd = pendingDownloads.get(i);
            if (pd.url.equals(url)) {
                pendingDownloads.remove(i);
                break;
            }
        }
        notifyCompleted(url, file.getAbsolutePath());
    }

    @Override
    public final void onFailure(String url, Exception ex) {
        for (int i = 0; i < pendingDownloads.size(); i++) {
            FileDownloader pd = pendingDownloads.get(i);
            if (pd.url.equals(url)) {
                // The failed transfer is cancelled and removed, then the exception goes to
                // listeners without its url.
                pd.cancel();
                pendingDownloads.remove(i);
                break;
            }
        }
        onFailure(ex);
    }

    /**
     * Writes entries by position. For ids 5 and 9 it stores dc=2, id0=5, url0, id1=9 and url1.
     * Keys left from a longer earlier map stay in the file but are ignored, because restoreState
     * reads only dc entries.
     */
    public final void saveState(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("dc", activeDownloads.size());
        for (int i = 0; i< activeDownloads.size(); i++) {
            String idPref = "id" + String.valueOf(i);
            String urlPref = "url" + String.valueOf(i);
            long id = activeDownloads.keyAt(i);
            String url = activeDownloads.valueAt(i);
            editor.putLong(idPref, id);
            editor.putString(urlPref, url);
        }
        editor.apply();
    }

    /**
     * Rebuilds the map from the positional keys written by saveState.
     */
    private void restoreState() {
        activeDownloads.clear();
        int count = prefs.getInt("dc", 0);
        for (int i = 0; i < count; i++) {
            String idPref = "id" + String.valueOf(i);
            String urlPref = "url" + String.valueOf(i);
            long id = prefs.getLong(idPref, 0);
            String url = prefs.getString(urlPref, "");

            activeDownloads.put(id, url);
        }

        // When anything was restored, the receiver and poller start as in startDownload, so the
        // first poll settles downloads that finished meanwhile.
        if (count > 0) {
            context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            DownloadTask task = new DownloadTask(context, this, activeDownloads);
            this.downloadTask = new WeakReference<DownloadTask>(task);
            this.downloadTask.get().execute();
        }
    }

    @Override
    public final Context getContext() {
        return context;
    }

    /**
     * Times the polls on a background thread; each poll runs on the main thread, which alone
     * touches the live id map that it shares with FileDownload.
     */
    public static final class DownloadTask extends BackgroundTask<Void,Integer,Boolean> {
        /**
         * The same map as FileDownload.activeDownloads; this class reads only its size.
         */
        private final LongSparseArray<String> ids;
        /** The downloads left after the last poll; 0 ends the polling. */
        volatile int remaining;
        private final BroadcastReceiver receiver;
        private final Context context;

        /**
         * Loops until no downloads remain, then finishes with true.
         */
        @Override
        public final Boolean doInBackground(Void... params) {
            return pollDownloads();
        }

        @Override
        public final void onError(Exception ex) {
            super.onError(ex);
        }

        @Override
        public final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        public final void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each poll runs the receiver's normal "up" handling.
            this.receiver.onReceive(this.context, new Intent("up"));
            // Refreshed after each poll, so once the receiver removes the last finished download
            // the background loop exits.
            remaining = ids.size();
        }

        public DownloadTask(Context context, BroadcastReceiver receiver, LongSparseArray<String> ids) {
            super();
            this.ids = ids;
            this.receiver = receiver;
            this.context = context;
            // Starts at the current size; a task built on an empty map never polls.
            this.remaining = ids.size();
        }

        // Sends a progress poll to the receiver every 500 ms while downloads remain.
        private Boolean pollDownloads() {
            // remaining is volatile because onProgressUpdate writes it and this loop reads it on
            // another thread.
            while (remaining > 0) {
                publishProgress();

                try {
                    // Interrupts are swallowed, so only remaining reaching 0 ends the loop.
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {}
            }

            return true;
        }
    }
}

/*
 * Drives FileDownload against the server from Scenario through its ways of finishing a download.
 * One case is a system download left behind when its first instance stops listening; a new
 * instance must take it up from saved state, whether it is still running or has already ended.
 * Other cases are a second download after a finished one, whose progress must reach the listener
 * on the main thread, and a fetch by the app itself when DownloadManager rejects the enqueue. A
 * missing file must be reported as a failure. Listener records the callbacks, and runUntil
 * advances the main looper while real threads do the work.
 */
package com.norvotix.base.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.norvotix.base.Scenario;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import server.StandInServer;
import unnamed.BackgroundTask;

/**
 * FileDownload's ways through a download: a system download that outlives the app is taken up by
 * the next start from what it saved (ActiveDownloads); without the system's download service the
 * app fetches the file itself; a file the server cannot give is reported as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

    /** A device whose download service is switched off: enqueueing fails. */
    @Implements(DownloadManager.class)
    public static class NoDownloadService extends ShadowDownloadManager {
        /**
         * Every enqueue throws, so startDownload has to fall back to the app's own fetch.
         */
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            throw new IllegalArgumentException("Unknown URL content://downloads/my_downloads");
        }
    }

    /**
     * Keeps the last URL, file and failure reported, every URL that reported progress, and whether
     * any progress call came from a thread other than the main one.
     */
    static final class Listener implements FileDownload.DownloadListener {
        String url;
        File file;
        Exception failure;
        final java.util.Set<String> progress = new java.util.HashSet<>();
        boolean offMainThread;

        @Override
        public void onProgress(String url, int received, int length) {
            progress.add(url);
            // The |= keeps the flag set once any call has come from another thread.
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        }

        @Override
        public void onComplete(String url, File file) {
            this.url = url;
            this.file = file;
        }

        @Override
        public void onFailure(Exception ex) {
            failure = ex;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final Listener listener = new Listener();
    private StandInServer server;
    private File file;

    @Before
    public void setUp() throws Exception {
        server = Scenario.server();
        // The target file sits under the app's external files directory; mkdirs makes sure its
        // folder exists before a download writes there.
        file = new File(app.getExternalFilesDir(null), "idata/data2_3.jpg");
        file.getParentFile().mkdirs();
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started.
        server.stop();
    }

    @Test
    public void aSystemDownloadThatOutlivesTheAppIsTakenUpByTheNextStart() {
        String url = server.baseUrl() + "Images/data2_3.jpg";
        FileDownload before = new FileDownload(app);
        before.startDownload(url, file.getPath());
        // The app's process ends while the system goes on downloading.
        app.unregisterReceiver(before);
        // Unregistering the receiver and emptying the in-memory map leave only what FileDownload
        // saved, as when the process has ended.
        before.activeDownloads.clear();

        FileDownload after = new FileDownload(app);
        after.addListener(listener);
        // A fresh instance finds the download from what was saved.
        assertTrue(after.hasActiveDownloads());
        assertTrue(runUntil(() -> listener.file != null));
        assertEquals(url, listener.url);
        assertEquals(file, listener.file);
        assertEquals(new File(StandInServer.DEFAULT_MEDIA, "Images/data2_3.jpg").length(), file.length());
        // A third instance finds nothing saved once the download has been reported.
        assertFalse(new FileDownload(app).hasActiveDownloads());
    }

    @Test
    public void aSystemDownloadThatEndedWhileTheAppWasGoneIsReportedByTheNextStart() throws InterruptedException {
        String url = server.baseUrl() + "Images/data2_3.jpg";
        FileDownload before = new FileDownload(app);
        before.startDownload(url, file.getPath());
        app.unregisterReceiver(before);
        before.activeDownloads.clear();
        // The system ends the download while the app is gone; its broadcast reaches no one.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Polls the system download table until the first row reports success.
        assertTrue(runUntil(() -> {
            try (Cursor row = manager.query(new DownloadManager.Query())) {
                return row.moveToFirst() && row.getInt(row.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            }
        }));
        // Real time for threads to settle, then a drained main looper, so anything posted by the
        // ended download is handled before the new instance starts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        FileDownload after = new FileDownload(app);
        after.addListener(listener);
        // With no broadcast to hear, the new instance must find the ended download itself and
        // report it.
        assertTrue(runUntil(() -> listener.file != null));
        assertEquals(url, listener.url);
        assertFalse(after.hasActiveDownloads());
    }

    @Test
    public void aDownloadAfterAnEndedOneHasItsProgressPolledToo() {
        FileDownload download = new FileDownload(app);
        download.addListener(listener);
        download.startDownload(server.baseUrl() + "Images/data2_3.jpg", file.getPath());
        assertTrue(runUntil(() -> listener.file != null));
        // The first download's poller has ended (the task may also be collected by then).
        assertTrue(runUntil(() -> download.downloadTask.get() == null
                || download.downloadTask.get().status == BackgroundTask.Status.FINISHED));

        String url = server.baseUrl() + "Images/data3_3.jpg";
        download.startDownload(url, new File(file.getParentFile(), "data3_3.jpg").getPath());
        // The second download, started after the first poller finished, must still reach
        // onComplete and report progress.
        assertTrue(runUntil(() -> url.equals(listener.url)));
        assertTrue("progress was reported", listener.progress.contains(url));
        assertFalse("progress is reported on the main thread", listener.offMainThread);
    }

    @Test
    @Config(shadows = NoDownloadService.class)
    public void withoutTheSystemsDownloadServiceTheAppFetchesTheFileItself() {
        String url = server.baseUrl() + "Images/data2_3.jpg";
        FileDownload download = new FileDownload(app);
        download.addListener(listener);
        download.startDownload(url, file.getPath());
        // The failed enqueue leaves exactly one download waiting for the app's own fetch.
        assertEquals(1, download.pendingDownloads.size());
        assertTrue(runUntil(() -> listener.file != null));
        assertEquals(url, listener.url);
        assertEquals(new File(StandInServer.DEFAULT_MEDIA, "Images/data2_3.jpg").length(), file.length());
        assertFalse(download.hasActiveDownloads());
    }

    @Test
    public void aFileTheServerDoesNotHaveIsReportedAsFailed() {
        FileDownload download = new FileDownload(app);
        download.addListener(listener);
        download.startDownload(server.baseUrl() + "Images/data9_3.jpg", file.getPath());
        assertTrue(runUntil(() -> listener.failure != null));
        // A failed download leaves no file at the target path.
        assertFalse(file.exists());
        assertFalse(download.hasActiveDownloads());
    }

    private static boolean runUntil(BooleanSupplier condition) {
        // Waits up to 20 s of wall-clock time, advancing the main looper by 50 ms on each pass and
        // checking the condition after each pass; returns false on time-out.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}

package com.norvotix.base;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The system's download service, the host's part under Robolectric (registered in
 * robolectric.properties). Robolectric's DownloadManager keeps the requests an app enqueues but
 * never fetches them, and its query answers the byte counts only as longs. As the system's service
 * does, this fetches each request over HTTP into its destination on a thread of its own, at about
 * 2 MB/s as over a network, keeps its status and byte counts for the app's queries, and sends
 * ACTION_DOWNLOAD_COMPLETE when it ends. A request that the app removes meanwhile is dropped with
 * its file. While the network is held (held), requests wait before they connect.
 */
@Implements(DownloadManager.class)
public class SystemDownloads extends ShadowDownloadManager {

    /** True while the device's network carries nothing: enqueued requests wait to connect. */
    public static volatile boolean held;

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest state = Shadow.extract(request);
        state.setStatus(DownloadManager.STATUS_PENDING);
        new Thread(() -> fetch(id, state), "system download " + id).start();
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        Cursor requests = super.query(query);
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
        while (requests.moveToNext()) {
            ShadowRequest state = Shadow.extract(getRequest(requests.getLong(requests.getColumnIndex(DownloadManager.COLUMN_ID))));
            cursor.addRow(new Object[] {state.getId(), state.getStatus(), 0, String.valueOf(state.getUri()),
                    String.valueOf(state.getDestination()), state.getTotalSize(), state.getBytesSoFar()});
        }
        requests.close();
        return cursor;
    }

    private void fetch(long id, ShadowRequest state) {
        File file = new File(state.getDestination().getPath());
        HttpURLConnection connection = null;
        try {
            while (held) {
                Thread.sleep(50);
            }
            connection = (HttpURLConnection) new URL(state.getUri().toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                InputStream error = connection.getErrorStream();
                if (error != null) {
                    error.close();
                }
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            state.setTotalSize(connection.getContentLengthLong());
            state.setStatus(DownloadManager.STATUS_RUNNING);
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[65536];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0 && getRequest(id) != null) {
                    out.write(buffer, 0, n);
                    done += n;
                    state.setBytesSoFar(done);
                    Thread.sleep(30);
                }
            }
            state.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (IOException | InterruptedException e) {
            state.setStatus(DownloadManager.STATUS_FAILED);
            file.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (getRequest(id) == null) {
            file.delete();
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
    }
}

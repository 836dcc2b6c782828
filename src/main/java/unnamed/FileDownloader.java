/*
 * Downloads one URL to a file in a BackgroundTask, holding a partial wake lock while it works.
 * Progress, completion and failure are reported to a DownloadListener on the BackgroundTask
 * handler thread. A download that ends under 4 MB (other than an .md5 file) is deleted and tried
 * again, up to five attempts in total. An IOException ends the task at once and reaches onFailure
 * through BackgroundTask's error path. FileDownloader itself only holds the url, the target file
 * and the task, so cancel() can stop the task and delete the file.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader {

    public String url = null;
    public File file = null;
    public DownloadTask task = null;
    public static int bufferSize = 1024 * 32;
    /**
     * Number of in-app transfers started since the process began.
     */
    public static int startedCount = 0;

    public final void cancel() {
        try {
            // Any exception here, including one from a task or file that was never set, is caught
            // and printed.
            task.cancel();
            file.delete();
        } catch (final Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * getContext is called from the worker thread to obtain the PowerManager. The other callbacks
     * run on the handler thread.
     */
    public interface DownloadListener {
        void onProgress(final String url, final int downloaded, final int fileSize);
        void onComplete(final String url, final File file);
        void onFailure(final String url, final Exception e);
        Context getContext();
    }


    public static final class DownloadTask extends BackgroundTask<Pair<String, File>, Pair<String, Pair<Integer, Integer>>, Pair<String, File>> {

        /**
         * Written on the worker thread and read by onError on the handler thread, hence volatile.
         */
        private volatile String currentUrl;
        private final DownloadListener listener;

        public DownloadTask(final DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onError(final Exception e) {
            // super.onError cancels the already finished task. The failure is then reported with
            // the URL that was being downloaded.
            super.onError(e);
            listener.onFailure(currentUrl, e);
        }

        @Override
        public final void onPostExecute(final Pair<String, File> result) {
            super.onPostExecute(result);
            // result.first is the URL and result.second is the target file.
            listener.onComplete(result.first, result.second);
        }

        @SafeVarargs
        @Override
        public final void onProgressUpdate(final Pair<String, Pair<Integer, Integer>>... values) {
            super.onProgressUpdate(values);
            // Only the first progress value is read; downloadFile publishes exactly one per call.
            final int downloaded = values[0].second.first;
            final int fileSize = values[0].second.second;
            listener.onProgress(values[0].first, downloaded, fileSize);
        }

        @SafeVarargs
        @Override
        public final Pair<String, File> doInBackground(final Pair<String, File>... urlFiles) {

            Pair<String, File> data = null;

            // Only the first URL/file pair is processed.
            Pair<String, File> file = urlFiles[0];

            currentUrl = file.first;

            PowerManager powerManager = (PowerManager) listener.getContext().getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may be off. It is tagged
            // with this class's name.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());

            wakeLock.acquire();

            try {
                final int maxErrorCount = 5;
                int errorCount = 0;
                // Each false result from downloadFile (a download that was too small) starts
                // another attempt, five in total. After the fifth, the loop ends and the task
                // fails through onError.
                while (errorCount < maxErrorCount) {
                    boolean result;
                    try {
                        result = downloadFile(file.first, file.second);
                    } catch (final IOException e) {
                        Log.e("FDTask", "doInBackground >> download failed");
                        // Wrapped so it leaves doInBackground; done() then reports it through
                        // onError.
                        throw new RuntimeException(e);
                    }

                    if (result) {
                        break;
                    } else {
                        errorCount++;
                    }
                }
                if (errorCount >= maxErrorCount) {
                    throw new RuntimeException(new IOException("Download too small after " + maxErrorCount + " attempts"));
                }

            } finally {
                try {
                    // Released in finally, so the lock is freed whether the download returned or
                    // threw. Errors from release are ignored.
                    wakeLock.release();
                } catch (Exception exc) { }
            }
            data = new Pair<>(file.first, file.second);

            return data;
        }

        private boolean downloadFile(final String path, final File toWrite) throws IOException {
            boolean result = true;

            HttpURLConnection connection = null;
            FileOutputStream fos = null;
            InputStream input = null;
            try {
                // Uri.encode escapes everything except ':', '/' and unreserved characters, so a
                // space in the path becomes %20.
                connection = (HttpURLConnection) (new URL(Uri.encode(path, ":/"))).openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
                // Opening the output stream truncates any existing file at this path.
                fos = new FileOutputStream(toWrite);
                input = connection.getInputStream();
                // This is -1 when the server sends no length, and it is passed to onProgress as
                // is.
                final int fileSize = connection.getContentLength();
                byte[] buffer = new byte[4096];
                int read, downloaded = 0;
                // One progress message is posted per chunk of at most 4096 bytes, so a 4 MB body
                // produces at least 1024 onProgress calls.
                while ((read = input.read(buffer)) > 0) {
                    fos.write(buffer, 0, read);
                    downloaded += read;
                    Pair<String, Pair<Integer, Integer>> progress = new Pair<>(path, new Pair<>(downloaded, fileSize));
                    publishProgress(progress);
                }
                // Anything but an .md5 file under 4 MB counts as a failed download.
                if (!toWrite.getPath().endsWith(".md5") && downloaded < (1024 * 1024 * 4)) {
                    toWrite.delete();
                    result = false;
                }
            } finally {
                // Closing in finally frees the stream, file handle and connection even when the
                // copy fails. An exception thrown by close replaces any earlier one.
                if (input != null) input.close();
                if (fos != null) fos.close();
                if (connection != null) connection.disconnect();
            }
            return result;
        }
    }
}

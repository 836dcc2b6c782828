/*
 * Warms up both databases once in the background. A static flag stops start from launching a
 * second InitTask while one is pending, and it is cleared when the task finishes or fails so start
 * can run again. The task acquires and releases the word database, reports 50, then creates the
 * stats singleton and reports 100. The callback finally receives null on success or the exception
 * on failure.
 */
package unnamed;

import android.content.Context;

public final class StatsInitializer {
    public static void start(InitCallback callback) {
        if (initialized) {
            return;
        }

        initialized = true;
        new InitTask(callback).execute();
    }

    public interface InitCallback {
        // Called for completion with null as parameter if no error occurred.
        void onInitResult(Exception exception);
        // Returns the Context used to open the databases.
        Context getContext();
    }

    /**
     * Not synchronized, so start and the task's completion methods should run on the same thread.
     */
    private static boolean initialized;

    static final class InitTask extends BackgroundTask<Void, Integer, Boolean> {

        public InitTask(InitCallback callback) {
            this.callback = callback;
        }

        @Override
        public Boolean doInBackground(Void ... params) {
            // Only this call needs the context; the next call, with null, reuses the instance this
            // one obtained.
            WordDatabase.getInstance(callback.getContext()).acquire();
            WordDatabase.getInstance(null).release();
            publishProgress(50);
            StatsDatabase.getInstance(callback.getContext());
            publishProgress(100);
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // doInBackground here only returns true, so this path always passes null.
            callback.onInitResult(aBoolean ? null : new RuntimeException("Initialization failed"));
            StatsInitializer.initialized = false;
        }

        @Override
        public void onProgressUpdate(Integer ... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onError(Exception ex) {
            super.onError(ex);
            if (null != callback) {
                callback.onInitResult(ex);
            } else {
                ex.printStackTrace();
            }
            StatsInitializer.initialized = false;
        }

        private final InitCallback callback;
    }
}

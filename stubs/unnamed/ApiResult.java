/*
 * Stand-in for Google Play services' Result (named ApiResult by SnapshotSyncManager): every games
 * call answers with one, whose status has a code (0 = success; 4000 snapshot not found, 4002
 * contents unavailable, 4004 conflict). ApiResult.Pending is the pending answer (PendingResult):
 * await() gives it on the calling thread, setResultCallback hands it to a PendingCallback on the
 * main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public interface ApiResult {
    Status getStatus();

    final class Status {
        public static final int SUCCESS = 0;
        public static final int SIGN_IN_REQUIRED = 4;
        public static final int SNAPSHOT_NOT_FOUND = 4000;

        public final int statusCode;

        public Status(int statusCode) {
            this.statusCode = statusCode;
        }

        public boolean isSuccess() {
            return statusCode == SUCCESS;
        }
    }

    abstract class Pending {
        /** Computes the answer; runs on the thread that asks for it. */
        abstract ApiResult compute();

        public ApiResult await() {
            return compute();
        }

        public void setResultCallback(final PendingCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(compute());
                }
            });
        }
    }
}

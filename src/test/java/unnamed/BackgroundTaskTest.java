/*
 * Tests that a BackgroundTask hands its progress, its result and its errors to callbacks that run
 * on the main looper. Each task appends what its callbacks receive to a list. idleUntil then pumps
 * the Robolectric main looper until that list is long enough, so the assertions only run once the
 * callbacks have fired.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackgroundTaskTest {

    /** Runs the main looper until the list holds n entries or five seconds have passed. */
    private static void idleUntil(List<?> list, int n) {
        // The five-second deadline makes a callback that never arrives fail the assertions that
        // follow, instead of hanging the test.
        long end = System.currentTimeMillis() + 5000;
        while (list.size() < n && System.currentTimeMillis() < end) {
            // Runs whatever is queued on the main looper. The callbacks arrive there, so without
            // this pumping the list would never grow.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultProgressAndErrorComeBackOnTheMainThread() {
        final List<String> seen = new ArrayList<>();
        BackgroundTask<Integer, Integer, String> task = new BackgroundTask<Integer, Integer, String>() {
            @Override
            public String doInBackground(Integer... params) {
                // With the arguments 2 and 3, "p2" is published before the result "sum5" is
                // returned.
                publishProgress(params[0]);
                return "sum" + (params[0] + params[1]);
            }

            @Override
            public void onProgressUpdate(Integer... progress) {
                seen.add("p" + progress[0]);
            }

            @Override
            public void onPostExecute(String result) {
                // Appends "true" only when this callback runs on the main looper, which is why the
                // expected entry is "sum5true".
                seen.add(result + (Looper.myLooper() == Looper.getMainLooper()));
            }
        }.execute(2, 3);
        idleUntil(seen, 2);
        // The order in the list shows that the progress was delivered before the result.
        assertEquals("[p2, sum5true]", seen.toString());
        assertEquals(BackgroundTask.Status.FINISHED, task.status);

        final List<Exception> errors = new ArrayList<>();
        new BackgroundTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // An exception thrown here reaches onError wrapped in an ExecutionException, with
                // this exception as its cause, as the assertions below check.
                throw new IllegalArgumentException("bad");
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        }.execute();
        idleUntil(errors, 1);
        assertTrue(errors.get(0) instanceof ExecutionException);
        assertTrue(errors.get(0).getCause() instanceof IllegalArgumentException);
    }
}

/*
 * Runs doInBackground on a shared thread pool and posts the outcome back through one static
 * Handler. That Handler calls onPostExecute, onProgressUpdate or onError on its own thread.
 * execute stores the arguments in the worker Callable and submits the FutureTask that wraps it.
 * When the FutureTask completes, done() turns its outcome into a message whose what code picks the
 * callback: 1 result, 2 progress, 3 cancelled, 4 error. status moves from PENDING to RUNNING in
 * execute, and to FINISHED only after a successful result has been delivered.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<Params, Progress, Result> {

    private static final BlockingQueue<Runnable> WORK_QUEUE;
    private static final ThreadFactory THREAD_FACTORY;
    private static final ThreadPoolExecutor EXECUTOR;
    static {
        WORK_QUEUE = new LinkedBlockingQueue<Runnable>(32);
        THREAD_FACTORY = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);
            public Thread newThread(final Runnable runnable) {
                // Threads are numbered from 1 in creation order across all tasks.
                return new Thread(runnable, "felTask #" + threadNumber.getAndIncrement());
            }
        };

        // Four core threads take tasks first, and further submissions wait in the 32-slot queue.
        // Extra threads, up to 32 in all, are created only when the queue is full, and with
        // keep-alive 0 they exit as soon as they go idle. When threads and queue are both full,
        // the oldest queued task is discarded; its done() and callbacks never run.
        EXECUTOR = new ThreadPoolExecutor(4, 32, 0, TimeUnit.SECONDS, WORK_QUEUE, BackgroundTask.THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    private static final InternalHandler HANDLER;
    static {
        // A Handler built without a Looper binds to the Looper of the thread that initializes this
        // class, so every callback runs on that thread. That thread must have a Looper.
        HANDLER = new InternalHandler();
    }

    public final boolean cancel() {
        // Interrupts the worker if it is running. A cancelled FutureTask reaches done() with
        // CancellationException, which posts only message 3, so no callback runs. Returns false
        // once the task has completed.
        return future.cancel(true);
    }

    public static final class Status {

        public static final int PENDING = 1;
        public static final int RUNNING = 2;
        public static final int FINISHED = 3;

        /**
         * cloneValues hands out copies, so callers cannot change this array.
         */
        private static final int[] cachedValues = {
                PENDING,
                RUNNING,
                FINISHED
        };

        public static int[] cloneValues() {
            return cachedValues.clone();
        }
    }

    /**
     * Volatile because execute writes it on the caller's thread and the handler writes FINISHED on
     * its own thread.
     */
    public volatile int status = Status.PENDING;

    public void onError(final Exception e) {
        // Runs on the handler thread after the FutureTask has already completed, so this cancel
        // has no effect and returns false.
        cancel();
    }

    public void onPostExecute(Result result) { }

    public void onProgressUpdate(Progress... progress) { }

    public abstract Result doInBackground(Params... params);

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        // A second execute throws. A task that failed or was cancelled stays RUNNING, so it also
        // cannot run again, and a new instance is needed.
        if (status != Status.PENDING) {
            switch (status) {
                case Status.RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case Status.FINISHED:
                    throw new IllegalStateException("Cannot execute task: "
                            + "the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        status = Status.RUNNING;

        // The arguments must be stored before submission, because the worker reads them on the
        // pool thread.
        worker.params = params;
        EXECUTOR.execute(future);

        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Called from doInBackground on the pool thread. The values are wrapped with this task and
        // posted as message 2, so onProgressUpdate runs on the handler thread.
        HANDLER.obtainMessage(2, new TaskResult<Progress>(this, values)).sendToTarget();
    }

    private static class InternalHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(final Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case 1:
                    // The result travels as data[0]. FINISHED is set only after onPostExecute
                    // returns.
                    result.task.onPostExecute(result.data[0]);
                    result.task.status = Status.FINISHED;
                    break;
                case 2:
                    result.task.onProgressUpdate(result.data);
                    break;
                case 3:
                    // Cancelled: nothing is delivered.
                    break;
                case 4:
                    // data[0] is always the exception built in done().
                    result.task.onError((Exception) result.data[0]);
                    break;
            }
        }
    }

    private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    /**
     * Pairs a task with its payload, so the single static handler knows which task to call back.
     */
    static final class TaskResult<Data> {
        final BackgroundTask task;
        final Data[] data;

        @SafeVarargs
        TaskResult(final BackgroundTask task, final Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        public Result call() {
            // Lowers the pool thread's priority before running the subclass's work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return BackgroundTask.this.doInBackground(params);
        }
    };

    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @Override
        protected void done() {
            Result result = null;
            try {
                // get() does not block here, because done() runs only after the future has
                // completed.
                result = get();
            } catch (InterruptedException e) {
            } catch (final ExecutionException ex) {
                // The cause is rewrapped, so onError receives an ExecutionException whose cause is
                // what doInBackground threw.
                Exception exc = new ExecutionException(ex.getCause());
                HANDLER.obtainMessage(4, new TaskResult<Exception>(BackgroundTask.this, new Exception[]{ exc })).sendToTarget();
                return;
            } catch (final CancellationException ex) {
                // Cancellation posts a message without a payload, and the handler ignores it.
                HANDLER.obtainMessage(3, new TaskResult<Result>(BackgroundTask.this, (Result[]) null)).sendToTarget();
                return;
            } catch (final Throwable ex) {
                // Any other throwable is wrapped in a RuntimeException and reported as an error.
                RuntimeException exc = new RuntimeException(ex);
                HANDLER.obtainMessage(4, new TaskResult<Exception>(BackgroundTask.this, new Exception[]{ exc })).sendToTarget();
                return;
            }

            // Reached after normal completion. If get() was interrupted, result is still null and
            // onPostExecute receives null.
            HANDLER.obtainMessage(1, new TaskResult<Result>(BackgroundTask.this, result)).sendToTarget();
        }
    };
}

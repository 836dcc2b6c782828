/*
 * Runs a staged readiness check behind a dialog and reports one result code, with the request
 * code, to the hosting activity's ResultHandler. The media cache loader is asked first: if the
 * level for the request code is ready the result is SUCCESS. Otherwise a connectivity check runs,
 * then a small test file is downloaded into the cache directory and a background task verifies its
 * first line. Every final path dismisses the dialog before reporting. The verification task is
 * held in a static field, so a dialog recreated after a configuration change can take over its
 * result.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.norvotix.base.global.FileDownload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;

public final class ConsentCheckDialog extends DialogFragment implements FileDownload.DownloadListener, MediaCacheLoader.ResultListener, AdLoader.AdLoadListener {

    /**
     * Static so it outlives any one dialog instance; onCreate points it at the current instance
     * and finishCheck clears it, so a new dialog never reattaches to a finished task.
     */
    private static CheckFileTask checkTask;
    private ResultHandler resultHandler;
    /**
     * checkEnabled records that the cache loader was already started; it is saved under "siCheck"
     * so a recreated dialog only reattaches its listeners instead of starting the loader again.
     */
    private boolean downloadNeeded, checkEnabled;
    private String testFilePath;
    /**
     * Echoed back unchanged in every onResult call so the activity can tell which request
     * finished; it is also the level queried in onLoaded.
     */
    private int requestCode = 1;

    public static void show(FragmentActivity context, int requestCode) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        // Any dialog already shown under the same tag is removed in the same transaction, so only
        // one instance stays on screen.
        Fragment previousFragment = context.getSupportFragmentManager().findFragmentByTag("CMFFragment");
        if (previousFragment != null) {
            transaction.hide(previousFragment);
            transaction.remove(previousFragment);
        }
        transaction.addToBackStack(null);
        ConsentCheckDialog dialog = new ConsentCheckDialog();
        dialog.requestCode = requestCode;
        // Showing after the activity has saved its state throws IllegalStateException; the
        // activity is then told CANCELLED directly, which requires it to implement ResultHandler.
        try {
            dialog.show(transaction, "CMFFragment");
        } catch (IllegalStateException e) {
            ((ResultHandler) context).onResult(ResultCode.CANCELLED, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 2131689779);
        if (savedInstanceState != null) {
            checkEnabled = savedInstanceState.getBoolean("siCheck");
        } else checkEnabled = false;
        // The external cache directory can be null when shared storage is unavailable, so the
        // internal cache is used instead.
        File cacheDir = getActivity().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getActivity().getCacheDir();
        }
        testFilePath = cacheDir.toString() + File.separator + "test_file.txt";
        // Downloads already in flight, for example one started by an earlier instance, are
        // listened to at once so their completion still reaches this dialog.
        downloadNeeded = AppGlobal.getInstance().fileDownload.hasActiveDownloads();
        if (downloadNeeded) AppGlobal.getInstance().fileDownload.addListener(this);
        // Reattach a check that is still running after a configuration change
        if (checkTask != null) checkTask.taskOwnerRef = new WeakReference<>(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement ResultHandler; otherwise attaching fails with a
            // ClassCastException naming the context.
            this.resultHandler = (ResultHandler) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ICMFResultHandler");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_check_motion_files, container, false);
        getDialog().setCanceledOnTouchOutside(false);
        // First creation starts the loader; after recreation the loader and connectivity check are
        // already running, so only this instance is registered to receive their answers.
        if (!checkEnabled) {
            AppGlobal.getInstance().mediaCacheLoader.start(this);
            checkEnabled = true;
        } else {
            AppGlobal.getInstance().mediaCacheLoader.setListener(this);
            AdLoader.addListener(this);
        }
        v.findViewById(R.id.fl_ad);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle sis) {
        sis.putBoolean("siCheck", checkEnabled);
        super.onSaveInstanceState(sis);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the connectivity check and the download so they stop calling back into
        // a destroyed fragment.
        super.onDestroy();
        AdLoader.removeListener(this);
        AppGlobal.getInstance().fileDownload.removeListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, for example with back, reports CANCELLED.
        this.resultHandler.onResult(ConsentCheckDialog.ResultCode.CANCELLED, this.requestCode);
    }

    @Override
    public void onLoaded(MediaCacheLoader.CacheResult source) {
        // Ready level: dismiss and report SUCCESS. Not ready: fall through to the connectivity
        // check.
        if (source.isLevelReady(this.requestCode)) {
            try {
                // dismiss can throw once the state is saved; the exception is ignored so the
                // result is still delivered.
                dismiss();
            } catch (Exception e) {
            }
            if (this.resultHandler != null)
                this.resultHandler.onResult(ResultCode.SUCCESS, this.requestCode);
        } else {
            // The answer arrives asynchronously in onCheckResult.
            AdLoader.startCheck(this, "www.google.com");
        }
    }

    @Override
    public void onProgress(String filename, int progress, int loaded) {
    }

    /**
     * A cache loader failure is reported as CANCELLED, not ERROR.
     */
    @Override
    public void onFailed(Exception cause) {
        try {
            dismiss();
        } catch (Exception e) {
        }
        if (this.resultHandler != null)
            this.resultHandler.onResult(ResultCode.CANCELLED, this.requestCode);
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity.
        return getActivity().getApplicationContext();
    }

    @Override
    public void onCheckResult(boolean hasInternet) {
        if (hasInternet) {
            downloadNeeded = true;
            // The server base comes from the "downloads.server" system property, defaulting to an
            // https host on Lollipop and later and an http host before; the test file path is
            // appended to it.
            String url = LayoutUtils.isLollipopOrLater() ? System.getProperty("downloads.server", "https://downloads.example") + "/check_download/test_file.txt" : System.getProperty("downloads.server", "http://downloads.example") + "/check_download/test_file.txt";
            // The listener is registered before the download starts so its completion cannot be
            // missed.
            AppGlobal.getInstance().fileDownload.addListener(this);
            AppGlobal.getInstance().fileDownload.startDownload(url, testFilePath);
        } else {
            // No connectivity ends the check with FAILURE.
            try {
                dismiss();
            } catch (Exception ignored) {
            }
            if (this.resultHandler == null)
                return;
            this.resultHandler.onResult(ResultCode.FAILURE, this.requestCode);
        }
    }

    @Override
    public void onComplete(String originalUri, File proposedDestination) {
        // Verification reads the file off the main thread; the task is stored statically so a
        // recreated dialog can receive its result.
        checkTask = new CheckFileTask(this);
        checkTask.execute(new String[]{proposedDestination.getAbsolutePath()});
    }

    @Override
    public void onFailure(Exception ex) {
        try {
            dismiss();
        } catch (Exception e) {
        }
        if (this.resultHandler == null)
            return;
        this.resultHandler.onResult(ResultCode.ERROR, this.requestCode);
    }

    /**
     * Called by CheckFileTask with its verdict: true reports SUCCESS, false reports ERROR.
     */
    final void finishCheck(boolean downloadOk) {
        checkTask = null;
        try {
            dismiss();
        } catch (Exception e) {
        }
        if (this.resultHandler == null)
            return;
        this.resultHandler.onResult(downloadOk ? ResultCode.SUCCESS : ResultCode.ERROR, this.requestCode);
    }

    static final class CheckFileTask extends BackgroundTask {

        /**
         * Weak so a destroyed dialog can be collected; not final because onCreate repoints it at
         * the new instance.
         */
        WeakReference<ConsentCheckDialog> taskOwnerRef;

        public CheckFileTask(ConsentCheckDialog owner) {
            this.taskOwnerRef = new WeakReference<>(owner);
        }

        @Override
        public void onPostExecute(Object fileOK) {
            super.onPostExecute(fileOK);
            // If the owning dialog is gone, the result is dropped and no onResult is sent.
            if (this.taskOwnerRef != null && this.taskOwnerRef.get() != null) {
                this.taskOwnerRef.get().finishCheck((Boolean) fileOK);
            }
        }

        @Override
        public void onProgressUpdate(Object[] value) {
            super.onProgressUpdate((Integer[]) value);
        }

        @Override
        public Object doInBackground(Object[] param) {
            // The parameters are the single-element path array passed to execute in onComplete.
            String[] attachments = (String[]) param;
            return verifyDownload(attachments);
        }

        // The downloaded test file must start with the expected marker line
        private static Boolean verifyDownload(String... path) {
            FileReader f = null;
            try {
                f = new FileReader(path[0]);
                // An empty file makes readLine return null, so equals throws and the catch returns
                // FALSE.
                String content = new BufferedReader(f).readLine();
                File file = new File(path[0]);
                // The file is deleted after reading so each check downloads afresh; if reading
                // throws first, it stays on disk.
                file.delete();
                return content.equals("FEL");
            } catch (Exception e) {
                return Boolean.FALSE;
            } finally {
                // Closing the underlying FileReader releases the file even though the
                // BufferedReader wrapping it is never closed.
                if (f != null) {
                    try {
                        f.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            if (this.taskOwnerRef != null && this.taskOwnerRef.get() != null) {
                this.taskOwnerRef.get().finishCheck(false);
            }
        }
    }

    public interface ResultHandler {
        void onResult(int resultCode, int requestCode);
    }

    public static final class ResultCode {
        /**
         * Integer codes 1 to 4 passed to ResultHandler.onResult.
         */
        public static final int SUCCESS = 1, FAILURE = 2, ERROR = 3, CANCELLED = 4;
        private static final int[] VALUES = {SUCCESS, FAILURE, ERROR, CANCELLED};

        public static int[] values() {
            // Returns a copy so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected ResultCode() {
        }
    }

}

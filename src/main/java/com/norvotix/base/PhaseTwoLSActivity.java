/*
 * Loading screen that runs a chain of asynchronous loaders before play can start, and implements
 * each loader's callback so one instance receives every result. The first onResume loads stats and
 * the database, then the product repository, then achievements and the storage permission. Next
 * come the media cache check and level resolution, with an optional connectivity check and a
 * download dialog. After that the source and picture loaders run, and the chain ends with
 * RESULT_OK or the intro video. Each failure goes to handleError, which either shows an error
 * dialog or finishes with result 2. The flags below are saved across recreation so a rebuilt
 * instance reattaches to work already in progress instead of restarting it.
 */
package com.norvotix.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import unnamed.AchievementManager;
import unnamed.AdLoader;
import unnamed.AppGlobal;
import unnamed.LayoutUtils;
import unnamed.Analytics;
import unnamed.BasePagerController;
import unnamed.DownloadDialogFragment;
import unnamed.FavoriteCache;
import unnamed.GameSession;
import unnamed.GameStats;
import unnamed.MaterialDialogFragment;
import unnamed.MediaCacheLoader;
import unnamed.ProductRepository;
import unnamed.Options;
import unnamed.SyncController;
import unnamed.TutorialManager;
import unnamed.UserPreferences;
import unnamed.WordPictureManager;
import unnamed.WordStat;

public class PhaseTwoLSActivity extends FragmentActivity
        implements BasePagerController.LoadCallback,  Options.LoadCallback,
        ProductRepository.RepositoryListener,
        SyncController.ErrorCallback, MediaCacheLoader.ResultListener,
        DownloadDialogFragment.DownloadResultHandler,     // level download dialog
        MaterialDialogFragment.MaterialResultHandler,     // error/info dialog
        AdLoader.AdLoadListener {

    // ───────────────────────────────────────────────────────────────────────
    // Stage as an int-enum.
    // ───────────────────────────────────────────────────────────────────────

    /** Loading stages shown in the status text. */
    static final class Stage {
        /**
         * Small distinct ints passed to showStage; only INITIAL, LOADING and RESUMING map to text,
         * the rest fall to the default branch and produce an empty string.
         */
        public static final int INITIAL     = 1;
        public static final int LOADING     = 2;
        public static final int READY       = 3;
        public static final int RESUMING    = 4;
        public static final int DOWNLOADING = 5;
        public static final int ERROR       = 6;

        /**
         * Private and cloned by values(), so callers get a copy and cannot change the shared
         * array.
         */
        private static final int[] ALL_STAGES = {
                INITIAL, LOADING, READY, RESUMING, DOWNLOADING, ERROR
        };

        public static int[] values() {
            return ALL_STAGES.clone();
        }
    }

    // ───────────────────────────────────────────────────────────────────────
    // Fields
    // ───────────────────────────────────────────────────────────────────────

    private TextView    statusText;
    private ProgressBar progressBar;

    // Persisted state (saved across rotation via onSaveInstanceState)
    private boolean pendingDownload = false;   // p2lsa_is0
    /**
     * True from the first onResume until onLoaded; onResume starts loading only while it is false,
     * so a restored true makes onCreate reattach the error listener instead of starting over.
     */
    private boolean started         = false;   // p2lsa_is1 (loading in progress)
    /**
     * Difficulty captured by startConnectionCheck, read back in onCheckResult so the download
     * offer names the level that was checked, even after recreation.
     */
    private int     level           = 0;       // p2lsa_is2
    private int     step            = 0;       // p2lsa_is4
    /**
     * True while the connectivity check runs; a recreated instance that sees it re-registers with
     * AdLoader so the pending result still arrives.
     */
    private boolean downloading     = false;   // p2lsa_is6
    private boolean pendingFlag     = false;   // p2lsa_is7
    /**
     * While true, showStage blanks the status text; every dialog handler clears it before acting.
     */
    private boolean showingError    = false;   // p2lsa_is8 (error UI visible)
    /**
     * Set when onCreate gives up early, so onResume and onResumeFragments do nothing while the
     * activity finishes.
     */
    private boolean finishing;                 // not persisted
    /**
     * True between onResumeFragments and onPause; dialogs are shown only while it holds, otherwise
     * the download offer is deferred through pendingDownload or the activity finishes.
     */
    private boolean resumed         = false;

    // ───────────────────────────────────────────────────────────────────────
    // Lifecycle
    // ───────────────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing below can run without a ready database, so the activity finishes at once with
        // result 7 and is marked finishing before returning.
        if (!AppGlobal.getInstance().databaseHelper.isReady()) {
            setResult(7);
            finish();
            finishing = true;
            return;
        }
        finishing = false;

        LayoutUtils.applyLocale(this);

        setContentView(R.layout.activity_download);
        statusText = (TextView) findViewById(R.id.txt);
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);

        // The 'pb' extra chooses between the spinner and the status text; exactly one of the two
        // is visible.
        boolean keepProgressBar = getIntent().getBooleanExtra("pb", false);
        progressBar.setVisibility(keepProgressBar ? View.VISIBLE : View.INVISIBLE);
        statusText.setVisibility(keepProgressBar ? View.INVISIBLE : View.VISIBLE);

        // Initial stage
        showStage(Stage.INITIAL);

        // Restore the saved flags after recreation; a fresh launch starts with every flag cleared.
        if (savedInstanceState != null) {
            pendingDownload = savedInstanceState.getBoolean("p2lsa_is0");
            level           = savedInstanceState.getInt("p2lsa_is2");
            started         = savedInstanceState.getBoolean("p2lsa_is1");
            downloading     = savedInstanceState.getBoolean("p2lsa_is6");
            pendingFlag     = savedInstanceState.getBoolean("p2lsa_is7");
            showingError    = savedInstanceState.getBoolean("p2lsa_is8");
        } else {
            pendingDownload = false;
            started         = false;
            level           = 0;
            downloading     = false;
            pendingFlag     = false;
            showingError    = false;
        }

        // A load begun before recreation keeps running, so only its error listener is pointed at
        // this new instance.
        if (started) {
            showStage(Stage.RESUMING);
            AppGlobal.getInstance().databaseHelper.setErrorListener(this);
        }
        if (downloading) {
            showStage(Stage.DOWNLOADING);
            AdLoader.addListener(this);
        }

        // Media cache results arrive through onLoaded(CacheResult) and onFailed.
        AppGlobal.getInstance().mediaCacheLoader.setListener(this);

        step = 1;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onCreate; p2lsa_is4 is written here but not read back there.
        outState.putBoolean("p2lsa_is0", pendingDownload);
        outState.putBoolean("p2lsa_is1", started);
        outState.putInt    ("p2lsa_is2", level);
        outState.putInt    ("p2lsa_is4", step);
        outState.putBoolean("p2lsa_is6", downloading);
        outState.putBoolean("p2lsa_is7", pendingFlag);
        outState.putBoolean("p2lsa_is8", showingError);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 19, the intro video started from onLoaded(), is handled here.
        if (requestCode != 19) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Remember that the intro video has been shown
        UserPreferences preferences = AppGlobal.getInstance().preferences;
        // Stored under 'ivid', the key onLoaded() reads, so the video is not offered again on a
        // later launch.
        preferences.videoShown = true;
        SharedPreferences.Editor editor = preferences.sharedPreferences.edit();
        editor.putBoolean("ivid", preferences.videoShown);
        editor.apply();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.primaryTracker.a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.primaryTracker.c();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also after the intro video, whose result finishes this screen before it resumes.
        if (finishing || isFinishing()) return;

        // The first resume starts the chain; started stays true until onLoaded(), so later resumes
        // do not restart it.
        if (!started) {
            started = true;
            showStage(Stage.RESUMING);
            AppGlobal.getInstance().databaseHelper.setErrorListener(this);

            SyncController repo = AppGlobal.getInstance().databaseHelper;
            // If loading never began or the level entries are missing, the stats task runs;
            // otherwise the repository's onLoaded2 is called directly with a null list to continue
            // with the data already held.
            if (!repo.loadStarted || AppGlobal.getInstance().levelStats.entries == null) {
                repo.loadStarted = true;
                // Start stats loading task
                GameStats.StatsTasks.LoadStatsTask task = new GameStats.StatsTasks.LoadStatsTask(repo);
                task.execute(new Void[0]);
                return;
            }
            repo.onStatsLoaded((List) null);
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (finishing) return;

        resumed = true;
        // A download offer deferred in onCheckResult while paused is picked up here by running the
        // connectivity check again.
        if (pendingDownload) {
            startConnectionCheck();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() { super.onBackPressed(); }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister so a late check result does not reach this destroyed instance.
        AdLoader.removeListener(this);
        System.gc();
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    // ───────────────────────────────────────────────────────────────────────
    // Loading callbacks
    // ───────────────────────────────────────────────────────────────────────

    @Override
    public final void onError(Exception error) {
        // A non-null error stops the chain; null lets the next step begin, the product repository
        // loads.
        if (error != null) {
            handleError(error);
            return;
        }

        showStage(Stage.RESUMING);

        // The repository keeps only a weak reference to this activity; its finished and failed
        // flags are reset before the word stats and favorites loads start.
        AppGlobal.getInstance().productRepository.listener = new WeakReference<>(this);
        ProductRepository storeHelper = AppGlobal.getInstance().productRepository;
        if (storeHelper.listener != null) {
            storeHelper.listener.get();
        }
        storeHelper.skuLoaded = false;
        storeHelper.purchasesLoaded = false;
        WordStat.WordStatTasks.loadStats(storeHelper, 0);
        FavoriteCache.fetchWords(storeHelper, 3);
    }

    @Override
    public final void onFailure(Exception error) {
        if (error != null) {
            handleError(error);
            return;
        }

        AchievementManager manager = AppGlobal.getInstance().achievementManager;
        SparseArray<WordStat> details = AppGlobal.getInstance().productRepository.getSkuDetails();
        // Level states go to the achievement manager only if it has not been released.
        if (!manager.released) {
            manager.levelStates = details;
            manager.setLevelStates(manager.levelStates);
        }

        // From API 23 on, storage permission gates the next step: without it an info dialog (code
        // 103) is shown, whose answer requests it in hasEntry; with it, the flow continues only if
        // requestStoragePermission returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean storageGranted =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
            if (!storageGranted) {
                MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.first,
                        getString(R.string.download_permissions_error_title),
                        getString(R.string.download_permissions_error_text),
                        103);
                return;
            }
            if (!LayoutUtils.requestStoragePermission(this)) {
                return;
            }
        }
        // Difficulty is clamped to at least 1, so a stored 0 opens level 1 and a stored 3 stays 3.
        openStream(Math.max(AppGlobal.getInstance().preferences.getDifficulty(), 1));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the storage request. When granted, the 'ndap' extra skips the clamp and passes
        // the stored difficulty as is. When denied, level 1 is opened.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (getIntent().getBooleanExtra("ndap", false)) {
                    openStream(AppGlobal.getInstance().preferences.getDifficulty());
                    return;
                }
                openStream(Math.max(AppGlobal.getInstance().preferences.getDifficulty(), 1));
                return;
            }
            openStream(1);
        }
    }

    @Override
    public final void onSuccess() {
        // Creates the picture manager on the shared game session from the shared source loader,
        // then registers this activity on the manager's task.
        showStage(Stage.LOADING);

        GameSession session = AppGlobal.getInstance().dataStore;
        Context applicationContext = getApplicationContext();
        Options sourceLoader = AppGlobal.getInstance().resourceLoader;
        session.pictureManager = new WordPictureManager(
                applicationContext.getApplicationContext(),
                sourceLoader);
        AppGlobal.getInstance().dataStore.pictureManager.imageLoader.load(this);
    }

    @Override
    public final void onFailure2(Exception error) {
        handleError(error);
    }

    @Override
    public final void onLoaded() {
        // Loading is over, so started is cleared and the spinner hidden before deciding how to
        // leave.
        started = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        UserPreferences preferences = AppGlobal.getInstance().preferences;
        // The in-memory flag is refreshed from 'ivid' first. If it is still false, the tutorial
        // advances and the intro video runs, and the result is set later in onActivityResult.
        if (!preferences.videoShown) {
            preferences.videoShown = preferences.sharedPreferences.getBoolean("ivid", false);
        }
        if (!preferences.videoShown) {
            AppGlobal.getInstance().tutorialManager.resetStep(TutorialManager.Screen.AT_MAIN);
            startActivityForResult(new Intent(this, VideoActivity.class), 19);
            return;
        }

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onLoadFailed(Exception error) {
        handleError(error);
    }

    // ───────────────────────────────────────────────────────────────────────
    // MaterialResultHandler
    // ───────────────────────────────────────────────────────────────────────

    @Override
    public final void hasEntry(int requestCode) {
        // Every dialog answer clears showingError first. Codes 101 and 8 rerun level resolution
        // with the stored difficulty, 102 opens level 1, and 103 asks for storage permission. Any
        // other code, such as 2 from handleError, finishes with that code as the result.
        showingError = false;
        if (requestCode == 101) {
            // Retry at auto-selection
            resolveLevel(AppGlobal.getInstance().preferences.getDifficulty());
        } else if (requestCode == 102) {
            openStream(1);
        } else if (requestCode == 103) {
            LayoutUtils.requestStoragePermission(this);
        } else if (requestCode == 8) {
            resolveLevel(AppGlobal.getInstance().preferences.getDifficulty());
        } else {
            if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
            setResult(requestCode);
            finish();
        }
    }

    // ───────────────────────────────────────────────────────────────────────
    // DownloadResultHandler
    // ───────────────────────────────────────────────────────────────────────

    @Override
    public final void onResult(int type, int action, Exception error) {
        showingError = false;
        pendingDownload = false;

        // Reset to -1 before any outcome is handled.
        AppGlobal.getInstance().preferences.setCurrentDownloadedLevel(-1);
        // Actions 2 and 3 record the intermediate or advanced selection flag, set true only when
        // type is 1; for example, type 1 with action 3 marks advanced as selected and then opens
        // level 3.
        boolean advancedActive = (type == 1);

        switch (action) {
            case 2:
                AppGlobal.getInstance().preferences.setIntermediateLevelSelected(advancedActive);
                break;
            case 3:
                AppGlobal.getInstance().preferences.setAdvancedLevelSelected(advancedActive);
                break;
        }

        // Type 1 opens the stream at the level in action, and type 2 resolves that level. Type 3
        // stores it as the difficulty and shows an error dialog whose retry code 101 resolves it
        // again.
        if (type == 1) {
            openStream(action);
        } else if (type == 2) {
            resolveLevel(action);
        } else if (type == 3) {
            AppGlobal.getInstance().preferences.setDifficulty(action);
            showingError = true;
            showStage(Stage.ERROR);
            MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.second,
                    getResources().getString(R.string.error_unknown),
                    error != null ? error.getMessage() : getString(R.string.download_verification_error_text),
                    101);
        }
    }

    // ───────────────────────────────────────────────────────────────────────
    // AdLoadListener
    // ───────────────────────────────────────────────────────────────────────

    @Override
    public final void onCheckResult(boolean passed) {
        // The check has finished; lvl is the difficulty saved by startConnectionCheck.
        downloading = false;
        int lvl = level;

        if (passed) {
            MediaCacheLoader.CacheResult result = AppGlobal.getInstance().mediaCacheLoader.getResult();
            int type = DownloadDialogFragment.DownloadType.TYPE_ONE;
            // A level the cache result reports as unlocked gets the TYPE_THREE dialog; all others
            // get TYPE_ONE.
            if (result != null && result.isLevelUnlocked(lvl)) {
                type = DownloadDialogFragment.DownloadType.TYPE_THREE;
            }

            // Show the dialog only while resumed; otherwise keep pendingDownload and level so
            // onResumeFragments repeats the check.
            if (resumed) {
                pendingDownload = false;
                showingError = true;
                showStage(Stage.ERROR);
                DownloadDialogFragment.show(this, lvl, type);
            } else {
                pendingDownload = true;
                level = lvl;
            }
        } else {
            // A failed check shows a toast and falls back to resolving the same level, which
            // resolveLevel caps to the media that is ready.
            Toast.makeText(this, getResources().getString(R.string.download_verification_error_ad_text),
                    Toast.LENGTH_LONG).show();
            resolveLevel(level);
        }
    }

    // ───────────────────────────────────────────────────────────────────────
    // MediaCacheLoader.ResultListener
    // ───────────────────────────────────────────────────────────────────────

    @Override
    public final void onLoaded(MediaCacheLoader.CacheResult result) {
        // Highest ready level among 2 and 3, else 1: with 2 ready and 3 not it gives 2, and with 3
        // ready it gives 3 whatever level 2's state is.
        int highestAvailable = 1;
        for (int i = 2; i <= 3; i++) {
            if (result.isLevelReady(i)) highestAvailable = i;
        }
        AppGlobal.getInstance().mediaCacheLoader.stage = highestAvailable;

        // Resolve the level
        int target = AppGlobal.getInstance().preferences.getDifficulty();
        // Ready media for the stored difficulty is resolved directly. Audio that is neither
        // partial nor complete drops to level 1 with a no-internet error dialog (retry 101).
        // Anything else starts the connectivity check that leads to a download offer.
        if (result.isLevelReady(target)) {
            resolveLevel(target);
        } else if (result.audioStatus != MediaCacheLoader.CacheResult.AudioStatus.PARTIAL
                && result.audioStatus != MediaCacheLoader.CacheResult.AudioStatus.COMPLETE) {
            AppGlobal.getInstance().preferences.setDifficulty(1);
            Analytics.logException(
                    new RuntimeException(getResources().getString(R.string.error_level_no_internet)),
                    false);
            showingError = true;
            showStage(Stage.ERROR);
            MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.second,
                    getResources().getString(R.string.error_unknown),
                    getResources().getString(R.string.error_level_no_internet),
                    101);
        } else {
            // Target level must be downloaded first
            startConnectionCheck();
        }
    }

    @Override
    public final void onFailed(Exception error) {
        handleError(error);
    }

    // ───────────────────────────────────────────────────────────────────────
    // Internal
    // ───────────────────────────────────────────────────────────────────────

    private void openStream(int lvl) {
        // Every retry and level choice passes through here: it clears the error state, stores the
        // level as the difficulty, and restarts media cache loading, whose result returns to
        // onLoaded(CacheResult).
        showingError = false;
        View errorView = findViewById(R.id.text_connection_error);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        AppGlobal.getInstance().preferences.setDifficulty(lvl);
        AppGlobal.getInstance().mediaCacheLoader.start(this);
    }

    private void showStage(int stage) {
        // statusText is null when onCreate returned before looking up the views.
        if (statusText == null) return;

        String textToShow = "";

        switch (stage) {
            case Stage.INITIAL:
                textToShow = getString(R.string.status_initializing);
                break;
            case Stage.LOADING:
                textToShow = getString(R.string.status_preparing_content);
                break;
            case Stage.RESUMING:
                textToShow = getString(R.string.status_loading_progress);
                break;
            default:
                break;
        }

        // When an error dialog is on screen, the status text blanks out
        // (the dialog carries the message). Otherwise show the stage text.
        if (!showingError) {
            statusText.setText(textToShow);
        } else {
            statusText.setText("");
        }
    }

    /** Highest level whose media is ready in the cached result. */
    private static int highestReadyLevel() {
        // Same scan as onLoaded(CacheResult), but reads the result the resource loader kept, so a
        // cache result must already be present.
        MediaCacheLoader.CacheResult result = AppGlobal.getInstance().mediaCacheLoader.getResult();
        int resolvedStage = 1;
        for (int i = 2; i <= 3; i++) {
            if (result.isLevelReady(i)) resolvedStage = i;
        }
        return resolvedStage;
    }

    private void resolveLevel(final int lvlToLoad) {
        final int levelToLoad = lvlToLoad;
        showStage(Stage.LOADING);

        // The requested level is capped by the number of level entries: with 2 entries and level 3
        // requested, maxSection is 2.
        final int maxSection = Math.min(AppGlobal.getInstance().levelStats.count(), levelToLoad);
        final int maxMedia = highestReadyLevel();
        LayoutUtils.advanceLevel();

        // cache states
        MediaCacheLoader.CacheResult result = AppGlobal.getInstance().mediaCacheLoader.getResult();

        // Start from the lower cap, then let the highest level that is both ready and selected
        // override it. For example, maxSection 3 and maxMedia 2 give 2, but if only beginner is
        // selected and level 1 is ready, the result is 1.
        int resolvedLevel = Math.min(maxSection, maxMedia);
        HashMap<Integer, Boolean> selectedLevels = new HashMap<>();
        selectedLevels.put(1, AppGlobal.getInstance().preferences.isBeginnerLevelSelected());
        selectedLevels.put(2, AppGlobal.getInstance().preferences.isIntermediateLevelSelected());
        selectedLevels.put(3, AppGlobal.getInstance().preferences.isAdvancedLevelSelected());
        // Prefer the highest ready level the user has selected
        for (int i = 3; i > 0; i--) {
            if (result.isLevelReady(i) && selectedLevels.get(i)) {
                resolvedLevel = i;
                break;
            }
        }

        AppGlobal.getInstance().preferences.setDifficulty(resolvedLevel);

        // If capped by media, show redirect dialog
        if (maxMedia < maxSection) {
            showingError = true;
            showStage(Stage.ERROR);
            AppGlobal.getInstance().preferences.setBeginnerLevelSelected(Boolean.TRUE);

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    MaterialDialogFragment.newInstance(PhaseTwoLSActivity.this,
                            MaterialDialogFragment.Mode.first,
                            getResources().getString(R.string.error_level_redirect_title),
                            getResources().getString(R.string.error_level_redirect),
                            8);
                }
            });
            return;
        }

        // Proceed full loading
        MediaCacheLoader.CacheResult current = AppGlobal.getInstance().mediaCacheLoader.getResult();
        AppGlobal.getInstance().resourceLoader.addListener(this);
        AppGlobal.getInstance().resourceLoader.load(current);
    }

    private void handleError(Exception error) {
        // Every failure is logged with the download flag set, and the difficulty is reset to 1.
        // While resumed, an error dialog with code 2 is shown, and hasEntry then finishes with
        // result 2; when not resumed, the activity finishes with result 2 directly.
        error.printStackTrace();
        boolean isDownloadError = true;
        Analytics.logException(error, isDownloadError);

        AppGlobal.getInstance().preferences.setDifficulty(1);

        if (resumed) {
            showingError = true;
            showStage(Stage.ERROR);
            MaterialDialogFragment.newInstance(this, MaterialDialogFragment.Mode.second,
                    getResources().getString(R.string.error_unknown),
                    getResources().getString(R.string.download_verification_error_text),
                    2);
        } else {
            if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
            setResult(2);
            finish();
        }
    }

    private void startConnectionCheck() {
        // The difficulty is saved in level for onCheckResult, and downloading lets a recreated
        // instance re-register with AdLoader before the result comes back.
        level = AppGlobal.getInstance().preferences.getDifficulty();
        showStage(Stage.DOWNLOADING);
        downloading = true;
        AdLoader.startCheck(this, "www.google.com");
    }
}

/*
 * Sequences startup loading. load asks StatsInitializer to start; a successful result starts one
 * word-list task, whose list is cached in items and announced to the failure listener, which also
 * receives errors. Level statistics arrive separately, go into the global LevelStats store, and
 * are reported to the error listener. Both billing error paths end in onStateChanged, which calls
 * load again. Listeners are weak, so each callback checks the referent. pending records a
 * successful initialization, and loading records that the word-list task was started.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

public final class SyncController implements GameStats.StatsTasks.GameStatsListener, WordInfo.WordLookup.WordListCallback, StatsInitializer.InitCallback, BillingManager.StateCallback, BillingManager.ReadyCallback
{
    public interface FailureCallback
    {
        void onFailure(Exception e);
    }

    public interface ErrorCallback
    {
        void onError(Exception e);
    }

    private Context appContext;
    private WeakReference<FailureCallback> failureListenerRef = null;
    private WeakReference<ErrorCallback> errorListenerRef = null;

    /**
     * loading becomes true when the word-list task starts. It goes back to false on an init
     * failure, on a word-list error, and at the start of every full load.
     */
    private boolean loading;
    private boolean pending;
    public boolean ready;

    /**
     * Set by the loading screen once it has started the stats task, so a later pass does not
     * start it again while level entries exist.
     */
    public boolean loadStarted = false;

    public List<WordInfo> items = null;

    public SyncController(Context context)
    {
        this.appContext = context.getApplicationContext();
        this.loading = false;
        this.ready = false;
        this.pending = false;
    }

    public final void setFailureListener(FailureCallback listener)
    {
        this.failureListenerRef = new WeakReference<>(listener);
    }

    public final void setErrorListener(ErrorCallback listener)
    {
        this.errorListenerRef = new WeakReference<>(listener);
    }

    /**
     * True only when the word-list task was started and a list is cached. onError clears both
     * conditions.
     */
    public final boolean isReady()
    {
        return loading && items != null;
    }

    /**
     * When initialization has succeeded and the task has started, a repeat call only replays a
     * cached list. In every other case, including after errors, initialization runs again.
     */
    public final void load()
    {
        if (pending)
        {
            if (loading)
            {
                // While the word-list task is still running there is nothing to replay yet; its
                // result reaches the listener when it finishes.
                if (items != null)
                {
                    onLoaded(items);
                }
                return;
            }
        }

        // Clearing loading here means the next successful init result starts a fresh word-list
        // task.
        loading = false;

        StatsInitializer.start(this);
    }

    @Override
    public void onInitResult(Exception error)
    {
        // On failure both flags drop, so the next load runs initialization again from the start.
        if (error != null)
        {
            if (failureListenerRef != null && failureListenerRef.get() != null)
            {
                failureListenerRef.get().onFailure(error);
            }

            pending = false;
            loading = false;
            return;
        }

        pending = true;

        // A second successful init result while the task is already started does not start another
        // task.
        if (!loading)
        {
            loading = true;
            WordInfo.WordLookup.LoadWordListTask task = new WordInfo.WordLookup.LoadWordListTask(this);
            task.execute(new Void[0]);
        }
    }

    @Override
    public void onLoaded(List<WordInfo> words)
    {
        this.items = words;

        // A loaded list is reported as onFailure with a null exception, so that listener has to
        // treat null as success.
        boolean hasListener = failureListenerRef != null && failureListenerRef.get() != null;

        if (hasListener)
        {
            failureListenerRef.get().onFailure(null);
        }
    }

    @Override
    public void onComplete()
    {
        boolean hasListener = failureListenerRef != null && failureListenerRef.get() != null;

        if (hasListener)
        {
            failureListenerRef.get();
        }
    }

    @Override
    public Context getContext()
    {
        return appContext;
    }

    @Override
    public void onError(Exception e)
    {
        // Clearing items and loading makes isReady false and lets the next load start over.
        items = null;
        loading = false;

        boolean hasListener = failureListenerRef != null && failureListenerRef.get() != null;

        if (hasListener)
        {
            failureListenerRef.get().onFailure(e);
        }
    }

    @Override
    public void onStatsLoaded(List<GameStats> levels)
    {
        // A null list skips the store update but still signals success with a null error.
        if (levels != null)
        {
            AppGlobal app = AppGlobal.getInstance();
            app.levelStats.loadLevels(levels);
            app.achievementManager.setPlayerStats(app.levelStats.getGames());
        }

        boolean hasListener = errorListenerRef != null && errorListenerRef.get() != null;

        if (hasListener)
        {
            errorListenerRef.get().onError(null);
        }
    }

    @Override
    public void onStatsComplete()
    {
        boolean hasListener = errorListenerRef != null && errorListenerRef.get() != null;

        if (hasListener)
        {
            errorListenerRef.get();
        }
    }

    @Override
    public void onStatsError(Exception e)
    {
        AppGlobal app = AppGlobal.getInstance();
        LevelStats store = app.levelStats;
        // All six arrays of the shared store are cleared before the error is passed on.
        store.entries = null;
        store.scores = null;
        store.levels = null;
        store.counts = null;
        store.dates = null;
        store.flags = null;

        boolean hasListener = errorListenerRef != null && errorListenerRef.get() != null;

        if (hasListener)
        {
            errorListenerRef.get().onError(e);
        }
    }

    @Override
    public void onReady()
    {
        AppGlobal app = AppGlobal.getInstance();
        app.pushHelper.refreshState(this, false);
    }

    @Override
    public void onFailure(Exception e)
    {
        // A billing failure is logged and then handled as a state change using the values held in
        // BillingManager's state fields, so loading still proceeds.
        Analytics.logException(e, false);

        int unlockState = BillingManager.UnlockState.second;
        int advancedState = BillingManager.AdvancedState.second;
        int intermediateState = BillingManager.IntermediateState.second;
        int adsState = BillingManager.AdsState.second;

        onStateChanged(unlockState, advancedState, intermediateState, adsState);
    }

    @Override
    public void onStateChanged(int newUnlockState, int newAdvancedState, int newIntermediateState, int newAdsState)
    {
        // The incoming state values are not used here. A state change reruns load and then
        // disposes the push helper.
        load();

        AppGlobal app = AppGlobal.getInstance();
        app.pushHelper.dispose();
    }

    @Override
    public void onStateError(Exception e)
    {
        Analytics.logException(e, false);

        int unlockState = BillingManager.UnlockState.second;
        int advancedState = BillingManager.AdvancedState.second;
        int intermediateState = BillingManager.IntermediateState.second;
        int adsState = BillingManager.AdsState.second;

        onStateChanged(unlockState, advancedState, intermediateState, adsState);
    }
}

/*
 * Loads game media from several places at once and presents it as one source per media type. load
 * builds a LoaderChain that starts four SourceManagers: assets under "data", raw resources, and
 * two file sources built from the cache result. For each type, a ChainedSource asks the managers
 * in that order and serves the first one that has the entry. The chain counts finishing loaders
 * and reports a null error once all of them are done. Options treats that null as success, tells
 * each registered LoadCallback once and then drops them all.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Options implements SourceManager.Listener
{
    private final Context context;
    private final List<WeakReference<LoadCallback>> listeners;

    private LoaderChain loader = null;
    private boolean done, loading;

    /**
     * finishedCount goes up on every onError call, with or without an exception, and it is never
     * reset, so each chain instance handles one load.
     */
    final static class LoaderChain implements SourceManager.Listener
    {
        final SourceManager.Listener callback;
        final Map<GameConstants.MediaType, ChainedSource> sourcesByType;
        private final List<SourceManager<? extends Source>> loaders;
        private int finishedCount = 0;

        /**
         * Lookup order is the order of the loaders list, so an entry in the assets source hides
         * one with the same number in a later source.
         */
        static final class ChainedSource extends Source {
            private final List<SourceManager<? extends Source>> loaders;
            private final GameConstants.MediaType type;

            public ChainedSource(List<SourceManager<? extends Source>> sl, GameConstants.MediaType type) {
                this.loaders = sl;
                this.type = type;
            }

            @Override
            public final boolean hasEntry(int number) {
                for(SourceManager<? extends Source> sm: loaders) {
                    if(sm.getSource(type).hasEntry(number)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public final InputStream openStream(int entryFileNumber) throws IOException {
                for(SourceManager<? extends Source> sm: loaders) {
                    if(sm.getSource(type).hasEntry(entryFileNumber)) {
                        return sm.getSource(type).openStream(entryFileNumber);
                    }
                }
                return null;
            }

            @Override
            public final Entry getFileEntry(int entryFileNumber) throws IOException {
                for(SourceManager<? extends Source> sm: loaders) {
                    if(sm.getSource(type).hasEntry(entryFileNumber)) {
                        return sm.getSource(type).getFileEntry(entryFileNumber);
                    }
                }
                return null;
            }
        }

        public LoaderChain(SourceManager.Listener ml, MediaCacheLoader.CacheResult result) {
            this.callback = ml;
            this.loaders = new ArrayList<>();

            this.loaders.add(new SourceManager<>(this, new AssetSourceFactory("data")));
            this.loaders.add(new SourceManager<>(this, new RawResourceSource.RawResourceFactory()));
            // The file factories differ only in their second argument, which sets their place in
            // the lookup order behind assets and raw resources.
            this.loaders.add(new SourceManager<>(this, new FileSource.FileSourceFactory(result, 2)));
            this.loaders.add(new SourceManager<>(this, new FileSource.FileSourceFactory(result, 3)));

            this.sourcesByType = new HashMap<>();
            for(int i = 0; i < GameConstants.MediaType.values().length; i++) {
                final GameConstants.MediaType type = GameConstants.MediaType.values()[i];
                this.sourcesByType.put(type, new ChainedSource(this.loaders, type));
            }
        }

        final void startAll() {
            for(SourceManager<? extends Source> sm : this.loaders) {
                sm.load();
            }
        }

        final Source getSource(GameConstants.MediaType type) {
            return this.sourcesByType.get(type);
        }

        @Override
        public final void onProgress(int percent, int progress) {
            this.callback.onProgress(percent, progress);
        }

        /**
         * A non-null exception is forwarded at once, and the null completion signal follows once
         * every loader has reported.
         */
        @Override
        public final void onError(Exception ex) {
            this.finishedCount++;
            if(ex != null) {
                this.callback.onError(ex);
            }
            if(this.finishedCount >= this.loaders.size()) {
                this.callback.onError(null);
            }
        }

        @Override
        public final Context getContext() {
            return this.callback.getContext();
        }
    }

    public interface LoadCallback {
        void onSuccess();
        void onFailure2(Exception ex);
    }

    public Options(Context context) {
        this.context = context;
        this.listeners = new ArrayList<>();
        this.done = false;
        this.loading = false;
    }

    /**
     * Listeners are matched by identity, so adding the same callback twice registers it once. They
     * are held weakly and live only until the next completion.
     */
    public final void addListener(LoadCallback c) {
        int existing = -1;
        for(int i = 0; i < this.listeners.size(); i++) {
            if(this.listeners.get(i) != null && this.listeners.get(i).get() == c) {
                existing = i;
                break;
            }
        }
        if(existing < 0) {
            this.listeners.add(new WeakReference<>(c));
        }
    }

    /**
     * Valid only after load, because loader is null before that.
     */
    public final Source getSource(GameConstants.MediaType type) {
        return this.loader.getSource(type);
    }

    public final void load(MediaCacheLoader.CacheResult cacheResult) {
        // Each call replaces the chain, so a source fetched from the previous chain keeps reading
        // from that one.
        this.done = false;
        this.loading = true;

        this.loader = new LoaderChain(this, cacheResult);
        this.loader.startAll();
    }

    // SourceManager.Listener IMPLEMENTATION
    @Override
    public final void onProgress(int loaded, int percent) {
        LayoutUtils.removeClearedReferences(this.listeners);
        for(int i = 0; i < this.listeners.size(); i++) {
            final LoadCallback l = this.listeners.get(i).get();
        }
    }

    @Override
    public final void onError(Exception ex) {
        this.done = true;
        this.loading = false;

        LayoutUtils.removeClearedReferences(this.listeners);
        if(ex == null) {
            // get() is called without a null check, so this relies on removeClearedReferences
            // having dropped the cleared references first.
            for(int i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).get().onSuccess();
            }
        }
        else {
            for(int i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).get().onFailure2(ex);
            }
        }
        this.listeners.clear();
    }

    @Override
    public Context getContext() {
        return this.context;
    }
}

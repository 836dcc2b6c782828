package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the sources for the image and sound resource types.
 *
 * <typeparam name="T">The type of source that this manager manages.</typeparam>
 */
public final class SourceManager<T extends Source> {

    List<T> sources;
    private final List<String> requestTypes;
    private final Source.SourceFactory factory;
    final Listener listener;

    /**
     * Initializes a new instance of the SourceManager class.
     *
     * <param name="listener">The listener to send and receive events from.</param>
     */
    public SourceManager(Listener listener, Source.SourceFactory factory) {
        sources = null;
        this.factory = factory;
        this.listener = listener;
        requestTypes = new ArrayList<>();
        // The order of this list decides where each source sits in sources. getSource finds a
        // source by its position here, and loadSources fills sources in this same order.
        requestTypes.add(GameConstants.idataPath);
        requestTypes.add(GameConstants.sdataPath);
    }

    /**
     * Gets the source for the given resource type.
     *
     * <param name="type">The type of resource to get a source for. This type must have specific source in the application.</param>
     * <returns>The source for the given resource type, or null if there is no associated source.</returns>
     */
    public final Source getSource(GameConstants.MediaType type) {
        int index = -1;
        switch (type) {
            case IMAGE:
                index = requestTypes.indexOf(GameConstants.idataPath);
                break;
            case SOUND:
                index = requestTypes.indexOf(GameConstants.sdataPath);
                break;
        }
        // sources stays null until loading finishes, so null is returned both before loading and
        // for any type that has no entry.
        if (index < 0 || sources == null || sources.size() <= index)
            return null;
        return sources.get(index);
    }

    /**
     * Loads the sources for the image and sound resource types in the background.
     */
    public final void load() {
        LoadTask<T> lt = new LoadTask<>(this);
        lt.execute(requestTypes.toArray(new String[requestTypes.size()]));
    }

    /**
     * This is synchronized so that factory creation runs one call at a time on this manager.
     */
    final synchronized Source openSource(final Context context, final String pathFilter) throws IOException {
        return factory.create(context, pathFilter);
    }

    static final class LoadTask<T extends Source> extends BackgroundTask {
        private final SourceManager<T> manager;

        public LoadTask(SourceManager<T> manager) {
            this.manager = manager;
        }

        @Override
        public final Object doInBackground(Object[] input) {
            // Each request-type string is passed as the path filter for its source.
            return loadSources((String[]) input);
        }

        private List<T> loadSources(String... paths)
        {
            //Open a source for each resource type
            List<T> sources = new ArrayList<>(paths.length);
            for (int i = 0; i < paths.length; i++)
            {
                try
                {
                    sources.add((T) this.manager.openSource(this.manager.listener.getContext(), paths[i]));
                    // The progress index is zero-based. The total is the number of request types.
                    this.publishProgress(new Integer[]{i, paths.length});
                }
                catch (IOException ex)
                {
                    // This is rethrown unchecked because doInBackground cannot throw a checked
                    // IOException, so one failing type ends the whole load.
                    throw new RuntimeException(ex);
                }
            }
            return sources;
        }

        @Override
        public final void onError(Exception ex) {
            super.onError(ex);
            manager.listener.onError(ex);
        }

        @Override
        public final void onPostExecute(Object input)
        {
            super.onPostExecute(input);
            manager.sources = (List<T>) input;
            // Calling onError with null signals successful completion.
            manager.listener.onError(null);
        }

        @Override
        public final void onProgressUpdate(Object[] input)
        {
            super.onProgressUpdate((Integer[])input);
            manager.listener.onProgress(((Integer[])input)[0], ((Integer[])input)[1]);
        }
    }

    /**
     * An object that listens for source manager events.
     */
    public interface Listener {
        /**
         * Returns the active application context.
         */
        Context getContext();

        /**
         * Reports that a source has been loaded.
         *
         * <param name="currFile">The index of the source that has been loaded.</param>
         * <param name="fileCount">The total number of sources.</param>
         */
        void onProgress(int currFile, int fileCount);

        /**
         * Reports the end of loading.
         *
         * <param name="ex">The exception that stopped loading, or null when loading finished.</param>
         */
        void onError(Exception ex);
    }
}

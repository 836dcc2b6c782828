package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.util.LruCache;
import android.util.Pair;
import android.util.SparseIntArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronous batch loader for bitmaps. Uses {@link Source} to load bitmaps
 * from assets and keeps them in a {@link BitmapCache}.
 */
public final class BatchBitmapLoader {

    private final BitmapCache cache;
    private final int batchSize;

    /**
     * Creates new batch loader with default cache size.
     *
     * @param source    Source to load images from
     * @param width     Target width
     * @param height    Target height
     * @param useHuawei true to enforce the minimum sample size from app features
     * @param useHiRes  true to use high-resolution mode
     */
    public BatchBitmapLoader(Source source, int width, int height,
                             boolean useHuawei, boolean useHiRes) {
        this(source, BitmapCache.BATCH_SIZE, width, height, useHuawei, useHiRes);
    }

    /**
     * Creates new batch loader with specified cache size.
     *
     * @param source    Source to load images from
     * @param batchSize Cache size for loaded images
     * @param width     Target width
     * @param height    Target height
     * @param useHuawei true to enforce the minimum sample size from app features
     * @param useHiRes  true to use high-resolution mode
     */
    public BatchBitmapLoader(Source source, int batchSize, int width, int height,
                             boolean useHuawei, boolean useHiRes) {
        this.batchSize = batchSize;
        cache = new BitmapCache(source, batchSize, width, height, useHuawei, useHiRes);
    }

    /**
     * Stores list of resource identifiers to load from assets
     *
     * @param ids Array of resource identifiers
     * @return List of cache ids for those images
     */
    public final List<Integer> storeIds(List<Integer> ids) {

        // A null list clears the cache and the id mapping, and null is returned instead of a list.
        if (ids == null) {
            cache.setResourceIds(null);
            return null;
        }

        // Cache ids are just the positions 0..n-1 of the given list; each maps to the resource id
        // at that position.
        List<Integer> cacheIds = new ArrayList<>(ids.size());
        // Keys are appended in ascending order, which SparseIntArray.append handles without a
        // binary search.
        SparseIntArray sparseArray = new SparseIntArray(ids.size());

        for (int i = 0; i < ids.size(); ++i) {
            cacheIds.add(i);
            sparseArray.append(i, ids.get(i));
        }

        cache.setResourceIds(sparseArray);

        return cacheIds;
    }

    /**
     * Asynchronously fetches images from list of identifiers. Callback {@code
     * BitmapLoadListener.onImageLoaded} is fired each time image loaded or
     * cached. Callback {@code BitmapLoadListener.onBatchLoaded} is fired when
     * all images have been loaded. An unknown image id throws
     * {@link IllegalArgumentException}.
     *
     * @param listener Callback for images loading
     * @param ids      Resource identifiers
     * @return number of images scheduled for asynchronous loading
     */
    public final int loadImages(final BitmapLoadListener listener, List<Integer> ids) {
        // The caller's list is copied because cached hits are removed from it below.
        ArrayList<Integer> loadList = new ArrayList<>(ids);

        // At most batchSize ids are handled per call; for example 8 ids with a batch size of 5
        // only examine and schedule the first 5, and the rest are ignored.
        int loadSize = loadList.size() > batchSize ? batchSize : loadList.size();
        // Read proposed bitmap ids
        SparseIntArray resourceIds = cache.resourceIds;

        // Check bitmaps set to load, verify them and pull from cache
        for (int i = 0; i < loadSize; ) {
            int needBitmapId = loadList.get(i);
            // The lookup is by cache id (position), not by resource id; a negative index means the
            // position was never stored.
            int bmId = resourceIds.indexOfKey(needBitmapId);

            if (bmId < 0) {
                // The message carries the negative index from indexOfKey, not the requested id.
                throw new IllegalArgumentException(
                    "no image with specified ID found : " + Integer.toString(bmId));
            } else {
                Bitmap bm = getCachedBitmap(needBitmapId);

                if (bm != null) {
                    // Bitmap already exist in cache
                    listener.onImageLoaded(needBitmapId, bm);
                    // We shouldn't load this bitmap anymore
                    loadList.remove(i);
                    --loadSize;
                    continue;
                }
            }
            ++i;
        }

        // Schedule load task for the remaining bitmaps
        if (loadSize > 0) {
            // Only ids missed in the cache go to the background task, as one request holding the
            // first loadSize entries of the trimmed list.
            new LoadBitmapsTask(listener).execute(new LoadRequest[]{
                new LoadRequest(cache,
                                loadList.subList(0, loadSize))
            });
        }

        // The return value counts only scheduled loads; cached hits were already delivered
        // synchronously through onImageLoaded.
        return loadSize;
    }

    /**
     * Looks up cache for image.
     *
     * @param bitmapId Resource Image identifier to look for
     * @return loaded image from cache
     */
    private Bitmap getCachedBitmap(int bitmapId) {
        // isLoaded is checked first so that a plain miss does not make getBitmap start a blocking
        // load on the calling thread.
        return cache.isLoaded(bitmapId) ? cache.getBitmap(bitmapId) : null;
    }

    /**
     * LRU cache for loaded bitmaps. Automatically stores loaded images, on cache
     * miss actively loads from assets. Provides extra functions to keep track of
     * actual cache state.
     */
    public final static class BitmapCache extends LruCache<Integer, Bitmap> {

        /**
         * Default number of bitmaps kept, also the default batch limit for loadImages.
         */
        private final static int BATCH_SIZE = 5;

        public final Source source;
        private final boolean useHuawei;
        private final boolean useHiRes;
        private final int height;
        private final int width;

        // Stores mapping between ID(position) in cache to its true resource id
        SparseIntArray resourceIds = new SparseIntArray();
        // Stores mapping between bitmap id and it's real imageLoaded status
        private final SparseIntArray imagesLoaded = new SparseIntArray();
        // Serializes batch loads without holding the cache's own monitor
        final Object loadLock = new Object();

        /**
         * Creates bitmap cache
         *
         * @param source      Local storage to use as underlying assets
         * @param maxElements Number of bitmaps to be cached
         * @param width       Target width
         * @param height      Target height
         * @param useHuawei   true to enforce the minimum sample size from app features
         * @param useHiRes    true to use high-resolution mode
         */
        public BitmapCache(Source source,
                           int maxElements, int width, int height,
                           boolean useHuawei, boolean useHiRes) {
            super(maxElements);

            this.source = source;
            // Both target sizes must be positive, since the sample size loop divides against them.
            if (width > 0 && height > 0) {
                this.width = width;
                this.height = height;
            } else {
                throw new IllegalArgumentException();
            }
            this.useHuawei = useHuawei;
            this.useHiRes = useHiRes;
        }

        /**
         * Loads specified bitmap from assets with preferable target sizes.
         * <p/>
         * Bitmap sample size is adjusted so that neither horizontal nor
         * vertical dimension of loaded image will be less than requested.
         *
         * @param position position of image in local assets
         * @return loaded image, blank image if the stream is missing, or
         *         {@code null} if loading failed
         */
        @Override
        @SuppressWarnings("deprecation")
        public final Bitmap create(Integer position) {
            // Called on a cache miss; positions without a mapping fall back to the parent's
            // behaviour.
            if (resourceIds.indexOfKey(position) >= 0) {
                Bitmap bitmap = null;
                InputStream inputStream = null;

                try {
                    inputStream = source.openStream(resourceIds.get(position));
                    if (inputStream != null) {
                        // Read whole stream
                        int sampleSize;
                        // The stream is read fully so the same bytes can be decoded twice, once
                        // for bounds and once for pixels.
                        final byte[] source = LayoutUtils.readAllBytes(inputStream);

                        // First decode with inJustDecodeBounds=true to check dimensions
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(source, 0, source.length, options);

                        // Raw height and width of image
                        final int width = options.outWidth;
                        final int height = options.outHeight;

                        // Calculate sample size
                        for (sampleSize = 1;
                             width / sampleSize / 2 >= this.width &&
                             height / sampleSize / 2 >= this.height;
                             sampleSize *= 2) ;

                        // The minimum is at least 2 even if the app feature value is lower, so the
                        // image is always at least halved.
                        if (useHuawei) {
                            // Enforce the minimum sample size, at least 2
                            sampleSize = Math.max(sampleSize, Math.max(2, AppGlobal.getInstance().imageCacheSize.minSampleSize));
                        }

                        // Loading bitmap with updated sizes
                        final BitmapFactory.Options loadOptions = new BitmapFactory.Options();
                        loadOptions.inPurgeable = true;
                        loadOptions.inInputShareable = true;
                        loadOptions.inSampleSize = sampleSize;
                        // ARGB_8888 uses 4 bytes per pixel against 2 for RGB_565, so
                        // high-resolution mode doubles memory per bitmap.
                        loadOptions.inPreferredConfig = useHiRes
                                                        ? Bitmap.Config.ARGB_8888
                                                        : Bitmap.Config.RGB_565;

                        // May return null if the bytes cannot be decoded; a null result is not
                        // marked as loaded below.
                        bitmap = BitmapFactory.decodeByteArray(source, 0, source.length, loadOptions);
                        inputStream.close();
                    } else {
                        // If image wasn't found, provide monochrome image
                        bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);

                        // Drawing emptiness
                        final Canvas tempCanvas = new Canvas(bitmap);
                        tempCanvas.drawRGB(0xFF, 0xFF, 0xFF);
                    }
                } catch (final IOException e) {
                    // On an IOException null is returned and the position is not marked loaded.
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Mark bitmap as loaded from resource
                if (bitmap != null) {
                    synchronized (imagesLoaded) {
                        imagesLoaded.put(position, 1);
                    }
                }

                return bitmap;
            } else {
                return super.create(position);
            }
        }

        @Override
        public final void entryRemoved(boolean evicted,
                                 final Integer key,
                                 final Bitmap oldValue, Bitmap newValue) {

            // Removing the loaded flag on eviction keeps isLoaded consistent with what the cache
            // actually holds.
            super.entryRemoved(evicted, key, oldValue, newValue);
            // When bitmap evicted, image is no longer fetched
            synchronized (imagesLoaded) {
                imagesLoaded.delete(key);
            }
        }

        /**
         * Retrieves bitmap from cache. Looks up for bitmap and if not
         * found initiates new fetch attempt. If bitmap was found, checks if it was
         * recycled. On success returns bitmap, otherwise returns {@code null}.
         *
         * @param bmId ID of bitmap to retrieve
         * @return Loaded and cached bitmap
         */
        public final Bitmap getBitmap(int bmId) {

            // On a miss this can decode synchronously through c, so it may block.
            Bitmap bitmap = get(bmId);

            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            } else {
                // Flush record on inappropriate bitmap usage
                remove(bmId);
                return null;
            }
        }

        public final boolean isLoaded(int bmId) {
            // Positions never loaded read as the default 0 and so count as not loaded.
            synchronized (imagesLoaded) {
                return imagesLoaded.get(bmId) == 1;
            }
        }

        public final void setResourceIds(SparseIntArray ids) {
            // Clears the cache before the id mapping changes, since cached entries are keyed by
            // position.
            evictAll();

            // Null ids can replace the current mapping, and a later mapping replaces null.
            resourceIds = ids;
        }
    }

    /**
     * Callback interface for listening image loading events;
     */
    public interface BitmapLoadListener {
        void onImageLoaded(int id, Bitmap bitmap);

        void onError(Exception e);

        void onBatchLoaded(List<Integer> ids);

        void onProgress(int percent);
    }

    /**
     * Asynchronous image loading task that performs streamed load. Fires callback
     * for each loaded image.
     */
    final static class LoadBitmapsTask extends BackgroundTask<LoadRequest, Pair<Integer, Pair<Integer, Bitmap>>, List<Integer>> {

        final BitmapLoadListener listener;

        /**
         * Creates task with specified listener as callback.
         *
         * @param listener Callback to be fired upon load
         */
        LoadBitmapsTask(final BitmapLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public final List<Integer> doInBackground(LoadRequest... batchLoadRequest) {
            final LoadRequest request = batchLoadRequest[0];

            // Serialize batch loads without blocking other threads' cache access
            synchronized (request.cache.loadLock) {
                // Perform bitmap load
                for (int requestCurrentId : request.ids) {
                    final int currentBitmapId = requestCurrentId;
                    final Bitmap currentBitmap = request.cache.getBitmap(currentBitmapId);

                    // Integer division makes progress coarse; with 3 ids it reports 33, 66, 100.
                    // indexOf finds the first match, so duplicate ids repeat the same value.
                    publishProgress(new Pair[]{new Pair<>(100 * (request.ids.indexOf(currentBitmapId) + 1) / request.ids.size(),
                                 new Pair<>(currentBitmapId, currentBitmap))});
                }
            }

            // The same sublist is passed to onBatchLoaded; it is a view of the list built in
            // loadImages.
            return request.ids;
        }

        @Override
        public final void onProgressUpdate(Pair<Integer, Pair<Integer, Bitmap>>[] values) {
            // values[0].first is progress; values[0].second holds bitmap id and bitmap
            if (listener != null) {
                listener.onProgress(values[0].first);
                listener.onImageLoaded(values[0].second.first, values[0].second.second);
            }

            super.onProgressUpdate(values);
        }

        @Override
        public final void onPostExecute(List<Integer> result) {
            super.onPostExecute(result);

            if (listener != null) {
                try {
                    listener.onBatchLoaded(result);
                } catch (final Exception e) {
                    // Listener failures in onBatchLoaded are routed to onError instead of
                    // propagating.
                    onError(e);
                }
            }
        }

        @Override
        public final void onError(final Exception e) {
            super.onError(e);

            if (listener != null) {
                listener.onError(e);
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request for asynchronous load of image set.
     */
    final static class LoadRequest {

        final BitmapCache cache;
        final List<Integer> ids;

        /**
         * Constructs load request with specified array of bitmap ids.
         *
         * @param cache Cache for bitmaps
         * @param ids   array of bitmap resource ids
         */
        LoadRequest(BitmapCache cache, List<Integer> ids) {
            this.cache = cache;
            this.ids = ids;
        }
    }
}

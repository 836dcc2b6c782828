/*
 * Scans the app's external audio and image directories for level files, works out which files are
 * absent and must be fetched, and reports the outcome through a listener. start builds a
 * LoadController and hands it to a CacheScanTask. The task's doInBackground lists each directory
 * level by level and queues stray or mismatched files for deletion. It also fills parallel lists
 * of paths, levels, table values, URLs and absence flags, which CacheResult then splits. The
 * task's callbacks reach the controller, which stores the result or error and forwards it to the
 * caller's listener, replaying it later if no live listener took it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseBooleanArray;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds at most one LoadController at a time; each call to start replaces it with a new one.
 */
public final class MediaCacheLoader {
    /**
     * Null until start runs, which is why setListener and getResult check it.
     */
    private LoadController loader;
    private final Context context;
    public int stage;

    public MediaCacheLoader(final Context context) {
        this.context = context;
        this.stage = 1;
    }

    /**
     * Before start there is no controller, so the listener is dropped rather than kept for later.
     */
    public final void setListener(final ResultListener listener) {
        if (this.loader != null) {
            this.loader.setListener(listener);
        }
    }

    /**
     * Each call starts a fresh scan. The controller is marked loading before execute, so its state
     * reflects the running scan from the start. The argument 3 is the highest level scanned, so
     * levels 2 and 3 are checked.
     */
    public final void start(final ResultListener listener) {
        this.loader = new LoadController(listener);
        final CacheScanTask task = new CacheScanTask(this.context, this.loader);
        this.loader.markLoading();
        task.execute(new Integer[] { 3 });
    }

    /**
     * Null before start, while the scan is running, and after a failed scan, because the
     * controller clears its result on failure.
     */
    public final CacheResult getResult() {
        if (this.loader != null) {
            return this.loader.result;
        }
        return null;
    }

    /**
     * Does the scan in doInBackground and reports through onPostExecute or onError to a weakly
     * held listener. In this class that listener is always the LoadController built by start.
     */
    static final class CacheScanTask extends BackgroundTask
    {
        private final Context context;
        /**
         * Weak so the task does not keep the listener alive; a collected listener simply gets no
         * callback.
         */
        private final WeakReference<ResultListener> listenerRef;
        // stale or unknown files, deleted once the scan is done
        private final List<String> pendingDeletes;

        @Override
        public final void onPostExecute(final Object o) {
            final CacheResult result = (CacheResult) o;
            super.onPostExecute(result);
            if (this.listenerRef.get() != null) {
                this.listenerRef.get().onLoaded(result);
            }
        }

        @Override
        public final void onProgressUpdate(final Object[] values) {
            super.onProgressUpdate((Integer[]) values);
        }

        /**
         * Reads the highest level to scan from its first argument and builds the CacheResult.
         * scanDirectories fills the lists in step, so index k in paths, levels, values, URLs and
         * absence flags refers to the same file. The sparse array records, per level, whether both
         * audio and image data files were found.
         */
        @Override
        public final Object doInBackground(final Object[] params) {
            final Integer[] array = (Integer[]) params;
            final int intValue = array[0];
            final ArrayList<String> list = new ArrayList<String>();
            final ArrayList<Integer> list2 = new ArrayList<Integer>();
            final ArrayList<String> list3 = new ArrayList<String>();
            final List<Integer> list4 = new ArrayList<Integer>();
            final List<Boolean> list5 = new ArrayList<Boolean>();
            final SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
            final int complete = CacheResult.AudioStatus.COMPLETE;
            final int complete2 = CacheResult.ImageStatus.COMPLETE;
            final File externalDir = LayoutUtils.getExternalDir(GameConstants.idataPath, this.context);
            final File externalDir2 = LayoutUtils.getExternalDir(GameConstants.sdataPath, this.context);
            // mkdirs tries to create both directories. If either still is not a directory
            // afterwards, both statuses become MISSING and the lists stay empty.
            externalDir.mkdirs();
            externalDir2.mkdirs();
            int n;
            int n2;
            if (externalDir.isDirectory() && externalDir2.isDirectory()) {
                n = CacheResult.AudioStatus.COMPLETE;
                // Argument order matters: the image directory comes first and the audio directory
                // second, and the values list is passed before the URL list, matching
                // scanDirectories' parameters.
                this.scanDirectories(externalDir, externalDir2, intValue, list, list2, list4, list3, list5, sparseBooleanArray);
                int n3 = 0;
                // Sums the values of absent files only; for example, absent files with values 20
                // and 35 give 55, while files already on disk add nothing.
                for (int i = 0; i < list5.size(); ++i) {
                    if (list5.get(i)) {
                        n3 += (int)list4.get(i);
                    }
                }
                // Any absent file with a positive value makes the audio status PARTIAL. The image
                // status stays COMPLETE only if the sum is strictly below the free megabytes
                // reported for the image directory, so 55 against 55 free gives PARTIAL.
                if (n3 > 0) {
                    n = CacheResult.AudioStatus.PARTIAL;
                    n2 = (int)((n3 < LayoutUtils.getAvailableSpaceMb(externalDir.getPath())) ? 1 : 0);
                    if (n2 == 0) {
                        n2 = CacheResult.ImageStatus.PARTIAL;
                    }
                    else {
                        n2 = CacheResult.ImageStatus.COMPLETE;
                    }
                }
                else {
                    n2 = CacheResult.ImageStatus.COMPLETE;
                }
            }
            else {
                // Either directory is unusable, so both statuses become MISSING.
                n2 = (n = CacheResult.AudioStatus.MISSING);
                n2 = CacheResult.ImageStatus.MISSING;
            }
            // The context is held weakly so the result does not keep it alive.
            final CacheResult cacheResult = new CacheResult(new WeakReference<Context>(this.context), list, list2, list3, list4, list5, sparseBooleanArray, n, n2);
            // Deletion runs only after the result is built. Every queued path was either removed
            // from the scan lists or never entered them, so the paths in the result are not among
            // those deleted. A path can be queued once per level scanned; a repeated delete of a
            // file already gone just returns false.
            final Iterator<String> iterator = (Iterator<String>)this.pendingDeletes.iterator();
            while (iterator.hasNext()) {
                new File(iterator.next()).delete();
            }
            return cacheResult;
        }

        /**
         * pendingDeletes starts empty for each task, so a scan deletes only what it queued itself.
         */
        public CacheScanTask(final Context context, final ResultListener resultListener) {
            this.context = context;
            this.listenerRef = new WeakReference<ResultListener>(resultListener);
            this.pendingDeletes = new ArrayList<String>();
        }

        /**
         * For each level from 2 up to n, lists both directories, prunes them, and appends one
         * entry per remaining name to every parallel list. The order is fixed: audio data, audio
         * patch, image data, image patch. Keeping that order identical across appendPaths,
         * addLevelValues, addScores, markMissing and addUrls is what keeps the lists aligned by
         * index. With n below 2 nothing is scanned.
         */
        private void scanDirectories(final File file, final File file2, final int n, final List<String> list, final List<Integer> list2, final List<Integer> list3, final List<String> list4, final List<Boolean> list5, final SparseBooleanArray sparseBooleanArray) {
            final String string = file.getPath() + File.separator;
            final String string2 = file2.getPath() + File.separator;
            for (int i = 2; i <= n; ++i) {
                final Pair<List<String>, List<String>> listLevel = this.listLevel(file2, i);
                final Pair<List<String>, List<String>> listLevel2 = this.listLevel(file, i);
                // Audio data files are expected to carry the suffix _2 and image data files _3;
                // names with any other suffix are queued for deletion.
                this.pruneFiles(listLevel.first, listLevel.second, string2, 2);
                this.pruneFiles(listLevel2.first, listLevel2.second, string, 3);
                // Recorded before fallback names are added, so a level counts as complete only if
                // both directories really held a data file for it.
                sparseBooleanArray.put(i, listLevel.first.size() > 0 && listLevel2.first.size() > 0);
                // An empty list gets one expected name, so an absent level still produces an entry
                // to fetch; for example, level 2 yields data2_2.mp3 and data2_3.jpg.
                addFallbackName(listLevel.first, 2, i, ".mp3");
                addFallbackName(listLevel2.first, 3, i, ".jpg");
                appendPaths(list, listLevel.first, string2);
                appendPaths(list, listLevel.second, string2);
                appendPaths(list, listLevel2.first, string);
                appendPaths(list, listLevel2.second, string);
                addLevelValues(list2, listLevel.first, i);
                addLevelValues(list2, listLevel.second, i);
                addLevelValues(list2, listLevel2.first, i);
                addLevelValues(list2, listLevel2.second, i);
                addScores(list3, listLevel.first, i, Abbreviations.AUDIO_SCORES);
                addScores(list3, listLevel.second, i, Abbreviations.AUDIO_PATCH_SCORES);
                addScores(list3, listLevel2.first, i, GameConstants.IMAGE_SCORES);
                addScores(list3, listLevel2.second, i, GameConstants.IMAGE_PATCH_SCORES);
                markMissing(list5, listLevel.first, string2);
                markMissing(list5, listLevel.second, string2);
                markMissing(list5, listLevel2.first, string);
                markMissing(list5, listLevel2.second, string);
                addUrls(list4, listLevel.first, "mp3", i, false);
                addUrls(list4, listLevel.second, "mp3", i, true);
                addUrls(list4, listLevel2.first, "jpg", i, false);
                addUrls(list4, listLevel2.second, "jpg", i, true);
            }
        }
        /**
         * The directory prefix already ends in the separator, so names are joined directly.
         */
        private static void appendPaths(final List<String> list, final List<String> list2, final String str) {
            final Iterator<String> iterator = list2.iterator();
            while (iterator.hasNext()) {
                list.add(str + iterator.next());
            }
        }

        /**
         * Adds the level once per name so the levels list stays the same length and order as the
         * paths list.
         */
        private static void addLevelValues(final List<Integer> list, final List<String> list2, final int i) {
            for (int i2 = 0; i2 < list2.size(); ++i2) {
                list.add(i);
            }
        }

        /**
         * Levels 1, 2 and 3 select rows 0, 1 and 2 of the table, and the column is the number
         * after the name's last underscore. For example, data2_2.mp3 at level 2 reads
         * AUDIO_SCORES[1][2].
         */
        private static void addScores(final List<Integer> list, final List<String> list2, final int n, final int[][] array) {
            final Iterator<String> iterator = list2.iterator();
            while (iterator.hasNext()) {
                final String name = iterator.next();
                int index = -1;
                selectRow: {
                    switch (n) {
                        case 1: {
                            index = 0;
                            break selectRow;
                        }
                        case 2: {
                            index = 1;
                            break selectRow;
                        }
                        case 3: {
                            index = 2;
                            break selectRow;
                        }
                    }
                }
                list.add(array[index][parseLevel(name)]);
            }
        }

        /**
         * Builds one download URL per name. The prefix is data or patch plus the level, then _ and
         * the suffix number when that number is above 0. For example, level 2 with data2_2.mp3
         * gives Audio/uk/data2_2.mp3 under the server base, and level 3 with data3_3.jpg gives
         * Images/data3_3.jpg.
         */
        private static void addUrls(final List<String> list, final List<String> list2, final String s, final int i, final boolean b) {
            for (final String s2 : list2) {
                String s3;
                // The media.server system property overrides the base. Without it, the default
                // uses https from Lollipop on and http before.
                if (LayoutUtils.isLollipopOrLater()) {
                    s3 = System.getProperty("media.server", "https://media-cdn.example") + "/";
                }
                else {
                    s3 = System.getProperty("media.server", "http://media-cdn.example") + "/";
                }
                final StringBuilder append = new StringBuilder(String.valueOf(b ? "patch" : "data")).append(i);
                final int parseLevel = parseLevel(s2);
                String string;
                if (parseLevel > 0) {
                    string = "_" + parseLevel;
                }
                else {
                    string = "";
                }
                final String string2 = append.append(string).toString();
                int n = -1;
                // Matches the extension by hash, then by equals: mp3 gives 0 and jpg gives 1. Any
                // other extension leaves -1, and the bare base is added.
                switch (s.hashCode()) {
                    case 108272: {
                        if (s.equals("mp3")) {
                            n = 0;
                            break;
                        }
                        break;
                    }
                    case 105441: {
                        if (s.equals("jpg")) {
                            n = 1;
                            break;
                        }
                        break;
                    }
                }
                switch (n) {
                    case 0: {
                        s3 = s3 + "Audio" + "/" + "uk" + "/" + string2 + ".mp3";
                        break;
                    }
                    case 1: {
                        s3 = s3 + "Images" + "/" + string2 + ".jpg";
                        break;
                    }
                }
                list.add(s3);
            }
        }

        /**
         * Checks existence on disk at scan time, one flag per name in list order; true means the
         * file is absent.
         */
        private static void markMissing(final List<Boolean> list, final List<String> list2, final String parent) {
            for (int i = 0; i < list2.size(); ++i) {
                final String s = list2.get(i);
                list.add(!new File(parent, s).exists());
            }
        }

        /**
         * Queues for deletion any data name whose number after '_' differs from n, and every patch
         * name, and removes it from the list. Returns how many names were queued.
         */
        private int pruneFiles(final List<String> list, final List<String> list2, final String s, final int n) {
            int n2 = 0;
            int delCount = 0;
            // The index advances only when nothing is removed, because a removal shifts the next
            // name into the current slot.
            while (n2 < list.size()) {
                final int parseLevel = parseLevel(list.get(n2));
                if (parseLevel < n || parseLevel > n) {
                    this.pendingDeletes.add(s + list.get(n2));
                    list.remove(n2);
                    ++delCount;
                }
                else {
                    ++n2;
                }
            }
            int n3 = 0;
            int delCount2 = delCount;
            while (n3 < list2.size()) {
                final int parseLevel2 = parseLevel(list2.get(n3));
                if (parseLevel2 <= n || parseLevel2 > n) {
                    this.pendingDeletes.add(s + list2.get(n3));
                    list2.remove(n3);
                    ++delCount2;
                }
                else {
                    ++n3;
                }
            }
            return delCount2;
        }

        /**
         * Returns 1 when it added a name and 0 otherwise. With i at 0 the name has no suffix, for
         * example data4.mp3.
         */
        private static int addFallbackName(final List<String> list, final int i, final int i2, final String s) {
            if (list.size() == 0) {
                final String string = "data" + Integer.toString(i2);
                String string2;
                if (i > 0) {
                    string2 = string + "_" + Integer.toString(i);
                }
                else {
                    string2 = string;
                }
                list.add(string2 + s);
                return 1;
            }
            parseLevel(list.get(0));
            return 0;
        }

        /**
         * Lists the directory afresh on every call, so each level rescans it. The pair holds data
         * names, then patch names, for level i only.
         */
        private Pair<List<String>, List<String>> listLevel(final File file, final int i) {
            final Pair<List<String>, List<String>> classifyFiles = this.classifyFiles(file);
            final List<String> filterByLevel = filterByLevel(classifyFiles.first, i);
            final List<String> filterByLevel2 = filterByLevel(classifyFiles.second, i);
            return new Pair<List<String>, List<String>>(filterByLevel, filterByLevel2);
        }

        /**
         * A null listing, as File.list gives for a non-directory or an I/O error, yields two empty
         * lists. Names matching neither pattern are queued for deletion unless they start with a
         * dot, so hidden files are kept.
         */
        private Pair<List<String>, List<String>> classifyFiles(final File file) {
            final String[] list = file.list();
            final List<String> list2 = new ArrayList<String>();
            final List<String> list3 = new ArrayList<String>();
            if (list == null) {
                return new Pair<List<String>, List<String>>(list2, list3);
            }
            for (final String s : list) {
                if (s.matches("data\\d+(_\\d+)?(\\.jpg|\\.mp3)")) {
                    list2.add(s);
                }
                else if (s.matches("patch\\d+_\\d+(\\.jpg|\\.mp3)")) {
                    list3.add(s);
                }
                else {
                    if (s.startsWith(".")) {
                        continue;
                    }
                    this.pendingDeletes.add(file.getPath() + File.separator + s);
                }
            }
            return new Pair<List<String>, List<String>>(list2, list3);
        }

        // number after the last '_', 0 when there is none, -1 when no digits follow it
        private static int parseLevel(final String s) {
            // Worked examples: data2_2.mp3 gives 2 and data7.jpg gives 0.
            final int lastIndex = s.lastIndexOf(95);
            if (lastIndex < 0) {
                return 0;
            }
            int i = 0;
        scan:
            while (true) {
                check: {
                    // Counts digits after the underscore. Names that passed the regexes always
                    // have an extension after those digits, so the scan stops on the dot.
                    if (!Character.isDigit(s.charAt(lastIndex + 1 + i))) {
                        break check;
                    }
                    ++i;
                    continue scan;
                }
                if (i == 0) {
                    return -1;
                }
                break;
            }
            return Integer.parseInt(s.substring(lastIndex + 1, lastIndex + 1 + i));
        }

        /**
         * Reads the level number right after the prefix, at index 4 for data and 5 for patch; for
         * example, data12_3.jpg has level 12 and patch2_1.mp3 has level 2. Only names whose level
         * equals n are kept, and names matching neither pattern are dropped.
         */
        private static List<String> filterByLevel(final List<String> list, final int n) {
            final ArrayList<String> list2 = new ArrayList<String>();
            for (final String s : list) {
                int n2;
                if (s.matches("data\\d+(_\\d+)?(\\.jpg|\\.mp3)")) {
                    n2 = 4;
                }
                else {
                    if (!s.matches("patch\\d+_\\d+(\\.jpg|\\.mp3)")) {
                        continue;
                    }
                    n2 = 5;
                }
                int n3 = 0;
                while (Character.isDigit(s.charAt(n2 + n3))) {
                    ++n3;
                }
                if (n3 > 0 && Integer.parseInt(s.substring(n2, n2 + n3)) == n) {
                    list2.add(s);
                }
            }
            return list2;
        }

        /**
         * Forwards the exception only if the listener is still alive.
         */
        @Override
        public final void onError(final Exception ex) {
            super.onError(ex);
            if (this.listenerRef.get() != null) {
                this.listenerRef.get().onFailed(ex);
            }
        }
    }

    /**
     * Sits between the task and the caller: it records the last outcome and forwards it. If no
     * live listener was there to take it, notified stays false so the next setListener replays it.
     */
    static final class LoadController implements ResultListener
    {
        Exception error;
        private WeakReference<ResultListener> listenerRef;
        CacheResult result;
        /**
         * One of the LoadState values; it is 0 until the constructor sets IDLE.
         */
        int state;
        /**
         * True once the current outcome has reached a listener, which blocks a second delivery
         * through setListener.
         */
        private boolean notified;

        public LoadController(final ResultListener listener) {
            // Runs while state is still 0, so no replay can happen here.
            this.setListener(listener);
            this.result = null;
            this.state = LoadState.IDLE;
            this.notified = false;
        }

        public final void markLoading() {
            this.notified = false;
            this.state = LoadState.LOADING;
        }

        /**
         * Always swaps in the new listener, but replays only when a scan has finished, the
         * listener is non-null and the outcome was not delivered yet. The replay is posted through
         * a Handler on the calling thread's Looper, so that thread needs one, and the replay runs
         * after this call returns.
         */
        public final void setListener(final ResultListener resultListener) {
            this.listenerRef = new WeakReference<ResultListener>(resultListener);
            if ((this.state != LoadState.SUCCESS && this.state != LoadState.FAILED) || resultListener == null || this.notified) {
                return;
            }
            this.notified = true;
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    // A null result means the last outcome was a failure, since onFailed clears
                    // the result.
                    if (LoadController.this.result != null) {
                        resultListener.onLoaded(LoadController.this.result);
                    }
                    else {
                        resultListener.onFailed(LoadController.this.error);
                    }
                }
            });
        }

        @Override
        public final void onLoaded(final CacheResult result) {
            // Stores the outcome before forwarding, so getResult sees it even if the listener was
            // collected.
            this.state = LoadState.SUCCESS;
            this.result = result;
            this.error = null;
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.notified = true;
                this.listenerRef.get().onLoaded(result);
            }
            else {
                this.notified = false;
            }
        }

        @Override
        public final void onFailed(final Exception error) {
            this.state = LoadState.FAILED;
            this.error = error;
            this.result = null;
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.notified = true;
                this.listenerRef.get().onFailed(error);
            }
            else {
                this.notified = false;
            }
        }

        public static final class LoadState
        {
            public static final int IDLE;
            public static final int LOADING;
            public static final int SUCCESS;
            public static final int FAILED;
            private static final int[] VALUES;

            static {
                IDLE = 1;
                LOADING = 2;
                SUCCESS = 3;
                FAILED = 4;
                VALUES = new int[] { IDLE, LOADING, SUCCESS, FAILED };
            }

            protected LoadState() {
            }
        }
    }

    /**
     * Built from the task's parallel lists, keeping scan order. Entries flagged absent go into the
     * ready lists, and every entry goes into the all lists.
     */
    public static final class CacheResult
    {
        public final int audioStatus;
        private final int imageStatus;
        private final WeakReference<Context> contextRef;
        private List<String> readyPaths;
        public List<String> readyUrls;
        public List<Integer> readySizes;
        private List<Integer> readyLevels;
        List<String> allPaths;
        List<Integer> allLevels;
        private SparseBooleanArray completedLevels;

        public CacheResult(final WeakReference<Context> contextRef, final List<String> list, final List<Integer> list2, final List<String> list3, final List<Integer> list4, final List<Boolean> list5, final SparseBooleanArray completedLevels, final int audioStatus, final int imageStatus) {
            this.audioStatus = audioStatus;
            this.imageStatus = imageStatus;
            this.contextRef = contextRef;
            final int size = list.size();
            if (list3.size() != size || list4.size() != size || list5.size() != size) {
                throw new IllegalArgumentException("list sizes don't match");
            }
            this.readyPaths = new ArrayList<String>();
            this.readyUrls = new ArrayList<String>();
            this.readySizes = new ArrayList<Integer>();
            this.readyLevels = new ArrayList<Integer>();
            this.allPaths = new ArrayList<String>();
            this.allLevels = new ArrayList<Integer>();
            // Index i is read from every list at once, so the lists must share order. For example,
            // flags false then true keep only the second path in readyPaths but both paths in
            // allPaths.
            for (int i = 0; i < size; ++i) {
                if (list5.get(i)) {
                    this.readyPaths.add(list.get(i));
                    this.readyUrls.add(list3.get(i));
                    this.readySizes.add(list4.get(i));
                    this.readyLevels.add(list2.get(i));
                }
                this.allPaths.add(list.get(i));
                this.allLevels.add(list2.get(i));
            }
            this.completedLevels = completedLevels;
        }

        /**
         * Returns 0 when the list is absent. The accessors below return null or -1 for an
         * out-of-range index instead of throwing.
         */
        public final int readyCount() {
            if (this.readyPaths == null) {
                return 0;
            }
            return this.readyPaths.size();
        }

        public final String readyPath(final int n) {
            if (this.readyPaths == null || n < 0 || n >= this.readyPaths.size()) {
                return null;
            }
            return this.readyPaths.get(n);
        }

        public final int readyLevel(final int n) {
            int intValue;
            if (this.readyLevels == null || n < 0 || n >= this.readyLevels.size()) {
                intValue = -1;
            }
            else {
                intValue = this.readyLevels.get(n);
            }
            return intValue;
        }

        /**
         * Level 1 counts as ready without checking files. Any other level is ready when either
         * internal or external storage holds its files.
         */
        public final boolean isLevelReady(final int n) {
            return n == 1 || this.isInternalLevelComplete(n) || this.isExternalLevelComplete(n);
        }

        /**
         * Counts non-empty files whose names start with data plus n: .mp3 files in the audio
         * directory and .jpg files in the image directory. The level passes only when the total is
         * exactly 2, as with one audio and one image file.
         */
        private boolean isInternalLevelComplete(final int n) {
            int n2 = 0;
            try {
                // A collected context skips both checks and leaves the count at 0.
                if (this.contextRef != null && this.contextRef.get() != null) {
                    final File file = new File(this.contextRef.get().getFilesDir(), GameConstants.sdataPath);
                    if (file.exists() && file.isDirectory()) {
                        for (final File file2 : file.listFiles()) {
                            final String name = file2.getName();
                            if (name.startsWith("data" + String.valueOf(n)) && name.endsWith(".mp3") && file2.length() > 0L) {
                                ++n2;
                            }
                        }
                    }
                }
                if (this.contextRef != null && this.contextRef.get() != null) {
                    final File file3 = new File(this.contextRef.get().getFilesDir(), GameConstants.idataPath);
                    if (file3.exists() && file3.isDirectory()) {
                        for (final File file4 : file3.listFiles()) {
                            final String name2 = file4.getName();
                            if (name2.startsWith("data" + String.valueOf(n)) && name2.endsWith(".jpg") && file4.length() > 0L) {
                                ++n2;
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                // counting stops at the first failure
            }
            return n2 == 2;
        }

        /**
         * Same count as isInternalLevelComplete, but under the app's external files directory.
         */
        private boolean isExternalLevelComplete(final int n) {
            int n2 = 0;
            try {
                if (this.contextRef != null && this.contextRef.get() != null) {
                    final File file = new File(this.contextRef.get().getExternalFilesDir(null), GameConstants.sdataPath);
                    if (file.exists() && file.isDirectory()) {
                        for (final File file2 : file.listFiles()) {
                            final String name = file2.getName();
                            if (name.startsWith("data" + String.valueOf(n)) && name.endsWith(".mp3") && file2.length() > 0L) {
                                ++n2;
                            }
                        }
                    }
                }
                if (this.contextRef != null && this.contextRef.get() != null) {
                    final File file3 = new File(this.contextRef.get().getExternalFilesDir(null), GameConstants.idataPath);
                    if (file3.exists() && file3.isDirectory()) {
                        for (final File file4 : file3.listFiles()) {
                            final String name2 = file4.getName();
                            if (name2.startsWith("data" + String.valueOf(n)) && name2.endsWith(".jpg") && file4.length() > 0L) {
                                ++n2;
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                // counting stops at the first failure
            }
            return n2 == 2;
        }

        /**
         * Level 1 is always unlocked. A higher level needs every level from 2 up to it marked
         * complete by the scan; for example, level 3 needs entries 2 and 3 both true. Levels never
         * scanned read as false.
         */
        public final boolean isLevelUnlocked(final int n) {
            if (n == 1) {
                return true;
            }
            if (this.completedLevels == null) {
                return false;
            }
            boolean b = true;
            for (int i = 2; i <= n; ++i) {
                b = (b && this.completedLevels.get(i));
            }
            return b;
        }

        public final int allCount() {
            if (this.allPaths == null) {
                return 0;
            }
            return this.allPaths.size();
        }

        public final String allPath(final int n) {
            if (this.allPaths == null || n < 0 || n >= this.allPaths.size()) {
                return null;
            }
            return this.allPaths.get(n);
        }

        /**
         * Plain int codes 1 to 3; imageStatus and audioStatus hold one of them.
         */
        public static final class ImageStatus
        {
            public static final int COMPLETE;
            public static final int PARTIAL;
            public static final int MISSING;
            private static final int[] VALUES;

            static {
                COMPLETE = 1;
                PARTIAL = 2;
                MISSING = 3;
                VALUES = new int[] { COMPLETE, PARTIAL, MISSING };
            }


            protected ImageStatus() {
            }
        }

        public static final class AudioStatus
        {
            public static final int COMPLETE;
            public static final int PARTIAL;
            public static final int MISSING;
            private static final int[] VALUES;

            static {
                COMPLETE = 1;
                PARTIAL = 2;
                MISSING = 3;
                VALUES = new int[] { COMPLETE, PARTIAL, MISSING };
            }

            protected AudioStatus() {
            }
        }
    }

    /**
     * Receives either a finished scan's result or the exception that ended it.
     */
    public interface ResultListener
    {
        void onLoaded(final CacheResult p0);

        void onFailed(final Exception p0);
    }
}

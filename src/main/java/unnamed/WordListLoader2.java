/*
 * Sorts a list of word groups in the background and relays progress, results and errors.
 * sortAndLoad turns each group into its id. SortTask then fetches a range of words for each id,
 * sorts each range on its own, concatenates the ranges, marks favorites from the stats database,
 * and hands the list to its callback. WordListLoader2 itself is a relay: it caches the last result
 * in words and forwards each callback to a weakly held listener.
 */
package unnamed;

import android.content.Context;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class WordListLoader2 implements WordGroup.WordGroupListener
{
    private final Context context;
    public List<WordGroup> words;

    private WeakReference<Object> firstRef;
    private WeakReference<Object> secondRef;
    public WeakReference<WordGroup.WordGroupListener> listener;

    public WordListLoader2(Context context)
    {
        this.context = context;

        this.firstRef = null;
        this.secondRef = null;
        this.words = null;
        // The listener starts as an empty reference, so callbacks are dropped until a caller
        // assigns a new reference to this public field.
        this.listener = new WeakReference<>(null);
    }

    @Override
    public void onLoaded(List<WordGroup> result, SparseIntArray progressLevels)
    {
        // The result is cached before forwarding, so WordListNotifier can resend it later even if
        // no listener was set at this point.
        this.words = result;

        // The referent is read once, so the listener cannot be collected between the check and the
        // call.
        WordGroup.WordGroupListener target = listener != null ? listener.get() : null;
        if (target != null)
        {
            target.onLoaded(result, progressLevels);
        }
    }

    @Override
    public void onProgress3(int percent)
    {
        WordGroup.WordGroupListener target = listener != null ? listener.get() : null;
        if (target != null)
        {
            target.onProgress3(percent);
        }
    }

    @Override
    public void onError(Exception error)
    {
        WordGroup.WordGroupListener target = listener != null ? listener.get() : null;
        if (target != null)
        {
            target.onError(error);
        }
    }

    public static final class WordSorter
    {
        /**
         * The listener passed here goes straight to the task and is held strongly, not through a
         * weak reference. An empty source gives an empty id array, and the task then returns an
         * empty list.
         */
        public static void sortAndLoad(WordGroup.WordGroupListener listener, List<WordGroup> source)
        {
            SortTask task = new SortTask(listener);

            Integer[] ids = new Integer[source.size()];

            for (int i = 0; i < source.size(); i++)
            {
                ids[i] = source.get(i).id;
            }

            task.execute(ids);
        }

        static final class SortTask extends BackgroundTask
        {
            private final WordGroup.WordGroupListener callback;
            private final Comparator<WordGroup> comparator;
            /**
             * sampleSize is passed as the range argument of getWordsInRange for every id.
             */
            private final int batchSize;
            private final int sampleSize;

            public SortTask(WordGroup.WordGroupListener callback)
            {
                this.callback = callback;
                this.batchSize = 3;
                this.sampleSize = 3;

                // Orders by count ascending, then by pronunciation, then by text, each compared
                // without case and with null before non-null. For example, counts 2 and 5 put the
                // 2 first whatever the text.
                this.comparator = new Comparator<WordGroup>()
                {
                    public int compare(WordGroup first, WordGroup second)
                    {
                        return compareWords(first, second);
                    }

                    private int compareWords(WordGroup first, WordGroup second)
                    {
                        int result = first.count - second.count;

                        if (result == 0)
                        {
                            try
                            {
                                result = compareText(first.pronunciation, second.pronunciation);

                                if (result == 0)
                                {
                                    result = compareText(first.text, second.text);
                                }
                            }
                            catch (NullPointerException e)
                            {
                                result = 0;
                            }
                        }

                        return result;
                    }

                    private int compareText(String a, String b)
                    {
                        // Identical references, including two nulls, compare as equal.
                        if (a == b)
                        {
                            return 0;
                        }
                        if (a == null)
                        {
                            return -1;
                        }
                        if (b == null)
                        {
                            return 1;
                        }
                        return a.compareToIgnoreCase(b);
                    }
                };
            }

            @Override
            public final Object doInBackground(Object[] args)
            {
                Integer[] ids = (Integer[])args;
                System.currentTimeMillis();

                List<WordGroup> result = new ArrayList<>();

                WordDatabase wordDb = WordDatabase.getInstance(null);
                wordDb.acquire();
                try
                {

                // get batches, sort each one, add all together
                for (int i = 0; i < ids.length; i++)
                {
                    // Each range is sorted alone and appended, so the list is ordered within each
                    // range while the ranges keep the order of the ids. For example, ids 7 then 3
                    // put the range for 7 first even if its counts are higher.
                    List<WordGroup> group = wordDb.getWordsInRange(ids[i], sampleSize);
                    Collections.sort(group, comparator);
                    result.addAll(group);

                    // With 4 ids the loop reports 12, 25, 37 and 50. The 50 and 100 reported
                    // afterwards follow that.
                    float step = 50f / ids.length;
                    int progress = (int)(step * (i + 1));
                    publishProgress(new Integer[]{progress});
                }

                }
                finally
                {
                    // Released in finally so a failing fetch still gives the word database back.
                    wordDb.release();
                }
                // With zero ids the loop and its division never run, and progress goes straight to
                // 50 and then 100.
                publishProgress(new Integer[]{50});

                StatsDatabase database = StatsDatabase.getInstance((Context) null);
                database.acquire();
                try
                {
                    // Favorites are marked after the word database has been released, so the two
                    // databases are not held at the same time.
                    database.markFavorites(result);
                }
                finally
                {
                    database.release();
                }

                publishProgress(new Integer[]{100});
                return result;
            }

            @Override
            public final void onProgressUpdate(Object[] args)
            {
                Integer[] progress = (Integer[])args;
                super.onProgressUpdate(progress);
                // Only the first element is read; every publishProgress call in this task passes
                // exactly one value.
                this.callback.onProgress3(progress[0]);
            }

            @Override
            public final void onPostExecute(Object result)
            {
                super.onPostExecute((List<WordGroup>)result);

                // This task always passes a null progress-level map.
                this.callback.onLoaded((List<WordGroup>)result, null);
            }

            @Override
            public final void onError(Exception e)
            {
                super.onError(e);

                // With no callback, the error is printed instead of being lost.
                if (callback != null)
                {
                    this.callback.onError(e);
                }
                else
                {
                    e.printStackTrace();
                }
            }
        }
    }
}

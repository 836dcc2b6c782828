/*
 * Holds one word's data with optional per-level hints, plus linear-search helpers over word lists.
 * A background task loads the language list from WordDatabase and hands it to a WordListCallback.
 * The task reports progress as (done, total) pairs and calls onComplete once done reaches total.
 */
package unnamed;

import android.util.SparseArray;

import java.util.List;

public final class WordInfo {
  public final int id;
  public final String word, text;
  private final int rank;
  public final int groupId;
  public final boolean playable;
  public final String definition;
  public final String source;
  public final boolean verified;

  /**
   * Left null by the constructor; while null, getHint returns null for every level.
   */
  public SparseArray<String> hints;

  public WordInfo(int id, String word, String text, int rank, int groupId, boolean playable, String definition, String source, boolean verified) {
    this.id = id;
    this.word = word;
    this.text = text;
    this.rank = rank;
    this.groupId = groupId;
    this.playable = playable;
    this.hints = null;
    this.definition = definition;
    this.source = source;
    this.verified = verified;
  }

  public String toString() {
    // Returns the text field, not word, which the lookups match on.
    return text;
  }

  public String getHint(int level) {
    if (hints == null) return null;
    return hints.get(level);
  }

  public static final class WordLookup {
    public interface WordCallback {
    }

    public interface WordListCallback {
      void onLoaded(List<WordInfo> words);

      void onError(Exception e);

      void onComplete();
    }

    public static WordInfo findByWord(List<WordInfo> list, String word) {
      if (list == null || word == null) return null;
      for (WordInfo wordData : list) {
        // Exact, case-sensitive match; the first match in list order is returned.
        if (wordData.word.equals(word)) return wordData;
      }
      return null;
    }

    public static int indexOfId(List<WordInfo> list, int id) {
      if (list == null) return -1;
      for (int i = 0; i < list.size(); ++i) {
        if (list.get(i).id == id) return i;
      }
      return -1;
    }

    public static int indexOfWord(List<WordInfo> list, String word) {
      if (list == null || word == null) return -1;
      for (int i = 0; i < list.size(); ++i) {
        WordInfo wordData = list.get(i);
        // Null entries are skipped here.
        if (wordData != null && wordData.word.equals(word)) return i;
      }
      return -1;
    }

    public static final class LoadWordListTask extends BackgroundTask<Object, Integer, List<WordInfo>> {
      private final WordListCallback listener;

      public LoadWordListTask(WordListCallback listener) {
        this.listener = listener;
      }

      @Override public List<WordInfo> doInBackground(Object... params) {
        return loadWords();
      }

      @Override public void onPostExecute(List<WordInfo> result) {
        super.onPostExecute(result);
        listener.onLoaded(result);
      }

      @Override public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Fires only for the final 100 of 100, which is published after loading.
        if (values[0].intValue() >= values[1].intValue()) listener.onComplete();
      }

      @Override public void onError(Exception error) {
        super.onError(error);
        if (listener != null) listener.onError(error);
        else error.printStackTrace();
      }

      private List<WordInfo> loadWords() {
        WordDatabase wordDatabase = WordDatabase.getInstance(null);

        publishProgress(new Integer[] {10, 100});
        wordDatabase.acquire();

        List<WordInfo> words = null;

        // One retry: on failure the hold is released, releaseAndCheck is called and the query runs
        // again under a fresh acquire; a second failure propagates, and finally still releases the
        // hold.
        try {
          words = wordDatabase.getLanguages();
        } catch (Exception e) {
          wordDatabase.release();
          wordDatabase.releaseAndCheck();
          wordDatabase.acquire();
          words = wordDatabase.getLanguages();
        } finally {
          wordDatabase.release();
        }

        publishProgress(new Integer[] {100, 100});

        return words;
      }
    }
  }
}

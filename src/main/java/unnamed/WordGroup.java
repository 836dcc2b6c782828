/*
 * Describes a group of words that is equal to another only when their ids match, and provides
 * id-based lookups around it. IdMap pairs each group id with a value and, when alternate ids are
 * on, also pairs id + 17576 with a second value, in the same order collectIds produces.
 * LoadGroupTask reads groups from WordDatabase in one of three modes. For BY_ID it first works out
 * from purchases, scores and media readiness which levels to query. It reports progress and the
 * result to a WordGroupListener.
 */
package unnamed;

import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.GameConstants.GameType;

public final class WordGroup {
  public String pronunciation;
  public String text;
  public String title;
  public final int count;
  public final int id;
  public int type;
  public final boolean locked, featured;
  public String prefix;
  public boolean active;
  public boolean hidden;

  public WordGroup()
  {
    pronunciation = null;
    text = null;
    count = 0;
    id = 0;
    type = 0;
    locked = false;
    featured = false;
    prefix = "";
    active = false;
  }

  public WordGroup(int id, int type, String text, String pronunciation, int count, boolean featured, boolean locked) {
    this.id = id;
    this.type = type;
    this.text = text;
    this.pronunciation = pronunciation;
    this.count = count;
    this.featured = featured;
    this.locked = locked;
    this.prefix = "";
    this.active = false;
  }
  /**
   * Clears the display text and state but leaves id, count, locked and featured, which are final.
   */
  public void reset()
  {
    this.pronunciation = "";
    this.text = "";
    this.prefix = "";
    this.type = 0;
    this.title = "";
    this.active = false;
    this.hidden = false;
  }

  public void stripPrefix()
  {
    // Prefixes are tried in array order and the first match wins; text keeps the rest and prefix
    // takes the match, or both stay unchanged when none matches.
    for(int t = 0; t < Abbreviations.prefixes.length; t++) {
      String check=  Abbreviations.prefixes[t];
      if (text.startsWith(check)) {
        text = text.substring(check.length(), text.length());
        prefix = check;
        break;
      }
    }
  }

  @Override public boolean equals(Object other) {
    // Only the id is compared, as in hashCode, so groups with the same id but different text are
    // equal.
    if (other == null || !other.getClass().equals(getClass())) return false;
    WordGroup otherCast = (WordGroup)other;
    return otherCast.id == id;
  }

  @Override public int hashCode() {
    return id;
  }

  @Override public String toString() {
    return "{" + id + ", " + type + ", " + text + ", " + pronunciation + ", " + count + ", " + active + "}";
  }

  public final static class IdMap<Value> {
    public final SparseArray<Value> byId;

    /**
     * With alternate ids, values holds two entries per group: for groups 3 and 5 and values a, b,
     * c, d, the map gets 3→a, 17579→b, 5→c and 17581→d, so values must be twice as long as groups.
     */
    public IdMap(List<WordGroup> groups, List<Value> values, boolean useAlternateIds) {
      byId = new SparseArray<>(groups.size());

      for (int i = 0; i < groups.size(); ++i) {
        byId.append(groups.get(i).id, values.get(useAlternateIds ? i * 2 : i));
        if (useAlternateIds) {
          int alternateId = groups.get(i).id + 17576;
          byId.append(alternateId, values.get(useAlternateIds ? i * 2 + 1 : i));
        }
      }
    }

    public Value getValue(int id) {
      try {
        // SparseArray.get returns null for an id that is not in the map.
        return byId.get(id);
      } catch (Exception e) {
        return null;
      }
    }

    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("{ ");
      for (int i = 0; i < byId.size(); ++i) {
        builder.append("[");
        builder.append(Integer.toString(byId.keyAt(i)));
        builder.append(",");
        builder.append(byId.valueAt(i).toString());
        builder.append("] ");
      }
      builder.append("}");
      return builder.toString();
    }
  }

  public final static class WordGroupUtils {
    public static WordGroup findById(List<WordGroup> list, int id) {
      if (list == null) return null;
      for (WordGroup wordGroup : list) {
        if (wordGroup != null && wordGroup.id == id) return wordGroup;
      }
      return null;
    }

    public static List<WordGroup> filterByType(List<WordGroup> list, int type) {
      // A null list gives null; otherwise the result is a new list, possibly empty.
      if (list == null) return null;
      List<WordGroup> filtered = new ArrayList<>();
      for (WordGroup wordGroup : list) {
        if (wordGroup.type == type) filtered.add(wordGroup);
      }
      return filtered;
    }

    public static List<Integer> collectIds(List<WordGroup> list, boolean useAlternateIds) {
      // Order is id, then id + 17576, for each group, matching the order IdMap uses when pairing
      // values.
      List<Integer> idList = new ArrayList<>(list.size());
      for (WordGroup wordGroup : list) {
        idList.add(wordGroup.id);
        if (useAlternateIds) idList.add(wordGroup.id + 17576);
      }
      return idList;
    }

    public static boolean isValidType(int type) {
      return type < GameType.values().length;
    }

    public static boolean isAlternateId(int number) {
      return number >= 16900;
    }

    public static final class LoadGroupTask extends BackgroundTask<Object, Integer, Pair<List<WordGroup>, SparseIntArray>> {
      public static final class LoadMode {
        /**
         * Modes are compared with ==, so ALL is a third mode of its own, not BY_ID and BY_TYPE
         * together.
         */
        public final static int BY_ID = 0x1;
        public final static int BY_TYPE = 0x2;
        public final static int ALL = 0x3;

        protected LoadMode() {}
      }
      private final WordGroup.WordGroupListener listener;
      final int mode;

      @Override public Pair<List<WordGroup>, SparseIntArray> doInBackground(Object... param) {
        // Every parameter must be an Integer: an id, an instrument flag where any nonzero value
        // means true, and a level; the copy throws if any element is of another type.
        Integer[] paramInt = java.util.Arrays.copyOf(param, param.length, Integer[].class);
        final int id = paramInt[0];
        final boolean instrument = paramInt[1] != 0;
        final int level = paramInt[2];
        List<WordGroup> dbResult = null;
        SparseIntArray levelCounts = null;

        WordDatabase db = WordDatabase.getInstance(null);
        db.acquire();
        try {
        publishProgress(new Integer[] {10});

        if (mode == LoadMode.BY_ID) {
          String levelsAvailable;
          // A level of -1 takes the key from LayoutUtils.getLevelsKey; any other value builds a
          // list that always starts with level 1.
          if (level == -1) {
            levelsAvailable = LayoutUtils.getLevelsKey();
          } else {
            levelsAvailable = "1,";

            // Level 2 opens through the intermediate purchase, an upgrade, a level-2 score of at
            // least 500, a level-1 score of at least 1000 or a positive unlock count; level 3
            // opens through the advanced purchase, an upgrade or that level-2 score.
            boolean modeLevel2 = AppGlobal.getInstance().preferences.isIntermediatePurchased();
            boolean modeLevel3 = AppGlobal.getInstance().preferences.isAdvancedPurchased();

            if (AppGlobal.getInstance().preferences.isUpgraded()) {
              modeLevel2 = true;
              modeLevel3 = true;
            }

            if (AppGlobal.getInstance().levelStats.getScore(2) >= 500) {
              modeLevel2 = true;
              modeLevel3 = true;
            }

            if (AppGlobal.getInstance().levelStats.getScore(1) >= 1000 ||
                    AppGlobal.getInstance().preferences.getLevel2UnlockCount() > 0) {
              modeLevel2 = true;
            }

            if (AppGlobal.getInstance().preferences.isUpgraded()) {
              modeLevel2 = true;
              modeLevel3 = true;
            }

            final MediaCacheLoader.CacheResult cr = AppGlobal.getInstance().mediaCacheLoader.getResult();

            // An unlocked level is still added only when the media cache result exists and reports
            // that level ready.
            if(cr != null && cr.isLevelReady(2) && modeLevel2) {
              levelsAvailable += "2,";
            }
            if(cr != null && cr.isLevelReady(3) && modeLevel3) {
              levelsAvailable += "3,";
            }
            // The trailing comma is removed, so "1,2," becomes "1,2" and "1," becomes "1".
            if (levelsAvailable.endsWith(",")) {
              levelsAvailable = levelsAvailable.substring(0, levelsAvailable.length() - 1);
            }
          }
          dbResult = db.getWordsByLevel(id, instrument, levelsAvailable);
          // If no returned group has the id passed as level, that one group is fetched by id and
          // appended.
          if (findById(dbResult, level) == null) {
            Set<Integer> idSet = new HashSet<>();
            idSet.add(level);
            dbResult.addAll(db.getWordsByIds(idSet, instrument, false));
          }
          // Only this mode fills levelCounts; the other modes hand null to the listener.
          levelCounts = db.countByLevel(id);
        } else if (mode == LoadMode.BY_TYPE) {
          dbResult = db.getWordsWithGames(id);
        } else if (mode == LoadMode.ALL) {
          dbResult = new ArrayList<>();
          List<Integer> childIds = db.getChildMediaIds(id);
          // Children are queried one at a time with the full levels key, and their results are
          // concatenated in child order.
          publishProgress(new Integer[] {30});
          for (int i = 0; i < childIds.size(); ++i) {
            List<WordGroup> tmpResult = db.getWordsByLevel(childIds.get(i), instrument, LayoutUtils.getLevelsKey());
            dbResult.addAll(tmpResult);
          }
        }

        } finally {
          // In a finally block, so a query error does not leave the database acquired.
          db.release();
        }
        publishProgress(new Integer[] {100});

        // A mode value other than the three leaves both parts null, so the listener receives null
        // groups.
        return new Pair<>(dbResult, levelCounts);
      }

      @Override public void onPostExecute(Pair<List<WordGroup>, SparseIntArray> result) {
        super.onPostExecute(result);
        listener.onLoaded(result.first, result.second);
      }

      @Override public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Only the first value is forwarded; this task publishes 10, then 30 in ALL mode, then
        // 100.
        listener.onProgress3(progress[0]);
      }

      public LoadGroupTask(WordGroup.WordGroupListener listener, int mode) {
        this.listener = listener;
        this.mode = mode;
      }

      @Override public void onError(Exception error) {
        super.onError(error);
        // Without a listener the error is only printed.
        if (listener != null) listener.onError(error);
        else error.printStackTrace();
      }
    }
  }

  public interface WordGroupListener {
    void onLoaded(List<WordGroup> groups, SparseIntArray levelCounts);

    void onError(Exception error);

    void onProgress3(int progress);
  }
}

/*
 * Keeps per-game play counts in a 3-row int array, with one row per level and one column per game
 * type at ordinal minus one. It converts them to and from JSON arrays whose slot 0 is the game id
 * and whose other slots each hold one packed int at the game type's ordinal. Packing stores the
 * three level counts in 10-bit fields of a single int. LoadStatsTask reads the GameStats list from
 * StatsDatabase in the background and hands it to a GameStatsListener, and toWords turns one
 * GameStats into WordStat entries.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.GameConstants.GameType;

public final class GameStats {
  public final int gameId;

  /**
   * One enum value has no column; getCount maps an ordinal to column ordinal minus one and returns
   * 0 for ordinal 0.
   */
  private final static int gameTypeCount = GameType.values().length - 1;
  private int counts[][];

  public final static class StatsTasks {
    public interface GameStatsListener {
      void onStatsComplete();
      void onStatsError(Exception error);
      void onStatsLoaded(List<GameStats> stats);
    }

    public static final class LoadStatsTask extends BackgroundTask<Object, Integer, List<GameStats>> {
      private final GameStatsListener listener;

      public LoadStatsTask(GameStatsListener _listener) {
        listener = _listener;
      }

      @Override public void onPostExecute(List<GameStats> result) {
        super.onPostExecute(result);
        listener.onStatsLoaded(result);
      }

      @Override public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Progress arrives as (done, total); of the two pairs this task publishes, only the final
        // 100 of 100 reaches onStatsComplete, after the load.
        if (values[0].intValue() >= values[1].intValue()) {
          listener.onStatsComplete();
        }
      }

      @Override public void onError(Exception e) {
        super.onError(e);
        if (listener != null) listener.onStatsError(e);
      }

      @Override public List<GameStats> doInBackground(Object... __) {
        StatsDatabase db = StatsDatabase.getInstance((Context) null);

        publishProgress(new Integer[] {10, 100});

        // The database is held only for the query and is released in finally even if loading
        // throws.
        db.acquire();
        List<GameStats> gameStats;
        try {
          gameStats = db.loadGameStats();
        } finally {
          db.release();
        }

        publishProgress(new Integer[] {100, 100});

        return gameStats;
      }
    }

    public static List<WordStat> toWords(GameStats stats) {
      List<WordStat> wordStats = new ArrayList<WordStat>();
      for (GameType gameType : GameType.values()) {
        if (gameType == GameType.GAMETYPE_INVALID) continue;
        WordStat wordStat = new WordStat(gameType.ordinal(), stats.gameId);
        // Levels are 1 to 3 here, turned into array rows by LayoutUtils.levelToIndex.
        for (int level = 1; level <= 3; ++level) {
          wordStat.setValue(stats.getCount(level, gameType), level);
        }
        // Game types whose resulting stat is 0 are left out of the list.
        if (wordStat.stat != 0) wordStats.add(wordStat);
      }
      return wordStats;
    }
  }

  public GameStats(int gameId) {
    this.gameId = gameId;

    counts = new int[3][gameTypeCount];
    for (int[] other : counts) Arrays.fill(other, 0);
  }

  public GameStats(int gameId, GameStats other) {
    this(gameId);
    if (other != null) {
      int[][] tmp = new int[3][gameTypeCount];
      for (int i = 0; i < other.counts.length; ++i) {
        // Each row is copied, so the copy and the source never share arrays; copyOf pads or trims
        // each row to gameTypeCount.
        tmp[i] = Arrays.copyOf(other.counts[i], gameTypeCount);
      }
      this.counts = tmp;
    }
  }

  public GameStats(JSONArray jArray) throws JSONException {
    this(jArray.getInt(0));
    for (GameType gameType : GameType.values()) {
      if (gameType == GameType.GAMETYPE_INVALID) continue;
      // Slot 0 holds the game id, so packed values sit at their ordinal; getInt throws if the
      // array lacks a slot for an ordinal.
      setPacked(gameType.ordinal(), jArray.getInt(gameType.ordinal()));
    }
  }

  public JSONArray toJson() throws JSONException {
    JSONArray array = new JSONArray();
    array.put(gameId);

    for (GameType gameType : GameType.values()) {
      if (gameType == GameType.GAMETYPE_INVALID) continue;
      array.put(gameType.ordinal(), pack(gameType));
    }

    return array;
  }

  /**
   * Raises each cell to the other object's value where that is larger and reports whether any cell
   * rose.
   */
  public boolean mergeMax(GameStats other) {
    boolean changed = false;
    for (int level = 0; level < counts.length; ++level) {
      for (int gameType = 0; gameType < counts[level].length; ++gameType) {
        if (counts[level][gameType] < other.counts[level][gameType]) {
          counts[level][gameType] = other.counts[level][gameType];
          changed = true;
        }
      }
    }
    return changed;
  }

  @Override public int hashCode() {
    // Built from the counts alone; objects that are equal still hash alike, since equals also
    // compares every count.
    int[] hashholder = new int[3];
    for (int i = 0; i < 3; ++i) {
      hashholder[i] = Arrays.hashCode(counts[i]);
    }
    return Arrays.hashCode(hashholder);
  }

  @Override public boolean equals(Object otherObj) {
    Class<? extends GameStats> clazz = getClass();
    if (otherObj == null || !otherObj.getClass().equals(clazz)) return false;
    GameStats other = clazz.cast(otherObj);
    // Equality compares the game id and every count.
    return gameId == other.gameId && Arrays.deepEquals(counts, other.counts);
  }

  public GameStats copy() {
    return new GameStats(gameId, this);
  }

  public int getCount(int level, GameType gameType) {
    level = LayoutUtils.levelToIndex(level);
    int idx = gameType.ordinal() - 1;
    if (level < 0 || idx < 0) return 0;
    return counts[level][idx];
  }

  // Packs the three per-level counts into one int, 10 bits per level.
  public int pack(GameType gameType) {
    int idx = gameType.ordinal() - 1;
    int value = 0;
    for (int level = 0; level < 3; ++level) {
      // Example: counts 5, 2 and 1 in rows 0 to 2 give 5 + (2 << 10) + (1 << 20) = 1050629.
      value += counts[level][idx] << (level * 10);
    }
    return value;
  }

  public int countPlayed(int level) {
    level = LayoutUtils.levelToIndex(level);
    int count = 0;
    for (int idx = 0; idx < gameTypeCount; ++idx) {
      // Counts game types with at least one play at this level, not the plays themselves.
      if (counts[level][idx] > 0) ++count;
    }
    return count;
  }

  public void setPacked(int gameType, int packedStat) {
    if (gameType < 0 || gameType >= GameType.values().length) {
      throw new IllegalArgumentException();
    }

    for (int level = 0; level < 3; ++level) {
      // Each field is masked to 10 bits and capped at 1000, so unpacking 1050629 yields 5, 2 and 1
      // for rows 0 to 2.
      counts[level][gameType - 1] = Math.min((packedStat >> (level * 10)) & 0x3ff, 1000);
    }
  }

  static int packValue(int stat, int amount, int level) {
    // Writes min(amount, 1023) into stat through LayoutUtils.setBits at a start bit of the level's
    // row index times 10, the same field layout pack uses.
    return LayoutUtils.setBits(stat,
                   LayoutUtils.levelToIndex(level) * 10,
                   1023,
                   Math.min(amount, 1023));
  }

  static int unpack(int packedStat, int level) {
    int start = LayoutUtils.levelToIndex(level) * 10;
    // Example: unpack(1050629, level) for the level whose row index is 1 shifts by 10 and masks,
    // giving 2.
    return (packedStat >> start) & 0x3ff;
  }
}

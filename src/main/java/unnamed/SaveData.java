/*
 * Holds one save: word stats keyed by word id, favorite items keyed by item id, a list of per-game
 * GameStats and two StatisticsManager.GameStats records. It is filled either by parsing raw bytes
 * as JSON or by copying live collections. toString writes the data back as JSON tagged version
 * 2.0, a format parseSave accepts. reset empties every field first, so a JSON syntax error leaves
 * an empty save rather than partial data.
 */
package unnamed;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SaveData implements WordStat.StatCallback {
  public SparseArray<WordStat> words;
  public SparseArray<ItemRecord> favorites;

  public StatisticsManager.GameStats gameStats, reviewStats;

  public List<GameStats> games;

  @Override
  public Object clone() {
    return copy();
  }

  public SaveData(byte[] rawData) {
    reset();
    // Null bytes give an empty save; otherwise the bytes are decoded with the platform default
    // charset.
    if (rawData == null) return;

    String saveData = new String(rawData);
    parseSave(saveData);
  }

  public SaveData(SparseArray<WordStat> _words, List<GameStats> _games, SparseArray<ItemRecord> _favorites, StatisticsManager.GameStats _gameStats, StatisticsManager.GameStats _reviewStats) {
    reset();

    // Without games or words nothing is copied, and favorites and both stats records are dropped
    // as well.
    if (_games == null || _words == null)
    {
      return;
    }

    // Only the containers are new: word and favorite objects and both stats records are shared
    // with the source, while each GameStats is copied.
    words = new SparseArray<>(_words.size());
    for (int i = 0; i < _words.size(); ++i)
    {
      words.append(_words.keyAt(i), _words.valueAt(i));
    }

    if(_favorites == null)
    {
      favorites = new SparseArray<>();
    }else
    {
      favorites = new SparseArray<>(_favorites.size());
      for (int i = 0; i < _favorites.size(); ++i)
      {
        favorites.append(_favorites.keyAt(i), _favorites.valueAt(i));
      }
    }

    games = new ArrayList<>(_games.size());
    for (GameStats game : _games)
    {
      games.add(game.copy());
    }

    gameStats = _gameStats;
    reviewStats = _reviewStats;
  }

  private void parseSave(String saveData) {
    reset();

    if (saveData.trim().equals("")) return;

    try {
      JSONObject json = new JSONObject(saveData);

      String version = json.getString("version");
      // Only 1.0 and 2.0 are accepted; any other version throws, and that RuntimeException is not
      // caught below.
      if (!version.equals("2.0") && !version.equals("1.0")) {
        throw new RuntimeException("Unexpected save format " + version);
      }

      JSONArray gamesArray = json.getJSONArray("games");
      for (int i = 0; i < gamesArray.length(); ++i) {
        JSONArray array = gamesArray.getJSONArray(i);

        GameStats gameStat = new GameStats(array);
        games.add(gameStat);
      }

      JSONArray wordsArray = json.getJSONArray("words");
      for (int i = 0; i < wordsArray.length(); ++i) {
        JSONArray array = wordsArray.getJSONArray(i);
        WordStat wordStat = new WordStat(array);
        words.put(wordStat.wordId, wordStat);
      }

      // Version 1.0 saves end after games and words, so favorites stay empty and both stats
      // records stay null.
      if (version.equals("1.0")) return;

      JSONArray favoritesArray = json.getJSONArray("favorites");
      for (int i = 0; i < favoritesArray.length(); ++i)
      {
        JSONArray array = favoritesArray.getJSONArray(i);
        ItemRecord favoritesItem = new ItemRecord(array);
        favorites.put(favoritesItem.itemId, favoritesItem);
      }
      JSONArray gameStatsArray = json.getJSONArray("game_stats");
      gameStats = new StatisticsManager.GameStats(StatisticsManager.GameStats.StatsType.GST_DEFAULT, gameStatsArray);
      JSONArray reviewStatsArray = json.getJSONArray("review_stats");
      reviewStats = new StatisticsManager.GameStats(StatisticsManager.GameStats.StatsType.GST_REVIEW, reviewStatsArray);
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e("SG", "Save data has a syntax error: " + saveData, e);
      // A syntax error anywhere discards whatever was read before it.
      reset();
    } catch (NumberFormatException e) {
      e.printStackTrace();
      // Unlike a syntax error, a bad number is rethrown with the full save text in the message.
      throw new RuntimeException("Save data has an invalid number in it: " + saveData, e);
    }
  }

  public String toString() {
    try {
      JSONArray gamesArray = new JSONArray();
      for (GameStats game : games) gamesArray.put(game.toJson());

      JSONArray wordsArray = new JSONArray();
      for (int i = 0; i < words.size(); ++i) {
        WordStat wordStat = words.valueAt(i);
        // Each word is written as [wordId, parentId, stat] and each favorite as [itemId,
        // itemLevel, unlocked].
        JSONArray array = new JSONArray();
        array.put(wordStat.wordId);
        array.put(wordStat.parentId);
        array.put(wordStat.stat);
        wordsArray.put(array);
      }
      JSONArray favoritesArray = new JSONArray();
      for (int i = 0; i < favorites.size(); ++i)
      {
        ItemRecord itemRecord = favorites.valueAt(i);
        JSONArray array = new JSONArray();
        array.put(itemRecord.itemId);
        array.put(itemRecord.itemLevel);
        array.put(itemRecord.unlocked);
        favoritesArray.put(array);
      }
      JSONArray gameStatsArray = new JSONArray();
      // Missing stats are written as empty arrays, so both stats keys are always present in the
      // output.
      gameStatsArray = gameStats != null ? gameStats.toJsonArray() : gameStatsArray;

      JSONArray reviewStatsArray = new JSONArray();
      reviewStatsArray = reviewStats != null ? reviewStats.toJsonArray() : reviewStatsArray;

      JSONObject json = new JSONObject();
      json.put("version", "2.0");
      json.put("games", gamesArray);
      json.put("words", wordsArray);
      json.put("favorites", favoritesArray);
      json.put("game_stats", gameStatsArray);
      json.put("review_stats", reviewStatsArray);
      return json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
      throw new RuntimeException("Error converting save data to JSON.", e);
    }
  }

  public SaveData copy() {
    // Goes through the copying constructor, so the copy gets new containers and new GameStats
    // objects.
    return new SaveData(words, games, favorites, gameStats, reviewStats);
  }

  @Override
  public void onError(Exception e) {}

  private void reset() {
    // Old containers are emptied before being replaced, which also empties them for any other
    // holder of the same instances.
    if (words != null) words.clear();
    if (games != null) games.clear();
    if (favorites != null) favorites.clear();

    words = new SparseArray<>();
    games = new ArrayList<>();
    favorites = new SparseArray<>();
    gameStats = null;
    reviewStats = null;
  }

  public int entryCount() {
    // Favorites and the two stats records are not counted.
    return words.size() + games.size();
  }
}

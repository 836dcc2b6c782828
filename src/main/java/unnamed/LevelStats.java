package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import unnamed.GameConstants.GameType;

/**
 * Progress and best scores per lesson (subcategory), and the level unlock rules built on them.
 * Filled from the stats database's GameStats rows by loadLevels and kept current by save; the
 * per-level totals below are rebuilt from the lesson table after every change. All levels are
 * 1 to 3.
 */
public final class LevelStats {
    /**
     * The levels (difficulties) every lesson is played at; keys of statValues and groupAverages.
     */
    public static final int[] TIERS = {1, 2, 3};

    /**
     * Number of game types a lesson has at each level (GAMETYPE_INVALID left out).
     */
    private static final int GAMES_PER_LESSON = GameType.values().length - 1;

    /**
     * Lesson id to its best score (0..1000) per level and game type; null until loaded, or after
     * a load error.
     */
    public SparseArray<GameStats> entries;
    /**
     * Per level (index level - 1): sum of the best scores of every lesson and game type.
     */
    public int[] scores;
    /**
     * Per level (index level - 1): number of lessons whose game types all have a result.
     */
    public int[] levels;
    /**
     * Per level (index level - 1): number of lesson games with a result (the flowers earned).
     */
    public int[] counts;
    /**
     * Lesson id to the time (ms) it last got a better score during this run.
     */
    public SparseArray<Long> dates;
    /**
     * Lesson id to a bit mask of the levels it is completed at (bit 1 << level).
     */
    public SparseIntArray flags;

    /**
     * Lesson id to level to the share (0..1) of its game types that have a result.
     */
    public SparseArray<SparseArray<Double>> statValues;
    /**
     * Category id to level to the mean of its lessons' statValues; filled by the picture loader.
     */
    public SparseArray<SparseArray<Double>> groupAverages;
    /**
     * Lesson id to its category id; filled by the picture loader.
     */
    public SparseIntArray levelGroup;
    /**
     * Category id to the ids of its lessons; filled by the picture loader.
     */
    public SparseArray<List<Integer>> groupMembers;

    public LevelStats() {
        entries = null;
        scores = null;
        levels = null;
        counts = null;
        dates = null;
        flags = null;
        statValues = null;
    }

    /**
     * Replaces the lesson table with the rows read from the stats database.
     */
    public void loadLevels(List<GameStats> stats) {
        entries = new SparseArray<>(stats.size());
        for (GameStats stat : stats) {
            entries.put(stat.gameId, stat);
        }
        dates = new SparseArray<>();
        rebuild();
    }

    /**
     * Takes a game type's total record (word id = game type ordinal, parent id = lesson, stat =
     * packed best score per level) into the lesson table. The database row is written by
     * WordStat's SaveStatsTask.
     */
    public void save(WordStat stat) {
        if (entries == null || !WordGroup.WordGroupUtils.isValidType(stat.wordId)) {
            return;
        }
        GameStats lesson = entries.get(stat.parentId);
        if (lesson == null) {
            lesson = new GameStats(stat.parentId);
            entries.put(stat.parentId, lesson);
        }
        lesson.setPacked(stat.wordId, stat.stat);
        if (dates == null) {
            dates = new SparseArray<>();
        }
        dates.put(stat.parentId, System.currentTimeMillis());
        rebuild();
    }

    /**
     * Packed best scores of a game type in a lesson, used to seed its total record; 0 if none.
     */
    public int getInitialStat(GameType type, int parentId) {
        GameStats lesson = getLevelById(parentId);
        return lesson == null ? 0 : lesson.pack(type);
    }

    /**
     * Best score (0..1000) of a game type in a lesson at a level; 0 if none.
     */
    public int getScoreForLevel(GameType type, int parentId, int level) {
        GameStats lesson = getLevelById(parentId);
        return lesson == null ? 0 : lesson.getCount(level, type);
    }

    /**
     * The lesson's stats, or null if it has none.
     */
    public GameStats getLevelById(int id) {
        return entries == null ? null : entries.get(id);
    }

    /**
     * Share (0..1) of a lesson's game types with a result at the level; 1 means completed.
     */
    public double getStatValue(int id, int level) {
        if (statValues == null || statValues.get(id) == null) {
            return 0;
        }
        Double value = statValues.get(id).get(level);
        return value == null ? 0 : value;
    }

    /**
     * Average best score per lesson game over the whole level, 0..1000; unplayed games count as
     * 0. Needs the lesson list of the picture loader (levelGroup), else 0.
     */
    public int getScore(int level) {
        int index = LayoutUtils.levelToIndex(level);
        if (scores == null || index < 0 || levelGroup == null || levelGroup.size() == 0) {
            return 0;
        }
        return (int) (scores[index] / ((long) levelGroup.size() * GAMES_PER_LESSON));
    }

    /**
     * Number of lessons completed at the level.
     */
    public int getLevelProgress(int level) {
        int index = LayoutUtils.levelToIndex(level);
        return levels == null || index < 0 ? 0 : levels[index];
    }

    /**
     * Number of lesson games with a result at the level (flowers).
     */
    public int getTierCount(int level) {
        int index = LayoutUtils.levelToIndex(level);
        return counts == null || index < 0 ? 0 : counts[index];
    }

    /**
     * Levels the user may play: 1 always; 2 and 3 when bought (or the full upgrade), 2 also after
     * the like reward or with a score of 1000 at level 1, and both after a score of 500 at level 2.
     */
    public ArrayList<Integer> getUnlockedLevels() {
        UserPreferences preferences = AppGlobal.getInstance().preferences;
        boolean level2 = preferences.isIntermediatePurchased();
        boolean level3 = preferences.isAdvancedPurchased();
        if (preferences.isUpgraded() || getScore(2) >= 500) {
            level2 = true;
            level3 = true;
        }
        if (getScore(1) >= 1000 || preferences.getLevel2UnlockCount() > 0) {
            level2 = true;
        }

        ArrayList<Integer> unlocked = new ArrayList<>(3);
        unlocked.add(1);
        if (level2) {
            unlocked.add(2);
        }
        if (level3) {
            unlocked.add(3);
        }
        return unlocked;
    }

    /**
     * Number of unlocked levels.
     */
    public int count() {
        return getUnlockedLevels().size();
    }

    /**
     * The lesson table as a list, for the cloud save; empty if not loaded.
     */
    public List<GameStats> getGames() {
        List<GameStats> games = new ArrayList<>();
        if (entries != null) {
            for (int i = 0; i < entries.size(); ++i) {
                games.add(entries.valueAt(i));
            }
        }
        return games;
    }

    /**
     * Merges lesson stats from a cloud save, keeping the higher score of each cell. Returns the
     * total records of the lessons that changed, for SaveStatsTask to store; nothing is merged
     * while the local table is not loaded.
     */
    public List<WordStat> mergeGames(List<GameStats> games) {
        List<WordStat> changed = new ArrayList<>();
        if (entries == null || games == null) {
            return changed;
        }
        for (GameStats game : games) {
            GameStats lesson = entries.get(game.gameId);
            if (lesson == null) {
                lesson = game.copy();
                entries.put(game.gameId, lesson);
                changed.addAll(GameStats.StatsTasks.toWords(lesson));
            } else if (lesson.mergeMax(game)) {
                changed.addAll(GameStats.StatsTasks.toWords(lesson));
            }
        }
        rebuild();
        return changed;
    }

    /**
     * Recomputes the per-level totals, completion flags and statValues from the lesson table. The
     * results are built first and then assigned, as LoadGroupTask reads the scores on a worker
     * thread.
     */
    private void rebuild() {
        int[] newScores = new int[TIERS.length];
        int[] newLevels = new int[TIERS.length];
        int[] newCounts = new int[TIERS.length];
        SparseIntArray newFlags = new SparseIntArray(entries.size());
        SparseArray<SparseArray<Double>> newValues = new SparseArray<>(entries.size());

        for (int i = 0; i < entries.size(); ++i) {
            GameStats lesson = entries.valueAt(i);
            SparseArray<Double> values = new SparseArray<>(TIERS.length);
            int completed = 0;
            for (int level : TIERS) {
                int index = LayoutUtils.levelToIndex(level);
                int played = lesson.countPlayed(level);
                for (GameType type : GameType.values()) {
                    newScores[index] += lesson.getCount(level, type);
                }
                newCounts[index] += played;
                if (played == GAMES_PER_LESSON) {
                    completed |= 1 << level;
                    newLevels[index]++;
                }
                values.put(level, played / (double) GAMES_PER_LESSON);
            }
            newFlags.put(entries.keyAt(i), completed);
            newValues.put(entries.keyAt(i), values);
        }

        scores = newScores;
        levels = newLevels;
        counts = newCounts;
        flags = newFlags;
        statValues = newValues;
    }
}

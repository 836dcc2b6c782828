/*
 * Gives the process one shared StatsDatabase, set up on the first getInstance call with a context,
 * that runs SQL against an asset-backed SQLite file opened through HelperFactory. Callers bracket
 * their work with acquire and release, and a counter closes the connection when the last user
 * releases. Read methods splice parameters into '?' placeholders with formatQuery, run the text
 * through rawQuery, and map cursor rows into WordStat maps, GameStats lists, id lists or counts.
 * Each read closes its cursor in a finally block. saveStat looks up a GameStats row and either
 * updates its score or inserts a new row, inside a transaction.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Allows retrieving data from the stats database.
 * Lazily instantiated. Only keeps connection open while data is loading.
 */

public final class StatsDatabase {
    /**
     * The first call must pass a non-null context, and its application context is used for setup.
     * Later calls may pass null because the context is then ignored. If init throws, initialized
     * stays false and the next call tries again.
     */
    public static synchronized StatsDatabase getInstance(Context ctx) {
        if (!InstanceHolder.INSTANCE.initialized) {
            if (null == ctx) {
                throw new IllegalStateException("Database initialization attempt with null context");
            }
            InstanceHolder.INSTANCE.init(ctx.getApplicationContext());
            InstanceHolder.INSTANCE.initialized = true;
        }
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each call should be paired with release. The count rises even when getDatabase yields null,
     * and then false is returned.
     */
    public synchronized boolean acquire() {
        ++openCount;
        return (database.getDatabase() != null);
    }

    /**
     * Extra releases never drive the count below zero. When the count reaches zero, any open
     * connection is closed, and a failed close is swallowed.
     */
    public synchronized void release() {
        if (openCount > 0) {
            --openCount;
        }
        if (openCount <= 0) {
            if (database.database != null) {
                try {
                    database.database.close();
                } catch (SQLiteException ex) {
                    // A failed close is ignored.
                }
            }
            openCount = 0;
        }
    }

    /**
     * Returns stats keyed by WordID for rows with the given ParentID. The result is null if no
     * cursor came back, and empty if no rows match.
     */
    public SparseArray<WordStat> loadStatsForParent(int parent) {
        final String baseQuery =
                "SELECT WordID, Stat, ParentID FROM WordStats WHERE ParentID = ?";
        final String[] params = new String[] { Integer.toString(parent) };
        Cursor cur = query(baseQuery, params);
        try {
            return readStats(cur);
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
    }

    /**
     * Loads every WordStats row, whatever its parent.
     */
    public SparseArray<WordStat> loadAllStats() {
        final String baseQuery =
                "SELECT WordID, Stat, ParentID FROM WordStats ";
        final String[] params = new String[] {};
        Cursor cur = query(baseQuery, params);
        try {
            return readStats(cur);
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
    }

    /**
     * Rows are ordered by SCatID, so each category's rows are adjacent. A new GameStats starts
     * whenever SCatID changes: rows (1,a),(1,b),(2,c) give two entries, the first holding two
     * packed scores.
     */
    public List<GameStats> loadGameStats() {
        List<GameStats> gameStats = new ArrayList<>();

        final String baseQuery =
                "SELECT SCatID, GameID, Score FROM GameStats ORDER BY SCatID ASC ";
        // formatQuery accepts null parameters and then leaves the text unchanged.
        final String[] params = null;
        Cursor cur = query(baseQuery, params);

        try {
            if (null == cur || cur.getCount() <= 0) {
                return gameStats;
            }
            // Starting from -1 makes the first row open a group, unless that row's SCatID is
            // itself -1.
            int lastSCatID = -1;
            GameStats stats = null;
            cur.moveToFirst();
            do {
                int SCatID = cur.getInt(0);
                int GameID = cur.getInt(1);
                int score  = cur.getInt(2);

                if (SCatID != lastSCatID) {
                    stats = new GameStats(SCatID);
                    gameStats.add(stats);
                    lastSCatID = SCatID;
                }

                // stats is still null only when the leading rows have SCatID -1, and those rows
                // are dropped.
                if (null != stats) {
                    stats.setPacked(GameID, score);
                }
            } while (cur.moveToNext());

        } finally {
            if (null != cur) {
                cur.close();
            }
        }
        return gameStats;
    }

    /**
     * Returns the ids of favorites whose Difficulty is at most maxLevel, in cursor order. The list
     * is empty when nothing matches or no cursor is returned.
     */
    public List<Integer> loadFavoriteIds(int maxLevel) {
        List<Integer> favorites = new ArrayList<>();
        final String baseQuery = "SELECT WordID FROM FavoriteStats WHERE Difficulty <= ?";
        final String[] params = new String[] { Integer.toString(maxLevel) };

        Cursor cur = query(baseQuery, params);
        try {
            if (null == cur ) {
                return favorites;
            }
            if (cur.getCount() <= 0) {
                return favorites;
            }
            cur.moveToFirst();
            do {
                favorites.add(cur.getInt(0));
            } while (cur.moveToNext());
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        return favorites;
    }

    public int countFavorites() {
        String baseQuery = "SELECT count(WordID) FROM FavoriteStats ";
        Cursor cur = query(baseQuery, new String[]{});
        try {
            if (null == cur) {
                return 0;
            }
            if (cur.getCount() <= 0) {
                return 0;
            }
            cur.moveToFirst();
            return cur.getInt(0);
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
    }

    public void markFavorites(List<WordGroup> words) {
        StringBuilder idList = new StringBuilder();

        for (int i = 0; i < words.size(); ++i) {
            idList.append(words.get(i).id);
            if (i != words.size() - 1) {
                idList.append(',');
            }
        }

        // The comma-separated list is spliced into IN(...) as literal text, so ids 4, 7 and 9 give
        // IN(4,7,9).
        final String baseQuery = "SELECT WordID FROM FavoriteStats WHERE WordID IN(?)";
        final String[] params = new String[] {idList.toString()};
        Cursor cur = query(baseQuery, params);
        Set<Integer> favorites = new HashSet<>();

        try {
            if (null != cur && cur.moveToFirst()) {
                do {
                    favorites.add(cur.getInt(0));
                } while (cur.moveToNext());
            }
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        for (WordGroup wg : words) {
            // Every given word's hidden flag is overwritten, including when the result is empty.
            wg.hidden = favorites.contains(wg.id);
        }
    }

    /**
     * Works on GameStats, not WordStats: wordId is matched as GameID and parentId as SCatID.
     * Returns the SQL text that was executed.
     */
    public String saveStat(WordStat stat) {
        String query;
        String getQuery =
                "SELECT GameStatID FROM GameStats WHERE GameID = ? AND SCatID = ? ";
        String[] getParams = new String[] {
                Integer.toString(stat.wordId),
                Integer.toString(stat.parentId) };
        Cursor cur = query(getQuery, getParams);
        // An existing row only has its Score overwritten; otherwise a new row is inserted with all
        // three values.
        if (null != cur && cur.moveToFirst()) {
            int gsid = cur.getInt(0);
            String sql =
                    "UPDATE GameStats SET Score = ? WHERE GameStatID = ? ";
            String[] sParams = new String[] {
                    Integer.toString(stat.stat),
                    Integer.toString(gsid) };
            query = formatQuery(sql, sParams);
        } else {
            String sql =
                    "INSERT INTO    GameStats(GameID, SCatID, Score) " +
                            "VALUES (?, ?, ?) ";
            String[] sParams = new String[] {
                    Integer.toString(stat.wordId),
                    Integer.toString(stat.parentId),
                    Integer.toString(stat.stat) };
            query = formatQuery(sql, sParams);
        }
        if (null != cur) {
            cur.close();
        }
        // The write runs in its own transaction, and an SQLException propagates after
        // endTransaction rolls it back. When called inside SaveStatsTask's transaction, this one
        // nests and takes effect only when the outer one commits.
        database.getDatabase().beginTransaction();
        try {
            database.getDatabase().execSQL(query);
            database.getDatabase().setTransactionSuccessful();
        } catch (SQLException ex) {
            throw ex;
        } finally {
            database.getDatabase().endTransaction();
        }
        return query;
    }


    private static SparseArray<WordStat> readStats(Cursor cur) {
        if (null == cur) {
            return null;
        }
        if (cur.getCount() == 0) {
            return new SparseArray<>();
        }
        SparseArray<WordStat> stats = new SparseArray<>(cur.getCount());
        cur.moveToFirst();
        do {
            int WordID = cur.getInt(0);
            int Stat  = cur.getInt(1);
            int ParentID = cur.getInt(2);
            WordStat stat = new WordStat(WordID, ParentID, Stat);
            // Freshly read rows match the database, and the three-argument constructor would
            // otherwise mark any non-zero stat as dirty.
            stat.dirty = false;
            // put overwrites, so a WordID that appears under several parents keeps only the last
            // row read.
            stats.put(WordID, stat);
        } while (cur.moveToNext());
        return stats;
    }

    /**
     * Values are already spliced into the text, so rawQuery gets no bind arguments.
     */
    private Cursor query(String baseQuery, String[] params) {
        String query = formatQuery(baseQuery, params);
        try {
            return database.getDatabase().rawQuery(query, null);
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Replaces '?' placeholders left to right with the parameters in order: "A = ? AND B = ?" with
     * {"3","5"} gives "A = 3 AND B = 5". Leftover parameters are ignored once no '?' remains.
     */
    public static String formatQuery(String baseQuery, String[] params) {
        StringBuilder queryBld = new StringBuilder(baseQuery);
        for (int nparam = 0; null != params && nparam < params.length; ++nparam) {
            int ipos = queryBld.indexOf("?");
            if (ipos < 0) {
                break;
            }
            queryBld.replace(ipos, ipos+1, params[nparam]);
        }
        return queryBld.toString();
    }

    private volatile boolean initialized = false;
    /**
     * Number of acquire calls not yet matched by release.
     */
    private volatile int openCount;
    public HelperFactory database;

    private StatsDatabase() {
        initialized = false;
    }

    /**
     * Resets the use count and opens the helper over "StatsData.db". If prepare throws, the
     * singleton is not marked initialized.
     */
    private void init(Context appContext) {
        openCount = 0;
        try {
            database = new HelperFactory(appContext,
                    HelperFactory.HelperType.ASSET, "StatsData.db");
            database.prepare();
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * The JVM builds INSTANCE on first access to this holder, which makes construction lazy and
     * thread-safe; setup is still done in getInstance.
     */
    @SuppressWarnings("WeakerAccess")
    static final class InstanceHolder {
        static final StatsDatabase INSTANCE = new StatsDatabase();
    }

}

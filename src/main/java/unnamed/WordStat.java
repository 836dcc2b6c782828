/*
 * Tracks one word's answer progress as an int, stat, in which each game type owns a 4-bit slot
 * holding an AnswerState ordinal, plus a dirty flag for unsaved changes. setState and mergeFrom
 * never overwrite a correct slot, and any write to a legacy slot turns it into correct.
 * LoadStatsTask reads stats from StatsDatabase in the background, for every word or for one
 * parent. SaveStatsTask writes dirty, non-zero stats in one transaction and clears the dirty flag
 * only on the stats written after commit. Both tasks bracket their database work with acquire and
 * release.
 */
package unnamed;

import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class WordStat {
    public enum AnswerState {
        WSL_NONE, WSL_CORRECT, WSL_WRONG, WSL_LEGACY
    }

    /**
     * Reads [wordId, parentId, stat]; dirty keeps its default false.
     */
    public WordStat(JSONArray from) throws JSONException {
        wordId     = from.getInt(0);
        parentId   = from.getInt(1);
        stat      = from.getInt(2);
    }

    public WordStat(int posid, int setid) {
        wordId   = posid;
        parentId = setid;
        stat = 0;
        dirty = false;
    }

    /**
     * A non-zero starting stat counts as unsaved, which is why readStats clears the flag after
     * loading.
     */
    public WordStat(int posid, int setid, int v) {
        wordId   = posid;
        parentId = setid;
        stat = v;
        dirty = (v != 0);
    }

    public WordStat(WordStat ws) {
        this.wordId   = ws.wordId;
        this.parentId = ws.parentId;
        this.stat     = ws.stat;
        this.dirty    = ws.dirty;
    }

    // Merges another stat into this one, favoring valid states over wrong states.
    // Returns whether any state was changed.
    public boolean mergeFrom(WordStat ws) {
        // Per slot, this NONE and other WRONG give WRONG, this WRONG and other LEGACY give
        // CORRECT, and this CORRECT stays unchanged.
        boolean updated = false;
        for (GameConstants.GameType st : GameConstants.GameType.values()) {
            if (st == GameConstants.GameType.GAMETYPE_INVALID) {
                continue;
            }
            AnswerState oldState = getState(st);
            // 1. If state < correct, e.g. it is none or wrong,
            //    set to correct if hisState is correct or legacy.
            if ((oldState == AnswerState.WSL_CORRECT) || (oldState == AnswerState.WSL_LEGACY)) {
                continue;
            }
            AnswerState hisState = ws.getState(st);
            if ((hisState == AnswerState.WSL_CORRECT) || (hisState == AnswerState.WSL_LEGACY)) {
                setState(st, AnswerState.WSL_CORRECT);
                updated = true;
                continue;
            }
            // 2. Else set to wrong if hisState is wrong.
            if (hisState == AnswerState.WSL_WRONG && oldState != AnswerState.WSL_WRONG) {
                setState(st, AnswerState.WSL_WRONG);
                updated = true;
            }
        }
        return updated;
    }

    /**
     * A slot already at CORRECT ignores the write, and dirty stays as it was. Otherwise the state
     * ordinal is stored in the slot that getState reads, and dirty is set even if the value did
     * not change.
     */
    public void setState(GameConstants.GameType type, AnswerState state) {
        AnswerState oldState = getState(type);
        if (oldState == AnswerState.WSL_CORRECT) {
            return;
        }
        if (oldState == AnswerState.WSL_LEGACY) {
            state = AnswerState.WSL_CORRECT;
        }

        // Each game type keeps its state in its own 4-bit slot.
        int shift = type.ordinal() * 4;
        int iState = state.ordinal();
        stat = LayoutUtils.setBits(stat, shift, 15, iState);
        dirty = true;
    }

    public AnswerState getState(GameConstants.GameType type) {
        // With stat 0x21 and a type of ordinal 1, the shift is 4 and the slot is 2, which reads as
        // WSL_WRONG. Slot values 4 to 15 match no AnswerState and read as WSL_NONE.
        int shift = type.ordinal() * 4;
        int iState = (stat >> shift) & 15;
        AnswerState st = AnswerState.WSL_NONE;
        if (iState < AnswerState.values().length) {
            st = AnswerState.values()[iState];
        }
        return st;
    }


    public boolean isSolved() {
        // True when slots 1 to 7 all hold an odd value, such as WSL_CORRECT (1) or WSL_LEGACY (3);
        // slot 0 is not checked.
        return (stat & 0x11111110) == 0x11111110;
    }

    /**
     * Goes through GameStats packing instead of the AnswerState slots, and always marks the stat
     * unsaved.
     */
    public void setValue(int gtype, int value) {
        stat = GameStats.packValue(stat, gtype, value);
        dirty = true;
    }

    public int getValue(int gtype) {
        return GameStats.unpack(stat, gtype);
    }

    public final int wordId;
    public final int parentId;
    public int  stat;
    /**
     * True when stat holds changes not yet written; SaveStatsTask writes only these and clears the
     * flag after commit.
     */
    public boolean dirty;

    @Override
    public String toString() {
        return "[" + wordId + "," + parentId + "," + stat + "," + dirty + "]";
    }

    public interface StatCallback {
        void onError(Exception ex);
    }

    public interface LoadCallback {
        void onError(Exception ex);
        void onLoaded(SparseArray<WordStat> stats);
        /**
         * Receives the progress values 10 and 100 from LoadStatsTask.
         */
        void onProgress2(int n);
    }

    public static final class WordStatTasks {
        static final class LoadStatsTask extends
                BackgroundTask<Integer, Integer, SparseArray<WordStat>> {
            public LoadStatsTask(LoadCallback callback) {
                this.callback = callback;
            }

            @Override
            public SparseArray<WordStat> doInBackground(Integer ... params) {
                // Passing null works only after the singleton has been set up elsewhere, for
                // example by StatsInitializer; otherwise getInstance throws IllegalStateException.
                StatsDatabase db = StatsDatabase.getInstance(null);
                publishProgress(10);
                db.acquire();
                SparseArray<WordStat> stats;
                try {
                    if (0 == params[0]) {
                        stats = db.loadAllStats();
                    } else {
                        stats = db.loadStatsForParent(params[0]);
                    }
                } finally {
                    db.release();
                }
                publishProgress(100);
                return stats;
            }

            @Override
            public void onPostExecute(SparseArray<WordStat> stats) {
                super.onPostExecute(stats);
                callback.onLoaded(stats);
            }

            @Override
            public void onProgressUpdate(Integer ... values) {
                super.onProgressUpdate(values);
                callback.onProgress2(values[0]);
            }

            @Override
            public void onError(Exception ex) {
                super.onError(ex);
                if (null != callback) {
                    callback.onError(ex);
                } else {
                    ex.printStackTrace();
                }
            }

            final private LoadCallback callback;
        }

        public static final class SaveStatsTask extends
                BackgroundTask<List<WordStat>, Integer, Boolean> {

            /**
             * When update is false, stats whose wordId passes isValidType are skipped and left
             * dirty.
             */
            public SaveStatsTask(StatCallback cb, boolean update) {
                callback = cb;
                persist = update;
            }

            @Override
            @SafeVarargs
            final public Boolean doInBackground(List<WordStat> ... lists) {
                StatsDatabase db = StatsDatabase.getInstance(null);
                publishProgress(10);

                db.acquire();
                try {
                    List<WordStat> stats = lists[0];
                    boolean update = persist;

                    // Ids are bound as text and an existing row with the same key is replaced.
                    String sqlInsert = "INSERT OR REPLACE INTO    WordStats(WordID, ParentID, Stat) " +
                            "VALUES (?, ?, ?) ";

                    final SQLiteStatement loadInsertStat =
                            db.database.getDatabase().compileStatement(sqlInsert);

                    final List<WordStat> written = new ArrayList<>();
                    db.database.getDatabase().beginTransaction();
                    try {
                        for (int i = 0; i < stats.size(); ++i) {
                            // Clean stats and stats equal to 0 are never written, so a stat reset
                            // to 0 is not stored.
                            if (!stats.get(i).dirty || stats.get(i).stat == 0) {
                                continue;
                            }
                            WordStat stat = stats.get(i);
                            if (stat.wordId < 0 || stat.parentId < 0) {
                                continue;
                            }
                            // These ids are saved to GameStats through saveStat, whose transaction
                            // nests inside this one.
                            if (WordGroup.WordGroupUtils.isValidType(stat.wordId)) {
                                if (update) {
                                    db.saveStat(stat);
                                    written.add(stat);
                                }
                                continue;
                            }

                            // The compiled statement is reused for every row, so earlier bindings
                            // are cleared first.
                            loadInsertStat.clearBindings();
                            loadInsertStat.bindString(1, Integer.toString(stat.wordId));
                            loadInsertStat.bindString(2, Integer.toString(stat.parentId));
                            loadInsertStat.bindString(3, Integer.toString(stat.stat));
                            loadInsertStat.execute();
                            // Marked clean only once the commit succeeds.
                            written.add(stats.get(i));
                        }
                        db.database.getDatabase().setTransactionSuccessful();
                    } catch (SQLException ex) {
                        throw ex;
                    } finally {
                        loadInsertStat.close();
                        db.database.getDatabase().endTransaction();
                    }
                    // Flags are cleared only after a successful commit, so a failed batch stays
                    // dirty and is sent again by the next save.
                    for (WordStat w : written) {
                        w.dirty = false;
                    }
                } catch (SQLException ex) {
                    // The SQLException rethrown from the inner block ends up here; onPostExecute
                    // then reports it and the task returns false.
                    error = ex;
                    return false;
                } finally {
                    db.release();
                }
                publishProgress(100);
                return true;
            }

            @Override
            public void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Only SQL failures caught in doInBackground reach this point; other exceptions
                // arrive through onError.
                if (null != error && null != callback) {
                    callback.onError(error);
                }
            }

            @Override
            public void onProgressUpdate(Integer ... values) {
                super.onProgressUpdate(values);
            }

            @Override
            public void onError(Exception ex) {
                super.onError(ex);
                if (null != callback) {
                    callback.onError(ex);
                } else {
                    ex.printStackTrace();
                }
            }

            final private StatCallback callback;
            private final boolean persist;
            private SQLException error;
        }

        /**
         * Pass 0 to load every stat, or a parent id to load only that parent's stats.
         */
        public static void loadStats(LoadCallback callback, int parentId) {
            new LoadStatsTask(callback).execute(parentId);
        }
    }
}

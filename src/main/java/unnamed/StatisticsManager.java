/*
 * Gathers learning statistics for display. Two GameStats counters, one for normal play and one for
 * review, and a DailyProgress counter all live in one private preferences file. A background
 * StatsLoadTask fills a StatsSnapshot from those counters, the favorites count, per-card mastery
 * scores and per-word answer states. The task writes into the snapshot it is executed with, while
 * onPostExecute hands manager.stats to the listener, so the listener sees the computed values only
 * when the task was given manager.stats. The task's callbacks reset loading and loadTask. An error
 * also replaces the snapshot with an empty one. The manager and the listener are both held weakly,
 * so a running task keeps neither alive.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.GameConstants.GameType;
import unnamed.WordStat.AnswerState;

/**
 * loaded, loading and loadTask are set back only by the task's callbacks and by reset. Nothing in
 * this class sets loading to true or stores a task, so whoever starts a load has to do both.
 */
public final class StatisticsManager
{
    /**
     * Runs computeStats off the main thread, then reports through the manager's listener. If the
     * manager has been collected by then, the result is dropped.
     */
    public static final class StatsLoadTask extends BackgroundTask
    {
        WeakReference<StatisticsManager> owner;

        public StatsLoadTask(StatisticsManager owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public final Object doInBackground(Object[] args)
        {
            // The cast needs the task to be executed with a StatsSnapshot[] array. Only its first
            // element is filled.
            Boolean result = computeStats(((StatsSnapshot[])args));
            return result;
        }

        @Override
        public final void onProgressUpdate(Object[] args)
        {
            // The cast holds because computeStats publishes its progress as an Integer[].
            super.onProgressUpdate((Integer[]) args);
        }

        @Override
        public final void onPostExecute(Object result)
        {
            super.onPostExecute((Boolean) result);

            // computeStats returns false only after this weak reference was cleared, and a cleared
            // reference stays cleared. A false result therefore always lands in the skipped
            // branch, and the Boolean need not be checked.
            if (owner.get() != null)
            {
                StatisticsManager manager = owner.get();
                manager.loaded = true;
                manager.loading = false;
                manager.loadTask = null;

                // The listener is weak too. If it is gone, the flags are still updated and the
                // snapshot stays in stats for a later read.
                if (manager.listenerRef != null && manager.listenerRef.get() != null)
                {
                    manager.listenerRef.get().onStatsLoaded(manager.stats);
                }
            }
        }

        @Override
        public final void onError(Exception e)
        {
            super.onError(e);

            if (owner.get() != null)
            {
                StatisticsManager manager = owner.get();
                manager.loaded = false;
                manager.loading = false;
                manager.loadTask = null;
                // A failed load leaves an all-zero snapshot with loaded false, so readers never
                // see partly filled values from a failed run.
                manager.stats = new StatsSnapshot();

                if (manager.listenerRef != null && manager.listenerRef.get() != null)
                {
                    manager.listenerRef.get().onError(e);
                }
            }
            else
            {
                // With no manager left there is no listener to tell, so printing the stack trace
                // is the only record of the failure.
                e.printStackTrace();
            }
        }

        /**
         * Fills stats[0] in place, in a fixed order: the favorites count from the stats database,
         * then card mastery counts, then per-game-type answer tallies, then the time and daily
         * values read through the manager. An empty array throws on the first line.
         */
        private Boolean computeStats(StatsSnapshot... stats)
        {
            StatsSnapshot result = stats[0];
            StatsDatabase db = StatsDatabase.getInstance((Context) null);

            // release sits in finally, so a throwing countFavorites still gives the database back.
            db.acquire();
            try
            {
                result.reviewScore = db.countFavorites();
            }
            finally
            {
                db.release();
            }

            try
            {
                // Every load waits about two seconds here. An interrupt only ends the wait early;
                // it is printed and the load carries on.
                Thread.sleep(2000L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            List<WordGroup> favorites = AppGlobal.getInstance().dataStore.pictureManager.imageLoader.getItems(0, 2, true);
            AppGlobal.getInstance();

            int count1 = 0;
            int count2 = 0;
            int count3 = 0;

            // Only cards whose active flag is false are counted. Each mode is checked on its own,
            // so one card can add to several counts. For example, a card mastered in modes 1 and 3
            // adds one to count1 and one to count3.
            for (WordGroup c : favorites)
            {
                if (!c.active)
                {
                    if (isMastered(c, 1))
                        count1++;

                    if (isMastered(c, 2))
                        count2++;

                    if (isMastered(c, 3))
                        count3++;
                }
            }

            result.rightCountFirst = count1;
            result.rightCountSecond = count2;
            result.rightCountThird = count3;

            AppGlobal app = AppGlobal.getInstance();
            // The array is walked by position with valueAt, so its keys play no part in the
            // tallies.
            SparseArray<WordStat> statsList = app.productRepository.getSkuDetails();
            int n = statsList.size();

            // Both arrays are indexed by GameType ordinal and sized from the enum, so every type
            // has a slot. The sums below still name their types explicitly.
            final int[] rightList = new int[GameType.values().length];
            final int[] wrongList = new int[GameType.values().length];

            for (int i = 0; i < GameType.values().length; i++)
            {
                rightList[i] = 0;
                wrongList[i] = 0;
            }

            int known = 0;

            for (int i = 0; i < n; i++)
            {
                WordStat value = statsList.valueAt(i);

                // Solved words are counted separately from the answer tallies, so a word can be
                // solved and still add to the wrong list.
                if (value.isSolved())
                {
                    known++;
                }

                for (int j = 0; j < GameType.values().length; j++)
                {
                    GameType s = GameType.values()[j];
                    // Per game type, each word adds at most one: to wrongList for a wrong answer,
                    // to rightList for a correct or legacy answer, and to neither for any other
                    // state.
                    AnswerState as = value.getState(s);

                    if (as == AnswerState.WSL_WRONG)
                    {
                        wrongList[s.ordinal()]++;
                    }
                    else if (as == AnswerState.WSL_CORRECT || as == AnswerState.WSL_LEGACY)
                    {
                        rightList[s.ordinal()]++;
                    }
                }
            }

            result.learnedWords = known;
            // Counts from 5969 upward are reported as 6000, and smaller counts pass through
            // unchanged. For example, 5968 stays 5968 while 5969 becomes 6000.
            result.cappedLearned = (known >= 5969) ? 6000 : known;

            result.correctPrimary =
                rightList[GameType.GAMETYPE_FIND_IMAGE.ordinal()] +
                rightList[GameType.GAMETYPE_CHOOSE_WORD.ordinal()] +
                rightList[GameType.GAMETYPE_MATCH_WORDS.ordinal()];

            result.wrongPrimary =
                wrongList[GameType.GAMETYPE_FIND_IMAGE.ordinal()] +
                wrongList[GameType.GAMETYPE_CHOOSE_WORD.ordinal()] +
                wrongList[GameType.GAMETYPE_MATCH_WORDS.ordinal()];

            // The groups overlap. LISTEN_WRITE answers count in both the listen and the write
            // sums, yet the totals below leave LISTEN_WRITE out. So a single right LISTEN_WRITE
            // answer gives correctListen 1, correctWrite 1 and totalCorrect 0.
            result.correctListen =
                rightList[GameType.GAMETYPE_LISTEN_CHOOSE.ordinal()] + rightList[GameType.GAMETYPE_LISTEN_WRITE.ordinal()];

            result.wrongListen =
                wrongList[GameType.GAMETYPE_LISTEN_CHOOSE.ordinal()] + wrongList[GameType.GAMETYPE_LISTEN_WRITE.ordinal()];

            result.correctWrite =
                rightList[GameType.GAMETYPE_WRITE_WORD.ordinal()] + rightList[GameType.GAMETYPE_LISTEN_WRITE.ordinal()];

            result.wrongWrite =
                wrongList[GameType.GAMETYPE_WRITE_WORD.ordinal()] + wrongList[GameType.GAMETYPE_LISTEN_WRITE.ordinal()];

            result.totalCorrect =
                rightList[GameType.GAMETYPE_FIND_IMAGE.ordinal()] +
                rightList[GameType.GAMETYPE_CHOOSE_WORD.ordinal()] +
                rightList[GameType.GAMETYPE_MATCH_WORDS.ordinal()] +
                rightList[GameType.GAMETYPE_LISTEN_CHOOSE.ordinal()] +
                rightList[GameType.GAMETYPE_WRITE_WORD.ordinal()];

            result.totalWrong =
                wrongList[GameType.GAMETYPE_FIND_IMAGE.ordinal()] +
                wrongList[GameType.GAMETYPE_CHOOSE_WORD.ordinal()] +
                wrongList[GameType.GAMETYPE_MATCH_WORDS.ordinal()] +
                wrongList[GameType.GAMETYPE_LISTEN_CHOOSE.ordinal()] +
                wrongList[GameType.GAMETYPE_WRITE_WORD.ordinal()];

            // The remaining values come from the manager's counters. If the manager was collected
            // during the work above, the half-filled snapshot is abandoned and false is returned.
            if (owner.get() == null)
            {
                return Boolean.valueOf(false);
            }

            GameStats defaultStats = owner.get().defaultStats;
            // totalTime comes from the normal-play counter, while totalGames, totalWords and
            // reviewTime come from the review counter.
            result.totalTime = defaultStats.totalTime;

            GameStats reviewStats = owner.get().reviewStats;
            result.totalGames = reviewStats.totalGames;
            result.totalWords = reviewStats.totalWords;
            result.reviewTime = reviewStats.totalTime;

            // This is the time per day counted by the normal-play counter: both time totals
            // divided by its totalDays, truncated by long division. For example, 90000 ms plus
            // 30000 ms over 4 days gives 30000.
            result.avgTime = (defaultStats.totalTime + reviewStats.totalTime) / defaultStats.totalDays;

            DailyProgress daily = owner.get().dailyStats;
            result.rightAnswers = daily.rightAnswers;
            result.wrongAnswers = daily.wrongAnswers;
            result.wordsLearned = daily.wordsLearned;

            // Progress is published once, as 100, at the very end. There are no intermediate
            // steps.
            publishProgress(new Integer[]{100});
            return Boolean.valueOf(true);
        }

        /**
         * A card counts as mastered in a mode when its stat value is within 0.001 of 1.0. So
         * 0.9995 qualifies and 0.998 does not.
         */
        private static boolean isMastered(WordGroup card, int mode)
        {
            AppGlobal app = AppGlobal.getInstance();
            double score = app.levelStats.getStatValue(card.id, mode);
            return (Math.abs(1.0d - score) < 0.001d);
        }
    }

    /**
     * Today's answer and learned-word counters, kept in preferences and zeroed on the first
     * construction on a new calendar day. Callers change the public fields and must call the
     * matching save method, since nothing here persists them on its own.
     */
    public static final class DailyProgress
    {
        private SharedPreferences prefs;
        private final String lastLaunchKey = "ts_last_launch_day";
        private final String rightAnswersKey = "ts_right_answers";
        private final String wrongAnswersKey = "ts_wrong_answers";
        private final String wordsLearnedKey = "ts_words_learned";
        public int rightAnswers;
        public int wrongAnswers;
        public int wordsLearned;

        public DailyProgress(SharedPreferences prefs)
        {
            this.prefs = prefs;
            Calendar savedCalendar = new GregorianCalendar();

            // A stored day of 0 means no launch has been recorded. The current time is used and
            // saved, so the comparison below sees the same day and keeps the counters, which read
            // as 0 by default.
            long lastDate = this.prefs.getLong("ts_last_launch_day", 0L);

            if (lastDate == 0L)
            {
                lastDate = System.currentTimeMillis();
                saveLastLaunch();
            }

            savedCalendar.setTimeInMillis(lastDate);
            Calendar currentCalendar = new GregorianCalendar();

            // Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR in local time. Crossing
            // midnight therefore counts as a new day even when little time has passed, for example
            // 23:50 followed by 00:10.
            boolean day = (savedCalendar.get(5) != currentCalendar.get(5) || savedCalendar.get(2) != currentCalendar.get(2) || savedCalendar.get(1) != currentCalendar.get(1));

            if (day)
            {
                this.rightAnswers = 0;
                this.wrongAnswers = 0;
                this.wordsLearned = 0;

                // The timestamp is rewritten only on a new day, so it keeps the first launch of
                // each day. The counters are written as zeros so the reset survives a restart
                // later the same day.
                saveLastLaunch();
                saveRightAnswers();
                saveWrongAnswers();
                saveWordsLearned();
            }
            else
            {
                this.rightAnswers = this.prefs.getInt("ts_right_answers", 0);
                this.wrongAnswers = this.prefs.getInt("ts_wrong_answers", 0);
                this.wordsLearned = this.prefs.getInt("ts_words_learned", 0);
            }
        }

        private void saveLastLaunch()
        {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putLong("ts_last_launch_day", System.currentTimeMillis());
            editor.apply();
        }

        /**
         * apply writes asynchronously. The in-memory field and the preferences' in-memory copy
         * hold the value at once, while the disk copy catches up later.
         */
        public final void saveRightAnswers()
        {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("ts_right_answers", this.rightAnswers);
            editor.apply();
        }

        public final void saveWrongAnswers()
        {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("ts_wrong_answers", this.wrongAnswers);
            editor.apply();
        }

        public final void saveWordsLearned()
        {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("ts_words_learned", this.wordsLearned);
            editor.apply();
        }
    }

    /**
     * Running totals of play time, games and words for one StatsType, stored under keys built from
     * the enum name, such as GST_REVIEW_total_games. The day counter and last-launch timestamp use
     * shared keys, so all types see one day count.
     */
    public static final class GameStats
    {
        public enum StatsType
        {
            GST_DEFAULT,

            GST_REVIEW
        }

        private SharedPreferences prefs;

        /**
         * A startTime of 0 means the timer is not running. Nothing here sets it, so callers start
         * timing by writing the current time into this public field.
         */
        public long startTime;
        /**
         * Time from finished timing spans that has not yet been added to totalTime by recordGame.
         */
        private long pausedTime;

        private final String totalTimeSuffix = "_total_time";
        private final String totalWordsSuffix = "_total_words";
        private final String totalGamesSuffix = "_total_games";
        private final String totalDaysKey = "gs_total_days";
        private final String lastLaunchKey = "gs_last_launch_day";

        private final StatsType type;
        private final String prefix;

        /**
         * Package-private so StatsLoadTask can read the totals directly.
         */
        long totalTime;
        int totalWords;
        int totalGames;
        int totalDays;

        public GameStats(StatsType type, SharedPreferences prefs)
        {
            this.type = type;
            this.prefs = prefs;
            this.pausedTime = 0L;
            this.startTime = 0L;

            prefix = this.type.toString();

            // The day count starts at 1, so the first day already counts as one day.
            this.totalDays = this.prefs.getInt("gs_total_days", 1);
            this.totalTime = this.prefs.getLong(this.prefix + "_total_time", 0L);
            this.totalGames = this.prefs.getInt(this.prefix + "_total_games", 0);
            this.totalWords = this.prefs.getInt(this.prefix + "_total_words", 0);

            Calendar savedCalendar = new GregorianCalendar();
            long lastDate = this.prefs.getLong("gs_last_launch_day", 0L);

            if (lastDate == 0L)
            {
                lastDate = System.currentTimeMillis();
                saveLastLaunch();
            }

            savedCalendar.setTimeInMillis(lastDate);
            Calendar currentCalendar = new GregorianCalendar();

            // Both instances share the day keys, and apply updates the in-memory preferences at
            // once. So on a new day the first instance built adds the day and saves today's
            // timestamp, and the second reads the already increased count without adding again. A
            // stored 3, for example, becomes 4 in both.
            boolean date = (savedCalendar.get(5) != currentCalendar.get(5) || savedCalendar.get(2) != currentCalendar.get(2) || savedCalendar.get(1) != currentCalendar.get(1));

            if (date)
            {
                saveLastLaunch();
                this.totalDays++;
                saveTotalDays();
            }
        }

        /**
         * Reads the order that toJsonArray writes: time, days, words, games. prefs stays null
         * here, so every save method on this instance returns without writing.
         */
        public GameStats(StatsType type, JSONArray s) throws JSONException
        {
            this.type = type;

            prefix = this.type.toString();

            this.pausedTime = 0L;
            this.startTime = 0L;

            totalTime = s.getLong(0);
            totalDays = s.getInt(1);
            totalWords = s.getInt(2);
            totalGames = s.getInt(3);
        }

        /**
         * The element order must match the JSON constructor, which reads by index.
         */
        public final JSONArray toJsonArray()
        {
            JSONArray s = new JSONArray();

            s.put(totalTime);
            s.put(totalDays);
            s.put(totalWords);
            s.put(totalGames);

            return s;
        }

        /**
         * Keeps the larger of each pair of values rather than adding them, so merging the same
         * data twice changes nothing. For example, 5 local games and 8 incoming games give 8, not
         * 13. A null argument leaves everything untouched.
         */
        public final void merge(GameStats stats)
        {
            if (stats == null)
            {
                return;
            }

            totalTime = Math.max(totalTime, stats.totalTime);
            totalDays = Math.max(totalDays, stats.totalDays);
            totalWords = Math.max(totalWords, stats.totalWords);
            totalGames = Math.max(totalGames, stats.totalGames);

            saveTotalTime();
            saveTotalDays();
            saveTotalWords();
            saveTotalGames();
        }

        /**
         * Adds the running span to pausedTime and stops the timer. A second call adds nothing
         * because startTime is cleared. For example, a start at 1000 and a stop at 4000 add 3000.
         */
        public final void stopTimer()
        {
            if (this.startTime == 0L)
            {
                return;
            }

            long endTime = System.currentTimeMillis();
            this.pausedTime += (endTime - this.startTime);
            this.startTime = 0L;
        }

        /**
         * Stops any running timer first, so time up to this call is included. It then moves all
         * pending time into totalTime and clears pausedTime, so the next game starts from zero.
         */
        public final void recordGame(int words)
        {
            stopTimer();

            totalTime += pausedTime;
            pausedTime = 0L;
            totalGames++;
            totalWords += words;

            saveTotalTime();
            saveTotalGames();
            saveTotalWords();
        }

        /**
         * prefs is null only for instances built from JSON, and this guard keeps them from
         * writing.
         */
        private void saveLastLaunch()
        {
            if (prefs == null)
            {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();

            editor.putLong("gs_last_launch_day", System.currentTimeMillis());
            editor.apply();
        }

        private void saveTotalTime()
        {
            if (prefs == null)
            {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();

            editor.putLong(prefix + "_total_time", totalTime);
            editor.apply();
        }

        private void saveTotalDays()
        {
            if (prefs == null)
            {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt("gs_total_days", totalDays);
            editor.apply();
        }

        private void saveTotalGames()
        {
            if (prefs == null)
            {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt(prefix + "_total_games", totalGames);
            editor.apply();
        }

        private void saveTotalWords()
        {
            if (prefs == null)
            {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt(prefix + "_total_words", totalWords);
            editor.apply();
        }
    }

    /**
     * A plain holder for computed values. A new instance is all zeros, which is what the manager
     * exposes before a load and after an error or a reset.
     */
    public static final class StatsSnapshot
    {
        public long totalTime;
        public long reviewTime;
        public long avgTime;
        public int totalGames;
        public int totalWords;
        public int reviewScore;
        public int rightCountFirst;
        public int rightCountSecond;
        public int rightCountThird;
        public int wordsLearned;
        public int learnedWords;
        public int cappedLearned;
        public int correctPrimary;
        public int wrongPrimary;
        public int correctListen;
        public int wrongListen;
        public int correctWrite;
        public int wrongWrite;
        public int totalCorrect;
        public int totalWrong;
        public int rightAnswers;
        public int wrongAnswers;

        StatsSnapshot()
        {
            this.totalTime = 0;
            this.reviewTime = 0;
            this.totalGames = 0;
            this.totalWords = 0;
            this.reviewScore = 0;
            this.avgTime = 0;
            this.rightCountFirst = 0;
            this.rightCountSecond = 0;
            this.rightCountThird = 0;
            this.learnedWords = 0;
            this.cappedLearned = 0;
            this.correctPrimary = 0;
            this.wrongPrimary = 0;
            this.correctListen = 0;
            this.wrongListen = 0;
            this.correctWrite = 0;
            this.wrongWrite = 0;
            this.totalCorrect = 0;
            this.totalWrong = 0;
            this.rightAnswers = 0;
            this.wrongAnswers = 0;
            this.wordsLearned = 0;
        }
    }

    /**
     * The manager holds the listener through a weak reference, so the listener object must be kept
     * alive elsewhere to receive these calls.
     */
    public interface StatsListener
    {
        void onError(Exception e);
        void onStatsLoaded(StatsSnapshot statsSnapshot);
    }

    public StatsSnapshot stats;
    public boolean loaded;
    public boolean loading;
    public StatsLoadTask loadTask;
    /**
     * Package-private so StatsLoadTask can reach the listener from its callbacks.
     */
    WeakReference<StatsListener> listenerRef;

    private SharedPreferences prefs;

    public GameStats defaultStats;
    public GameStats reviewStats;
    public DailyProgress dailyStats;

    public StatisticsManager(Context context)
    {
        // All three counters share this one file, so their key names must stay distinct.
        this.prefs = context.getSharedPreferences("StatisticsPreferences", Context.MODE_PRIVATE);
        this.stats = new StatsSnapshot();
        this.loaded = false;
        this.loading = false;

        // Because of this order, the default counter is the one that registers a new day, and the
        // review counter then sees today's timestamp.
        this.defaultStats = new GameStats(GameStats.StatsType.GST_DEFAULT, this.prefs);
        this.reviewStats = new GameStats(GameStats.StatsType.GST_REVIEW, this.prefs);
        this.dailyStats = new DailyProgress(this.prefs);
    }

    public final void setListener(StatsListener listener)
    {
        // Replaces any earlier listener. A null listener gives a reference whose get returns null,
        // which the task treats as having no listener.
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * A task that is still running is not stopped. It keeps its own weak reference to this
     * manager, will set loaded and clear the flags when it finishes, and will hand the listener
     * this new, empty snapshot.
     */
    public final void reset()
    {
        stats = new StatsSnapshot();
        loading = false;
        loaded = false;
        loadTask = null;
    }
}

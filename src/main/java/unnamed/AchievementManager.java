/*
 * Tracks the player's achievements as a fixed set of progress objects built once in the
 * constructor: three per difficulty for game types, six for fully learned word counts, and
 * forty-five keyed by category and difficulty. Each is registered under its resource-string name
 * in byKey, which onLoaded uses to merge the cloud state it receives. updateAchievements only runs
 * once playerStats, the public levelStates and gameData fields, and dataReady are all present; it
 * then recomputes progress a single time and drops those inputs. updateForLevel and setLevelStates
 * adjust progress later on. Every changed object is collected in pendingUpdates, and flushPending
 * sends that set through the global sync manager when it is connected.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * класс для управления достижениями
 */
public final class AchievementManager implements SnapshotSyncManager.LoadCallback {
    /**
     * контекст приложения
     */
    private Context context;

    /**
     * выставляется при первом пересчёте достижений, после чего пересчёт больше не выполняется
     */
    private boolean updating;

    /**
     * какие прогрессы нужно отправить
     */
    public Set<Progress> pendingUpdates;

    /**
     * Отображение объектов прогресса по их строковым именам
     */
    private Map<String, Progress> byKey;

    /**
     * Достижения за пройденные типы игр, по одному на каждый уровень сложности
     */
    private List<Progress.GameTypeProgress> gameTypeAchievements;

    /**
     * тот же список, отображённый по уровню сложности
     */
    private SparseArray<Progress.GameTypeProgress> gameTypeAchievementsById;

    /**
     * достижения по числу полностью изученных слов
     */
    private List<Progress.Expert> timeAchievements;

    /**
     * достижения для изученных категорий
     */
    private List<Progress.Normal> categoryAchievements;

    /**
     * тот же список, отображённый по категории, затем по уровню сложности
     */
    private SparseArray<SparseArray<Progress.Normal>> achievementsByCategory;

    /**
     * состояния изучения по id
     */
    public SparseArray<WordStat> levelStates;

    /**
     * статистика за все пройденные уровни
     */
    private List<GameStats> playerStats;

    /**
     * кэшированные данные по категориям
     */
    public WordPictureManager gameData;

    /**
     * достижения загружены из облака
     */
    boolean dataReady;
    /**
     * Set only by release(); setPlayerStats and updateAchievements both return early while it is
     * true.
     */
    public boolean released;

    /**
     * Builds every progress object in a fixed order through the add helpers, which register each
     * under its name in byKey. Because byKey is a HashMap, two objects sharing a name would leave
     * only the later one reachable from onLoaded.
     */
    public AchievementManager(Context context) {
        this.context = context;

        this.updating = false;
        this.pendingUpdates = new HashSet<>();
        this.dataReady = false;
        this.released = false;
        // Each name comes from a string resource, and onLoaded matches these names against the ids
        // of the entries it receives.
        Resources resources = this.context.getResources();
        this.byKey = new HashMap<>();

        // достижения за типы игр, для каждого уровня сложности 1..3
        this.gameTypeAchievements = new ArrayList<>(3);

        // Keyed by extraPoints (1, 2 or 3), which addGameTypeAchievement uses as the difficulty
        // key.
        this.gameTypeAchievementsById = new SparseArray<>(3);
        Progress.GameTypeProgress progress = new Progress.GameTypeProgress(resources.getString(2131623975));
        // extraPoints doubles as the difficulty key here, and updateAchievements and
        // updateForLevel look up exactly the keys 1 to 3.
        progress.extraPoints = 1;
        this.addGameTypeAchievement(progress);

        progress = new Progress.GameTypeProgress(resources.getString(2131623991));
        progress.extraPoints = 2;
        this.addGameTypeAchievement(progress);

        progress = new Progress.GameTypeProgress(resources.getString(2131623970));
        progress.extraPoints = 3;
        this.addGameTypeAchievement(progress);

        // достижения по числу полностью изученных слов
        this.timeAchievements = new ArrayList<>(6);
        Progress.Expert achievementProgress = new Progress.Expert(resources.getString(2131623965));
        // The second argument is read back later as achievement.max, so when the word count is
        // raised each object keeps its own threshold.
        achievementProgress.setRange(0, 1000);
        this.addTimeAchievement(achievementProgress);

        achievementProgress = new Progress.Expert(resources.getString(2131623966));
        achievementProgress.setRange(0, 2000);
        this.addTimeAchievement(achievementProgress);

        achievementProgress = new Progress.Expert(resources.getString(2131623967));
        achievementProgress.setRange(0, 3000);
        this.addTimeAchievement(achievementProgress);

        achievementProgress = new Progress.Expert(resources.getString(2131623968));
        achievementProgress.setRange(0, 4000);
        this.addTimeAchievement(achievementProgress);

        achievementProgress = new Progress.Expert(resources.getString(2131623969));
        achievementProgress.setRange(0, 5000);
        this.addTimeAchievement(achievementProgress);

        achievementProgress = new Progress.Expert(resources.getString(2131623971));
        // Last of the six thresholds; timeAchievements holds them in ascending order of max.
        achievementProgress.setRange(0, 5969);
        this.addTimeAchievement(achievementProgress);

        // достижения по категориям: для каждой категории три уровня сложности
        this.categoryAchievements = new ArrayList<>(45);
        // Outer keys are bonusPoints values and inner keys are levelPoints values; the constructor
        // registers 15 categories with 3 difficulties each.
        this.achievementsByCategory = new SparseArray<>(45);

        // количество типов игр без GAMETYPE_INVALID
        int cats = GameConstants.GameType.values().length - 1;

        // For category objects, bonusPoints is the outer category key and levelPoints is the
        // difficulty key. Each category gets three objects that share the same bonusPoints and
        // range.
        Progress.Normal achievement = new Progress.Normal(resources.getString(2131623996));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 8;
        // The range grows with the number of valid game types, so adding a GameType constant
        // raises every category's maximum.
        achievement.setRange(0, 11 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623997));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 8;
        achievement.setRange(0, 11 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623995));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 8;
        achievement.setRange(0, 11 * cats);
        this.addCategoryAchievement(achievement);

        // Next category key is 21. Keys are added in ascending order (8, 21, 28, … 158), which
        // suits SparseArray.append in addCategoryAchievement.
        achievement = new Progress.Normal(resources.getString(2131623973));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 21;
        achievement.setRange(0, 6 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623974));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 21;
        achievement.setRange(0, 6 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623972));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 21;
        achievement.setRange(0, 6 * cats);
        this.addCategoryAchievement(achievement);


        achievement = new Progress.Normal(resources.getString(2131623986));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 28;
        achievement.setRange(0, 8 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623987));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 28;
        achievement.setRange(0, 8 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623985));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 28;
        achievement.setRange(0, 8 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623989));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 39;
        achievement.setRange(0, 17 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623990));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 39;
        achievement.setRange(0, 17 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623988));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 39;
        achievement.setRange(0, 17 * cats);
        this.addCategoryAchievement(achievement);

        // Category 58 has the smallest per-type multiplier, 4, which it shares with category 92.
        achievement = new Progress.Normal(resources.getString(2131624002));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 58;
        achievement.setRange(0, 4 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624003));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 58;
        achievement.setRange(0, 4 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624001));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 58;
        achievement.setRange(0, 4 * cats);
        this.addCategoryAchievement(achievement);


        achievement = new Progress.Normal(resources.getString(2131624005));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 63;
        achievement.setRange(0, 7 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624006));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 63;
        achievement.setRange(0, 7 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624004));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 63;
        achievement.setRange(0, 7 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623983));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 72;
        achievement.setRange(0, 12 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623984));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 72;
        achievement.setRange(0, 12 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623982));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 72;
        achievement.setRange(0, 12 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623977));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 85;
        achievement.setRange(0, 6 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623978));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 85;
        achievement.setRange(0, 6 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623976));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 85;
        achievement.setRange(0, 6 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624011));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 92;
        achievement.setRange(0, 4 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624012));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 92;
        achievement.setRange(0, 4 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624010));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 92;
        achievement.setRange(0, 4 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624017));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 97;
        achievement.setRange(0, 7 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624018));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 97;
        achievement.setRange(0, 7 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624016));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 97;
        achievement.setRange(0, 7 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624014));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 105;
        achievement.setRange(0, 10 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624015));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 105;
        achievement.setRange(0, 10 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624013));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 105;
        achievement.setRange(0, 10 * cats);
        this.addCategoryAchievement(achievement);

        // Category 116 has the largest multiplier, 18, so with cats = 4 its maximum would be 72.
        achievement = new Progress.Normal(resources.getString(2131624008));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 116;
        achievement.setRange(0, 18 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624009));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 116;
        achievement.setRange(0, 18 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624007));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 116;
        achievement.setRange(0, 18 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623993));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 135;
        achievement.setRange(0, 11 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623994));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 135;
        achievement.setRange(0, 11 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623992));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 135;
        achievement.setRange(0, 11 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623980));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 147;
        achievement.setRange(0, 10 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623981));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 147;
        achievement.setRange(0, 10 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623979));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 147;
        achievement.setRange(0, 10 * cats);
        this.addCategoryAchievement(achievement);

        // Final category, key 158; after it the outer map holds 15 entries, each with difficulties
        // 1 to 3.
        achievement = new Progress.Normal(resources.getString(2131623999));
        achievement.levelPoints = 1;
        achievement.bonusPoints = 158;
        achievement.setRange(0, 10 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131624000));
        achievement.levelPoints = 2;
        achievement.bonusPoints = 158;
        achievement.setRange(0, 10 * cats);
        this.addCategoryAchievement(achievement);

        achievement = new Progress.Normal(resources.getString(2131623998));
        achievement.levelPoints = 3;
        achievement.bonusPoints = 158;
        achievement.setRange(0, 10 * cats);
        this.addCategoryAchievement(achievement);
    }

    /**
     * @implement LoadCallback
     */
    @Override
    public void onLoaded(AchievementsApi.LoadResult snapshot) {
        // Set before any other work so that the updateAchievements call at the end can pass its
        // readiness check.
        this.dataReady = true;

        // extract data
        AchievementList achievementSet = snapshot.getAchievements();

        // Walks every entry received; entries whose id is not a registered name are skipped by the
        // null check below.
        for (int i = 0; i < achievementSet.getCount(); ++i) {
            AchievementEntry achievement = achievementSet.get(i);

            String key = achievement.getId();

            // An entry whose state is 0 marks the object done. Only entries whose type is 1 supply
            // a step count; all others contribute 0.
            boolean done = (achievement.getState() == 0);
            boolean started = (achievement.getType() == 1);
            int progress = (started ? achievement.getCurrentSteps() : 0);

            // Looked up by name, so this only works if the cloud ids equal the resource strings
            // used in the constructor.
            Progress achievementProgress = this.byKey.get(key);

            if (achievementProgress != null) {
                // done is only ever set to true here and never cleared, so a locally completed
                // achievement stays done.
                if (done)
                    achievementProgress.done = true;

                if (started) {
                    achievementProgress.started = true;

                    // The step count is capped at 100 and best is fixed at 100. Example: 130 steps
                    // gives total 100, which equals best and marks the object done; 40 steps gives
                    // total 40.
                    achievementProgress.total = Math.min(progress, 100);
                    achievementProgress.best = 100;

                    if (achievementProgress.total == achievementProgress.best)
                        achievementProgress.done = true;
                }
            }
        }

        // The list is released before the snapshot it came from, and both only after the loop has
        // finished reading them.
        achievementSet.release();
        snapshot.release();

        // update achievement state
        this.updateAchievements();
        // Sends everything updateAchievements queued, as well as anything left over from earlier
        // calls that ran while disconnected.
        this.flushPending();
    }

    /**
     * @implement LoadCallback
     */
    @Override
    public void onDataReset() {
        // Closes the readiness gate, so updateAchievements returns early until the next onLoaded.
        this.dataReady = false;
    }

    /**
     * Освобождает данные и отключает дальнейшие обновления
     */
    public void release() {
        // Drops the three inputs that updateAchievements needs and clears dataReady, so no recount
        // can run after release.
        this.released = true;
        this.levelStates = null;
        this.playerStats = null;
        this.gameData = null;
        this.dataReady = false;
    }

    /**
     * @param playerStats - статистика всех пройденных уровней
     */
    public void setPlayerStats(List<GameStats> playerStats) {
        // Ignored after release, so released data cannot be reintroduced through this setter.
        if (this.released) {
            return;
        }
        this.playerStats = playerStats;
        // Still does nothing unless levelStates, gameData and cloud data are already in place;
        // whichever input arrives last triggers the recount.
        this.updateAchievements();
    }

    /**
     * Обновляет текущие достижения, когда все нужные данные на месте
     */
    public void updateAchievements() {
        // Every input must be present. For example, stats set before onLoaded return here, and the
        // recount then happens from onLoaded.
        if (this.playerStats == null || this.levelStates == null || this.gameData == null || !this.dataReady || this.released) {
            return;
        }

        // Both maps are built in the constructor, so this branch only logs and exits.
        if (this.achievementsByCategory == null || this.gameTypeAchievementsById == null) {
            Analytics.logException(new Exception("Achivements data not initialized"), false);
            return;
        }

        // the flag is never reset, so this runs only once
        if (this.updating) {
            return;
        }
        // Set before the loops, so any later call, including one made after the inputs are
        // refilled, returns at the check above.
        this.updating = true;

        // for each game: for each category:
        for (GameStats stats : this.playerStats) {
            // Maps the game id to a category key that should equal one of the bonusPoints values.
            // Unknown categories are logged and skipped rather than aborting the whole loop.
            int category = this.gameData.imageLoader.getLevelById(stats.gameId);

            SparseArray<Progress.Normal> cdMap = this.achievementsByCategory.get(category);
            if (cdMap == null) {
                Analytics.logException(new Exception("no catDiffAMap for: " + category), false);
                continue;
            }

            // for each difficulty level 1..3
            for (int level = 1; level <= 3; ++level) {
                // extract achievement
                Progress.Normal achievement = cdMap.get(level);

                // do we need to update this one?
                if (!achievement.isDone()) {
                    // Progress accumulates across all stats of the same category. Example: two
                    // lessons in category 8, played 3 and 2 times at difficulty 1, call advance(3)
                    // and then advance(2) on the same object.
                    int done = stats.countPlayed(level);

                    if (done > 0) {
                        achievement.advance(done);
                        // pendingUpdates is a set, so adding the same object again leaves a single
                        // entry.
                        this.pendingUpdates.add(achievement);
                    }
                }
            }


            // pentru fiecare nivel de dificultate 1, 2 si 3
            for (int i = 1; i <= 3; i++) {
                // Never null, because the constructor registers difficulties 1, 2 and 3.
                Progress.GameTypeProgress gameProgress = this.gameTypeAchievementsById.get(i);
                if (!gameProgress.isDone()) {
                    // pentru fiecare game type (care nu e invalid)
                    for (GameConstants.GameType type : GameConstants.GameType.values()) {
                        // nu avem type invalid
                        if (type == GameConstants.GameType.GAMETYPE_INVALID) {
                            continue;
                        }

                        // apare la level respectiv si nu e deja marcat
                        if (stats.getCount(i, type) > 0 && !gameProgress.isCompleted(type)) {
                            gameProgress.markCompleted(type);
                            this.pendingUpdates.add(gameProgress);
                        }
                    }
                }
            }
        }


        // count the words completed in every game type
        int correctCount = 0;
        // A word counts only if every valid game type reports WSL_CORRECT or WSL_LEGACY. One other
        // state anywhere excludes it, and the inner loop stops at the first miss.
        for (int i = 0; i < this.levelStates.size(); i++) {
            WordStat lStat = this.levelStates.valueAt(i);

            boolean correct = true;
            for (int jj = 0; jj < GameConstants.GameType.values().length; jj++) {
                GameConstants.GameType type = GameConstants.GameType.values()[jj];

                // nu luam in calcul gameType invalid...
                if (type == GameConstants.GameType.GAMETYPE_INVALID) {
                    continue;
                }

                correct = correct && ((lStat.getState(type) == WordStat.AnswerState.WSL_CORRECT) || (lStat.getState(type) == WordStat.AnswerState.WSL_LEGACY));

                // оптимизация
                if (!correct)
                    break;
            }

            // completat in toate tipurile de joc
            if (correct) {
                ++correctCount;
            }
        }

        // cautam achivements cu mai putine de atat..
        for (Progress.Expert achievement : this.timeAchievements) {
            // имеем более новый результат!
            if (achievement.current < correctCount) {
                // Only raises the value, never lowers it. Example: with a count of 1500, every one
                // of the six objects whose current is below 1500 is set to 1500 and keeps its own
                // max.
                achievement.setRange(correctCount, achievement.max);
                this.pendingUpdates.add(achievement);
            }
        }

        // Inputs are dropped after the single pass; together with updating, this means later calls
        // return early.
        this.gameData = null;
        this.levelStates = null;
        this.playerStats = null;
    }

    /**
     * Update progress after a lesson was played
     * @param level - id used to look up the lesson's category
     * @param gameType - type of game
     * @param category - difficulty level (1..3)
     */
    public void updateForLevel(int level, GameConstants.GameType gameType, int category) {
        // Reads the image loader from the global data store rather than gameData, so it still
        // works after updateAchievements has cleared gameData.
        WordPictureManager.PictureLoader images = AppGlobal.getInstance().dataStore.pictureManager.imageLoader;

        // fetch category information
        int blob = images.getLevelById(level);

        // The level id is resolved to a category key first, then the difficulty selects the
        // object. Unlike updateAchievements, there is no readiness or released check here.
        Progress.Normal achievement = this.achievementsByCategory.get(blob).get(category);
        if (!achievement.isDone()) {
            // get all the lessons
            List<WordGroup> filtered = images.getItems(blob, 2, false);
            List<GameStats> stats = new ArrayList<>(filtered.size());

            for (WordGroup lesson : filtered) {
                // Lessons without stats are left out, so they add nothing to the count.
                GameStats stat = AppGlobal.getInstance().levelStats.getLevelById(lesson.id);

                if (stat != null) {
                    stats.add(stat);
                }
            }

            // recount from zero
            achievement.setRange(0, achievement.max);

            for (GameStats stat : stats) {
                int done = stat.countPlayed(category);

                if (done > 0) {
                    achievement.advance(done);
                    // set as changed for pending updates
                    this.pendingUpdates.add(achievement);
                }
            }
        }

        // The category argument selects the difficulty key (1 to 3) in the game-type map.
        Progress.GameTypeProgress gameTypeAchievement = this.gameTypeAchievementsById.get(category);
        // Only the game type just played is marked; an object that is already done or already has
        // this type marked is not queued.
        if (!gameTypeAchievement.isDone() && !gameTypeAchievement.isCompleted(gameType)) {
            gameTypeAchievement.markCompleted(gameType);

            this.pendingUpdates.add(gameTypeAchievement);
        }
    }

    /**
     * Обновляет достижения по числу полностью изученных слов
     * @param levelStates - Карта текущего состояния
     */
    public void setLevelStates(SparseArray<WordStat> levelStates) {
        // Uses the same counting rule as updateAchievements but does not store the map, so
        // this.levelStates is left unchanged.
        int correctCount = 0;

        for (int i = 0; i < levelStates.size(); i++) {
            WordStat lStat = levelStates.valueAt(i);

            boolean correct = true;
            for (int jj = 0; jj < GameConstants.GameType.values().length; jj++) {
                GameConstants.GameType type = GameConstants.GameType.values()[jj];

                // nu luam in calcul gameType invalid...
                if (type == GameConstants.GameType.GAMETYPE_INVALID) {
                    continue;
                }

                correct = correct && ((lStat.getState(type) == WordStat.AnswerState.WSL_CORRECT) || (lStat.getState(type) == WordStat.AnswerState.WSL_LEGACY));

                // оптимизация
                if (!correct)
                    break;
            }

            // completat in toate tipurile de joc
            if (correct) {
                ++correctCount;
            }
        }

        // cautam achivements cu mai putine de atat..
        for (Progress.Expert achievement : this.timeAchievements) {
            // имеем более новый результат!
            if (achievement.current < correctCount) {
                // As in updateAchievements, only objects whose current value is below the count
                // are raised and queued.
                achievement.setRange(correctCount, achievement.max);
                this.pendingUpdates.add(achievement);
            }
        }
    }

    /**
     * Отправляем изменения в облако, если есть соединение
     */
    public void flushPending() {
        // When disconnected, the queue is kept intact so a later call can send it.
        if (!AppGlobal.getInstance().achievementSync.isConnected()) {
            return;
        }

        for (Progress achievement : this.pendingUpdates) {
            // Each queued object is sent once per flush, because duplicates were already collapsed
            // by the set.
            AppGlobal.getInstance().achievementSync.updateAchievements(achievement);
        }

        // clear pending updates
        this.pendingUpdates.clear();
    }

    /**
     * register a game type achievement
     * @param achievement - achievement to add
     */
    private void addGameTypeAchievement(Progress.GameTypeProgress achievement) {
        this.gameTypeAchievements.add(achievement);
        this.byKey.put(achievement.name, achievement);
        // extraPoints is used as the difficulty key; append is cheapest when keys arrive in
        // ascending order, as the constructor's 1, 2, 3 do.
        this.gameTypeAchievementsById.append(achievement.extraPoints, achievement);
    }

    /**
     * register an expert achievement
     * @param achievement - achievement to add
     */
    private void addTimeAchievement(Progress.Expert achievement) {
        this.timeAchievements.add(achievement);
        // Expert objects are reached by name and through the list only; no keyed map exists for
        // them.
        this.byKey.put(achievement.name, achievement);
    }

    /**
     * Register a category achievement
     * @param achievement - achievement to add
     */
    private void addCategoryAchievement(Progress.Normal achievement) {
        this.categoryAchievements.add(achievement);
        this.byKey.put(achievement.name, achievement);

        // создаём вложенную карту для категории при первой встрече
        if (this.achievementsByCategory.get(achievement.bonusPoints, null) == null) {
            this.achievementsByCategory.append(achievement.bonusPoints, new SparseArray<Progress.Normal>(3));
        }

        // Files the object under its difficulty; a repeated category and difficulty pair would
        // replace the earlier entry.
        this.achievementsByCategory.get(achievement.bonusPoints).append(achievement.levelPoints, achievement);
    }
}

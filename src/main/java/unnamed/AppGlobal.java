/*
 * Holds the single application-wide instance that owns every shared helper, such as the ad
 * manager, achievement manager, sync manager and preferences. initialize builds all of them once
 * under the class lock and ignores later calls. getInstance hands out the instance and throws
 * until initialize has run. Other classes reach the shared helpers through getInstance().
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norvotix.base.global.FileDownload;
import com.norvotix.base.global.Notifications;

/**
 * Глобальный синглетон всего приложения
 */
public final class AppGlobal {
    /**
     * Holder of the single instance
     */
    static final class Holder {
        /**
         * The JVM initializes the holder class on first access, which creates the instance lazily
         * and without races.
         */
        static final AppGlobal instance = new AppGlobal();
    }

    /**
     * Whether initialize() has already run
     */
    private boolean initialized = false;

    /**
     * Контекст
     */
    private Context appContext;

    public GameSession dataStore = null;

    public Options resourceLoader = null;

    /**
     * Текущие настройки
     */
    public UserPreferences preferences = null;

    public SyncController databaseHelper = null;

    public FileDownload fileDownload = null;

    /**
     * Загрузчик рекламы
     */
    public AdManager adManager = null;

    public Notifications notifications = null;

    public BillingManager pushHelper = null;

    public ProductRepository productRepository = null;

    public WordListLoader2 wordListLoader = null;

    public GameCache gameCache = null;

    public LevelStats levelStats = null;

    public IsPositionStore cacheManager = null;

    public BitmapUtils.ImageCacheSize imageCacheSize = null;

    public MediaCacheLoader mediaCacheLoader = null;

    /**
     * Интерфейс для сохранения достижений
     */
    public SnapshotSyncManager achievementSync = null;

    /**
     * Здесь будут достижения
     */
    public AchievementManager achievementManager = null;

    public SupportHelper supportHelper = null;

    public StatisticsManager statisticsManager = null;

    public TutorialManager tutorialManager = null;

    public String versionName;

    private boolean ready = false;

    /**
     * Private, so the holder is the only place an instance is created.
     */
    private AppGlobal() {
        this.initialized = false;
        this.dataStore = null;
        this.resourceLoader = null;
        this.preferences = null;
        this.databaseHelper = null;
        this.fileDownload = null;
        this.adManager = null;
        this.notifications = null;
        this.pushHelper = null;
        this.productRepository = null;
        this.wordListLoader = null;
        this.ready = false;
        this.gameCache = null;
        this.levelStats = null;
        this.mediaCacheLoader = null;
        this.achievementManager = null;
        this.supportHelper = null;
        this.statisticsManager = null;
        this.tutorialManager = null;
    }

    /**
     * Creates all global helpers on the first call
     * @param context - application context
     * @return working instance
     */
    public static synchronized AppGlobal initialize(Context context) {
        // prevent re-init
        if (!Holder.instance.initialized) {
            // Flagged before the helpers are built, so a constructor that calls getInstance()
            // during this block gets the instance instead of an exception. At that moment only the
            // fields assigned above it are non-null.
            Holder.instance.initialized = true;
            AppGlobal app = Holder.instance;

            app.appContext = context;
            app.dataStore = new GameSession();
            app.preferences = new UserPreferences(app.appContext);
            app.databaseHelper = new SyncController(app.appContext);
            app.resourceLoader = new Options(app.appContext);
            app.fileDownload = new FileDownload(app.appContext);
            app.adManager = new AdManager(app.appContext);
            app.notifications = new Notifications(app.appContext);
            app.pushHelper = new BillingManager(app.appContext);
            app.productRepository = new ProductRepository(app.appContext);
            app.wordListLoader = new WordListLoader2(app.appContext);
            app.gameCache = new GameCache();
            app.levelStats = new LevelStats();
            app.cacheManager = new IsPositionStore(app.appContext);
            app.imageCacheSize = BitmapUtils.cacheSizeFor(app.appContext);
            app.mediaCacheLoader = new MediaCacheLoader(app.appContext);
            // The sync manager is created before the achievement manager, so it is already set
            // when the achievement manager is constructed.
            app.achievementSync = new SnapshotSyncManager(app.appContext);
            app.achievementManager = new AchievementManager(app.appContext);
            app.supportHelper = new SupportHelper();
            app.statisticsManager = new StatisticsManager(app.appContext);
            app.tutorialManager = new TutorialManager(app.appContext);

            app.versionName = "";
            // If the package lookup throws, versionName keeps the value assigned just above; the
            // failure is logged and not rethrown.
            try {
                app.versionName = app.appContext.getPackageManager().getPackageInfo(app.appContext.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.e("AppGlobal", "setupUIElements >> package name not found");
            }
        }

        return Holder.instance;
    }

    /**
     * @return only instance
     * @throws IllegalStateException if {@link #initialize(Context)} was not called
     */
    public static synchronized AppGlobal getInstance() {
        // Fails fast when called before initialize, instead of returning an instance whose helpers
        // are all null.
        if (!Holder.instance.initialized) {
            throw new IllegalStateException("no context provided");
        }
        return Holder.instance;
    }
}

package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The user's settings and purchase flags, kept in SharedPreferences. Every purchase flag defaults to
 * unpaid; only BillingManager's purchase callbacks and a server-checked promo code set them.
 */
public final class UserPreferences {
    private static final String PREFS_NAME = "UserPreferences";

    private final Context context;

    /**
     * The backing store; callers also read and write their own keys ("ivid", "hoa", "usePhonemes",
     * "sprom", "likeMsg", "notificationStats", "notificationCount", "lnt") through it.
     */
    public final SharedPreferences sharedPreferences;

    /**
     * Intro video already shown; stored under "ivid" by PhaseTwoLSActivity.
     */
    public boolean videoShown;

    /**
     * Cached list of push offers, stored under "sprom" by BillingManager; empty until first read.
     */
    public String pendingToken = "";

    /**
     * Words shown by their phonetic transcription; stored under "usePhonemes".
     */
    public boolean usePhonemes;

    /**
     * "Don't show again" of the vocabulary hint; stored under "hoa".
     */
    public boolean hintOnAdvanced;

    /**
     * The user picked a language in the language dialog during this run.
     */
    public boolean languageChanged = false;

    public String notificationStats;
    public int notificationCount;
    public long lastNotificationTime;

    private final int launchCount;

    public UserPreferences(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.videoShown = sharedPreferences.getBoolean("ivid", false);
        this.usePhonemes = sharedPreferences.getBoolean("usePhonemes", false);
        this.hintOnAdvanced = sharedPreferences.getBoolean("hoa", false);
        this.notificationStats = sharedPreferences.getString("notificationStats", null);
        this.notificationCount = sharedPreferences.getInt("notificationCount", 0);
        this.lastNotificationTime = sharedPreferences.getLong("lnt", 0);
        // One instance is made per process start, in AppGlobal.initialize.
        this.launchCount = sharedPreferences.getInt("launchCount", 0) + 1;
        sharedPreferences.edit().putInt("launchCount", launchCount).apply();
    }

    /**
     * Writes the fields that callers change directly.
     */
    public void save() {
        sharedPreferences.edit()
                .putBoolean("ivid", videoShown)
                .putBoolean("usePhonemes", usePhonemes)
                .putBoolean("hoa", hintOnAdvanced)
                .putString("notificationStats", notificationStats)
                .putInt("notificationCount", notificationCount)
                .putLong("lnt", lastNotificationTime)
                .apply();
    }

    private void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    // Language

    /**
     * @return the UI language code the user chose, or null before the first choice
     */
    public String getLangCode() {
        return sharedPreferences.getString("langCode", null);
    }

    public void setLangCode(String code) {
        sharedPreferences.edit().putString("langCode", code).apply();
    }

    public boolean shouldAskLanguage() {
        return sharedPreferences.getBoolean("askLanguage", false);
    }

    // Levels

    /**
     * @return the current difficulty level, 1 (beginner) to 3 (advanced)
     */
    public int getDifficulty() {
        return sharedPreferences.getInt("difficulty", 1);
    }

    public void setDifficulty(int difficulty) {
        sharedPreferences.edit().putInt("difficulty", difficulty).apply();
    }

    public boolean isPrevDiff() {
        return sharedPreferences.getBoolean("prevDiff", false);
    }

    public boolean isBeginnerLevelSelected() {
        return sharedPreferences.getBoolean("l1sel", true);
    }

    public void setBeginnerLevelSelected(boolean selected) {
        putBoolean("l1sel", selected);
    }

    public boolean isIntermediateLevelSelected() {
        return sharedPreferences.getBoolean("l2sel", false);
    }

    public void setIntermediateLevelSelected(boolean selected) {
        putBoolean("l2sel", selected);
    }

    public boolean isAdvancedLevelSelected() {
        return sharedPreferences.getBoolean("l3sel", false);
    }

    public void setAdvancedLevelSelected(boolean selected) {
        putBoolean("l3sel", selected);
    }

    public int getCurrentDownloadedLevel() {
        return sharedPreferences.getInt("dlLevel", 1);
    }

    public void setCurrentDownloadedLevel(int level) {
        sharedPreferences.edit().putInt("dlLevel", level).apply();
    }

    // Purchases: all default to unpaid

    /**
     * @return the premium plan (every level) was bought
     */
    public boolean isUpgraded() {
        return sharedPreferences.getBoolean("upgraded", false);
    }

    public void setUpgraded(boolean upgraded) {
        putBoolean("upgraded", upgraded);
    }

    public boolean isIntermediatePurchased() {
        return sharedPreferences.getBoolean("intermediatePurchased", false);
    }

    public void setIntermediatePurchased(boolean purchased) {
        putBoolean("intermediatePurchased", purchased);
    }

    public boolean isAdvancedPurchased() {
        return sharedPreferences.getBoolean("advancedPurchased", false);
    }

    public void setAdvancedPurchased(boolean purchased) {
        putBoolean("advancedPurchased", purchased);
    }

    public boolean isUserAdRemoved() {
        return sharedPreferences.getBoolean("adRemoved", false);
    }

    public void setUserAdRemoved(boolean removed) {
        putBoolean("adRemoved", removed);
    }

    public boolean hasPurchasedAny() {
        return isUpgraded() || isIntermediatePurchased() || isAdvancedPurchased() || isUserAdRemoved();
    }

    public void setDiscountOfferActive(Boolean active) {
        putBoolean("discountOffer", active);
    }

    /**
     * @return whether a push offer arrived since the last call; the flag is cleared
     */
    public boolean takeDiscountOffer() {
        boolean active = sharedPreferences.getBoolean("discountOffer", false);
        putBoolean("discountOffer", false);
        return active;
    }

    // The one-time reward for liking the app's page: a free unlock of the intermediate level

    public boolean isLikeRewardPending() {
        return sharedPreferences.getBoolean("likeRewardPending", true);
    }

    public void clearLikeRewardPending() {
        putBoolean("likeRewardPending", false);
    }

    public void grantLikeReward() {
        sharedPreferences.edit().putInt("level2Unlocks", getLevel2UnlockCount() + 1).apply();
    }

    public boolean isFbLiked() {
        return !isLikeRewardPending();
    }

    /**
     * @return free unlocks of the intermediate level (the like reward)
     */
    public int getLevel2UnlockCount() {
        return sharedPreferences.getInt("level2Unlocks", 0);
    }

    public int getAdvancedBadgeCount() {
        return sharedPreferences.getInt("level3Unlocks", 0);
    }

    // Sound and display

    public boolean isSoundOn() {
        return sharedPreferences.getBoolean("soundOn", true);
    }

    public void setSoundOn(boolean on) {
        putBoolean("soundOn", on);
    }

    public boolean isMuted() {
        return !isSoundOn();
    }

    public void setMuted(boolean muted) {
        setSoundOn(!muted);
    }

    public boolean isUsePhonemes() {
        return usePhonemes;
    }

    public boolean isHintOnAdvanced() {
        return hintOnAdvanced;
    }

    /**
     * @return games wait for the word's sound to end before they move on
     */
    public boolean isTimedMode() {
        return sharedPreferences.getBoolean("timedMode", true);
    }

    public boolean isProgressHidden() {
        return sharedPreferences.getBoolean("progressHidden", false);
    }

    public boolean isSpacingEnabled() {
        return sharedPreferences.getBoolean("spacing", false);
    }

    public int getImageMode() {
        return sharedPreferences.getInt("imageMode", 0);
    }

    /**
     * @return how often the vocabulary hint was shown
     */
    public int getUserHighScore() {
        return sharedPreferences.getInt("hintCount", 0);
    }

    public void incrementUserHighScore() {
        sharedPreferences.edit().putInt("hintCount", getUserHighScore() + 1).apply();
    }

    public boolean isHintSystemShown() {
        return getUserHighScore() > 0;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public boolean isFirstLaunch() {
        return launchCount <= 1;
    }

    public boolean isTutorialDone() {
        return AppGlobal.getInstance().tutorialManager.state.isFinished(TutorialManager.Screen.AT_MAIN);
    }

    // Ads, notifications, games service

    public void setAdConsent(String type) {
        sharedPreferences.edit().putString("adsType", type).apply();
    }

    /**
     * @return "pa" (personalised) or "npa", as ConsentDialog recorded it; "npa" before the choice
     */
    public String getAdsType() {
        return sharedPreferences.getString("adsType", "npa");
    }

    public boolean isNotificationOptout() {
        return sharedPreferences.getBoolean("notificationOptout", false);
    }

    public void setNotificationOptout(boolean optout) {
        putBoolean("notificationOptout", optout);
    }

    public long getLastNotificationTime() {
        return sharedPreferences.getLong("lnt", 0);
    }

    /**
     * @return when the app was last installed or updated
     */
    public long getLastUpdateTime() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void resetNotificationCount() {
        notificationCount = 0;
        sharedPreferences.edit().putInt("notificationCount", 0).apply();
    }

    public boolean isGamesSignInDisabled() {
        return !sharedPreferences.getBoolean("gamesSignedIn", true);
    }

    public void setGamesSignedIn(boolean signedIn) {
        putBoolean("gamesSignedIn", signedIn);
    }
}

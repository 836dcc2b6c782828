/*
 * Sends analytics hits through the static tracker field, and every method returns silently while
 * that field is null, so calls made before a tracker is assigned are dropped. Exceptions become
 * exception hits whose description comes from StackTraceFormatter. User actions, dialog events and
 * social shares become event hits built from a category, an action and a label. User actions are
 * chosen by a 1-based id from UserActionId that indexes a fixed label table.
 */
package unnamed;

public final class Analytics {
    public static AnalyticsService primaryTracker;
    public static AnalyticsTracker tracker;

    /**
     * The description joins the current thread's name with the exception text, its first eight
     * frames and its first cause, and the fatal flag is sent as given.
     */
    public static void logException(Exception exception, boolean fatal) {
        if (tracker == null) {
            return;
        }
        tracker.send(
            new AnalyticsHit.ExceptionBuilder()
                .setDescription(new StackTraceUtils.StackTraceFormatter().getDescription(
                    Thread.currentThread().getName(), exception))
                .setFatal(fatal)
                .build());
    }

    /**
     * actionId is 1-based and is shifted by one to index actionLabels, so RATE (6) selects
     * actionLabels[5], "ua-rate"; any id outside 1..11 throws ArrayIndexOutOfBoundsException.
     */
    public static void logUserAction(int actionId, String label) {
        if (tracker == null) {
            return;
        }
        // The order here must match the numbering in UserActionId, because the label is picked by
        // position alone.
        String[] actionLabels =
            {"ua-game_cancel",
             "ua-game_repeat",
             "ua-game_back",
             "ua-game_next",
             "ua-main_back",
             "ua-rate",
             "ua-more_apps",
             "ua-remove_ads",
             "ua-like",
             "ua-purchase",
             "ua-game_center"};

        tracker.send(
            new AnalyticsHit.EventBuilder().setCategory("user-action")
                .setAction(actionLabels[actionId - 1])
                .setLabel(label)
                .build());
    }

    public static void logTrialExpired(String value) {
        if (tracker == null) {
            return;
        }
        // Unlike user actions, the trial label is passed through unchanged under the fixed
        // "Dialogs" category.
        tracker.send(
            new AnalyticsHit.EventBuilder().setCategory("Dialogs")
                .setAction("Intermediate Trial Expired")
                .setLabel(value)
                .build());
    }

    public static void logUserActionById(int actionId) {
        // Sends the action with an empty label rather than a null one.
        logUserAction(actionId, "");
    }

    public static void logSocialShare(String label) {
        if (tracker == null) return;
        // Here the caller's text becomes the action and the label is explicitly null, the reverse
        // of logUserAction.
        tracker.send(
            new AnalyticsHit.EventBuilder()
                .setCategory("user-social")
                .setAction(label)
                .setLabel(null)
                .build());
    }

    /**
     * Ids run from 1 to 11 with no gaps, one per entry of the label table in logUserAction.
     */
    public static final class UserActionId {
        /**
         * These references to constants declared further down compile because each one is a static
         * final int constant expression and is inlined.
         */
        private static final int ALL_IDS[] = new int[] {
            UserActionId.GAME_CANCEL, UserActionId.GAME_REPEAT, UserActionId.GAME_BACK,
            UserActionId.GAME_NEXT, UserActionId.MAIN_BACK, UserActionId.RATE,
            UserActionId.MORE_APPS, UserActionId.REMOVE_ADS, UserActionId
                                                                 .LIKE,
            UserActionId.PURCHASE, UserActionId
                                       .GAME_CENTER
        };

        public static final int GAME_CANCEL = 1;
        public static final int GAME_REPEAT = 2;
        public static final int GAME_BACK = 3;
        public static final int GAME_NEXT = 4;
        public static final int MAIN_BACK = 5;
        public static final int RATE = 6;
        public static final int MORE_APPS = 7;
        public static final int REMOVE_ADS = 8;
        public static final int LIKE = 9;
        public static final int PURCHASE = 10;
        public static final int GAME_CENTER = 11;
    }
}

/*
 * Holds the two store type codes and their storefront links, Play Store first and Amazon second,
 * with the Play Store code as the default link type.
 */
package unnamed;

public final class AppModes {

    public static final class AppModeType {
        public static final int PLAY_STORE = 1;
        public static final int AMAZON_STORE = 2;

        private static final int values[] = {PLAY_STORE, AMAZON_STORE};
    }

    public static final String[] storeLinks = {"https://play.google.com/store/apps/dev?id=0000000000000000000", "http://www.amazon.com/gp/mas/dl/android?p=com.example.languageapp&showAll=1"};
    public static final int defaultLinkType = AppModeType.PLAY_STORE;
}

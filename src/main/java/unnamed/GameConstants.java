/*
 * Shared game constants: folder prefixes for the sdata and idata paths, the order in which game
 * types are presented, a span derived from the lesson count, image score tables, and the enums for
 * media type, game type and ad placement.
 */
package unnamed;

import java.io.File;

public final class GameConstants {
    public static final String sdataPath = "sdata" + File.separator;
    public static final String idataPath = "idata" + File.separator;

    public static final int[] typeOrder = {0, 1, 2, 3, 4, 5, 7, 6};
    /**
     * The -1 leaves GAMETYPE_INVALID out: 7 real types give 3 * 141 * 7 = 2961. The value is taken
     * from the enum when the class loads, so adding a type changes it.
     */
    public static final int gameTypeSpan = 3 * 141 * (GameType.values().length - 1);
    /**
     * Lessons per level, the 141 of gameTypeSpan; the drawer shows the finished ones out of it.
     */
    public static final int LEVEL_COUNT = 141;

    public static final int[][] IMAGE_SCORES = {{0, 0, 0, 0},
            {27, 45, 42, 42},
            {37, 48, 42, 42}};
    public static final int[][] IMAGE_PATCH_SCORES = {{0, 0, 0, 0},
            {0, 0, 42, 42},
            {0, 0, 42, 42}};

    public static enum MediaType {
        IMAGE,
        SOUND
    }

    public static enum GameType {
        GAMETYPE_INVALID,
        GAMETYPE_VOCABULARY,
        GAMETYPE_FIND_IMAGE,
        GAMETYPE_CHOOSE_WORD,
        GAMETYPE_LISTEN_CHOOSE,
        GAMETYPE_MATCH_WORDS,
        GAMETYPE_LISTEN_WRITE,
        GAMETYPE_WRITE_WORD
    }

    public static enum AdPlacement {
        SETTINGS,
        NOTIFICATION,
        DIALOG,
        MENU,
        BANNER,
        NATIVE_AD,
        UNLOCK_DIALOG,
        VOCAB_OUR_AD
    }
}

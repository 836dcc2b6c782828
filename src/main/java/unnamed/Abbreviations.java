package unnamed;

public final class Abbreviations {
    public static final Boolean debugFlag = false;
    public static final Boolean betaFlag = false;

    /**
     * Whether the drawer shows the link to the sister app on Google Play (R.string.packageNameFull)
     * and the link to the default-store app; the latter has no package yet ("nothing.yet").
     */
    public static final boolean playStoreLinkEnabled = true;
    public static final boolean defaultStoreLinkEnabled = false;

    /**
     * Shared zero-length array. It can be reused freely because it has no elements to change.
     */
    public static final String[] emptyStrings = new String[0];

    public static final int[][] AUDIO_SCORES = {{0, 42, 42},
            {19, 42, 42},
            {27, 42, 42}};
    public static final int[][] AUDIO_PATCH_SCORES = {{0, 42, 42},
            {0, 42, 42},
            {0, 42, 42}};

    /**
     * Leading articles and particles that WordGroup.stripPrefix cuts from a word; a longer prefix
     * comes before a shorter one it starts with. Ukrainian words carry none.
     */
    public static final String[] prefixes = {};

    /**
     * Abbreviations that may follow a ',' or '/' in a word ("кого-н." somebody, "що-н."
     * something); WordTokenUtils leaves their letters out of the puzzle.
     */
    public static final String[] entries = {"кого-н.", "що-н."};
}

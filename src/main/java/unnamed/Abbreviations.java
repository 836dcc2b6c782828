package unnamed;

public final class Abbreviations {
    public static final Boolean debugFlag = false;
    public static final Boolean betaFlag = false;

    /**
     * Shared zero-length array. It can be reused freely because it has no elements to change.
     */
    public static final String[] emptyStrings = new String[0];

    public static final int[][] paddingA = {{0, 42, 42},
            {19, 42, 42},
            {27, 42, 42}};
    public static final int[][] paddingB = {{0, 42, 42},
            {0, 42, 42},
            {0, 42, 42}};
}

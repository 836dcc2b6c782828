/*
 * Stand-in for the AdMob SDK's AdSize, as AdManager uses it: the three banner sizes it picks by
 * screen size. Width and height are in dp.
 */
package unnamed;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50, "BANNER");
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "FULL_BANNER");
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "LEADERBOARD");

    public final int width;
    public final int height;
    private final String name;

    AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    @Override
    public String toString() {
        return name + " " + width + "x" + height;
    }
}

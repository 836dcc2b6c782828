/*
 * Stand-in for the AdMob SDK's ad size under its short name aiz, as GameActivity uses it: aiz.e is
 * the size of the game screen's banner, passed on to AdManager.showAd as an AdSize. The view's
 * actual width and height come from the game screen's own dimensions.
 */
package unnamed;

public final class aiz extends AdSize {
    public static final aiz e = new aiz(320, 50, "GAME_BANNER");

    private aiz(int width, int height, String name) {
        super(width, height, name);
    }
}

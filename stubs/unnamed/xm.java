/*
 * Stand-in for the media player library's ExoPlayerFactory under its short name xm:
 * xm.a(renderersFactory, trackSelector, loadControl) makes a player (yh).
 */
package unnamed;

public final class xm {
    private xm() {
    }

    public static yh a(xj renderersFactory, agk trackSelector, xh loadControl) {
        return new yh(renderersFactory.context);
    }
}

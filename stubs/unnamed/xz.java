/*
 * Stand-in for the media player library's Player.EventListener under its short name xz: a
 * listener that ignores every event, as ExoPlayerBackend adds it.
 */
package unnamed;

public class xz {
    public xz() {
    }
}

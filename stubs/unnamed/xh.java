/*
 * Stand-in for the media player library's DefaultLoadControl under its short name xh. The
 * stand-in player reads local files through android.media.MediaPlayer, which buffers by itself.
 */
package unnamed;

public final class xh {
    public xh() {
    }
}

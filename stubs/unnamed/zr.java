/*
 * Stand-in for the media player library's DefaultExtractorsFactory under its short name zr. The
 * stand-in player hands the file to android.media.MediaPlayer, which finds the format itself, so
 * this only marks "any format".
 */
package unnamed;

public final class zr {
    public zr() {
    }
}

/*
 * Stand-in for the media player library's DataSpec under its short name ahd: what to read, here
 * just the Uri (field a) of the file.
 */
package unnamed;

import android.net.Uri;

public final class ahd {
    public final Uri a;

    public ahd(Uri uri) {
        this.a = uri;
    }
}

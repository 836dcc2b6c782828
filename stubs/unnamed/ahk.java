/*
 * Stand-in for the media player library's FileDataSource under its short name ahk: a(spec) opens
 * the local file the spec names and gives its length; field a is then the file's Uri.
 */
package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ahk implements ahb {
    /** The Uri of the opened file, null before a(spec). */
    public Uri a;

    public ahk() {
    }

    public long a(ahd spec) throws IOException {
        String path = spec.a.getPath();
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(String.valueOf(spec.a));
        }
        a = spec.a;
        return new File(path).length();
    }
}

/*
 * Stand-in for the media player library's ExtractorMediaSource under its short name aee: the media
 * to play, given as the file's Uri, the data source factory and the extractors factory.
 */
package unnamed;

import android.net.Uri;

public final class aee {
    public final Uri uri;
    public final ahb.a dataSourceFactory;
    public final zr extractorsFactory;

    public aee(Uri uri, ahb.a dataSourceFactory, zr extractorsFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }
}

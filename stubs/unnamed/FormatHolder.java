/*
 * Stand-in for the media player library's FormatHolder: where a SampleStream puts the format it
 * reads.
 */
package unnamed;

public final class FormatHolder {
    public TrackFormat format;

    public FormatHolder() {
    }
}

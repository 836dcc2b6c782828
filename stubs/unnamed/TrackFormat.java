/*
 * Stand-in for the media player library's Format (named TrackFormat by BaseRenderer): a track's
 * format, here only what BaseRenderer reads: the offset of subsample timestamps (Long.MAX_VALUE =
 * none), and a copy with another offset.
 */
package unnamed;

public final class TrackFormat {
    public final String sampleMimeType;
    public final long subsampleOffsetUs;

    public TrackFormat(String sampleMimeType, long subsampleOffsetUs) {
        this.sampleMimeType = sampleMimeType;
        this.subsampleOffsetUs = subsampleOffsetUs;
    }

    public TrackFormat withSubsampleOffsetUs(long subsampleOffsetUs) {
        return new TrackFormat(sampleMimeType, subsampleOffsetUs);
    }
}

/*
 * Stand-in for the media player library's Renderer, as the first commit's BaseRenderer and
 * DefaultMediaClock use it: a renderer of one track type, moving between the states disabled (0),
 * enabled (1) and started (2), reading from a SampleStream.
 */
package unnamed;

public interface Renderer {
    int getTrackType();

    void setIndex(int index);

    int getState();

    void enable(RendererConfiguration configuration, TrackFormat[] formats, SampleStream stream,
        long positionUs, boolean joining, long offsetUs) throws PlaybackException;

    void start() throws PlaybackException;

    void replaceStream(TrackFormat[] formats, SampleStream stream, long offsetUs) throws PlaybackException;

    SampleStream getStream();

    boolean hasReadStreamToEnd();

    void setCurrentStreamFinal();

    boolean isCurrentStreamFinal();

    void resetPosition(long positionUs) throws PlaybackException;

    void stop() throws PlaybackException;

    void disable();

    /** Handles a message sent to the renderer by the player. */
    void handleMessage(int what, Object object) throws PlaybackException;

    /** What this renderer can do. */
    RendererCapabilities getClockSource();

    /** The clock the renderer supplies, or null if it supplies none. */
    MediaClock getMediaClock();

    boolean isReady();

    boolean isEnded();
}

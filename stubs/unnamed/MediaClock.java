/*
 * Stand-in for the media player library's MediaClock, as DefaultMediaClock and BaseRenderer use it:
 * a playback position in microseconds that advances with the playback parameters (speed).
 */
package unnamed;

public interface MediaClock {
    long getPositionUs();

    /** Asks for new parameters; gives the ones actually used. */
    PlaybackParameters setPlaybackParameters(PlaybackParameters playbackParameters);

    PlaybackParameters getPlaybackParameters();
}

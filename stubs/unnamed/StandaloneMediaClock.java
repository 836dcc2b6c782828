/*
 * Stand-in for the media player library's StandaloneMediaClock, with the fields DefaultMediaClock
 * reads and writes: a clock that counts. While started, its position is the base position plus the
 * time elapsed on the given Clock since baseElapsedMs, times the playback speed; while stopped it
 * stays at the base position.
 */
package unnamed;

public final class StandaloneMediaClock implements MediaClock {
    public final Clock clock;
    public boolean started;
    /** Clock time (ms) at which the clock last started or was reset while running. */
    public long baseElapsedMs;
    /** Position (µs) at baseElapsedMs. */
    public long baseUs;
    public PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;

    public StandaloneMediaClock(Clock clock) {
        this.clock = clock;
    }

    /** Moves the position to positionUs; a running clock goes on counting from there. */
    public void resetPosition(long positionUs) {
        baseUs = positionUs;
        if (started) {
            baseElapsedMs = clock.elapsedRealtime();
        }
    }

    @Override
    public long getPositionUs() {
        long positionUs = baseUs;
        if (started) {
            long elapsedUs = (clock.elapsedRealtime() - baseElapsedMs) * 1000;
            positionUs += playbackParameters.speed == 1f ? elapsedUs : (long) (elapsedUs * (double) playbackParameters.speed);
        }
        return positionUs;
    }

    @Override
    public PlaybackParameters setPlaybackParameters(PlaybackParameters playbackParameters) {
        // The time run so far counts at the old speed.
        if (started) {
            resetPosition(getPositionUs());
        }
        this.playbackParameters = playbackParameters;
        return playbackParameters;
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }
}

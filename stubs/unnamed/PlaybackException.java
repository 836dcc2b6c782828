/*
 * Stand-in for the media player library's ExoPlaybackException (named PlaybackException by the
 * first commit's BaseRenderer and DefaultMediaClock): a playback failure, here of the "unexpected"
 * kind that wraps a runtime exception.
 */
package unnamed;

public final class PlaybackException extends Exception {
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    private PlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static PlaybackException createForUnexpected(RuntimeException cause) {
        return new PlaybackException(TYPE_UNEXPECTED, cause);
    }
}

package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;

public final class SoundPlayer {

    /**
     * volatile so state changes are seen across threads; access is also guarded by the class lock.
     */
    private volatile boolean initialized = false;

    public SoundBackend backend;

    private SoundPlayer() {
        initialized = false;
    }

    // Initialization on demand holder idiom
    public static synchronized SoundPlayer getInstance(final Context context) {
        // Only the first call after creation or release builds a backend; later contexts are
        // ignored.
        if (!InstanceHolder.instance.initialized) {
            if (context == null) {
                throw new IllegalStateException("sound player initialization attempt with null context");
            }

            InstanceHolder.instance.initialized = true;

            // Pick audio playback backend by API level
            final int sdk = Build.VERSION.SDK_INT;

            // API 15 and below use MediaPlayer, 16 to 22 ExoPlayer, and 23 and up the
            // variable-speed MediaPlayer.
            if (sdk <= 15) {
                InstanceHolder.instance.backend =
                    new MediaPlayerBackend(context);
            } else if (sdk < 23) {
                InstanceHolder.instance.backend =
                    new ExoPlayerBackend(context);
            } else {
                InstanceHolder.instance.backend =
                    new SpeedMediaPlayerBackend(context);
            }

            // Initialize detected playback backend
            InstanceHolder.instance.backend.init();
        }

        return InstanceHolder.instance;
    }

    /**
     * Gets created instance of sound player, but doesn't create new instance if
     * there is none. If player isn't initialized - exception get thrown.
     *
     * @return {@code SoundPlayer} instance
     */
    public static synchronized SoundPlayer requireInstance() {

        if (!InstanceHolder.instance.initialized) {
            throw new IllegalStateException("sound player acces attempt without initialization");
        }

        return InstanceHolder.instance;
    }

    /**
     * Deinitializes sound player and releases the playback backend.
     * Must be called explicitly to prevent from memory leaks.
     */
    public static synchronized void release() {
        // After release, backend is null until getInstance runs again; playSound would throw
        // meanwhile.
        InstanceHolder.instance.initialized = false;
        SoundPlayer player = InstanceHolder.instance;
        if (player.backend != null) {
            player.backend.stop();
            player.backend.release();
            player.backend = null;
        }
    }

    /**
     * Stops the current playback, if any. Does nothing when the player is not initialized, so it
     * is safe to call at any time.
     */
    public static synchronized void stop() {
        SoundPlayer player = InstanceHolder.instance;
        if (player.initialized && player.backend != null) {
            player.backend.stop();
        }
    }

    /**
     * Asynchronously plays specified audio resource via internal audio player.
     * If player already played some sound sample, this method forces playback
     * abort and relaunches new one, specified in params.
     *
     * @param source  Source to use loading sounds
     * @param soundId sound resource id to play
     */
    public final void playSound(Source source, int soundId) {
        // Stopping first returns the player to idle so a new data source can be set.
        backend.stop();
        backend.load(source, soundId);
    }

    /**
     * Gets estimated audio duration as preferable sleep timeout for dispatch
     * functions.
     *
     * @param source  Source to use for loading sounds
     * @param soundId sound resource id to play
     * @return estimated audio duration
     */
    public static Integer getDuration(Source source, int soundId) {
        final MediaPlayer player;
        int duration = -1;
        if (source != null && soundId > 0) {
            try {
                player = new MediaPlayer();
                try {
                Source.Entry entry = source.getFileEntry(soundId);
                if (entry != null) {
                    player.setDataSource(entry.fd, entry.offset, entry.length);
                    // The player holds its own copy of the descriptor.
                    entry.close();
                    player.prepare();

                    // Adds 750 ms of margin, then caps at 6000 ms; for example 3000 ms of audio
                    // gives 3750.
                    duration = player.getDuration() + 750;

                }
                } finally {
                    player.release();
                }
            } catch (final Exception e) {
                // Duration stays unknown
            }

            // -1 is returned when the duration could not be read.
            return Math.min(duration, 6000);
        } else {
            return -1;
        }
    }

    /**
     * Resets media player and plays sound.
     *
     * @param source  Source to load soind from
     * @param soundId id of sound resource to play
     */
    final public void playFresh(final Source source, final int soundId) {
        backend.stop();
        backend.loadAndPlay(source, soundId);
    }

    // Static initialization holder
    static final class InstanceHolder {
        static final SoundPlayer instance = new SoundPlayer();
    }
}

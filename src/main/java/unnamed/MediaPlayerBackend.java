/*
 * Plays each sound on a single MediaPlayer: load passes the Source's file descriptor and prepares
 * it, and onPrepared then starts it. Any failure releases the player and clears the field, so the
 * next load calls init again. loadAndPlay is the same as load here. SoundPlayer picks this backend
 * for API level 15 and below.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

/**
 * Backend for playing sounds via {@code MediaPlayer}.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
final class MediaPlayerBackend extends SoundBackend
    implements MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener {

    /**
     * Null before init, after a failed init, load or start, and after release.
     */
    private MediaPlayer player;

    /**
     * Standard constructor.
     *
     * @param context {@code Context} for sound playing
     */
    MediaPlayerBackend(final Context context) {
        super(context);
    }

    @Override
    final void init() {
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
        } catch (final Exception e) {
            player = null;
        }
    }

    @Override
    final void stop() {

        if (player != null) {
            try {

                player.stop();
                // Reset returns the player to idle so the next load can set a new data source.
                player.reset();

            } catch (final Exception e) {
                Analytics.logException(e, false);
            }
        }
    }

    @Override
    final void release() {

        if (player == null) {
            return;
        }

        try {

            player.stop();
            player.reset();
            player.release();

        } catch (final Exception e) {
            Analytics.logException(e, false);
        } finally {
            // Cleared even if release throws, so a later load creates a new player.
            player = null;
        }
    }

    @Override
    final void load(Source source, int sound) {

        if (player == null) {
            init();
        }

        try {
            Source.Entry entry = source.getFileEntry(sound);

            if (player != null && entry != null) {

                player.setDataSource(entry.fd, entry.offset, entry.length);
                // The player holds its own copy of the descriptor.
                entry.close();
                // Start is left to onPrepared, which init registered as the listener.
                player.prepare();

            }
        } catch (final Exception e) {
            // It can be IOException, IllegalStateException or FileNotFoundException
            if (player != null) {
                player.release();
            }
            player = null;
            Analytics.logException(e, false);
        }
    }

    @Override
    final void loadAndPlay(Source source, int sound) {
        // There is no separate path for fresh playback or speed here, so this is plain load.
        load(source, sound);
    }

    @Override
    public final boolean onError(MediaPlayer media, int main, int extra) {
        Analytics.logException(new Exception(
            "MediaPlayer error: what="
            + main
            + "; extra="
            + extra), false);

        // Cut sound on error
        stop();
        // False marks the error as unhandled; with no completion listener set, nothing more
        // happens.
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {

        if (player != null) {
            try {
                player.start();
            } catch (final Exception e) {
                player.release();
                player = null;
            }
        }
    }

    @Override
    public final boolean isSlowPlaySupported() {
        return false;
    }
}

/*
 * Plays each sound on a single MediaPlayer like the plain backend, but loadAndPlay marks the next
 * preparation for half speed. The speedPending flag links the calls: loadAndPlay sets it,
 * onPrepared applies the speed and clears it before start, and init and stop clear it, so a plain
 * load plays at normal speed. SoundPlayer picks this backend for API level 23 and above.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

/**
 * Backend for playing sounds with slow-motion.
 * Uses {@code MediaPlayer} single instance.
 */
@TargetApi(Build.VERSION_CODES.M)
final class SpeedMediaPlayerBackend extends SoundBackend
    implements MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener {

    /**
     * Standard constructor.
     *
     * @param context {@code Context} for sound playing
     */
    SpeedMediaPlayerBackend(final Context context) {
        super(context);
    }

    private MediaPlayer player;

    // Playback speed applied on next prepare when pending
    private float playbackSpeed = 0.5f;
    /**
     * True only between loadAndPlay and the following onPrepared or stop.
     */
    private boolean speedPending;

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

        speedPending = false;
    }

    @Override
    final void stop() {

        if (player != null) {
            try {

                player.stop();
                player.reset();

            } catch (final Exception e) {
                Analytics.logException(e, false);
            }

            // Order matters here: SoundPlayer.playFresh calls stop before loadAndPlay, so the flag
            // that loadAndPlay sets afterwards survives into onPrepared.
            speedPending = false;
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

            // A missing entry skips playback without logging anything.
            if (player != null && entry != null) {

                player.setDataSource(entry.fd, entry.offset, entry.length);
                // The player holds its own copy of the descriptor.
                entry.close();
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
        // init runs before the flag is set because init clears it; load then finds the player
        // present and does not call init again.
        if (player == null) {
            init();
        }

        // Enable slow motion for this playback
        speedPending = true;
        // 0.5 is half of normal playback speed.
        playbackSpeed = 0.5f;

        load(source, sound);
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int main, int extra) {
        Analytics.logException(new Exception(
            "MediaPlayer error: what="
            + main
            + "; extra="
            + extra), false);

        // Cut sound on error
        stop();
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {

        if (player != null) {
            try {
                // Apply pending playback speed
                if (speedPending) {
                    // Reads the player's current parameters and changes only the speed, then
                    // applies them before start so the sound begins slowed.
                    final PlaybackParams params = player
                        .getPlaybackParams()
                        .setSpeed(playbackSpeed);

                    player.setPlaybackParams(params);

                    speedPending = false;
                }

                player.start();
            } catch (final Exception e) {
                // A failure while applying speed or starting drops the player; the next load
                // creates a new one.
                player.release();
                player = null;
                Analytics.logException(e, false);
            }
        }
    }

    @Override
    public final boolean isSlowPlaySupported() {
        return true;
    }

}

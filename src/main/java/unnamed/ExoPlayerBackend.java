/*
 * Plays sounds on two players. load hands a file descriptor from the Source to a MediaPlayer and
 * prepares it, and onPrepared then starts it. loadAndPlay copies the sound into a cache file and
 * builds a playback for that file's Uri on a second player object kept in exoPlayer. stop and
 * release act on both players, since either may be sounding; the context is held weakly, and init
 * and loadAndPlay return early once it is gone. SoundPlayer picks this backend for API levels 16
 * to 22.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Backend for playing sounds via {@code MediaPlayer} and, for fresh playback,
 * via {@code ExoPlayer} library.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
final class ExoPlayerBackend extends SoundBackend
    implements MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener {

    /**
     * Null until init succeeds, and set back to null after a failed load or start and after
     * release; load calls init again whenever it finds null.
     */
    private MediaPlayer mediaPlayer;
    private yh exoPlayer;
    /**
     * Only a weak reference is kept, so this backend does not keep the caller's context alive;
     * copyToCache needs it for getCacheDir.
     */
    private WeakReference<Context> contextRef;

    /**
     * Standard constructor.
     *
     * @param context {@code Context} to play sound
     */
    ExoPlayerBackend(final Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
    }

    @Override
    final void init() {
        // With no context left, mediaPlayer stays null and a following load plays nothing.
        if (contextRef.get() == null) {
            return;
        }

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (final Exception e) {
            mediaPlayer = null;
        }
    }

    @Override
    final void stop() {

        if (mediaPlayer != null) {
            try {

                // stop followed by reset returns the player to its idle state, where load can set
                // a new data source.
                mediaPlayer.stop();
                mediaPlayer.reset();

            } catch (final Exception e) {
                Analytics.logException(e, false);
            }
        }

        if (exoPlayer != null) {
            try {
                exoPlayer.b(false);
            } catch (final Exception e) {
                Analytics.logException(e, false);
            }
        }
    }

    @Override
    final void release() {

        if (mediaPlayer != null) {
            try {

                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();

            } catch (final Exception e) {
                Analytics.logException(e, false);
            } finally {
                // Clearing the field even when release throws makes the next load build a new
                // player.
                mediaPlayer = null;
            }
        }

        if (exoPlayer != null) {
            try {
                exoPlayer.b(false);
                exoPlayer.c();
                exoPlayer = null;
            } catch (final Exception e) {
                Analytics.logException(e, false);
            }
        }
    }

    @Override
    final void load(Source source, int sound) {

        if (mediaPlayer == null) {
            init();
        }

        try {
            Source.Entry entry = source.getFileEntry(sound);

            // A missing entry is skipped silently, so nothing plays and nothing is logged.
            if (mediaPlayer != null && entry != null) {

                mediaPlayer.setDataSource(entry.fd, entry.offset, entry.length);
                // The player holds its own copy of the descriptor.
                entry.close();
                // Playback is not started here; onPrepared, registered in init, starts it once
                // preparation completes.
                mediaPlayer.prepare();

            }
        } catch (final Exception e) {
            // It can be IOException, IllegalStateException or FileNotFoundException
            if (mediaPlayer != null) {
                // The broken player is released and cleared so the next load starts from a new
                // one.
                mediaPlayer.release();
            }
            mediaPlayer = null;
            Analytics.logException(e, false);
        }
    }

    /**
     * Utility function to get correct Uri from {@code Source}
     *
     * @param stream {@code Source}-provided {@code InputStream}
     */
    private Uri copyToCache(InputStream stream) {

        OutputStream output = null;
        try {
            // Save inputStream to temporary cache file
            File file = new File(contextRef.get().getCacheDir(), "sound.mp3");
            output = new FileOutputStream(file);

            // Copies in 1024-byte chunks until read returns -1 at end of stream; every call writes
            // the same file name, so each sound replaces the previous copy.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            output.flush();
            output.close();

            stream.close();

            // Return uri from it
            return Uri.fromFile(file);
        } catch (Exception e) {
            // Something went wrong
            Analytics.logException(e, false);
            // Null, also returned when the context is gone, tells loadAndPlay to skip playback.
            return null;
        } finally {
            closeQuietly(output);
            closeQuietly(stream);
        }
    }

    /**
     * Accepts null and ignores close failures, so streams already closed in the try block can be
     * closed again here.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * ExoPlayer requires wrapping everything it plays into {@code Uri}, so
     * local assets are copied to the cache first. After that
     * constructs ExoPlayer playback from it.
     */
    @Override
    final void loadAndPlay(Source source, int sound) {
        if (contextRef.get() == null) {
            return;
        }

        if (exoPlayer != null) {
            try {
                // The current player object gets the same b(false) call that stop() makes before
                // the new sound is copied.
                exoPlayer.b(false);
            } catch (final Exception e) {
                Analytics.logException(e, false);
            }
        }

        Uri uri;
        try {
            // A null stream makes copyToCache fail and yields null.
            uri = copyToCache(source.openStream(sound));
        } catch (Exception e) {
            Analytics.logException(e, false);
            return;
        }

        if (uri != null) {
            try {
                // The player object is built once and reused for later sounds until release clears
                // it.
                if (exoPlayer == null) {
                    Context context = contextRef.get();

                    final agk trackSelector = new agk();

                    // Create the player
                    exoPlayer =
                        xm.a(new xj(context), trackSelector, new xh());
                    exoPlayer.a(new xz());
                }

                // Prepare the player with the source
                final ahd source1 = new ahd(uri);

                final ahk mediaSource =
                    new ahk();
                mediaSource.a(source1);

                // The adapter always hands back the single mediaSource built just above.
                final ahb.a
                    adapter =
                    new ahb.a() {
                        @Override
                        public final ahb a() {
                            return mediaSource;
                        }
                    };

                final aee mediaSource1 =
                    new aee(
                        mediaSource.a,
                        adapter,
                        new zr());

                exoPlayer.a(mediaSource1, true, true);

                exoPlayer.a(true);
            } catch (Exception e) {
                // Playback failures are logged
                Analytics.logException(e, false);
            }
        }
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
        // Returning false reports the error as unhandled; no completion listener is registered, so
        // nothing further runs.
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer1) {

        // Uses the field rather than the callback argument, so a player already released and
        // cleared is not started.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
            } catch (final Exception e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public final boolean isSlowPlaySupported() {
        return true;
    }

}

/*
 * Stand-in for the media player library's SimpleExoPlayer under its short name yh, as
 * ExoPlayerBackend calls it. It plays the file it is given through android.media.MediaPlayer:
 * a(source, resetPosition, resetState) prepares the file, a(true) plays it as soon as it is
 * prepared, b(reset) stops it (the player is kept for the next file), c() releases it.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class yh {
    private static final String TAG = "PlayerStandIn";

    private final Context context;
    private final List<xz> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean released;

    yh(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Adds a listener. */
    public void a(xz listener) {
        listeners.add(listener);
    }

    /** Prepares the source's file for playing; from its start, as the flags ask. */
    public synchronized void a(aee source, boolean resetPosition, boolean resetState) {
        checkNotReleased();
        prepared = false;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(context, source.uri);
            mediaPlayer.prepare();
            prepared = true;
            if (playWhenReady) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + source.uri, e);
            mediaPlayer.reset();
        }
    }

    /** Plays (true) or pauses (false) once prepared. */
    public synchronized void a(boolean playWhenReady) {
        checkNotReleased();
        this.playWhenReady = playWhenReady;
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Stops playing; the prepared file is dropped. */
    public synchronized void b(boolean reset) {
        checkNotReleased();
        playWhenReady = false;
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            prepared = false;
        }
    }

    /** Releases the player; it can't be used afterwards. */
    public synchronized void c() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        released = true;
        listeners.clear();
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("Player is released");
        }
    }
}

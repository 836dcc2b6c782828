package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.norvotix.base.VideoActivity;

import java.lang.ref.WeakReference;

/**
 * Plays the intro video in VideoActivity's video view. A tap skips it; the end of the video, a
 * skip or a playback error all return to the caller through the activity's finishAndReturn, once.
 */
public final class VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        View.OnTouchListener
{
    /**
     * Held weakly, so the listeners kept by the video view do not hold on to the activity.
     */
    private final WeakReference<VideoActivity> activityRef;
    private final VideoView videoView;
    private boolean finished;

    private VideoPlayer(final VideoActivity activity, final VideoView videoView) {
        this.activityRef = new WeakReference<VideoActivity>(activity);
        this.videoView = videoView;
        this.finished = false;
    }

    /**
     * Starts the intro video (raw resource intro_video) in the view video_view of the activity's
     * layout. Without that view the activity returns at once.
     *
     * @param activity - the hosting activity, whose layout is already set
     */
    public static void attach(final VideoActivity activity) {
        final VideoView view = (VideoView) activity.findViewById(R.id.video_view);
        final VideoPlayer player = new VideoPlayer(activity, view);
        if (view == null) {
            player.finish();
            return;
        }

        view.setOnCompletionListener(player);
        view.setOnErrorListener(player);
        view.setOnTouchListener(player);
        view.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.intro_video));
        view.requestFocus();
        view.start();

        Toast.makeText(activity, R.string.video_skip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
        finish();
    }

    /**
     * A video that cannot be played is skipped; returning true keeps the framework's error dialog
     * away.
     */
    @Override
    public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
        finish();
        return true;
    }

    /**
     * Any tap on the video skips it.
     */
    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return true;
    }

    private void finish() {
        // Completion, an error and a tap can all arrive; only the first one returns.
        if (this.finished) {
            return;
        }
        this.finished = true;

        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }

        final VideoActivity activity = this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finishAndReturn();
        }
    }
}

/*
 * Builds VideoActivity twice through Robolectric, once firing the view's completion listener and
 * once its error listener, and checks that each case finishes the activity with RESULT_OK.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The intro video's other ways back: played to its end, or not playable; each returns RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Each call builds a new activity and runs it through setup, so the second case starts with a
     * fresh VideoView.
     */
    private static VideoActivity play() {
        return Robolectric.buildActivity(VideoActivity.class).setup().get();
    }

    @Test
    public void theEndOfTheVideoAndAnUnplayableVideoBothReturnOk() {
        VideoActivity video = play();
        // A START state on the shadow shows the video was started during setup, before completion
        // is simulated.
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) video.findViewById(R.id.video_view)).getCurrentVideoState());
        shadowOf((VideoView) video.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());

        video = play();
        MediaPlayer.OnErrorListener error = shadowOf((VideoView) video.findViewById(R.id.video_view)).getOnErrorListener();
        // A true return means the activity's listener reports the error as handled.
        assertTrue("the error is handled", error.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }
}

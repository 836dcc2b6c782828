/*
 * Records every VideoActivity created through an application lifecycle callback, then runs a first
 * start. Exactly one video activity must have played the bundled intro video, stopped it, returned
 * RESULT_OK and set the ivid flag. A second launch that reaches the main screen must create no
 * further video activity.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.AppGlobal;

/**
 * The intro video: played once after the first load, skipped by a tap (as the launcher does),
 * back to the loader with RESULT_OK; not shown on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroVideoTest {

    @Test
    public void theVideoPlaysOnceAfterTheFirstLoadAndATapSkipsIt() {
        List<VideoActivity> videos = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the first start so the video activity is caught even though it
        // finishes within Scenario.start; only onActivityCreated does anything.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {
                if (a instanceof VideoActivity) {
                    videos.add((VideoActivity) a);
                }
            }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });

        Scenario.start();
        assertEquals(1, videos.size());
        VideoActivity video = videos.get(0);
        VideoView view = (VideoView) video.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(view);
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.intro_video, player.getVideoURIString());
        assertEquals("stopped by the tap", ShadowVideoView.STOP, player.getCurrentVideoState());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertTrue(AppGlobal.getInstance().preferences.sharedPreferences.getBoolean("ivid", false));

        // The next start goes to the main screen without it.
        Host next = Host.launch();
        assertTrue(Launcher.toMainScreen(next));
        // The same list spans both launches, so a size that stays at 1 shows the second start
        // created no VideoActivity.
        assertEquals(1, videos.size());
    }
}

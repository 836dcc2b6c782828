/*
 * Hosts video playback: onCreate sets the layout and attaches the player, and finishAndReturn
 * closes the screen with RESULT_OK and the back transition.
 */
package com.norvotix.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import unnamed.LayoutUtils;
import unnamed.VideoPlayer;

public class VideoActivity extends FragmentActivity
{
    /* public interface ======================================================================= */
    public final void finishAndReturn()
    {
        // Public, so the player side can close the screen with the same result and transition as a
        // normal return.
        setResult(RESULT_OK);
        finish();
        LayoutUtils.applyBackTransition(this);
    }
    /* ======================================================================================== */


    /* inherited ============================================================================== */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LayoutUtils.applyLocale(this);

        setContentView(2131361829);

        // Attached after setContentView, so the layout already exists when the player receives the
        // activity.
        VideoPlayer.attach(this);
    }
    /* ======================================================================================== */
}

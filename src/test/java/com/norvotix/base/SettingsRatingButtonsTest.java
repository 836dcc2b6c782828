/*
 * Opens Settings and taps love, like and dislike in turn, finding each dialog in the fragment
 * manager by its tag. close asserts that a dialog is present, dismisses it and waits until its tag
 * is gone. answer clicks one button inside a dialog and runs the host briefly. The like dialog's
 * No leads on to the rating dialog, and the dislike dialog's Yes leads to the feedback fragment.
 */
package com.norvotix.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings, the love, like and dislike buttons: each opens the dialog it names (rating, like,
 * feedback question), and their answers are handled on the Settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRatingButtonsTest {

    @Test
    public void eachButtonOpensItsDialog() {
        Scenario run = Scenario.start();
        run.tapDrawerItem(3);
        SettingsActivity settings = run.waitForScreen(SettingsActivity.class);

        run.tap(R.id.loveBtn);
        close(run, settings, "RDFragment");
        run.tap(R.id.likeBtn);
        answer(run, settings, "LDFragment", R.id.ddBtNo);
        // This is the rating dialog again, reached this time through the like dialog's No rather
        // than through the love button.
        close(run, settings, "RDFragment");
        run.tap(R.id.dislikeBtn);
        answer(run, settings, "TDFragment", R.id.fdcMDYes);
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("FeedbackFragment"));
    }

    private static void answer(Scenario run, SettingsActivity settings, String dialog, int button) {
        DialogFragment shown = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(dialog);
        shown.getView().findViewById(button).performClick();
        // Gives the dialog that follows the answer time to be added before the caller looks for
        // it.
        run.host.runUntil(() -> false, 300);
    }

    private static void close(Scenario run, SettingsActivity settings, String dialog) {
        DialogFragment shown = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(dialog);
        assertNotNull(dialog + " is shown", shown);
        shown.dismiss();
        // DialogFragment.dismiss commits its removal asynchronously, so the tag is polled rather
        // than checked once.
        assertTrue(run.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(dialog) == null));
    }
}

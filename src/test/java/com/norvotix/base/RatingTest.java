package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import unnamed.AppGlobal;

/**
 * "Rate the app" in the drawer: the like question, then the staged rate dialog (liked) or the
 * feedback question (not liked); each choice once.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void eachChoiceOfTheRatingDialogs() {
        Scenario s = Scenario.start();
        SharedPreferences prefs = AppGlobal.getInstance().preferences.sharedPreferences;
        assertFalse(prefs.contains("likeMsg"));

        // Liked; stage 1 "no" leads to stage 2 (tell us?), whose "no" ends it.
        View rd = likeAnswer(s, R.id.ddBtNo, "RDFragment");
        assertTrue("the answer is kept", prefs.contains("likeMsg"));
        assertStage(s, rd, 1);
        Dialogs.tap(s, rd, R.id.fdcNoButton);
        assertStage(s, rd, 2);
        assertNull(Dialogs.tapOutside(s, rd, R.id.fdcNoButton, 600));
        assertTrue(Dialogs.gone(s, "RDFragment"));
        assertNull(Dialogs.view(s, "FeedbackFragment"));

        // Stage 1 "yes" leads to stage 3 (rate?), whose "not now" ends it.
        rd = likeAnswer(s, R.id.ddBtNo, "RDFragment");
        Dialogs.tap(s, rd, R.id.fdcYesButton);
        assertStage(s, rd, 3);
        assertNull(Dialogs.tapOutside(s, rd, R.id.fdcNoButton, 600));
        assertTrue(Dialogs.gone(s, "RDFragment"));

        // "Rate now" opens the app's store page.
        rd = likeAnswer(s, R.id.ddBtNo, "RDFragment");
        Dialogs.tap(s, rd, R.id.fdcYesButton);
        Intent store = Dialogs.tapOutside(s, rd, R.id.fdcYesButton, 600);
        assertEquals("market://details?id=" + s.main.getPackageName(), store.getDataString());
        assertTrue(Dialogs.gone(s, "RDFragment"));

        // Stage 2 "yes" opens the feedback dialog.
        rd = likeAnswer(s, R.id.ddBtNo, "RDFragment");
        Dialogs.tap(s, rd, R.id.fdcNoButton);
        Dialogs.tap(s, rd, R.id.fdcYesButton);
        Dialogs.await(s, "FeedbackFragment");
        closeFeedback(s);

        // Not liked: the feedback question; "no" ends it ("yes": FeedbackTest).
        View td = likeAnswer(s, R.id.ldBtNo, "TDFragment");
        Dialogs.tap(s, td, R.id.fdcButtonNo);
        assertTrue(Dialogs.gone(s, "TDFragment"));
        assertNull(Dialogs.view(s, "FeedbackFragment"));
    }

    /** Opens "Rate the app" and gives the like question the answer of the button. */
    private static View likeAnswer(Scenario s, int button, String next) {
        s.tapDrawerItem(40);
        View like = Dialogs.await(s, "LDFragment");
        Dialogs.tap(s, like, button);
        assertTrue(Dialogs.gone(s, "LDFragment"));
        return Dialogs.await(s, next);
    }

    private static void assertStage(Scenario s, View rd, int stage) {
        String title = ((TextView) rd.findViewById(R.id.fdcTitle)).getText().toString();
        String[] titles = new String[3];
        for (int variant = 1; variant <= 3; variant++) {
            int id = s.main.getResources().getIdentifier("rd1_v" + variant + "_stage_" + stage, "string", s.main.getPackageName());
            titles[variant - 1] = s.main.getString(id);
        }
        assertTrue(title + " is a stage " + stage + " title", Arrays.asList(titles).contains(title));
    }

    private static void closeFeedback(Scenario s) {
        ((android.support.v4.app.DialogFragment) s.main.getSupportFragmentManager()
                .findFragmentByTag("FeedbackFragment")).getDialog().cancel();
        assertTrue(Dialogs.gone(s, "FeedbackFragment"));
    }
}

package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zendesk.support.CreateRequest;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;

/**
 * Feedback (reached from "Rate the app" when the user does not like it): the text and the
 * diagnostics go to the support desk as one request; an empty text is not sent. Help & support
 * opens the help centre.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackIsSentAsARequestAndAnEmptyOneIsRefused() {
        Scenario s = Scenario.start();
        Support.INSTANCE.requests.clear();

        View feedback = openFeedback(s);
        ((EditText) feedback.findViewById(R.id.fdEt)).setText("More words about food, please");
        Dialogs.tap(s, feedback, R.id.fdBtSend);
        assertTrue(Dialogs.gone(s, "FeedbackFragment"));
        assertEquals(1, Support.INSTANCE.requests.size());
        CreateRequest request = Support.INSTANCE.requests.get(0);
        assertEquals("App ticket - Android Words", request.getSubject());
        assertEquals("More words about food, please", request.getDescription());
        String fields = request.getCustomFields().toString();
        assertTrue(fields, fields.contains("-Identifier: " + s.main.getPackageName()));
        assertTrue(fields, fields.contains("-Native Language: en"));

        // An empty text is not sent and the dialog stays.
        feedback = openFeedback(s);
        ((EditText) feedback.findViewById(R.id.fdEt)).setText("");
        Dialogs.tap(s, feedback, R.id.fdBtSend);
        s.host.runUntil(() -> false, 300);
        assertNotNull(Dialogs.view(s, "FeedbackFragment"));
        assertEquals(1, Support.INSTANCE.requests.size());

        // Help & support opens the help centre on the app's category.
        ((android.support.v4.app.DialogFragment) s.main.getSupportFragmentManager()
                .findFragmentByTag("FeedbackFragment")).getDialog().cancel();
        assertTrue(Dialogs.gone(s, "FeedbackFragment"));
        s.tapDrawerItem(32);
        HelpCenterActivity help = s.waitForScreen(HelpCenterActivity.class);
        assertEquals(201493905L, help.getIntent().getLongArrayExtra("zendesk.categories")[0]);
        assertEquals("App ticket - Android Words", help.getIntent().getStringExtra("zendesk.subject"));
    }

    /** "Rate the app", "no" (not liked), then "yes" to telling what is wrong. */
    private static View openFeedback(Scenario s) {
        s.tapDrawerItem(40);
        Dialogs.tap(s, Dialogs.await(s, "LDFragment"), R.id.ldBtNo);
        Dialogs.tap(s, Dialogs.await(s, "TDFragment"), R.id.fdcMDYes);
        return Dialogs.await(s, "FeedbackFragment");
    }
}

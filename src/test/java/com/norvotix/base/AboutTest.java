/*
 * Drives the app from the main screen to the About screen through the drawer and checks its
 * version line and the licence link's text. For each of the four links it fires the text's single
 * clickable span and reads the view intent that span starts. Last, it taps the toolbar's up button
 * and expects the screen to finish with RESULT_OK and the main screen to come back.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobal;

/** About, from the drawer: copyright, e-mail, terms and privacy links, the language-and-version line. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsItsLinesAndEachLinkOpensItsPage() {
        Scenario s = Scenario.start();
        // The wait below fails unless drawer item 12 opens the About screen.
        s.tapDrawerItem(12);
        AboutActivity about = s.waitForScreen(AboutActivity.class);

        // The version name is read from the app at run time, so the expected line follows whatever
        // version the build carries.
        assertEquals("Language: Українська, version " + AppGlobal.getInstance().versionName,
                text(about, R.id.textViewAppVer));
        assertEquals("End user licence agreement", text(about, R.id.textViewEULA));
        assertEquals("http://www.vocabsite.example", tapLink(about, R.id.textViewCopyright));
        assertEquals("mailto:support@vocabsite.example", tapLink(about, R.id.textViewEMail));
        assertEquals("http://www.vocabsite.example/eula/", tapLink(about, R.id.textViewEULA));
        assertEquals("http://www.vocabsite.example/privacy-policy/", tapLink(about, R.id.textViewPPolicy));

        // Up closes the screen with RESULT_OK.
        Toolbar toolbar = (Toolbar) about.findViewById(R.id.toolbar);
        // The up control is found by its type, not by id: every ImageButton child of the toolbar
        // is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Finishing is already true right after the click, and the result code is read from the
        // shadow.
        assertTrue(about.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
        s.waitForScreen(MainActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the link of the text, as the text's movement method does, and returns the page it opens. */
    private static String tapLink(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // The cast fails if the text is not styled, and the span search covers the whole text.
        ClickableSpan[] links = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        // Exactly one link per text: a text with none, or with two, fails here rather than opening
        // the wrong page.
        assertEquals(1, links.length);
        links[0].onClick(view);
        // Taking the next started intent also removes it, so each later tap sees only its own
        // link's intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}

package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.norvotix.base.ui.components.TutorialLayout;

/**
 * The main screen's tutorial: on first use its first tip shows on the drawer toggle, is
 * remembered and the next waits for a later start. (Settings' reset: SettingsTutorialTest; the
 * order: TutorialRulesTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void theFirstTipShowsOnceAndIsRemembered() {
        Scenario s = Scenario.start();
        SharedPreferences prefs = s.main.getSharedPreferences("TutorialPreferences", 0);

        assertEquals(s.main.getString(R.string.tutorial_settings), nextTip(s));
        assertEquals("1", prefs.getString("TVI_0", ""));
        s.host.runUntil(() -> false, 1500);
        assertFalse("one tip on the first start", overlayShown(s));
    }

    private static boolean overlayShown(Scenario s) {
        return s.main.findViewById(R.id.tutorialView).getVisibility() == View.VISIBLE;
    }

    /** Waits for the tutorial's tip and its spotlight, reads it and taps its button. */
    private static String nextTip(Scenario s) {
        assertTrue("a tip shows", s.waitFor(() -> overlayShown(s)));
        TutorialLayout layout = (TutorialLayout) s.main.findViewById(R.id.tutorialView);
        assertTrue("the spotlight ends", s.waitFor(() -> layout.getAnimation() == null));
        animationEnded(layout);
        String text = ((TextView) layout.findViewById(R.id.tutorialViewDescription)).getText().toString();
        layout.findViewById(R.id.tutorialButton).performClick();
        s.host.runUntil(() -> false, 300);
        return text;
    }

    /**
     * Robolectric runs a view's animation to its end but, unlike the framework, does not then
     * tell the view (View.onAnimationEnd); this does.
     */
    private static void animationEnded(View view) {
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

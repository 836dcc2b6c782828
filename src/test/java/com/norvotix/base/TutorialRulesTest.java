package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.TutorialManager;
import unnamed.TutorialManager.Screen;
import unnamed.TutorialManager.ViewTag;

/**
 * The tutorial's order rules (a new TutorialManager over the same stored progress is a new
 * start): the lowest step first, a negative one before the rest; one positive step a start unless
 * resetStep lets the next through; a step done is not shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialRulesTest {

    /** Takes the next due step of the main screen, as displaying it does (it is then done). */
    private static ViewTag next(TutorialManager tutorial) {
        TutorialManager.Step step = tutorial.state.nextStep(Screen.AT_MAIN);
        if (step == null) {
            return null;
        }
        tutorial.state.markDone(Screen.AT_MAIN, step);
        for (ViewTag tag : ViewTag.values()) {
            if (TutorialManager.ViewLocator.findStep(Screen.AT_MAIN, tag) == step) {
                return tag;
            }
        }
        return null;
    }

    private static TutorialManager start(Context context) {
        TutorialManager tutorial = new TutorialManager(context);
        tutorial.queueStep(Screen.AT_MAIN, ViewTag.VT_SEARCH);
        tutorial.queueStep(Screen.AT_MAIN, ViewTag.VT_SETTINGS);
        return tutorial;
    }

    @Test
    public void stepsComeInOrderOneAStartAndNeverTwice() {
        Context context = RuntimeEnvironment.getApplication();
        TutorialManager tutorial = start(context);
        assertEquals(ViewTag.VT_SETTINGS, next(tutorial));
        assertNull("one step a start", next(tutorial));
        tutorial.resetStep(Screen.AT_MAIN);
        assertEquals(ViewTag.VT_SEARCH, next(tutorial));

        tutorial = start(context);
        assertNull("both are done", next(tutorial));
        tutorial.queueStep(Screen.AT_MAIN, ViewTag.VT_SHUFFLE);
        assertEquals(ViewTag.VT_SHUFFLE, next(tutorial));
        assertNull(next(tutorial));
    }
}

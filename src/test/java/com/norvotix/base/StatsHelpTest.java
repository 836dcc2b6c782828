/*
 * Taps the overall-stats label on Statistics and waits for HelpCenterActivity. The list in its
 * content view is read item by item, and its first two lines must name section 202717229 and the
 * overall_stats label.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zendesk.support.guide.HelpCenterActivity;

/** A section's label opens the help centre on that section's articles. */
@RunWith(RobolectricTestRunner.class)
public class StatsHelpTest {

    @Test
    public void aSectionLabelOpensItsHelp() {
        Scenario s = Scenario.start();
        StatsSteps.open(s);
        s.tap(R.id.stats_overall_label);
        HelpCenterActivity help = s.waitForScreen(HelpCenterActivity.class);
        // The list is the first child of the content view. Its adapter items are compared by
        // equals, so they must equal the two strings below.
        ListView list = (ListView) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        List<Object> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add(list.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("Section 202717229", "Label overall_stats"), lines.subList(0, 2));
    }
}

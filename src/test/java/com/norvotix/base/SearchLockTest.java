package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobal;
import unnamed.GameConstants;

/** Words of a level not bought show as a locked row, which leads through the lock dialog to the Store. */
@RunWith(RobolectricTestRunner.class)
public class SearchLockTest {

    @Test
    public void aLockedLevelsRowLeadsToTheStoreAndStaysLocked() {
        Scenario s = Scenario.start();
        SearchActivity search = SearchSteps.openPastTutorial(s);
        assertEquals(Arrays.asList(1), AppGlobal.getInstance().levelStats.getUnlockedLevels());

        SearchSteps.words(search).scrollToPosition(10);
        s.host.runUntil(() -> false, 300);
        View row = SearchSteps.tapWord(s, search, "Intermediate");
        assertEquals(View.GONE, row.findViewById(R.id.detailsPanel).getVisibility());
        View dialog = SearchSteps.dialog(s, search);
        assertEquals("Intermediate is locked", SearchSteps.text(dialog, R.id.txt_title));

        // the dialog's "No" leads to the Store; no purchase is made there (the stand-in answers unpaid)
        SearchSteps.tapDialog(s, search, R.id.button_cancel);
        StoreActivity store = s.waitForScreen(StoreActivity.class);
        assertEquals(GameConstants.AdPlacement.DIALOG.ordinal(), store.getIntent().getIntExtra("pSource", -1));
        store.onBackPressed();
        assertTrue(s.waitFor(() -> s.host.top() == search));
        assertEquals(Arrays.asList(1), AppGlobal.getInstance().levelStats.getUnlockedLevels());
        assertEquals("Intermediate / 4 words", SearchSteps.rows(search).get(10));
    }
}

package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tapped lesson or category scrolls the words to it; scrolled words bring the category list along. */
@RunWith(RobolectricTestRunner.class)
public class SearchScrollTest {

    @Test
    public void tappedLessonsScrollTheWordsAndScrolledWordsMoveTheCategories() {
        Scenario s = Scenario.start();
        SearchActivity search = SearchSteps.openPastTutorial(s);

        SearchSteps.tapCategory(s, search, "Wild animals");
        assertEquals("Wild animals", SearchSteps.firstWord(search));
        assertTrue(SearchSteps.categoryRows(search).contains("Wild animals*"));

        // a category opens on its first lesson
        SearchSteps.tapCategory(s, search, "Home");
        assertEquals("Furniture", SearchSteps.firstWord(search));
        assertTrue(SearchSteps.categoryRows(search).contains("Furniture*"));

        SearchSteps.words(search).smoothScrollToPosition(71);
        s.host.runUntil(() -> false, 2000);
        assertEquals("Advanced", lastTitle(search));
        assertTrue(SearchSteps.categoryRows(search).contains("Kitchen*"));

        // back at the top: the first lesson's category is closed, so the list goes to the category
        SearchSteps.words(search).smoothScrollToPosition(0);
        s.host.runUntil(() -> false, 2000);
        assertEquals("Farm animals", SearchSteps.firstWord(search));
        List<String> categories = SearchSteps.categoryRows(search);
        assertEquals("Animals", categories.get(0));
        assertFalse(categories.toString().contains("*"));
    }

    private static String lastTitle(SearchActivity search) {
        RecyclerView list = SearchSteps.words(search);
        return ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.wordTitleView)).getText().toString();
    }
}

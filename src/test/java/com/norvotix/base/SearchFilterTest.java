/*
 * Checks the Search screen's filter end to end. Scenario starts the app and SearchSteps opens
 * Search past its tutorial. The test then sets the whole search text several times and, after
 * each, compares every row of the word list (matches shown in brackets) and the category rows on
 * screen. Last, it taps the field's clear icon and checks that both lists return to their
 * unfiltered state.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Typing in Search filters both lists and marks the matches; the clear icon resets them. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {

    @Test
    public void typingFiltersBothListsAndTheClearIconResets() {
        Scenario s = Scenario.start();
        SearchActivity search = SearchSteps.openPastTutorial(s);

        // English words; a locked word that matches shows as its locked level's row
        SearchSteps.type(s, search, "ca");
        // rows() binds every adapter position, not only the visible ones, so the whole filtered
        // list is compared, lesson header rows included.
        assertEquals(Arrays.asList("Farm animals / Домашні тварини", "[ca]t / кіт", "Advanced / 4 words",
                "Furniture / Меблі", "[ca]rpet / килим"), SearchSteps.rows(search));
        // categoryRows() reads only the category list's on-screen children.
        assertEquals(Arrays.asList("Animals", "Home"), SearchSteps.categoryRows(search));
        // one lesson in another category
        SearchSteps.type(s, search, "bed");
        assertEquals(Arrays.asList("Home"), SearchSteps.categoryRows(search));
        SearchSteps.type(s, search, "cat");
        // Narrowing "ca" to "cat" drops carpet, and the bracket now spans the whole title.
        assertEquals(Arrays.asList("Farm animals / Домашні тварини", "[cat] / кіт"), SearchSteps.rows(search));
        assertEquals(Arrays.asList("Animals"), SearchSteps.categoryRows(search));

        // Ukrainian words
        SearchSteps.type(s, search, "ко");
        // Subtitles are searched too, so the match can fall anywhere in a Ukrainian word, as at
        // the end of "яблу[ко]".
        assertEquals(Arrays.asList("Farm animals / Домашні тварини", "cow / [ко]рова", "goat / [ко]за",
                "Fruit / Фрукти", "apple / яблу[ко]", "Intermediate / 4 words",
                "Meals and drinks / Страви й напої", "milk / моло[ко]", "Intermediate / 4 words", "Advanced / 4 words",
                "Furniture / Меблі", "bed / ліж[ко]", "Advanced / 4 words", "Kitchen / Кухня", "Intermediate / 4 words"),
                SearchSteps.rows(search));
        assertEquals(Arrays.asList("Animals", "Food", "Home"), SearchSteps.categoryRows(search));

        // the first locked word of the first lesson
        SearchSteps.type(s, search, "donk");
        assertEquals(Arrays.asList("Farm animals / Домашні тварини", "Intermediate / 4 words"), SearchSteps.rows(search));

        SearchSteps.type(s, search, "zzz");
        // With no match both lists are empty; they do not fall back to showing everything.
        assertEquals(Collections.emptyList(), SearchSteps.rows(search));
        assertEquals(Collections.emptyList(), SearchSteps.categoryRows(search));

        // the clear icon at the field's right end
        TextView field = SearchSteps.field(search);
        // Index 2 of getCompoundDrawables() is the right-hand drawable, the clear icon.
        assertTrue(field.getCompoundDrawables()[2] != null);
        long now = SystemClock.uptimeMillis();
        // The touch lands 2 px inside the right edge, on the icon, and down and up share one time,
        // so it reads as a tap.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, field.getWidth() - 2, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getWidth() - 2, 5, 0));
        s.host.runUntil(() -> false, 300);
        assertEquals("", field.getText().toString());
        // An empty text shows the whole list again: 72 rows, headers included.
        assertEquals(72, SearchSteps.rows(search).size());
        assertEquals(Arrays.asList("Animals", "Food", "Home"), SearchSteps.categoryRows(search));
    }
}

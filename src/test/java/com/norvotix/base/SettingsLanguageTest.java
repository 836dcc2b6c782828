package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ImageAdapter;
import unnamed.UserPreferences;

/**
 * Settings, language: a language picked in the language dialog is applied, and the main screen is
 * loaded again in it, as is Search, opened before; the choice is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLanguageTest {

    @Test
    public void aPickedLanguageReloadsTheMainScreenInItAndIsKept() {
        Scenario run = Scenario.start();
        SearchSteps.openPastTutorial(run).onBackPressed();
        run = pick(run, "Deutsch", "Tiere");
        assertEquals("de", run.main.getResources().getConfiguration().locale.getLanguage());
        // Search, opened before, shows its words in the new language too.
        SearchActivity search = SearchSteps.open(run);
        assertTrue(SearchSteps.rows(search).contains("Katze / кіт"));
        search.onBackPressed();
        run.waitForScreen(MainActivity.class);
        // "Other" stands for the taught language, Ukrainian.
        run = pick(run, "Other", "Тварини");
        assertEquals("uk", run.main.getResources().getConfiguration().locale.getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_LTR, run.main.getWindow().getDecorView().getLayoutDirection());
        assertEquals("uk", new UserPreferences(RuntimeEnvironment.getApplication()).getLangCode());
    }

    /** Picks the language in Settings, goes back and waits for the first category in it. */
    private static Scenario pick(Scenario run, String language, String firstCategory) {
        run.tapDrawerItem(3);
        SettingsActivity settings = run.waitForScreen(SettingsActivity.class);
        run.tap(R.id.languageButton);
        Fragment dialog = settings.getSupportFragmentManager().findFragmentByTag("SLFragment");
        ListView list = (ListView) dialog.getView().findViewById(R.id.langs_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (language.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        dialog.getView().findViewById(R.id.b_o_positive).performClick();
        settings.onBackPressed();
        assertTrue("the categories are shown in " + language, run.waitFor(() -> run.host.top() instanceof MainActivity
                && firstCategory.equals(firstCategory(run.host.top().getWindow().getDecorView()))));
        return run.current();
    }

    /** The first item of the picker's first strip, in the user's language. */
    private static String firstCategory(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof ImageAdapter) {
            ImageAdapter adapter = (ImageAdapter) ((RecyclerView) view).getAdapter();
            return adapter.getItemCount() > 0 ? adapter.getItemAt(0).pronunciation : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = firstCategory(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

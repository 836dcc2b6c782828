package com.norvotix.base;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Steps the Search screen's tests share: opening it, typing, what its two lists show, its dialogs. */
final class SearchSteps {

    private SearchSteps() {
    }

    /** Opens Search from the drawer and waits until the words are shown. */
    static SearchActivity open(Scenario s) {
        s.tapDrawerItem(1);
        SearchActivity search = s.waitForScreen(SearchActivity.class);
        assertTrue("the words came up", s.waitFor(() -> search.findViewById(R.id.activity_search_content).getVisibility() == View.VISIBLE));
        // the search tutorial comes up after its delay
        s.host.runUntil(() -> false, 1500);
        return search;
    }

    /** Opens Search and steps through its tutorial with back, as far as it is shown. */
    static SearchActivity openPastTutorial(Scenario s) {
        SearchActivity search = open(s);
        for (int i = 0; i < 3 && tutorialShown(search); i++) {
            search.onBackPressed();
            s.host.runUntil(() -> false, 300);
        }
        return search;
    }

    static boolean tutorialShown(SearchActivity search) {
        return search.findViewById(R.id.tutorialView).getVisibility() == View.VISIBLE;
    }

    static TextView field(SearchActivity search) {
        return (TextView) search.findViewById(R.id.activity_search_toolbar_search);
    }

    /** Types the whole text into the search field. */
    static void type(Scenario s, SearchActivity search, String text) {
        field(search).setText(text);
        s.host.runUntil(() -> false, 300);
    }

    static RecyclerView words(SearchActivity search) {
        return (RecyclerView) search.findViewById(R.id.activity_search_content_words_recycler);
    }

    static RecyclerView categories(SearchActivity search) {
        return (RecyclerView) search.findViewById(R.id.activity_search_content_categories_recycler);
    }

    /** Every row of the word list as "title / subtitle", a highlighted part in [brackets]. */
    static List<String> rows(SearchActivity search) {
        RecyclerView list = words(search);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(marked(holder.itemView.findViewById(R.id.wordTitleView)) + " / " + marked(holder.itemView.findViewById(R.id.wordSubTitleView)));
        }
        return rows;
    }

    private static String marked(View view) {
        CharSequence text = ((TextView) view).getText();
        StringBuilder out = new StringBuilder(text);
        if (text instanceof Spanned) {
            ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
            for (int i = spans.length - 1; i >= 0; i--) {
                out.insert(((Spanned) text).getSpanEnd(spans[i]), ']').insert(((Spanned) text).getSpanStart(spans[i]), '[');
            }
        }
        return out.toString();
    }

    /** The rows of the category list, a checked one marked with "*". */
    static List<String> categoryRows(SearchActivity search) {
        RecyclerView list = categories(search);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.titleView)).getText() + (Boolean.TRUE.equals(row.findViewById(R.id.clickArea).getTag(R.id.status)) ? "*" : ""));
        }
        return rows;
    }

    /** The on-screen row of the given list whose view with the given id shows the text. */
    static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the word row whose title is the text. */
    static View tapWord(Scenario s, SearchActivity search, String title) {
        View row = row(words(search), R.id.wordTitleView, title);
        row.findViewById(R.id.cardLayoutWordList).performClick();
        s.host.runUntil(() -> false, 300);
        return row;
    }

    static void tapCategory(Scenario s, SearchActivity search, String title) {
        row(categories(search), R.id.titleView, title).findViewById(R.id.clickArea).performClick();
        s.host.runUntil(() -> false, 1000);
    }

    /** The title of the first word row on screen. */
    static String firstWord(SearchActivity search) {
        RecyclerView list = words(search);
        View first = list.getLayoutManager().findViewByPosition(((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        return ((TextView) first.findViewById(R.id.wordTitleView)).getText().toString();
    }

    /** Taps the toolbar's up arrow. */
    static void tapUp(Scenario s, SearchActivity search) {
        ViewGroup toolbar = (ViewGroup) search.findViewById(R.id.activity_search_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        s.host.runUntil(() -> false, 300);
    }

    /** The message dialog's view once it is shown. */
    static View dialog(Scenario s, SearchActivity search) {
        assertTrue("a dialog came up", s.waitFor(() -> dialogView(search, "MDFragment") != null));
        return dialogView(search, "MDFragment");
    }

    static View dialogView(SearchActivity search, String tag) {
        Fragment dialog = search.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null || !dialog.isAdded() ? null : dialog.getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a button of the message dialog. */
    static void tapDialog(Scenario s, SearchActivity search, int buttonId) {
        dialog(s, search).findViewById(buttonId).performClick();
        // One turn only: in a pause of wall time a fast machine would run a whole reload.
        s.host.step();
    }
}

/*
 * Checks that the word list's search highlighting ignores accents in both the typed text and the
 * word. The test makes a real WordListAdapter view holder under the app theme, with German as the
 * language, and runs highlightText on a plain TextView. marked then writes each coloured span as
 * brackets, so the expected string shows exactly what was highlighted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The word list marks a match whatever the accents of the typed text or of the word. */
@RunWith(RobolectricTestRunner.class)
public class SearchHighlightTest {

    @Test
    public void matchesAreMarkedWithAccentsIgnored() {
        // The app theme is applied so the holder's layout can be inflated.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The language is set before the adapter is created.
        AppGlobal.getInstance().preferences.setLangCode("de");
        WordListAdapter adapter = new WordListAdapter(context, null, new ArrayList<WordGroup>(), new ArrayList<WordGroup>(), new ArrayList<Integer>(), new ArrayList<Integer>());
        WordListAdapter.WordViewHolder holder = (WordListAdapter.WordViewHolder) adapter.onCreateViewHolder(new FrameLayout(context), 0);
        TextView view = new TextView(context);

        // "bar" matches "Bär": an accent on the word's side is ignored.
        holder.highlightText(view, "Bär", "bar", true, true);
        assertEquals("[Bär]", marked(view));
        // "KRO" matches "krö", with both the case and the accent ignored.
        holder.highlightText(view, "Schildkröte", "KRO", true, true);
        assertEquals("Schild[krö]te", marked(view));
        // "hä" matches "Ha": an accent on the typed side is ignored too.
        holder.highlightText(view, "Hase", "hä", true, true);
        assertEquals("[Ha]se", marked(view));
    }

    private static String marked(TextView view) {
        Spanned text = (Spanned) view.getText();
        StringBuilder out = new StringBuilder(text);
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Spans are handled back to front, and within each span the closing bracket goes in first,
        // so the start offset is still valid when the opening bracket goes in.
        for (int i = spans.length - 1; i >= 0; i--) {
            out.insert(text.getSpanEnd(spans[i]), ']').insert(text.getSpanStart(spans[i]), '[');
        }
        return out.toString();
    }
}

/*
 * Lists suggestion strings for the host's current word group, and can put the entry of a candidate
 * list that best matches the group's text at the front; words in each suggestion that match words
 * of that text are highlighted. The host must call setHost before update does anything, since item
 * comes only from there. onCreateView then shows the list held in suggestions, which survives
 * recreation under "arg1". The retry button forwards to the host through a weak reference.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.ArrayList;

public final class SuggestionFragment extends Fragment {

    /**
     * The list the adapter shows; update can replace it and addClosestMatch inserts at its front.
     */
    private ArrayList<String> suggestions;
    private SuggestionAdapter adapter;
    /**
     * Set only by setHost; while it is null, update returns without touching the list.
     */
    private WordGroup item;

    private GameController store = null;
    private int position = -1;

    private ListView listView;
    private Button retryButton;
    private WeakReference<SuggestionHost> hostRef;

    public SuggestionFragment() {}

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.position = this.getArguments().getInt("arg0");
        // Restored suggestions are shown again without recomputing any match.
        if (savedInstanceState != null)
            this.suggestions = savedInstanceState.getStringArrayList("arg1");
        else
            this.suggestions = new ArrayList<>();

        this.store = (GameController) AppGlobal.getInstance().dataStore.currentGame.content;
        this.store.getWordGroup(this.position);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_suggest_opt, container, false);
        this.listView = view.findViewById(R.id.fragment_sug_listview);
        this.retryButton = view.findViewById(R.id.fragment_sug_retry);
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                if (SuggestionFragment.this.hostRef != null && SuggestionFragment.this.hostRef.get() != null)
                    SuggestionFragment.this.hostRef.get().onRetry();
            }
        });

        this.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // Shows the kept suggestions; if no host has been set yet, item is null and this does
        // nothing.
        this.update(this.suggestions, false, false);

        return view;
    }

    public final void update(final ArrayList<String> items, final boolean addClosestMatch, final boolean newList) {
        if (this.item == null)
            return;

        // The entries of items are not added as such; only the one chosen by addClosestMatch
        // enters suggestions. For item text "cat", suggestions ["dog"] and items ["cart", "bart"],
        // update(items, true, false) leaves ["cart", "dog"].
        if (newList)
            this.suggestions = new ArrayList<>();
        if (addClosestMatch)
            this.addClosestMatch(items, this.item.text);

        // Each call binds a new adapter over the current suggestions list, so a list replaced
        // through newList reaches the view.
        this.adapter = null;
        if (this.adapter == null) {
            this.adapter = new SuggestionAdapter(this.getActivity(), this.suggestions, this.item);
            this.listView.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    public final void setHost(final SuggestionHost host) {
        this.hostRef = new WeakReference<>(host);
        // The item is read once here; a later change of the host's current item needs another
        // setHost call.
        this.item = host.getCurrentItem();
    }

    private void addClosestMatch(final ArrayList<String> choices, final String target) {
        // A null or empty candidate list adds nothing.
        if (choices == null || choices.size() == 0)
            return;

        // use Levenshtein distance to get optimal match
        int bestI = 0;
        // Starts at 0 with a strict greater-than test, so when every candidate scores 0 the first
        // one is still chosen, and among equal scores the earliest wins; the winner is inserted at
        // index 0 of suggestions.
        double bestViability = 0;

        // loop through all the strings in the dictionary
        for (int i = 0; i < choices.size(); i++ ) {
            final String choice = choices.get(i);
            double viability;
            // A case-insensitive exact match scores the top value 1.0 with no distance computed; a
            // null choice reaches the exception below.
            if (target.equalsIgnoreCase(choice)) {
                viability = 1.0;
            } else {
                if (target == null || choice == null)
                    throw new IllegalArgumentException("Strings must not be null");

                // calculate how many changes it would take to make target string into string from dictionary
                int lDist = target.length();
                final int choiceLength = choice.length();
                // An empty target makes the distance the choice's length, and an empty choice
                // leaves it at the target's length.
                if (lDist == 0) {
                    lDist = choiceLength;
                } else if (choiceLength != 0) {
                    // keep the shorter string as the row to compare against
                    final CharSequence shorter;
                    final CharSequence longer;
                    final int shortLength;
                    final int longLength;
                    if (target.length() > choiceLength) {
                        shorter = choice;
                        longer = target;
                        shortLength = choiceLength;
                        longLength = target.length();
                    } else {
                        shorter = target;
                        longer = choice;
                        shortLength = target.length();
                        longLength = choiceLength;
                    }
                    // Two rows of the edit-distance table, each one longer than the shorter
                    // string, are swapped after each character of the longer string; after the
                    // last swap previousRow holds the final row, whose last cell is the distance.
                    int[] previousRow = new int[shortLength + 1];
                    int[] currentRow = new int[shortLength + 1];
                    for (int k = 0; k <= shortLength; k++)
                        previousRow[k] = k;
                    for (int j = 1; j <= longLength; j++) {
                        final char longChar = longer.charAt(j - 1);
                        currentRow[0] = j;
                        for (int k = 1; k <= shortLength; k++) {
                            final int cost = shorter.charAt(k - 1) == longChar ? 0 : 1;
                            // Each cell takes the cheapest of an insertion, a deletion, or a
                            // substitution that costs 0 when the characters agree.
                            currentRow[k] = Math.min(Math.min(currentRow[k - 1] + 1, previousRow[k] + 1), previousRow[k - 1] + cost);
                        }
                        final int[] swap = previousRow;
                        previousRow = currentRow;
                        currentRow = swap;
                    }
                    lDist = previousRow[shortLength];
                }

                // The score is the share of the choice's length left after taking away the
                // distance: for target "cat" and choice "cart" the distance is 1, giving (4 - 1) /
                // 4 = 0.75. An empty choice divides by zero and gives negative infinity, which the
                // clamp below turns into 0.
                double perWordDist = choice.length() - lDist;
                // divide it by the length of the length of the word from dictionary
                perWordDist /= choice.length();

                // A first letter that differs, ignoring case, caps the score at 0.3: for "cat"
                // against "bart" the distance is 2, so 0.5 drops to 0.3.
                if (target.length() > 0 && choice.length() > 0) {
                    final char compareTarget = Character.toLowerCase(target.charAt(0));
                    final char compareChoice = Character.toLowerCase(choice.charAt(0));

                    // if the first letters do not match, operate with a penalty
                    if (compareTarget != compareChoice)
                        perWordDist = Math.min(perWordDist, .3);
                }

                viability = perWordDist;
                // Clamped to 0..1, so a choice shorter than its distance, such as "x" against
                // "cat" with (1 - 3) / 1 = -2, scores 0.
                viability = Math.max(0.0, Math.min(viability, 1.0));
            }

            // if this word is better than the best one we've seen, set it
            if (viability > bestViability) {
                bestI = i;
                bestViability = viability;
            }
        }

        // return the best choice (maximum similarity)
        this.suggestions.add(0, choices.get(bestI));
    }

    @Override
    public final void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under "arg1" and read back in onCreate.
        savedInstanceState.putStringArrayList("arg1", this.suggestions);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops the game and host references when the fragment is destroyed.
        this.store = null;
        this.hostRef = null;
    }

    /**
     * Renders each suggestion as one TextView and colors each word that matches a word of the
     * group's text, ignoring accents and case.
     */
    static final class SuggestionAdapter extends BaseAdapter {
        private ArrayList<String> words;
        private WordGroup item;
        private int highlightColor;

        /**
         * The Adapter for the suggestion listview.
         *
         * @param context the context to use
         * @param words   the strings to use for suggestions
         * @param item    the original WordGroup
         */
        public SuggestionAdapter(final Context context, final ArrayList<String> words, final WordGroup item) {
            this.words = words;
            this.item = item;
            // Resolved once per adapter; update creates a new adapter on each call.
            this.highlightColor = LayoutUtils.getColorCompat(context, R.color.suggestion_highlight);
        }

        @Override
        public final int getCount() {
            return (this.words == null ? 0 : this.words.size());
        }

        @Override
        public final Object getItem(final int i) {
            return (this.words == null ? null : this.words.get(i));
        }

        @Override
        public final long getItemId(final int i) {
            return i;
        }

        @Override
        public final View getView(final int position, final View itemView, final ViewGroup parent) {
            final TextView view;
            // Reuses a recycled row, which is expected to be a TextView like the inflated layout.
            if (itemView == null) {
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = (TextView) inflater.inflate(R.layout.list_single_item_2, parent, false);
            } else {
                view = (TextView) itemView;
            }
            final String text = this.words.get(position);
            final String lookup = this.item.text;

            final Spannable spannable = new SpannableString(text);
            // Both strings split on runs of characters outside ASCII letters, digits and
            // underscore, Java's default meaning of \W, so accented letters also act as separators
            // here.
            final String[] cmp = text.split("\\W+");
            final String[] lookup2 = lookup.split("\\W+");

            // For text "red apple" and lookup "Apple" the tokens are "red" and "apple"; "apple" is
            // searched from offset 3, found at 4, and colored over 4..9.
            int offset = 0;
            if (cmp != null && lookup2 != null) {
                for (final String s : cmp) {
                    // Each word is located after the previous one, so the span covers this word
                    // and not an earlier occurrence of its text.
                    offset = text.indexOf(s, offset);
                    for (final String s2 : lookup2) {
                        boolean matches = false;
                        if (s != null && s2 != null)
                            matches = stripAccents(s).equalsIgnoreCase(stripAccents(s2));

                        if (matches) {
                            // A leading separator gives an empty first token, found at the current
                            // offset; the length check keeps it from adding an empty span.
                            if (offset >= 0 && s.length() > 0) {
                                spannable.setSpan(
                                        new ForegroundColorSpan(this.highlightColor),
                                        offset,
                                        offset + s.length(),
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                    if (offset >= 0)
                        offset += s.length();
                }
            }

            view.setText(spannable);
            return view;
        }

        private static String stripAccents(final String original) {
            // NFKD splits accented characters into a base letter plus combining marks, and marks
            // in the Combining Diacritical Marks block are then removed.
            final String strTemp = Normalizer.normalize(original, Normalizer.Form.NFKD);
            String strPattern = "[\\p{InCombiningDiacriticalMarks}]";
            String result = strTemp.replaceAll(strPattern, "");
            if ("uk".equals("ar")) {
                strPattern = "[\\p{M}]";
                result = result.replaceAll(strPattern, "");
            }
            return result;
        }
    }

    /**
     * onRetry is called by the retry button, and getCurrentItem supplies the word group whose text
     * drives matching and highlighting.
     */
    public interface SuggestionHost {
        void onRetry();

        WordGroup getCurrentItem();
    }
}

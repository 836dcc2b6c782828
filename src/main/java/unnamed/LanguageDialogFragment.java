/*
 * Presents the available languages as a sorted single-choice list with flags, and reports the
 * user's pick to the hosting activity through OnLanguageSelectedListener. show() creates the
 * dialog under the tag "SLFragment", with the preselected code and the noCancel flag as arguments.
 * onAttach requires the activity to implement the listener, and onCreate copies, sorts and extends
 * the language list and picks the first selection. onCreateView binds LanguageListAdapter, whose
 * selectedId and holders track the checked row, and wires OK, cancel and row taps. selectedIndex
 * holds a WordInfo id, not a list position, and is saved across recreation under "lIDX".
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LanguageDialogFragment extends DialogFragment implements WordInfo.WordLookup.WordCallback {

    /**
     * Maps the word of each language entry to its flag drawable; "n/a" matches the word of the
     * "Other" entry that onCreate appends, and region keys such as "es-rUS" match only that exact
     * word.
     */
    private static final Map<String, Integer> flagResIds;
    static {
        flagResIds = new HashMap<>();
        flagResIds.put("af", R.drawable.flag_af);
        flagResIds.put("sq", R.drawable.flag_sq);
        flagResIds.put("ar", R.drawable.flag_ar);
        flagResIds.put("az", R.drawable.flag_az);
        flagResIds.put("eu", R.drawable.flag_eu);
        flagResIds.put("bn", R.drawable.flag_bn);
        flagResIds.put("be", R.drawable.flag_be);
        flagResIds.put("bg", R.drawable.flag_bg);
        flagResIds.put("ca", R.drawable.flag_ca);
        flagResIds.put("zh", R.drawable.flag_zh);
        flagResIds.put("tw", R.drawable.flag_tw);
        flagResIds.put("hr", R.drawable.flag_hr);
        flagResIds.put("cs", R.drawable.flag_cs);
        flagResIds.put("da", R.drawable.flag_da);
        flagResIds.put("nl", R.drawable.flag_nl);
        flagResIds.put("en", R.drawable.flag_en);
        flagResIds.put("eo", R.drawable.flag_eo);
        flagResIds.put("et", R.drawable.flag_et);
        flagResIds.put("tl", R.drawable.flag_tl);
        flagResIds.put("fi", R.drawable.flag_fi);
        flagResIds.put("fr", R.drawable.flag_fr);
        flagResIds.put("gl", R.drawable.flag_gl);
        flagResIds.put("ka", R.drawable.flag_ka);
        flagResIds.put("de", R.drawable.flag_de);
        flagResIds.put("el", R.drawable.flag_el);
        flagResIds.put("gu", R.drawable.flag_gu);
        flagResIds.put("ht", R.drawable.flag_ht);
        flagResIds.put("iw", R.drawable.flag_iw);
        flagResIds.put("hi", R.drawable.flag_hi);
        flagResIds.put("hu", R.drawable.flag_hu);
        flagResIds.put("is", R.drawable.flag_is);
        flagResIds.put("in", R.drawable.flag_in);
        flagResIds.put("ga", R.drawable.flag_ga);
        flagResIds.put("it", R.drawable.flag_it);
        flagResIds.put("ja", R.drawable.flag_ja);
        flagResIds.put("kn", R.drawable.flag_kn);
        flagResIds.put("ko", R.drawable.flag_ko);
        flagResIds.put("la", R.drawable.flag_la);
        flagResIds.put("lv", R.drawable.flag_lv);
        flagResIds.put("lt", R.drawable.flag_lt);
        flagResIds.put("mk", R.drawable.flag_mk);
        flagResIds.put("ms", R.drawable.flag_ms);
        flagResIds.put("mt", R.drawable.flag_mt);
        flagResIds.put("no", R.drawable.flag_no);
        flagResIds.put("fa", R.drawable.flag_fa);
        flagResIds.put("pl", R.drawable.flag_pl);
        flagResIds.put("pt", R.drawable.flag_pt);
        flagResIds.put("ro", R.drawable.flag_ro);
        flagResIds.put("ru", R.drawable.flag_ru);
        flagResIds.put("sr", R.drawable.flag_sr);
        flagResIds.put("sk", R.drawable.flag_sk);
        flagResIds.put("sl", R.drawable.flag_sl);
        flagResIds.put("es", R.drawable.flag_es);
        flagResIds.put("sw", R.drawable.flag_sw);
        flagResIds.put("sv", R.drawable.flag_sv);
        flagResIds.put("ta", R.drawable.flag_ta);
        flagResIds.put("te", R.drawable.flag_te);
        flagResIds.put("th", R.drawable.flag_th);
        flagResIds.put("tr", R.drawable.flag_tr);
        flagResIds.put("uk", R.drawable.flag_uk);
        flagResIds.put("ur", R.drawable.flag_ur);
        flagResIds.put("vi", R.drawable.flag_vi);
        flagResIds.put("cy", R.drawable.flag_cy);
        flagResIds.put("yi", R.drawable.flag_yi);
        flagResIds.put("br", R.drawable.flag_br);
        flagResIds.put("am", R.drawable.flag_am);
        flagResIds.put("bs", R.drawable.flag_bs);
        flagResIds.put("ku", R.drawable.flag_ku);
        flagResIds.put("mn", R.drawable.flag_mn);
        flagResIds.put("ig", R.drawable.flag_ig);
        flagResIds.put("kk", R.drawable.flag_kk);
        flagResIds.put("ne", R.drawable.flag_ne);
        flagResIds.put("my", R.drawable.flag_my);
        flagResIds.put("jv", R.drawable.flag_jv);
        flagResIds.put("km", R.drawable.flag_km);
        flagResIds.put("es-rUS", R.drawable.flag_es_us);
        flagResIds.put("es-rMX", R.drawable.flag_es_mx);
        flagResIds.put("yo", R.drawable.flag_yo);
        flagResIds.put("zu", R.drawable.flag_zu);
        flagResIds.put("en-rUS", R.drawable.flag_en_us);
        flagResIds.put("n/a", R.drawable.flag_none);
    }

    /**
     * Copied from the "noCancel" argument in onCreate and applied to the buttons and dialog in
     * onCreateView.
     */
    private boolean noCancel;
    /**
     * A private sorted copy of the database list plus the trailing "Other" entry; the adapter is
     * given this same list object.
     */
    private List<WordInfo> languages;
    /**
     * Weak, so the dialog never keeps the activity reachable; each use checks both the reference
     * and its target for null.
     */
    WeakReference<OnLanguageSelectedListener> listenerRef;

    private ListView listView;
    private Button cancelButton;
    Button okButton;
    LanguageListAdapter adapter;
    /**
     * Holds the id of the chosen WordInfo, not its position in the list, or -1 when nothing is
     * chosen; indexOfId turns it into a position where one is needed.
     */
    int selectedIndex;

    public static void show(final FragmentActivity activity, final String language, final boolean disableCancel) {
        // Returns early while a fragment with this tag is found, so a second call while the dialog
        // is showing does nothing.
        if (activity.getSupportFragmentManager().findFragmentByTag("SLFragment") != null)
            return;

        final LanguageDialogFragment dialog = new LanguageDialogFragment();
        // A new fragment has no arguments yet, so this branch creates the Bundle; onCreate reads
        // "aLang" and "noCancel" back from it.
        Bundle args = dialog.getArguments();
        if (args == null) {
            args = new Bundle();
            dialog.setArguments(args);
        }
        args.putString("aLang", language);
        args.putBoolean("noCancel", disableCancel);
        dialog.show(activity.getSupportFragmentManager(), "SLFragment");
    }

    public LanguageDialogFragment() {}

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<WordInfo> source = AppGlobal.getInstance().databaseHelper.items;
        // Without language data the dialog cannot be built, so the listener is asked to handle the
        // dismissal and the dialog closes. onAttach has already run by now, so listenerRef is set
        // if the activity implements the interface.
        if (source == null) {
            if (this.listenerRef != null && this.listenerRef.get() != null)
                this.listenerRef.get().onDismissRequested();
            this.dismissAllowingStateLoss();
            return;
        }

        this.languages = new ArrayList<>(source);
        // Sorted by word with String.compareTo, which compares char values, so case matters; a
        // null entry compares equal to everything.
        Collections.sort(this.languages, new Comparator<WordInfo>() {
            @Override
            public final int compare(final WordInfo lhs, final WordInfo rhs) {
                if (lhs == null || rhs == null)
                    return 0;
                return lhs.word.compareTo(rhs.word);
            }
        });

        final Bundle args = this.getArguments();
        final String curLang = args.getString("aLang");
        this.noCancel = args.getBoolean("noCancel");

        // Only a fresh start computes the selection; after recreation the saved id is used even
        // when it is -1.
        if (savedInstanceState == null) {
            // selected language based on supplied one, or user's current locale
            final int idx = WordInfo.WordLookup.indexOfWord(this.languages, curLang);
            // indexOfWord gives a position in the sorted list, which is turned into that entry's
            // id; a negative result means the supplied code was not found.
            if (idx >= 0)
                this.selectedIndex = this.languages.get(idx).id;
            else
                this.selectedIndex = -1;
            if (this.selectedIndex < 0) {
                // The fallback matches the device locale's language, shortened by LayoutUtils,
                // against the same words; a null code or no match keeps -1, which later disables
                // OK.
                final String curLocaleLang = LayoutUtils.toShortLanguageCode(Locale.getDefault().getLanguage());
                if (curLocaleLang != null) {
                    final int posLang = WordInfo.WordLookup.indexOfWord(this.languages, curLocaleLang);
                    if (posLang >= 0)
                        this.selectedIndex = this.languages.get(posLang).id;
                }
            }
        } else {
            this.selectedIndex = savedInstanceState.getInt("lIDX");
        }

        // Appends the "Other" entry with id 99999 unless the last entry already has that id; it is
        // added after sorting, so it stays at the end, and its word "n/a" picks the blank flag.
        if (this.languages.isEmpty() || this.languages.get(this.languages.size() - 1).id != 99999)
            this.languages.add(new WordInfo(99999, "n/a", "Other", 0, 3, false, "n/a", "n/a", false));

        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_CleanTheme);
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        // set the listener
        try {
            // A host that does not implement the listener fails here, with a message naming the
            // context, rather than at the first callback.
            this.listenerRef = new WeakReference<>((OnLanguageSelectedListener) context);
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnLangSelectedListener");
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_lang_select, container, false);

        // Same guard as in onCreate: when the database had no list, onCreate returned before
        // building one and this returns the bare layout.
        if (this.languages == null) {
            if (this.listenerRef != null && this.listenerRef.get() != null)
                this.listenerRef.get().onDismissRequested();
            this.dismissAllowingStateLoss();
            return view;
        }

        this.listView = view.findViewById(R.id.langs_list);
        this.adapter = new LanguageListAdapter(this.getActivity(), this.languages, this.selectedIndex, this);
        this.listView.setAdapter(this.adapter);

        this.okButton = view.findViewById(R.id.b_o_positive);
        this.cancelButton = view.findViewById(R.id.b_o_negative);
        // Tags 1 and 2 let the one click listener below tell OK from cancel.
        this.okButton.setTag(1);
        this.cancelButton.setTag(2);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final int result = (int) view.getTag();
                // The dialog is dismissed before the listener hears the result, so the callback
                // runs while the dialog is already being removed.
                LanguageDialogFragment.this.dismiss();
                if (result == 1) {
                    final LanguageListAdapter listAdapter = LanguageDialogFragment.this.adapter;
                    final WordInfo selectedLanguage;
                    // The answer comes from the adapter's selectedId, which row taps keep current;
                    // with no selection the listener gets null, as for a cancel, and nothing else
                    // happens.
                    if (listAdapter.selectedId >= 0)
                        selectedLanguage = listAdapter.items.get(WordInfo.WordLookup.indexOfId(listAdapter.items, listAdapter.selectedId));
                    else
                        selectedLanguage = null;
                    if (selectedLanguage == null) {
                        if (LanguageDialogFragment.this.listenerRef != null && LanguageDialogFragment.this.listenerRef.get() != null)
                            LanguageDialogFragment.this.listenerRef.get().onLanguageSelected(null);
                        return;
                    }
                    // Set only for a real selection, before analytics and the callback run.
                    AppGlobal.getInstance().preferences.languageChanged = true;

                    final String lang = selectedLanguage.word;
                    // Sent only when the tracker exists; the label is the chosen word, so the
                    // "Other" entry is logged as "n/a".
                    if (Analytics.tracker != null) {
                        Analytics.tracker.send(new AnalyticsHit.EventBuilder()
                                .setCategory("user-preferences")
                                .setAction("upref-language")
                                .setLabel(lang)
                                .build());
                    }
                    if (selectedLanguage.id == 99999) { // "Other" falls back to "uk"
                        if (LanguageDialogFragment.this.listenerRef != null && LanguageDialogFragment.this.listenerRef.get() != null)
                            LanguageDialogFragment.this.listenerRef.get().onLanguageSelected("uk");
                    } else {
                        if (LanguageDialogFragment.this.listenerRef != null && LanguageDialogFragment.this.listenerRef.get() != null)
                            LanguageDialogFragment.this.listenerRef.get().onLanguageSelected(lang);
                    }
                } else {
                    // Cancel reports null, the same value onCancel sends for the back key or an
                    // outside touch.
                    if (LanguageDialogFragment.this.listenerRef != null && LanguageDialogFragment.this.listenerRef.get() != null)
                        LanguageDialogFragment.this.listenerRef.get().onLanguageSelected(null);
                }
            }
        };
        this.okButton.setOnClickListener(clickListener);
        this.cancelButton.setOnClickListener(clickListener);

        if (this.noCancel)
            this.cancelButton.setVisibility(View.GONE);
        // With noCancel set, the dialog can be left only through OK. The cancel button, the back
        // key and outside-touch cancel are disabled.
        this.getDialog().setCanceledOnTouchOutside(!this.noCancel);
        this.setCancelable(!this.noCancel);

        if (this.selectedIndex < 0) { // don't enable OK button, since no current selection
            this.okButton.setEnabled(false);
            // select current system language
            final String curLocaleLang = LayoutUtils.toShortLanguageCode(Locale.getDefault().getLanguage());
            if (curLocaleLang != null) {
                final int posLang = WordInfo.WordLookup.indexOfWord(this.languages, curLocaleLang);
                // This only scrolls to the locale's row; the row stays unchecked and selectedId
                // stays -1, so OK stays disabled until a tap.
                this.listView.setSelection(posLang);
                this.listView.setSelected(false);
            }
        } else {
            // select selected language
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Runs from the posted message after onCreateView has returned, turning the id
                    // back into a position to scroll to; an id no longer in the list is skipped.
                    final int p = WordInfo.WordLookup.indexOfId(LanguageDialogFragment.this.languages, LanguageDialogFragment.this.selectedIndex);
                    if (p >= 0)
                        LanguageDialogFragment.this.listView.setSelection(p);
                }
            });
        }

        view.findViewById(R.id.langs_filter);

        // listener
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Taps that arrive after onDestroyView cleared the adapter are ignored.
                if (LanguageDialogFragment.this.adapter == null)
                    return;

                final LanguageListAdapter listAdapter = LanguageDialogFragment.this.adapter;
                WordInfo selected = null;
                if (position >= 0 && position < listAdapter.items.size()) {
                    final WordInfo item = listAdapter.items.get(position);
                    if (item != null) {
                        // move the check mark to the clicked row
                        listAdapter.selectedId = item.id;
                        // The old check mark is cleared through selectedHolder, then the holder
                        // bound at this position, if any, takes it; holders keeps null for rows
                        // not bound, or whose view was rebound to another row.
                        if (listAdapter.selectedHolder != null)
                            listAdapter.selectedHolder.setChecked(false);
                        listAdapter.selectedHolder = listAdapter.holders.get(position);
                        if (listAdapter.selectedHolder != null)
                            listAdapter.selectedHolder.setChecked(true);
                        // notifySelected rebinds the subtitle of every bound row against the new
                        // choice, so each row's hint is relative to the selected language.
                        listAdapter.notifySelected(item);
                        selected = item;
                    }
                }
                if (selected != null)
                    LanguageDialogFragment.this.selectedIndex = selected.id;
                if (selected != null) {
                    LanguageDialogFragment.this.selectedIndex = selected.id;
                    // onLanguageChanged fires on every tap with the row's word, before OK is
                    // pressed; the final choice still arrives through onLanguageSelected.
                    if (LanguageDialogFragment.this.listenerRef != null && LanguageDialogFragment.this.listenerRef.get() != null)
                        LanguageDialogFragment.this.listenerRef.get().onLanguageChanged(selected.word);
                    // When the dialog opened with no selection, a row tap is what turns OK on.
                    LanguageDialogFragment.this.okButton.setEnabled(true);
                    LanguageDialogFragment.this.adapter.notifySelected(selected);
                }
            }
        });

        return view;
    }

    @Override
    public final void onDestroyView() {
        // Detaching the adapter and click listener lets the list's holders go with the view;
        // onItemClick checks adapter for null because of this.
        if (this.listView != null) {
            this.listView.setAdapter(null);
            this.listView.setOnItemClickListener(null);
        }
        this.adapter = null;

        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved as an id and read back in onCreate in place of the choice based on arguments.
        savedInstanceState.putInt("lIDX", this.selectedIndex);
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.dismiss();
        if (this.listenerRef != null && this.listenerRef.get() != null)
            this.listenerRef.get().onLanguageSelected(null);
    }

    /**
     * Left empty, so a plain dismissal sends nothing; results go out from the buttons, onCancel
     * and the missing-data guards.
     */
    @Override
    public final void onDismiss(final DialogInterface dialog) {
    }

    /**
     * Shows one row per language with flag, name, a subtitle hint and a check mark. selectedId
     * holds the checked entry's id, selectedHolder the holder that shows the check, and holders
     * one slot per position for the holder last bound there; the fragment's click handler writes
     * these fields directly.
     */
    public static final class LanguageListAdapter extends BaseAdapter {

        final List<WordInfo> items;
        private final Context context;

        int selectedId;
        LanguageViewHolder selectedHolder;
        private WeakReference<WordInfo.WordLookup.WordCallback> listenerRef;
        /**
         * Sized to items at construction, all slots null; getView fills a slot and clears any slot
         * whose view is being rebound to another row.
         */
        List<LanguageViewHolder> holders;

        public LanguageListAdapter(final Context context, final List<WordInfo> items, final int selectedIndex, final WordInfo.WordLookup.WordCallback listener) {
            this.items = items;
            this.context = context;
            this.selectedId = selectedIndex;
            this.selectedHolder = null;
            this.listenerRef = new WeakReference<>(listener);
            this.holders = new ArrayList<>(items.size());
            for (int i = 0; i < items.size(); i++)
                this.holders.add(null);
        }

        final void notifySelected(final WordInfo selected) {
            // Only holders still bound to a row are updated; null slots are skipped.
            for (final LanguageViewHolder holder : this.holders) {
                if (holder != null)
                    holder.bindLanguage(selected);
            }
        }

        @Override
        public final int getCount() {
            return (this.items == null ? 0 : this.items.size());
        }

        @Override
        public final Object getItem(final int i) {
            if (i < this.items.size())
                return this.items.get(i);
            return null;
        }

        @Override
        public final long getItemId(final int i) {
            return i;
        }

        @Override
        public final View getView(final int position, View itemView, final ViewGroup parent) {
            // if the view is recycled, correct checked status, remove else add the view to the holders
            if (itemView != null) {
                // The checked holder is dropped when its view is about to show a different
                // language, so selectedHolder only points at a view that shows the selected entry.
                if (this.selectedHolder != null && this.selectedHolder.itemView == itemView
                        && this.selectedHolder.language != null && this.selectedHolder.language.id != this.items.get(position).id)
                    this.selectedHolder = null;
                // The view is about to show a new position, so any slot still pointing at it is
                // cleared before the new holder is stored.
                for (int i = 0; i < this.holders.size(); i++) {
                    if (this.holders.get(i) != null && this.holders.get(i).itemView == itemView)
                        this.holders.set(i, null);
                }
            } else {
                final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.list_lang_item, parent, false);
            }

            // A new holder is made on every call instead of being kept on the view; the slot for
            // this position then refers to it.
            final LanguageViewHolder holder = new LanguageViewHolder(itemView);
            final WordInfo item = this.items.get(position);
            holder.language = item;
            if (item == null) {
                holder.flag.setImageDrawable(null);
                holder.nameText.setText("");
            } else {
                // The flag is looked up by the entry's word in flagResIds; a word with no mapping
                // gets no setImageResource call here.
                final Integer resId = flagResIds.get(item.word);
                if (resId != null && resId.intValue() >= 0)
                    holder.flag.setImageResource(resId);
                holder.nameText.setText(item.text);
            }
            this.holders.set(position, holder);

            // bind selection
            if (this.selectedId >= 0) {
                // With a selection, the matching entry is found by a linear search over items and
                // passed to bindLanguage, so the subtitle shows the hint relative to it; with
                // none, the subtitle is not set here.
                WordInfo selectedLanguage = null;
                if (this.items != null) {
                    for (final WordInfo language : this.items) {
                        if (language.id == this.selectedId) {
                            selectedLanguage = language;
                            break;
                        }
                    }
                }
                holder.bindLanguage(selectedLanguage);
            }
            // The check follows id equality, and the checked holder becomes selectedHolder for the
            // next tap to clear.
            if (this.items.get(position).id == this.selectedId) {
                // checked
                holder.setChecked(true);
                this.selectedHolder = holder;
            } else {
                // unchecked
                holder.setChecked(false);
            }

            return itemView;
        }

        /**
         * Caches the row's subviews; language is the entry this row shows.
         */
        static final class LanguageViewHolder {
            final View itemView;
            final ImageView flag;
            final TextView nameText;
            private final TextView subtitleText;
            private final CheckedTextView checkBox;
            WordInfo language;
            private WordInfo pendingLanguage;

            public LanguageViewHolder(final View view) {
                this.itemView = view;
                this.flag = view.findViewById(R.id.lang_item_flag2);
                this.nameText = view.findViewById(R.id.lang_item_text1);
                this.subtitleText = view.findViewById(R.id.lang_item_text2);
                this.checkBox = view.findViewById(R.id.lang_item_checkbox);

                this.checkBox.setChecked(false);
            }

            public final void setChecked(final boolean checked) {
                this.checkBox.setChecked(checked);
            }

            /**
             * Incorporate language specific data into the view holder.
             *
             * @param srcLanguage the source language object
             */
            public final void bindLanguage(final WordInfo srcLanguage) {
                // The subtitle is this row's language's hint for the selected entry's id; nothing
                // is set when either side is null.
                this.pendingLanguage = srcLanguage;
                if (srcLanguage == null || this.language == null)
                    return;

                final String hint = this.language.getHint(srcLanguage.id);
                this.subtitleText.setText(hint);
            }
        }
    }

    /**
     * onLanguageSelected gets the chosen word, or null on cancel or with no choice;
     * onDismissRequested fires when no language data exists; onLanguageChanged fires on every row
     * tap.
     */
    public interface OnLanguageSelectedListener {
        void onLanguageSelected(String lang);
        void onDismissRequested();
        void onLanguageChanged(String lang);
    }
}

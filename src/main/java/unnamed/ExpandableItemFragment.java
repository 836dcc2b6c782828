/*
 * Shows the phoneme groups of one word group in an expandable list, and plays and flashes a sound
 * button whenever a group is expanded or a row button is clicked. onCreate finds the word group at
 * the "arg0" position in the current game's GameController and builds the adapter, and
 * onCreateView wires the list only if that worked. Group expansion and row clicks both lead to
 * flashButton, which uses flashingIds to ignore repeats for an id until its 1100 ms flash ends.
 * Rows reach the fragment only through a weakly held listener, which onDestroy releases along with
 * the adapter.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public final class ExpandableItemFragment extends Fragment {

    private GameController store = null;
    private int position = -1;
    /**
     * Ids whose button shows the flash icon right now; an id stays here from the swap until the
     * delayed restore, and blocks new plays for that id meanwhile.
     */
    private Set<Integer> flashingIds;

    private ExpandableAdapter adapter;
    private ExpandableListView listView;
    private WeakClickListener clickListener;

    public ExpandableItemFragment() {}

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.flashingIds = new HashSet<>();

        // Any failure here, such as missing arguments or no current game, is swallowed and leaves
        // adapter null, so onCreateView returns the layout without list wiring.
        try {
            this.position = this.getArguments().getInt("arg0");
            this.store = (GameController) AppGlobal.getInstance().dataStore.currentGame.content;
            this.clickListener = new WeakClickListener(this);

            final WordGroup item = this.store.getWordGroup(this.position);
            this.adapter = new ExpandableAdapter(
                    this.getActivity(),
                    this.store.reviewLoader.phonemeResult,
                    item.title,
                    this.clickListener);
        } catch (final Exception ignored) {}
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_button_exp, container, false);
        if (this.adapter != null) {
            this.listView = view.findViewById(R.id.fragment_btne_listview);
            this.listView.setAdapter(this.adapter);
            // Returning false leaves the click unhandled, so ExpandableListView still expands or
            // collapses the group itself.
            this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public final boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
                    return false;
                }
            });
            this.listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public final void onGroupExpand(final int groupPosition) {
                    if (ExpandableItemFragment.this.adapter == null || ExpandableItemFragment.this.store == null)
                        return;
                    final Phonemes.Phoneme p = (Phonemes.Phoneme) ExpandableItemFragment.this.adapter.getGroup(groupPosition);
                    if (p != null)
                        ExpandableItemFragment.this.flashButton(p.id);
                }
            });
        }
        return view;
    }

    // records the item and briefly swaps the icon of its button
    private void flashButton(final int id) {
        // A second request for the same id during its flash returns here without replaying the
        // sound.
        if (this.flashingIds.contains(id))
            return;

        try {
            this.store.reviewLoader.playSound(id, false);
            // Buttons are found by a tag equal to the phoneme id, the same tag WeakClickListener
            // reads back as an int; the tagged view is either the button or a row holding
            // gr_row2_button.
            final View btn = this.listView.findViewWithTag(id);

            final ImageButton button;
            if (btn instanceof ImageButton)
                button = (ImageButton) btn;
            else
                button = btn.findViewById(R.id.gr_row2_button);

            if (button == null)
                return;

            button.setImageResource(R.drawable.ic_sound_flash);
            // Added only after the icon swap, so an id whose button was not found can be requested
            // again at once.
            this.flashingIds.add(id);

            final ImageButton target = button;
            // After 1100 ms the icon on the button found here reverts and the id leaves
            // flashingIds, which opens it to the next request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    target.setImageResource(R.drawable.ic_sound_black);
                    ExpandableItemFragment.this.flashingIds.remove(id);
                }
            }, 1100L);
        } catch (final Exception ignored) {}
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (this.clickListener != null)
            this.clickListener.release();

        if (this.adapter != null)
            this.adapter.release();
        this.store = null;
    }

    /**
     * Handed to the adapter in place of the fragment and holds the fragment only weakly; once the
     * fragment is gone, the next click releases the reference.
     */
    static final class WeakClickListener implements View.OnClickListener {
        private WeakReference<ExpandableItemFragment> ref;

        WeakClickListener(final ExpandableItemFragment fragment) {
            this.ref = new WeakReference<>(fragment);
        }

        @Override
        public final void onClick(final View v) {
            final WeakReference<ExpandableItemFragment> current = this.ref;
            final ExpandableItemFragment fragment = current != null ? current.get() : null;
            if (fragment != null)
                try { fragment.flashButton((int) v.getTag()); } catch (final Exception ignored) {}
            else
                this.release();
        }

        public final void release() {
            if (this.ref != null)
                this.ref.clear();
            this.ref = null;
        }
    }
}

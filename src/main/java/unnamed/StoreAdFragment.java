/*
 * Builds an upsell panel that counts the words still locked in levels 2 and 3 and offers a button
 * that opens the store screen. createContentView reads level readiness from the media cache
 * result. It fills the title with a fixed word count and the subtitle with counts from the
 * listener and the current item, then wires the buttons. One weakly held click listener serves
 * every button and picks the action from the view's tag.
 */
package unnamed;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.StoreActivity;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class StoreAdFragment extends TouchDialogFragment {
    private ImageView icon;
    private TextView title;
    private TextView subtitle;
    private Button actionButton;
    private CardView adCard;
    private View favoriteButton;
    private View secondaryButton;
    private AdClickListener clickHandler;

    /**
     * Tags 0, 1 and 2 forward to the listener in listenerRef, and tag 4 opens the store; other
     * tags fall through and nothing happens. A click after onDestroyView cleared the reference
     * does nothing.
     */
    static final class AdClickListener implements View.OnClickListener {
        final WeakReference<StoreAdFragment> owner;

        public AdClickListener(final StoreAdFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public final void onClick(View v) {
            if (owner.get() == null) {
                return;
            }

            final StoreAdFragment self = owner.get();

            switch ((Integer) v.getTag()) {
                case 0:
                    self.listenerRef.get().onMainButtonClick(self.position);
                    return;

                case 1:
                    self.listenerRef.get().onSecondaryButtonClick(self.position);
                    return;

                case 2:
                    self.listenerRef.get().onRefresh();
                    return;

                // action button which takes player directly to the store
                case 4:
                    // The store is started for a result with request code 15, with this ad's
                    // placement ordinal as the source and startIAB set.
                    final Intent showStore = new Intent(self.getActivity(), StoreActivity.class);
                    showStore.putExtra("pSource", GameConstants.AdPlacement.VOCAB_OUR_AD.ordinal());
                    showStore.putExtra("startIAB", true);

                    self.getActivity().startActivityForResult(showStore, 15);
                    return;
            }
        }
    }

    @Override
    public final View createContentView(final LayoutInflater inflater, final ViewGroup root) {
        final int resourceId = R.layout.fragment_ad_dialog;
        final View shadow = inflater.inflate(resourceId, root, false);

        clickHandler = new AdClickListener(this);

        adCard = shadow.findViewById(R.id.panel_layout);

        icon = shadow.findViewById(R.id.dialog_icon);
        title = shadow.findViewById(R.id.dialog_title);
        subtitle = shadow.findViewById(R.id.dialog_comment);

        actionButton = shadow.findViewById(R.id.button_go_premium);
        actionButton.setTag(4);
        actionButton.setOnClickListener(clickHandler);

        WordGroup item = null;

        // The item stays null when no listener is held, which leads to the hidden subtitle below.
        if (listenerRef.get() != null) {
            item = listenerRef.get().getCurrentItem();
        }

        final MediaCacheLoader.CacheResult levels = AppGlobal.getInstance().mediaCacheLoader.getResult();
        final boolean l2ready = levels.isLevelReady(2);
        final boolean l3ready = levels.isLevelReady(3);

        // The subtitle needs both a listener and a current item, and it counts only levels not yet
        // ready. For example, with level 2 ready and level 3 not, it shows getValueAt(3) words; a
        // total of zero hides it.
        if (listenerRef.get() != null && item != null) {
            int nrOfWords = 0;

            if (!l2ready) {
                nrOfWords += listenerRef.get().getValueAt(2);
            }

            if (!l3ready) {
                nrOfWords += listenerRef.get().getValueAt(3);
            }

            if (nrOfWords > 0) {
                final Locale locale = LayoutUtils.getCurrentLocale();
                // Formatted with the current locale, the word count and the item's pronunciation.
                final String text = String.format(locale, getString(R.string.info_body2_word_list), nrOfWords, item.pronunciation);

                subtitle.setText(text);
                subtitle.setVisibility(View.VISIBLE);

            } else {
                subtitle.setVisibility(View.INVISIBLE);
            }

        } else {
            subtitle.setVisibility(View.INVISIBLE);
        }

        // With both levels ready, the title is hidden but keeps its layout space.
        if (l2ready && l3ready) {
            title.setVisibility(View.INVISIBLE);

        } else {
            // Uses fixed sizes per level: 2000 for level 2 and 3000 for level 3. Neither level
            // ready gives 5000, and only level 3 missing gives 3000.
            int unlockedWords = 0;

            if (!l2ready) {
                unlockedWords += 2000;
            }

            if (!l3ready) {
                unlockedWords += 3000;
            }

            final Locale locale = LayoutUtils.getCurrentLocale();
            // The count is passed as a string, so the format resource takes it as text.
            final String text = String.format(locale, getString(R.string.info_title_ad), Integer.toString(unlockedWords));

            title.setText(text);
        }


        favoriteButton = shadow.findViewById(R.id.button_main);
        favoriteButton.setTag(0);
        favoriteButton.setOnClickListener(clickHandler);

        secondaryButton = shadow.findViewById(R.id.button_secondary);
        secondaryButton.setTag(1);
        secondaryButton.setOnClickListener(clickHandler);

        favoriteButton.setOnTouchListener(touchListener);
        secondaryButton.setOnTouchListener(touchListener);

        final View closeButton = shadow.findViewById(R.id.button_close);
        closeButton.setTag(2);
        closeButton.setOnClickListener(clickHandler);

        // The close button is kept only in landscape.
        if (!LayoutUtils.isLandscape(getActivity())) {
            closeButton.setVisibility(View.GONE);
        }

        return shadow;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (clickHandler != null) {
            // Clearing the weak reference makes clicks on the old views do nothing.
            clickHandler.owner.clear();
            clickHandler = null;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        icon = null;
        title = null;
        subtitle = null;
        actionButton = null;
        favoriteButton = null;
        secondaryButton = null;
    }
}

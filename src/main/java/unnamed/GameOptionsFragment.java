/*
 * Builds the options dialog for the item at windowPosition: a title, an icon, a favorite toggle
 * and buttons that forward clicks by tag to the listener in listenerRef. Two child panels can
 * replace the main panel: a phoneme panel and a speech-suggestion panel, each added once as a
 * child fragment tagged with the position. The flags phonemesOpen and speechOpen record which one
 * is showing. These flags survive recreation through the saved bundle and decide in
 * createContentView which panel starts visible. Moving between no panel and a panel animates the
 * main panel out or back in.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class GameOptionsFragment extends TouchDialogFragment implements SuggestionFragment.SuggestionHost {
    public ImageView icon = null;
    public TextView title = null;
    /**
     * favorite mirrors the toggle image; phonemesOpen and speechOpen are never both true after
     * togglePhonemes or showSpeech returns.
     */
    boolean favorite, speechOpen, phonemesOpen;
    private ViewGroup phonemesPanel, phonemesContainer, speechContainer, optionsContainer;
    private View favoriteButton, secondaryButton;
    private ImageButton favoriteToggle;
    private WeakReference<SuggestionFragment> speechFragmentRef;
    private OptionClickListener clickHandler;

    /**
     * The weakly held owner makes clicks after onDestroyView do nothing. Tag 0 is the main button,
     * 1 the secondary and 2 the close button; other tags are ignored.
     */
    static final class OptionClickListener implements View.OnClickListener {
        final WeakReference<GameOptionsFragment> owner;

        OptionClickListener(final GameOptionsFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public final void onClick(View v) {
            if (owner.get() == null) {
                return;
            }

            final GameOptionsFragment self = owner.get();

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

                default:
                    break;
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the two panel flags are restored; everything else is rebuilt in createContentView.
        if (savedInstanceState != null) {
            phonemesOpen = savedInstanceState.getBoolean("siPhonemes");
            speechOpen = savedInstanceState.getBoolean("siSpeech");
        } else {
            phonemesOpen = false;
            speechOpen = false;
        }
    }

    @Override
    public final View createContentView(final LayoutInflater inflater, final ViewGroup root) {
        clickHandler = new OptionClickListener(this);

        final View shadow = inflater.inflate(R.layout.fragment_options_panel, root, false);

        title = shadow.findViewById(R.id.text_title);
        icon = shadow.findViewById(R.id.image_icon);

        phonemesPanel = shadow.findViewById(R.id.panel_layout);
        phonemesContainer = shadow.findViewById(R.id.pf_container);
        speechContainer = shadow.findViewById(R.id.vf_container);
        optionsContainer = shadow.findViewById(R.id.dialog_container);

        favoriteButton = shadow.findViewById(R.id.button_main);
        favoriteButton.setTag(0);
        favoriteButton.setOnClickListener(clickHandler);

        secondaryButton = shadow.findViewById(R.id.button_secondary);
        secondaryButton.setTag(1);
        secondaryButton.setOnClickListener(clickHandler);

        final View closeButton = shadow.findViewById(R.id.button_close);
        closeButton.setTag(2);
        closeButton.setOnClickListener(clickHandler);

        if (!LayoutUtils.isLandscape(getActivity())) {
            closeButton.setVisibility(View.GONE);
        }

        // The toggle's own listener flips the favorite flag; the toggle is also tagged for the
        // tutorial, and a favorite step is queued for the game screen.
        favoriteToggle = shadow.findViewById(R.id.favorite_button);
        favoriteToggle.setOnClickListener(new FavoriteClickListener(this));

        favoriteToggle.setVisibility(View.VISIBLE);
        favoriteToggle.setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_FAVORITE);
        final TutorialManager tracker = AppGlobal.getInstance().tutorialManager;
        getActivity();
        tracker.queueStep(TutorialManager.Screen.AT_GAME, TutorialManager.ViewTag.VT_FAVORITE);

        favoriteButton.setOnTouchListener(touchListener);
        secondaryButton.setOnTouchListener(touchListener);

        final View contentView = shadow.findViewById(R.id.dialog_content_view);

        final ViewTreeObserver treeObserver = contentView.getViewTreeObserver();

        // The listener is registered only while the observer is alive, and it removes itself after
        // the first layout pass.
        if (treeObserver.isAlive()) {
            treeObserver.addOnGlobalLayoutListener(new GlobalLayoutListener(this, contentView));
        }

        final String languageCode = AppGlobal.getInstance().preferences.getLangCode();

        // For the language code uk, the title is swapped for a separate subtitle view.
        if (languageCode.equals("uk")) {
            title.setVisibility(View.GONE);
            shadow.findViewById(R.id.text_subtitle).setVisibility(View.VISIBLE);
        }

        // If either panel was open before recreation, the panel area starts already swapped in
        // without animation. For example, speechOpen restored as true shows optionsContainer and
        // the speech container and hides phonemesPanel.
        final boolean showingSwipe = phonemesOpen || speechOpen;

        phonemesPanel.setVisibility(showingSwipe ? View.INVISIBLE : View.VISIBLE);
        optionsContainer.setVisibility(showingSwipe ? View.VISIBLE : View.INVISIBLE);

        if (speechOpen) {
            speechContainer.setVisibility(View.VISIBLE);
        }

        // Requires listenerRef to hold a live listener before the view is built; that listener
        // also supplies the item whose hidden flag seeds favorite.
        listenerRef.get().onSelect(this);

        favorite = listenerRef.get().getItemAt(windowPosition).hidden;
        // favorite already equals the value passed, so setFavorite only sets the toggle image here
        // and does not call onReset.
        setFavorite(favorite);

        // A speech fragment that the child fragment manager restored under this position's tag is
        // reconnected to this host.
        final String tag = "vf_" + String.valueOf(windowPosition);
        final SuggestionFragment speechFragment = (SuggestionFragment) getChildFragmentManager().findFragmentByTag(tag);

        if (speechFragment != null) {
            speechFragment.setHost(this);
        }

        return shadow;
    }

    @Override
    public final void onDismissed() {
        super.onDismissed();

        // Dismissal marks both panels closed before the listener is told about the selection
        // again.
        phonemesOpen = false;
        speechOpen = false;

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onSelect(this);
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("siPhonemes", phonemesOpen);
        outState.putBoolean("siSpeech", speechOpen);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Clears the click listener's weak reference, so clicks on the old views are ignored.
        if (clickHandler != null) {
            clickHandler.owner.clear();
        }
    }

    /**
     * Opens the phoneme panel if it was closed and closes it otherwise, then returns the new
     * phonemesOpen value.
     */
    public final boolean togglePhonemes() {
        // Computed before the flags change: the slide animation runs only when going from no open
        // panel to one. Switching from speech to phonemes just swaps the container visibility.
        final boolean showPanel = !phonemesOpen && !speechOpen;

        phonemesOpen = !phonemesOpen;

        if (phonemesOpen) {
            final int stageNr = windowPosition;
            final String tag = "pf_" + String.valueOf(stageNr);

            try {
                final FragmentManager fm = getChildFragmentManager();

                // The child fragment is created once per position tag, with the position passed as
                // arg0; later opens only show the existing one.
                if (fm.findFragmentByTag(tag) == null) {
                    final ExpandableItemFragment pf = new ExpandableItemFragment();

                    final Bundle args = new Bundle();
                    args.putInt("arg0", stageNr);
                    pf.setArguments(args);

                    final FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.add(phonemesContainer.getId(), pf, tag);
                    fragmentTransaction.disallowAddToBackStack();
                    fragmentTransaction.commit();

                    // Executing the transaction right away makes the new fragment findable by tag
                    // on the next call, instead of it being added twice.
                    fm.executePendingTransactions();
                }

                phonemesContainer.setVisibility(View.VISIBLE);
                speechContainer.setVisibility(View.GONE);

            } catch (Exception e) {
                // After a failed transaction the error is logged, but the flag stays set and the
                // panel is still animated in.
                Analytics.logException(e, false);
            }

            if (showPanel) {
                showPhonemePanel();
            }

        } else {
            // Closing slides the main panel back down and fades out the container area.
            hidePhonemePanel();
        }

        // Opening phonemes replaces speech, so speechOpen is cleared. For example, with speech
        // shown, a toggle sets phonemesOpen true, hides the speech container and leaves speechOpen
        // false.
        if (phonemesOpen) {
            speechOpen = false;
        }

        return phonemesOpen;
    }

    /**
     * Always ends with speech open and phonemes closed, so it returns true. It creates the
     * suggestion fragment on first use and passes it the suggestions and voice flag on each call.
     */
    public final boolean showSpeech(final ArrayList<String> suggestions, final boolean hasRegularVoice) {
        final boolean showPanel = !phonemesOpen && !speechOpen;

        speechOpen = true;

        try {
            final int stageNr = windowPosition;
            final String tag = "vf_" + String.valueOf(stageNr);

            final FragmentManager fm = getChildFragmentManager();

            SuggestionFragment speechFragment = (SuggestionFragment) fm.findFragmentByTag(tag);

            if (speechFragment == null) {
                speechFragment = new SuggestionFragment();

                final Bundle args = new Bundle();
                args.putInt("arg0", stageNr);
                speechFragment.setArguments(args);
                speechFragmentRef = new WeakReference<>(speechFragment);
                speechFragment.setHost(this);

                final FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(speechContainer.getId(), speechFragment, tag);
                fragmentTransaction.disallowAddToBackStack();
                fragmentTransaction.commit();

                fm.executePendingTransactions();
            }

            // update runs for both new and existing fragments, so repeated calls refresh the
            // suggestions shown.
            speechFragment.update(suggestions, true, hasRegularVoice);

            phonemesContainer.setVisibility(View.GONE);
            speechContainer.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Analytics.logException(e, false);
        }

        if (showPanel) {
            showPhonemePanel();
        }

        phonemesOpen = false;

        return speechOpen;
    }

    public final void hideSpeech() {
        // Only animates when speech was open, so a second call does nothing.
        if (speechOpen) {
            speechOpen = false;
            hidePhonemePanel();
        }
    }

    public final void setFavorite(final boolean isFavorite) {
        // onReset fires only on a real change and only with a live listener; the flag and the
        // image are updated either way. favoriteToggle must already exist, so this needs the view
        // built.
        if (isFavorite != favorite && listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onReset();
        }

        favorite = isFavorite;
        favoriteToggle.setImageResource((favorite ? R.drawable.comp_favorite_on : R.drawable.comp_favorite_off));
    }

    @Override
    public final void onRetry() {
        // Tells the listener to toggle off, then closes the speech panel.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onToggle(false);
        }
        hideSpeech();
    }

    @Override
    public final WordGroup getCurrentItem() {
        // Returns null once the listener is gone.
        if (listenerRef != null && listenerRef.get() != null) {
            return listenerRef.get().getItemAt(windowPosition);
        }

        return null;
    }

    /**
     * Fades the options container in while the main panel slides up. Fill-after keeps the panel at
     * its end position, and the end callback also makes it invisible.
     */
    private void showPhonemePanel() {
        optionsContainer.setVisibility(View.VISIBLE);

        final Animation optionsIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_500);
        final Animation phonemesOut = AnimationUtils.loadAnimation(getActivity(), R.anim.translation_up);

        phonemesOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(final Animation animation) {
            }

            @Override
            public final void onAnimationEnd(final Animation animation) {
                if (phonemesPanel != null) {
                    phonemesPanel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public final void onAnimationRepeat(final Animation animation) {
            }
        });

        phonemesOut.setFillAfter(true);
        phonemesPanel.setAnimation(phonemesOut);
        optionsContainer.setAnimation(optionsIn);
        optionsIn.start();
        phonemesOut.start();
    }

    /**
     * The reverse of showPhonemePanel: the main panel is made visible first so its slide down can
     * be seen, and the options container is hidden only when its fade ends.
     */
    private void hidePhonemePanel() {
        phonemesPanel.setVisibility(View.VISIBLE);

        final Animation phonemesIn = AnimationUtils.loadAnimation(getActivity(), R.anim.translation_down);
        final Animation optionsOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_500);

        optionsOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(final Animation animation) {
            }

            @Override
            public final void onAnimationEnd(final Animation animation) {
                if (optionsContainer != null) {
                    optionsContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public final void onAnimationRepeat(final Animation animation) {
            }
        });

        phonemesPanel.setAnimation(phonemesIn);
        optionsContainer.setAnimation(optionsOut);
        phonemesIn.start();
        optionsOut.start();
    }
}

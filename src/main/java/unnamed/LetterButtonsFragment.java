/*
 * Runs one word-puzzle page with ten letter buttons, an image, title and hint views, and a help
 * button. Taps go through ButtonClickListener to onButtonClicked, which feeds the letter to this
 * page's LetterGuess in the WordPuzzleFragment and plays a green or red ripple. Once the game
 * reports the page complete, scheduleHint posts a delayed runnable that reports progress, turns
 * the pager to the next page and marks hintShown. hintScheduled, hintShown and showAnimation
 * survive recreation through saved state, and the field handler's posts are cancelled on pause and
 * on data change, so onCreateView and onResume repeat the page advance when needed.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.ui.components.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class LetterButtonsFragment extends BaseGameFragment<WordPuzzleFragment> {

    /**
     * Null until bindButtons fills it in the order of buttonIds.
     */
    public List<MaterialButton> letterButtons = null;
    public ImageView image;
    public TextView titleView;
    public TextView hintView;

    // control
    private boolean showAnimation = true;
    private AnimationEndListener animationListener;
    private ButtonClickListener buttonListener;
    /**
     * Set by onDataChanged. Once true, a restore ignores the saved animation flag and resets
     * hintShown.
     */
    private boolean stopped = false;
    /**
     * True while the delayed completion runnable is pending.
     */
    private boolean hintScheduled;
    /**
     * True once this page has advanced the pager, so later completion runnables don't call
     * nextPage again.
     */
    boolean hintShown;
    private Handler handler;

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle sis) {
        super.onCreate(sis);

        // Restores flags from saved state, but a stopped fragment keeps its own showAnimation.
        if (sis != null) {
            if (!stopped) {
                showAnimation = sis.getBoolean("si1");
            }
            hintScheduled = sis.getBoolean("si2");
            hintShown = sis.getBoolean("si3");
        } else {
            hintScheduled = false;
            hintShown = false;
        }

        if (stopped) {
            hintShown = false;
        }

        handler = new Handler();
        animationListener = new AnimationEndListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a pager or a game there is nothing to bind, so the problem is logged and no view
        // is returned.
        if (pager == null || game == null) {
            Exception ex = new RuntimeException((pager == null ? "leGame_" : "gameController_") + "is null");
            Analytics.logException(ex, false);
            return null;
        }

        buttonListener = new ButtonClickListener(this);
        final View v = inflater.inflate(R.layout.fragment_letter_buttons, container, false);
        v.setTag(Integer.valueOf(fragmentPosition));

        bindButtons(v);
        // The buttons and views are assigned by bindButtons before the game is handed this
        // fragment.
        game.bindPuzzle(this);

        // For the "uk" locale a separate hint view is shown in place of the default one.
        if (locale.equals("uk")) {
            hintView.setVisibility(View.GONE);
            v.findViewById(R.id.hintViewUk).setVisibility(View.VISIBLE);
        }

        // show a hint that was still scheduled when the state was saved
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!hintScheduled) {
                    return;
                }

                hintScheduled = false;

                notifyProgress(fragmentPosition + 1, game.getCount());
                // nextPage returning false means the pager did not turn, so its listeners are
                // refreshed instead; hintShown keeps both from happening twice.
                if (!hintShown && !pager.nextPage()) {
                    pager.refreshListeners();
                }
                hintShown = true;
            }
        });

        return v;
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        hintScheduled = false;
        hintShown = false;
        showAnimation = true;
        // Every flag goes back to its first-run state and pending posts are cancelled, because
        // they belonged to the previous data.
        stopped = true;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies enabled state while honouring each button's lock tag, so tag-1 buttons stay
        // disabled.
        if (letterButtons != null) {
            for (Button button : letterButtons) {
                applyButtonState(button, true);
            }
        }

        // synchronise hint, with a delay (on the UI thread)
        if (game != null) {
            try {
                Character hintChar = game.peekLetter(this);
                // A null peekLetter means the page has no letter left to offer; after 250 ms it
                // checks again and, if still null, advances the page just as scheduleHint's
                // runnable does.
                if (hintChar == null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getActivity().isFinishing() || game == null) {
                                return;
                            }
                            if (game.peekLetter(LetterButtonsFragment.this) == null) {
                                notifyProgress(fragmentPosition + 1, game.getCount());
                                if (!hintShown && !pager.nextPage()) {
                                    pager.refreshListeners();
                                }
                                hintShown = true;
                            }
                        }
                    }, 250);
                }
            } catch (Exception e) {
                // ignored
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (handler != null) {
            // Cancels delayed completion and hint posts; onCreateView and onResume re-issue them.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A stopped fragment always saves true, so the entry animation plays after a restore.
        outState.putBoolean("si1", stopped ? true : showAnimation);
        outState.putBoolean("si2", hintScheduled);
        outState.putBoolean("si3", hintShown);
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();

        if (pager == null || game == null || letterButtons == null) {
            return;
        }

        // Unhooks the buttons and both listeners so neither the old views nor the listeners keep
        // reaching the fragment after its view is gone.
        for (final Button button : letterButtons) {
            if (button != null) {
                button.setOnClickListener(null);
                button.setAnimation(null);
            }
        }

        if (buttonListener != null) {
            buttonListener.fragment = null;
        }
        buttonListener = null;

        if (animationListener != null) {
            animationListener.fragmentRef.clear();
            animationListener.buttonRef = null;
        }
    }

    @Override
    public void onPanelOffset(final View v, final float delta) {
        super.onPanelOffset(v, delta);
    }

    //------ UI
    public static void setButtonState(Button button, boolean enabled) {
        // Tag 0 marks a button as free and tag 1 as locked disabled; the tag is read back by
        // applyButtonState.
        button.setTag(enabled ? 0 : 1);
        applyButtonState(button, enabled);
    }

    //------ UI
    private static void applyButtonState(Button button, boolean enabled) {
        // Untagged buttons simply follow the requested state.
        if (button.getTag() == null) {
            if (button.isEnabled() != enabled) {
                button.setEnabled(enabled);
            }
            return;
        }

        int tag = 0;
        // A tag that is not an Integer counts as 0.
        try {tag = (int) button.getTag();} catch (Exception e) { }

        // A locked button (tag 1) asked to enable is forced disabled; asked to disable, it falls
        // through and is disabled as normal.
        if (tag == 1) {
            if (enabled) {
                button.setEnabled(false);
                return;
            }
        }

        if (button.isEnabled() != enabled) {
            button.setEnabled(enabled);
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    private void bindButtons(View v) {
        // Buttons are gathered in the order of buttonIds, and each gets the shared click listener
        // and a square shape.
        letterButtons = new ArrayList<MaterialButton>(buttonIds.length);

        for (final int id : buttonIds) {
            MaterialButton button = (MaterialButton)v.findViewById(id);
            letterButtons.add(button);
            button.setOnClickListener(buttonListener);
            button.setIsSquare(true);
        }

        image = (ImageView) v.findViewById(R.id.image);
        titleView = (TextView)v.findViewById(R.id.titleView);
        hintView = (TextView) v.findViewById(R.id.hintView);

        helpButton = (ImageButton) v.findViewById(R.id.helpButton);
        helpButton.setImageResource(R.drawable.btn_help_default);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no letter left, the help button only schedules completion. Otherwise it
                // takes a letter from the game and clicks the first button whose lower-cased text
                // contains it, as if the player had tapped it.
                if (showHintIfNeeded()) {
                    return;
                }

                Character hintChar = game.takeLetter(LetterButtonsFragment.this);
                for (Button button : letterButtons) {
                    if (LayoutUtils.toLowerCaseUk(button.getText().toString()).contains(LayoutUtils.toLowerCaseUk(hintChar.toString()))) {
                        onButtonClicked(button);
                        return;
                    }
                }
            }
        });
        // Tags the help button for the tutorial and queues its help step on the game screen.
        helpButton.setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_HELP);
        AppGlobal.getInstance().tutorialManager.queueStep(TutorialManager.Screen.AT_GAME, TutorialManager.ViewTag.VT_HELP);

        // API 21 and later use letter spacing of 0.05 em; older versions get a monospace asset
        // font instead, and a failed load keeps the default typeface.
        if (Build.VERSION.SDK_INT >= 21) {
            titleView.setLetterSpacing(0.05F);
        } else {
            try {
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font/RobotoMono-Regular.ttf");
                titleView.setTypeface(font);
            } catch (Exception e) {
                // keep the default typeface
            }
        }

    }

    /**
     * Set in bindButtons; scheduleHint switches its icon to the active one.
     */
    private ImageButton helpButton;

    /**
     *
     * @return true if there is no hint char, in which case a hint gets scheduled
     */
    private boolean showHintIfNeeded() {
        // Returns true when peekLetter is null, whatever scheduleHint decides.
        final boolean result;
        Character hintChar = game.peekLetter(this);
        if (hintChar == null) {
            scheduleHint();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private boolean scheduleHint() {
        // Acts only once the game reports the page complete. The icon turns active, and
        // hintScheduled keeps a second call from posting another runnable.
        if (game.checkComplete(this)) {
            helpButton.setImageResource(R.drawable.btn_help_active);
            if (!hintScheduled) {
                hintScheduled = true;
                final int delay = game.getTimeLimit(this);
                // The delay comes from game.getTimeLimit and is taken in milliseconds. The
                // runnable clears every other pending post on the handler before advancing the
                // page.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {hintScheduled = false;
                        handler.removeCallbacksAndMessages(null);
                        notifyProgress(fragmentPosition + 1, game.getCount());
                        if (!hintShown && !pager.nextPage()) {
                            pager.refreshListeners();
                        }
                        hintShown = true;
                    }
                }, delay);
            }
            return true;
        }
        return false;
    }

    //------------------------------------------------------------------------------------------------------------------

    private void onButtonClicked(View v) {
        MaterialButton b = (MaterialButton) v;
        // Disabled buttons, including locked ones, ignore clicks.
        if (!b.isEnabled()) {
            return;
        }

        final WordPuzzleFragment gameController = game;
        LetterGuess guess = gameController.guesses.get(fragmentPosition);
        boolean accepted = guess.acceptLetter(LetterGuess.readButtonChar(b).charValue());

        if (!accepted) {
            // Wrong letters are recorded as a wrong answer against the guess's controller id.
            gameController.recordAnswer(guess.controller.id, false);
        }

        if (accepted) {
            // The listener remembers the result and the button for the ripple that follows.
            animationListener.correct = true;
            animationListener.buttonRef = new WeakReference<View>(b);
            b.animateRipple(R.drawable.green_ripple, -1, animationListener, true);
            game.bindTitle(this);
            game.updateButtons(this);

            // The title is bound again and completion checked on the next loop pass, after the
            // guess and buttons have been updated.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    game.bindTitle(LetterButtonsFragment.this);
                    scheduleHint();
                }
            });
        } else {

            // A wrong tap on a page with no letter left only schedules completion, with no red
            // ripple.
            if (showHintIfNeeded()) {
                return;
            }

            b.animateRipple(R.drawable.red_ripple, -1, null, true);
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Animation listener with tracking of the anim origin view
     */
    final static class AnimationEndListener implements Animation.AnimationListener {
        /**
         * Set before each green ripple; buttonRef is cleared when an animation ends while the
         * fragment is still alive.
         */
        boolean correct;
        WeakReference<View> buttonRef;
        final WeakReference<LetterButtonsFragment> fragmentRef;

        public AnimationEndListener(final LetterButtonsFragment fragment) {
            super();
            this.fragmentRef = new WeakReference<LetterButtonsFragment>(fragment);
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            if (fragmentRef.get() == null) {
                return;
            }
            if (buttonRef != null) {
                if (buttonRef.get() != null) {
                    if (correct) {
                    } else {
                    }
                }
            }
            buttonRef = null;
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Click listener for the letter buttons; holds the fragment until it is cleared in onDestroyView.
     */
    static final class ButtonClickListener implements View.OnClickListener {
        /**
         * Cleared in onDestroyView, after which clicks do nothing.
         */
        LetterButtonsFragment fragment;

        public ButtonClickListener(final LetterButtonsFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            if (fragment != null) {
                fragment.onButtonClicked(view);
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    private static final int[] buttonIds = new int[] {
            R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5,
            R.id.b6, R.id.b7, R.id.b8, R.id.b9, R.id.b10
    };

}

/*
 * Runs one page of a letter-guessing puzzle: an image, a heading, ten letter buttons, and help,
 * replay and slow-play buttons. A tap goes through ButtonClickListener to handleAnswer. There the
 * adapter's first unsolved guess for this page checks the letter, and the button ripples red or
 * green. When checkComplete reports the word done, the letter panels animate out and back in with
 * new letters. When peekLetter returns null, one of three paths (the post in onCreateView, the
 * delayed check in onResume, or scheduleRetry) derives autoFill from the slow-play button's slot,
 * reports progress, and advances the pager only while started is false. A single Handler carries
 * the delayed steps and is cleared in onPause and onDataChanged, and showHelp, checkPending and
 * started are kept across recreation in the saved bundle.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.ui.components.ARCardView;
import com.norvotix.base.ui.components.DynamicPosLayout;
import com.norvotix.base.ui.components.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class GameFragment extends BaseGameFragment<LetterPuzzleAdapter> {

    /**
     * setupViews looks these up in this order, which is also the order of the buttons list; the
     * help button picks the first button in that order whose text contains the hint letter.
     */
    private static final int[] buttonIds = new int[] {
            R.id.button_game1, R.id.button_game2, R.id.button_game3, R.id.button_game4,
            R.id.button_game5, R.id.button_game6, R.id.button_game7, R.id.button_game8,
            R.id.button_game9, R.id.button_game10
    };

    /**
     * Filled in setupViews, so it stays null when onCreateView returns early; onResume and
     * onDestroyView test for that.
     */
    public List<MaterialButton> buttons;
    public ImageView imageView;
    public TextView titleText;

    private Handler handler;
    /**
     * When true, animations run on the single tabletPanel instead of the left and right panels.
     */
    private boolean isTablet;

    /**
     * Guards the pager advance: every progress path calls nextPage only while this is false and
     * then sets it true, so a second completion does not move the pager again.
     */
    boolean started;
    /**
     * The child at index 1 of this layout decides autoFill, which is true only when that child is
     * the slow-play button.
     */
    DynamicPosLayout posLayout;

    private ButtonClickListener clickListener;
    private WeakAnimationListener animationListener;

    /**
     * True while a delayed progress runnable from scheduleRetry is queued, so only one is posted
     * at a time; saved under "si2" and consumed by the post in onCreateView after recreation.
     */
    private boolean checkPending = false;
    private boolean showHelp = true;
    /**
     * Set only by onDataChanged; while true, onCreate ignores the bundle and onSaveInstanceState
     * stores true under "si1".
     */
    private boolean finished = false;
    private ImageButton helpButton;
    private ImageButton replayButton;
    private ARCardView cardView;

    private ViewGroup leftPanel, rightPanel, tabletPanel;
    private ImageButton slowButton;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        isTablet = LayoutUtils.isLandscape(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is read only when it exists and finished is false; otherwise both flags start
        // false and showHelp keeps its current value.
        if (savedInstanceState == null || finished) {
            checkPending = false;
            started = false;
        } else {
            showHelp = savedInstanceState.getBoolean("si1");
            checkPending = savedInstanceState.getBoolean("si2");
            started = savedInstanceState.getBoolean("si3");
        }

        if (finished) {
            started = false;
        }

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread for fragment callbacks.
        handler = new Handler();
        // setupViews replaces this with a fresh listener each time the view is built.
        animationListener = new WeakAnimationListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without pager or adapter nothing can be shown, so the error is logged naming which one
        // is null and no view is returned, leaving buttons null.
        if (pager == null || game == null) {
            Analytics.logException(new RuntimeException((pager == null ? "leGame_" : "gameController_") + "is null"), false);
            return null;
        }

        final View root = inflater.inflate(R.layout.game_letterpuzzle, container, false);
        root.setTag(fragmentPosition);

        setupViews(root);

        helpButton.setEnabled(true);
        cardView.setARLayoutMode(ARCardView.LayoutMode.ARL_IMAGE);

        // Called only after setupViews, so every view field is already assigned.
        game.loadChoices(this);

        // Posted on a new Handler rather than the field, so onPause and onDataChanged cannot
        // cancel it; it runs after the current main-thread work and completes a check that was
        // pending when state was saved.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (checkPending) {
                    checkPending = false;

                    View currentSkip = posLayout.getChildAt(1);
                    // autoFill follows where the slow-play button sits: true only when it is the
                    // child at index 1.
                    game.autoFill = (currentSkip != null && currentSkip.getId() == R.id.buttonSlowPlay);

                    // Reports page position + 1 of the word count as progress.
                    notifyProgress(fragmentPosition + 1, game.getCount());

                    // Example: started false and nextPage returns false, so listeners are
                    // refreshed; started then becomes true and a later check skips this branch.
                    if(!started && !pager.nextPage()) {
                        pager.refreshListeners();
                    }

                    started = true;
                }
            }
        });

        // With a saved bundle the slow-play button is also switched into slot 1 when autoFill is
        // on; on a fresh view only the case of autoFill off with slow-play in slot 1 is corrected.
        updateSlowPlayPosition(savedInstanceState != null);

        return root;
    }

    @Override
    public final void onDataChanged() {
        super.onDataChanged();

        // Resets the page for new data; clearing the handler drops queued retries, animation steps
        // and the delayed check from onResume.
        showHelp = true;
        finished = true;
        started = false;
        checkPending = false;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // If onCreateView bailed out early, setupViews never ran and there are no views to update.
        if (buttons == null) {
            return;
        }

        // Each button is re-enabled unless its tag is 1, which applyEnabled keeps disabled.
        for (Button button : buttons) {
            applyEnabled(button, true);
        }

        updateSlowPlayPosition(true);

        if (game != null) {
            // Any exception from the adapter during this check is swallowed, leaving the page as
            // it was.
            try {
                if (game.peekLetter(this) == null) {
                    // Posted on handler, so onPause and onDataChanged cancel this check; the
                    // runnable rechecks activity, adapter and letter after 250 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be detached or finishing by the time this runs 250
                            // ms later, so nothing is touched then.
                            if (getActivity() == null || getActivity().isFinishing() || game == null) {
                                return;
                            }

                            if (game.peekLetter(GameFragment.this) == null) {
                                View currentSkip = posLayout.getChildAt(1);
                                game.autoFill = (currentSkip != null && currentSkip.getId() == R.id.buttonSlowPlay);

                                notifyProgress(fragmentPosition + 1, game.getCount());

                                if(!started && !pager.nextPage()) {
                                    pager.refreshListeners();
                                }

                                started = true;
                            }
                        }
                    }, 250);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onReady() {
        super.onReady();

        updateSlowPlayPosition(true);
    }

    @Override
    public final void onLeave() {
        super.onLeave();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Cancels retries, animation steps and the delayed check from onResume so none run while
        // paused; the next onResume posts the check again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores true under "si1" whenever the data has finished, even if showHelp was cleared.
        outState.putBoolean("si1", showHelp || finished);
        outState.putBoolean("si2", checkPending);
        outState.putBoolean("si3", started);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Nothing was wired up when setupViews never ran.
        if (pager == null || game == null || buttons == null) {
            return;
        }

        for (Button button : buttons) {
            if (button != null) {
                button.setOnClickListener(null);
                button.setAnimation(null);
            }
        }

        if (clickListener != null) {
            // With the reference cleared, a late click reaches no fragment.
            clickListener.fragment = null;
            clickListener = null;
        }

        if (animationListener != null) {
            // Clears the weak fragment reference so a ripple ending after this calls nothing.
            animationListener.cleanup();
            animationListener = null;
        }
    }

    @Override
    public final void onPanelOffset(View view, float offset) {
        super.onPanelOffset(view, offset);
    }

    private void setupViews(View root) {
        //Container for our answer buttons
        buttons = new ArrayList<>(buttonIds.length);

        // The one click listener is shared by all ten buttons.
        clickListener = new ButtonClickListener(this);
        animationListener = new WeakAnimationListener(this);
        for (int buttonId : buttonIds) {
            MaterialButton button = root.findViewById(buttonId);
            buttons.add(button);
            button.setOnClickListener(clickListener);
        }

        imageView = root.findViewById(R.id.gameImage);
        titleText = root.findViewById(R.id.headingText);
        helpButton = root.findViewById(R.id.imageButton_help);
        replayButton = root.findViewById(R.id.imageButton_replay);
        cardView = root.findViewById(R.id.imageCardView);

        helpButton.setImageResource(R.drawable.ic_help);
        // Clearing solved first means a hint letter that the guess rejects is still recorded as
        // wrong in handleAnswer. If no letter is left, handleEmpty schedules the retry; otherwise
        // the first button whose lower-cased text contains the lower-cased hint is answered as if
        // tapped. If no button matches, the click does nothing.
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (game != null) {
                    game.solved = false;
                }

                if (handleEmpty()) {
                    return;
                }

                Character hint = game.getHintLetter(GameFragment.this);

                for (Button button : buttons) {
                    String answer = LayoutUtils.toLowerCaseUk(button.getText().toString());

                    if (answer.contains(LayoutUtils.toLowerCaseUk(hint.toString()))) {
                        handleAnswer(button);
                        return;
                    }
                }
            }
        });
        helpButton.setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_HELP);
        // The help step is queued on every view build; while any game-screen step is pending, the
        // pager is suspended.
        AppGlobal.getInstance().tutorialManager.queueStep(TutorialManager.Screen.AT_GAME, TutorialManager.ViewTag.VT_HELP);

        if (AppGlobal.getInstance().tutorialManager.hasPendingStep(TutorialManager.Screen.AT_GAME) && pager != null) {
            pager.setSuspended(true);
        }

        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.setPageSelected(GameFragment.this, true, false);
            }
        });

        leftPanel = root.findViewById(R.id.lettersLeft);
        rightPanel = root.findViewById(R.id.lettersRight);
        tabletPanel = root.findViewById(R.id.lettersTablet);

        // On Lollipop and later the heading gets letter spacing; earlier versions get a monospaced
        // asset font instead, and a failed load keeps the default typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.titleText.setLetterSpacing(0.05F);
        } else {
            try {
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font/RobotoMono-Regular.ttf");
                this.titleText.setTypeface(font);
            } catch (Exception ignored) {
            }
        }

        slowButton = root.findViewById(R.id.buttonSlowPlay);
        posLayout = root.findViewById(R.id.gameScroll);

        slowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                game.setPageSelected(GameFragment.this, true, true);
            }
        });

        // Creates the SoundPlayer singleton so that requireInstance on the next line finds it.
        SoundPlayer.getInstance(getContext());
        if (!SoundPlayer.requireInstance().backend.isSlowPlaySupported()) {
            // Without slow-play support the button leaves posLayout, so no child there carries its
            // id and autoFill is false wherever it is derived.
            posLayout.removeView(slowButton);
        } else {
            // A long press on replay or slow-play asks posLayout to switch that view to the right
            // with animation, which changes which child sits at index 1.
            View.OnLongClickListener slowLongListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    posLayout.startSwitch(v, DynamicPosLayout.Direction.D_RIGHT, true);
                    return true;
                }
            };
            slowButton.setOnLongClickListener(slowLongListener);
            replayButton.setOnLongClickListener(slowLongListener);

            // Index 1 is the slot that decides autoFill; it is tagged for the slow-play tutorial
            // step and made the enabled slot.
            View skipView = posLayout.getChildAt(1);
            if (skipView != null) {
                skipView.setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_SLOW_PLAY);
                posLayout.setEnabledViewIndex(1);
            }

        }
    }

    /**
     * Disables all buttons first, leaving tags alone, so taps are ignored while letters move; the
     * 250 ms animation keeps its end state. On phones the left panel starts at once and the right
     * one after half the duration, 125 ms. Only the right panel gets prepareNext, so the follow-up
     * step is scheduled once.
     */
    private void animateIn(int animationResId, final boolean nextPage) {
        for (MaterialButton button : buttons) {
            button.clearAnimation();
            applyEnabled(button, false);
        }

        final Animation animation = AnimationUtils.loadAnimation(getActivity(), animationResId);
        animation.setFillAfter(true);
        animation.setDuration(250);

        if (isTablet) {
            runLayoutAnimation(tabletPanel, animation, nextPage, true);
            return;
        }

        runLayoutAnimation(leftPanel, animation, nextPage, false);
        int tabletDelay = (int) (animation.getDuration() / 2);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runLayoutAnimation(rightPanel, animation, nextPage, true);
            }
        }, tabletDelay);
    }

    /**
     * A null letter means nothing is left to guess on this page; the retry is scheduled and true
     * tells the caller to stop.
     */
    private boolean handleEmpty() {
        Character ch = game.peekLetter(this);

        if (ch == null) {
            scheduleRetry();
            return true;
        }

        return false;
    }

    /**
     * With a pager present, the panel's existing layout controller is reused with the new
     * animation; otherwise a new controller is installed. An entry animation shows the panel
     * before starting. When the animation ends, an exit hides the panel and an entry re-enables
     * the buttons.
     */
    private void runLayoutAnimation(final ViewGroup parent, final Animation animation, final boolean exitAnimation, final boolean prepareNext) {
        parent.clearAnimation();

        LayoutAnimationController controller = parent.getLayoutAnimation();

        if (pager == null) {
            controller = new LayoutAnimationController(animation);
            parent.setLayoutAnimation(controller);
        } else {
            controller.setAnimation(animation);
        }

        if (!exitAnimation) {
            parent.setVisibility(View.VISIBLE);
        }

        parent.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (exitAnimation) {
                    parent.setVisibility(View.INVISIBLE);
                    return;
                }

                for (Button button : buttons) {
                    applyEnabled(button, true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        parent.startLayoutAnimation();
        parent.invalidate();

        if (prepareNext) {
            // The controller delay is a fraction of the animation duration per child. For example,
            // 0.1 × 4 children × 250 ms gives 100 ms, when the last child starts.
            int delay = (int) (controller.getDelay() * parent.getChildCount() * animation.getDuration());

            // After an exit, new letters are set and the panels come back in, with nextPage false
            // so this runs as an entry; after an entry, help is enabled again.
            if (exitAnimation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        game.setLetterButtons(GameFragment.this);
                        animateIn(isTablet ? R.anim.layout_inward_right_l : R.anim.layout_inward_right, false);
                    }
                }, delay);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        helpButton.setEnabled(true);
                    }
                }, delay);
            }
        }
    }

    /**
     * Tag 1 locks the button disabled through later applyEnabled(true) calls, and tag 0 lifts the
     * lock.
     */
    public static void setButtonState(final Button button, boolean enabled) {
        button.setTag(enabled ? 0 : 1);
        applyEnabled(button, enabled);
    }

    /**
     * Acts only when tryPrepareNext agrees, switching the help icon to refresh. It posts at most
     * one delayed runnable, using getLimit as its delay in milliseconds, and returns whether
     * tryPrepareNext agreed.
     */
    private boolean scheduleRetry() {
        if (game.tryPrepareNext(this)) {
            helpButton.setImageResource(R.drawable.ic_refresh);

            if (!checkPending) {
                int delay = game.getLimit(this);
                checkPending = true;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPending = false;

                        // Clears every queued step on the handler, including animation steps,
                        // before running the same progress path as onResume.
                        handler.removeCallbacksAndMessages(null);

                        View currentSkip = posLayout.getChildAt(1);
                        game.autoFill = (currentSkip != null && currentSkip.getId() == R.id.buttonSlowPlay);

                        notifyProgress(fragmentPosition + 1, game.getCount());

                        if(!started && !pager.nextPage()) {
                            pager.refreshListeners();
                        }

                        started = true;
                    }
                }, delay);
            }

            return true;
        }

        return false;
    }

    private void handleAnswer(View v) {
        final MaterialButton button = (MaterialButton) v;

        // Disabled buttons, for example during animateIn, are ignored.
        if (!v.isEnabled()) {
            return;
        }

        // Only the first unsolved guess on this page is offered the letter; with none, accepted
        // stays false and the tap counts as wrong.
        LetterGuess guess = LetterPuzzleAdapter.findUnsolved(game.choicesByPage.get(fragmentPosition));
        boolean accepted = false;

        if (guess != null) {
            char readLetter = LetterGuess.readButtonChar(button);
            accepted = guess.acceptLetter(readLetter);

            // A wrong letter is recorded against the guess's controller id unless the adapter
            // marks the page solved.
            if (!accepted && !game.solved) {
                game.recordAnswer(guess.controller.id, false);
            }
        }

        if (!accepted) {
            if(handleEmpty()) {
                return;
            }

            int rippleColorResId = R.color.styleRed;
            // The wrong ripple has no listener, so nothing runs when it ends.
            button.animateRipple(rippleColorResId, -1, null, true);
            return;
        }

        int rippleColorResId = R.color.styleGreen;
        // The single listener is reused for every correct answer; viewRef points at the latest
        // button and is cleared when a ripple ends.
        animationListener.isCorrect = true;
        animationListener.viewRef = new WeakReference<>(button);
        button.animateRipple(rippleColorResId, -1, animationListener, true);

        game.setWordText(this);

        // Once the word is complete, help is disabled and the panels animate out with nextPage
        // true, which later refills the letters and animates them back.
        if (game.checkComplete(this)) {
            helpButton.setEnabled(false);
            animateIn(isTablet ? R.anim.layout_inward_left_l : R.anim.layout_inward, true);
        }

        game.setLetterButtons(this);
        // Posted so the word text and retry check run after the current click finishes;
        // scheduleRetry acts only if tryPrepareNext agrees.
        handler.post(new Runnable() {
            @Override
            public void run() {
                game.setWordText(GameFragment.this);
                scheduleRetry();
            }
        });
    }

    private static void applyEnabled(Button button, boolean state) {
        //A tag of 1 keeps the button disabled even when enabling is requested
        if (button.getTag() == null) {
            if (button.isEnabled() != state) {
                button.setEnabled(state);
            }
            return;
        }

        // A tag that is not an int fails the cast and counts as 0, meaning no lock. setEnabled is
        // called only when the state actually changes, except for a locked button asked to enable.
        int value = 0;
        try {
            value = (int) button.getTag();
        } catch (Exception ignored) {
        }

        if (value == 1 && state) {
            button.setEnabled(false);
        } else if (button.isEnabled() != state) {
            button.setEnabled(state);
        }
    }

    private void updateSlowPlayPosition(boolean isSkip) {
        View currentSkip = posLayout.getChildAt(1);

        if (currentSkip == null) {
            return;
        }

        // Example: with isSkip true, autoFill true and another view in slot 1, that view is
        // switched right. The second check applies whatever isSkip is.
        if (isSkip && game.autoFill && currentSkip.getId() != R.id.buttonSlowPlay) {
            posLayout.startSwitch(currentSkip, DynamicPosLayout.Direction.D_RIGHT, false);
        }

        if (!game.autoFill && currentSkip.getId() == R.id.buttonSlowPlay) {
            posLayout.startSwitch(currentSkip, DynamicPosLayout.Direction.D_RIGHT, false);
        }
    }

    //Nothing happens once the ripple of a correct answer ends
    private void onAnimationCorrect(View view) {
    }

    //Nothing happens once the ripple of a wrong answer ends
    private void onAnimationWrong(View view) {
    }

    /**
     * Holds the fragment strongly until onDestroyView clears the field.
     */
    final static class ButtonClickListener implements View.OnClickListener {
        GameFragment fragment;

        public ButtonClickListener(GameFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            if (fragment != null) {
                fragment.handleAnswer(view);
            }
        }
    }

    /**
     * Holds the fragment weakly and runs the correct or wrong callback only while both fragment
     * and view are still reachable, then drops the view.
     */
    final static class WeakAnimationListener implements Animation.AnimationListener {
        final WeakReference<GameFragment> fragmentRef;
        boolean isCorrect;
        WeakReference<View> viewRef;

        public WeakAnimationListener(GameFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            if (fragmentRef.get() != null && viewRef != null && viewRef.get() != null) {
                if (isCorrect) {
                    fragmentRef.get().onAnimationCorrect(viewRef.get());
                } else {
                    fragmentRef.get().onAnimationWrong(viewRef.get());
                }
            }
            viewRef = null;
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        /**
         * After this, any later animation end does nothing, because the fragment reference is
         * empty.
         */
        final void cleanup() {
            fragmentRef.clear();
            viewRef = null;
        }
    }
}

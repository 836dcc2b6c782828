/*
 * Shows one two-answer quiz question from a game session and moves the pager on once a correct
 * answer is confirmed. A click asks the game whether the answer is right and colours the button
 * with a ripple. For a correct answer it also disables both buttons and schedules a delayed check
 * through a Handler that calls nextQuestion. The answering flag stops a second check from being
 * scheduled and is saved across recreation; a check lost to recreation is replaced by an immediate
 * nextQuestion once the new view is built. Data changes and view destruction cancel pending
 * checks.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.ui.components.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class QuizFragment extends BaseGameFragment<ChooseWordSession> {
    public ImageView icon = null;
    public TextView title = null;
    public List<Button> answerButtons;
    private Handler handler;
    private AnswerAnimationListener answerListener;
    /**
     * True from the moment a delayed check is scheduled until it runs or is cancelled; saved under
     * siCS.
     */
    boolean answering;

    /**
     * Holds the fragment and the last correct button weakly; when the ripple ends, it drops the
     * button reference through the fragment's own listener.
     */
    static final class AnswerAnimationListener implements Animation.AnimationListener {
        WeakReference<QuizFragment> owner;
        WeakReference<View> view;

        public AnswerAnimationListener(final QuizFragment owner) {
            this.owner = new WeakReference<>(owner);
            this.view = new WeakReference<>(null);
        }

        public final void setView(View view) {
            this.view = new WeakReference<>(view);
        }

        @Override
        public final void onAnimationStart(final Animation animation) {
        }

        @Override
        public final void onAnimationEnd(final Animation animation) {
            if (owner.get() == null) {
                return;
            }

            final QuizFragment self = owner.get();
            view.get();

            self.answerListener.setView(null);
        }

        @Override
        public final void onAnimationRepeat(final Animation animation) {
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing bundle means no check was pending.
        answering = (savedInstanceState != null ? savedInstanceState.getBoolean("siCS") : false);
        answerListener = new AnswerAnimationListener(this);
        handler = new Handler();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without pager and game there is nothing to bind, so the problem is reported through
        // Analytics and no view is returned.
        if (pager == null || game == null) {
            Analytics.logException(
                    new RuntimeException((pager == null ? "leGame_" : "gameController_") + "is null"),
                    false
            );

            return null;
        }

        final View shadow = inflater.inflate(R.layout.fragment_game_quiz, container, false);

        shadow.setTag(fragmentPosition);

        icon = shadow.findViewById(R.id.image_icon);
        title = shadow.findViewById(R.id.text_title);

        answerButtons = new ArrayList<>(2);
        answerButtons.add((Button) shadow.findViewById(R.id.answer_1));
        answerButtons.add((Button) shadow.findViewById(R.id.answer_2));

        for (int i = 0; i < answerButtons.size(); i++) {
            answerButtons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    final Button clickedButton = ((Button) v);

                    // The game decides correctness before the enabled check, so onCorrectAnswer
                    // below is called for a correct click even when the button was already
                    // disabled.
                    final boolean isCorrect = game.onAnswerClicked(QuizFragment.this, ((Button) v));

                    if (clickedButton.isEnabled()) {
                        final MaterialButton materialButton = (MaterialButton) clickedButton;
                        final int textId = (isCorrect ? R.color.green_alpha70 : R.color.red_alpha80);
                        final int rippleId = (isCorrect ? R.drawable.button_ripple_green : R.drawable.button_ripple_red);
                        // The delay before the scheduled check runs, taken from the game.
                        final int duration = game.getTimeout(QuizFragment.this);

                        if (isCorrect) {
                            answerListener.setView(v);
                            setButtonsEnabled(false);

                            // A second correct click before the check runs schedules nothing more,
                            // so each scheduled check reaches nextQuestion at most once.
                            if (!answering) {
                                new StringBuilder("onAnimationEnd >> checking if ").append(clickedButton.getText()).append(" is correct");

                                answering = true;

                                // check the answer again after a short delay
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // Each answer button's tag must hold a Boolean by now;
                                        // only a true tag advances, and answering is reset in both
                                        // cases.
                                        if ((Boolean) clickedButton.getTag()) {
                                            nextQuestion();
                                        }

                                        answering = false;
                                    }
                                }, duration);
                            }

                        } else {
                            // disable wrong answer
                            clickedButton.setEnabled(false);
                        }

                        // Only a correct answer gets the animation listener, so only then is the
                        // stored button cleared when the ripple ends.
                        materialButton.animateRipple(textId, rippleId, (isCorrect ? answerListener : null), false);
                    }

                    if (isCorrect) {
                        game.onCorrectAnswer(QuizFragment.this);
                    }
                }
            });
        }

        setButtonsEnabled(true);

        if (locale.equals("uk")) {
            title.setVisibility(View.GONE);
            shadow.findViewById(R.id.text_subtitle).setVisibility(View.VISIBLE);
        }

        game.bindView(this);

        // Posted so it runs after this view is returned: a check that was pending before
        // recreation, restored as answering true, advances right away instead.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                if (answering) {
                    answering = false;
                    nextQuestion();
                }
            }
        });

        return shadow;
    }

    @Override
    public final void onDataChanged() {
        super.onDataChanged();

        answering = false;

        if (handler != null) {
            // Cancels any scheduled check, so new data is not followed by a stale page move.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("siCS", answering);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The listener may outlive the view, so its view reference is dropped here.
        if (answerListener != null) {
            answerListener.setView(null);
        }

        // When onCreateView returned early, there are no buttons to unhook.
        if (pager == null || game == null || answerButtons == null) {
            return;
        }

        for (int i = 0; i < answerButtons.size(); i++) {
            answerButtons.get(i).setOnClickListener(null);
            answerButtons.get(i).setAnimation(null);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onLeave() {
        super.onLeave();

        // Leaving the page re-enables both buttons, undoing the disable done after a correct
        // answer.
        setButtonsEnabled(true);
    }

    @Override
    public final void onPanelOffset(final View card, final float percentage) {
        super.onPanelOffset(card, percentage);
    }

    /**
     * Active means a green ripple and an enabled button; inactive means a red ripple and a
     * disabled one.
     */
    public static void setButtonState(final Button button, final boolean active) {
        button.setBackgroundResource(active ? R.drawable.button_ripple_green : R.drawable.button_ripple_red);
        button.setEnabled(active);
    }


    final void nextQuestion() {
        // Reports the next position against the game's count; for example, at fragmentPosition 4
        // with a count of 10, it reports 5 and 10.
        notifyProgress(fragmentPosition + 1, game.getCount());

        // When nextPage returns false, the pager's listeners are refreshed instead.
        if (!pager.nextPage()) {
            pager.refreshListeners();
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        if (answerButtons == null) {
            return;
        }

        for (Button button : answerButtons) {
            button.setEnabled(enabled);
        }
    }
}

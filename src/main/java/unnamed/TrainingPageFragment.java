/*
 * Shows one listen-and-choose page of four cards and, after a correct pick, advances the pager
 * once after a fixed delay. onCreateView wires a card listener that checks the clicked card's id
 * against the id held in nextButton's tag, records wrong options in the adapter's disabledIds, and
 * on success calls scheduleAdvance. A weakly held ClickHandler toggles the caption and asks the
 * adapter for the next item through requestNext. The flags advanceScheduled and advanced, saved as
 * "si1" and "si2", keep the advance to one per page across pause, recreation and the timer, while
 * game.revealed carries the slow-play button's position between pages through moveSwapButton.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import android.support.v7.widget.AppCompatTextView;

import com.norvotix.base.ui.components.DynamicPosLayout;
import com.norvotix.base.ui.components.RippleCardView;
import com.norvotix.base.ui.components.RippleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TrainingPageFragment extends BaseGameFragment<ListenChooseAdapter> implements RippleButtonController.RippleCallback {

    /**
     * Milliseconds used both as the advance delay and as the time during which further requestNext
     * calls are ignored.
     */
    private static final int AUTO_DELAY = 1000;

    //region View Cache
    public List<View> cardViews;
    /**
     * Parallel lists in card order: index i of each list belongs to the same card.
     */
    public List<ImageView> imageViews;
    public List<TextSwitcher> textSwitchers;
    public List<RippleButtonController> cardHolders;
    //endregion

    //region Control views
    public ImageButton nextButton;
    private ImageButton infoButton, swapButton;
    public TextView captionView;
    private DynamicPosLayout cardLayout;
    private ClickHandler clickHandler;
    //endregion

    private boolean captionShown, answered, resetPending, ukLocale;
    /**
     * transitionBusy blocks repeated requestNext calls; advanceScheduled is true while an advance
     * is pending; advanced is true once this page has moved the pager.
     */
    private boolean transitionBusy, advanceScheduled, advanced;
    private Handler handler;
    // advances to the next page after the delay
    private Runnable advanceRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ukLocale = locale.equals("uk");

        // restore the saved state
        if (savedInstanceState != null) {
            captionShown = savedInstanceState.getBoolean("si0");
            advanceScheduled = savedInstanceState.getBoolean("si1");
            advanced = savedInstanceState.getBoolean("si2");
        } else {
            captionShown = false;
            advanceScheduled = false;
            advanced = false;
        }

        // A data change wipes the restored caption and advanced flags, so a reused page starts
        // unanswered; advanceScheduled keeps its restored value.
        if (resetPending) {
            captionShown = false;
            advanced = false;
            resetPending = false;
        }

        // answered starts false on each creation; a pending advance survives recreation only
        // through the restored advanceScheduled.
        answered = false;
        transitionBusy = false;
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a pager or adapter no view is built, and the logged message names whichever is
        // missing, checking pager first.
        if (pager == null || this.game == null) {
            Analytics.logException(new RuntimeException((pager == null ? "leGame_" : "gameController_") + "is null"), false);
            return null;
        }

        View root = inflater.inflate(R.layout.fragment_listenandchoose, container, false);
        root.setTag(this.fragmentPosition);

        // OnClick logic for all elements
        clickHandler = new ClickHandler(this);
        final View.OnClickListener cardClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TextSwitcher tSwitcher = (TextSwitcher)findMatchingView(v, textSwitchers);
                ListenChooseAdapter adapter = TrainingPageFragment.this.game;

                // The switcher matched by the card's id supplies the option id compared with the
                // correct one.
                int learnId = tSwitcher.getId();
                // The correct option's id is read from nextButton's tag; the click is right when
                // the switcher carries that id.
                int trueId = (Integer)nextButton.getTag();
                boolean answer = trueId == learnId;
                int indexOf = 0;

                // find clicked card index
                for (int i = 0; i < imageViews.size(); i++){
                    View imageView = imageViews.get(i);
                    if(imageView.getId() == learnId){
                        indexOf = i;
                        break;
                    }
                }

                // remember the wrong option
                if (!answer){
                    Set<Integer> disabledMap = adapter.disabledIds.get(fragmentPosition);
                    if (disabledMap == null){
                        disabledMap = new HashSet<>(3);
                        adapter.disabledIds.append(fragmentPosition, disabledMap);
                    }
                    disabledMap.add(textSwitchers.get(indexOf).getId());
                }

                // report the answer
                adapter.recordAnswer(trueId, answer);

                if (answer) {
                    adapter.refreshTitle(TrainingPageFragment.this);
                    // disable all cards
                    for (View cardView : cardViews) {
                        cardView.setEnabled(false);
                    }

                } else {
                    // A wrong pick updates that card's switcher and disables only that card.
                    adapter.updateSwitcher(tSwitcher);
                    v.setEnabled(false);
                }

                RippleButtonController holder = findCardHolder(v, cardHolders);
                holder.shouldFinish = answer;
                holder.animateTo(answer);

                // Marked after the animation starts, so onResume can reschedule if the timer is
                // cancelled by a pause.
                if (answer){
                    answered = true;
                    scheduleAdvance();
                }
            }
        };

        // assign elements
        nextButton = (ImageButton) root.findViewById(R.id.btn_laf_swap);
        infoButton = (ImageButton) root.findViewById(R.id.btn_laf_info);

        captionView = root.findViewById(R.id.tv_cap);

        // all chooser ids
        cardViews = new ArrayList<>(4);
        cardViews.add(root.findViewById(R.id.laf_card1));
        cardViews.add(root.findViewById(R.id.laf_card2));
        cardViews.add(root.findViewById(R.id.laf_card3));
        cardViews.add(root.findViewById(R.id.laf_card4));

        imageViews = new ArrayList<>(4);
        textSwitchers = new ArrayList<>(4);
        cardHolders = new ArrayList<>(4);

        // bind all views and click listeners
        for (int i = 0; i < 4; i++){
            RippleCardView cardView = (RippleCardView) cardViews.get(i);
            ImageView mainImageView = (ImageView)cardView.findViewById(R.id.laf_main_image);
            TextSwitcher switcher = (TextSwitcher)cardView.findViewById(R.id.laf_option_text);

            cardView.setOnClickListener(cardClickHandler);

            // In the "uk" locale the switcher is removed from layout (GONE) and the separate
            // option_text_uk view is shown instead.
            switcher.setVisibility(ukLocale ? View.GONE : View.VISIBLE);
            cardView.findViewById(R.id.option_text_uk).setVisibility(ukLocale ? View.VISIBLE : View.GONE);

            imageViews.add(mainImageView);
            textSwitchers.add(switcher);
            // Unlike the result page, the controller's flag is always true here.
            cardHolders.add(new RippleButtonController(this, cardView, (RippleImageView)mainImageView, true));

            cardView.setEnabled(true);

            // Builds each switcher's text views: centred, at most two lines, starting at the max
            // size and auto-shrinking uniformly in 1-pixel steps down to the default size.
            switcher.setFactory(new ViewSwitcher.ViewFactory() {
                public View makeView() {
                    AppCompatTextView tv = new AppCompatTextView(getActivity());
                    tv.setTextColor(LayoutUtils.getColorCompat(getResources(), R.color.colorPresentedAnswer));
                    int defaultTextSize = (int) getResources().getDimension(R.dimen.cloze_config_default_points_pref);
                    int maxTextSize = (int)getResources().getDimension(R.dimen.config_textview_listenandchoose_content_size_max_pref);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
                    tv.setGravity(Gravity.CENTER);
                    tv.setMaxLines(2);

                    int padding = getResources().getDimensionPixelSize(R.dimen.care_desc_padding);
                    tv.setPadding(padding, 0, padding, 0);

                    tv.setAutoSizeTextTypeUniformWithConfiguration(defaultTextSize, maxTextSize, 1, TypedValue.COMPLEX_UNIT_PX);

                    return tv;
                }
            });
            switcher.setInAnimation(getActivity(), R.anim.ans_in);
            switcher.setOutAnimation(getActivity(), R.anim.ans_out);
            // The first text appears without animation; only later changes slide in and out.
            switcher.setAnimateFirstView(false);
        }


        nextButton.setOnClickListener(clickHandler);
        infoButton.setOnClickListener(clickHandler);
        infoButton.setVisibility(View.VISIBLE);
        // Applies the caption state, possibly restored from "si0", to both the caption and the
        // info icon.
        captionView.setVisibility(captionShown ? View.VISIBLE : View.INVISIBLE);
        infoButton.setImageResource(captionShown ? R.drawable.learn_info_btn_active : R.drawable.learn_info_btn);

        swapButton = (ImageButton) root.findViewById(R.id.btn_laf_slow);
        cardLayout = (DynamicPosLayout) root.findViewById(R.id.layout_under_cards);
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swapButton asks the adapter for the next item in slow mode, nextButton in normal
                // mode; both pass through the same guard.
                requestNext(true);
            }
        });

        SoundPlayer.getInstance(getContext());
        // When the backend cannot play slowly, swapButton is removed from the layout; otherwise a
        // long press on either button switches cardLayout's front child by hand.
        if (!SoundPlayer.requireInstance().backend.isSlowPlaySupported()) {
            cardLayout.removeView(swapButton);
        } else {
            View.OnLongClickListener longListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    cardLayout.startSwitch(v, DynamicPosLayout.Direction.D_RIGHT, true);
                    return true;
                }
            };
            swapButton.setOnLongClickListener(longListener);
            nextButton.setOnLongClickListener(longListener);

            // With fresh state save is false, so only the swipe-back branch of moveSwapButton can
            // run.
            moveSwapButton(savedInstanceState != null);
            cardLayout.getChildAt(0).setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_SLOW_PLAY);
        }

        // pick the option set for the current page
        ListenChooseAdapter adapter = this.game;
        ListenChooseAdapter.ListenChooseData config = adapter.config;
        // randomIds maps the page position to a word index; that word and its option group form
        // the choices bound to this page.
        int index = config.randomIds.get(this.fragmentPosition);
        // the target item and its options
        Pair currentOptionsSet =
                new Pair<>(config.words.get(index), config.optionGroups.get(index));
        adapter.bindChoices(this, currentOptionsSet);

        // Posted so it runs after the view is returned. If state was saved during the delay after
        // a correct pick, "si1" is true and this advances at once instead of waiting again;
        // advanced stops a second advance.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (advanceScheduled) {
                    advanceScheduled = false;

                    if (!advanced) {
                        // store whether the slow-play button is currently in front
                        adapter.revealed = cardLayout.getChildAt(0).getId() == R.id.btn_laf_slow;
                        notifyProgress(fragmentPosition + 1, adapter.getCount());
                        if (!pager.nextPage())
                            pager.refreshListeners();

                        advanced = true;
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // Resets the page to unanswered; resetPending makes the next onCreate drop restored
        // caption and advanced values.
        captionShown = false;
        resetPending = true;
        advanceScheduled = false;
        advanced = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // align the slow-play button with the adapter state
        moveSwapButton(true);
        // After a pause cancelled the timer and cleared advanceScheduled, this reposts it for a
        // page already answered.
        if (answered)
            scheduleAdvance();
    }

    @Override
    public void onPause() {
        // Clearing advanceScheduled lets scheduleAdvance repost the timer on resume.
        if (handler != null && advanceRunnable != null)
            handler.removeCallbacks(advanceRunnable);

        advanceScheduled = false;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // whether the caption is shown
        outState.putBoolean("si0", captionShown);
        // whether an auto-advance is pending (timer active, or answered and not yet advanced)
        outState.putBoolean("si1", advanceScheduled || (answered && !advanced));
        // whether this page has already advanced
        outState.putBoolean("si2", advanced);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clickHandler != null)
            clickHandler.owner.clear();

        // clear all pending Runnables
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPanelOffset(View root, float position){
        super.onPanelOffset(root, position);
        // Before the view exists there is nothing to fade.
        if (infoButton == null)
            return;

        float newAlpha = alphaFor(position);
        infoButton.setAlpha(newAlpha);
        nextButton.setAlpha(newAlpha);
        captionView.setAlpha(newAlpha);
    }

    @Override
    public void onReady() {
        super.onReady();
        moveSwapButton(true);
    }

    /**
     * Repeated requests are ignored for AUTO_DELAY: calls at 0 ms and 400 ms produce one choose,
     * while a call at 1100 ms produces a second.
     */
    private void requestNext(boolean slowMode) {

        // already requested, wait until the delay has passed
        if (transitionBusy)
            return;

        transitionBusy = true;

        game.choose(this, true, slowMode);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                transitionBusy = false;
            }
        }, AUTO_DELAY);
    }

    private void scheduleAdvance() {
        // Only one advance may be pending at a time.
        if (advanceScheduled)
            return;

        advanceScheduled = true;

        // remove callback from previous period (if can be)
        if (handler != null && advanceRunnable != null)
            handler.removeCallbacks(advanceRunnable);

        if (advanceRunnable == null) {
            advanceRunnable = new Runnable() {
                @Override
                public void run() {
                    // advanced guards against a second advance when the restore path in
                    // onCreateView has already moved the pager.
                    advanceScheduled = false;
                    if (advanced)
                        return;

                    // store whether the slow-play button is currently in front
                    game.revealed = cardLayout.getChildAt(0).getId() == R.id.btn_laf_slow;
                    notifyProgress(fragmentPosition + 1, game.getCount());
                    if (!pager.nextPage())
                        pager.refreshListeners();

                    advanced = true;
                }
            };
        }

        if (handler != null)
            handler.postDelayed(advanceRunnable, AUTO_DELAY);
    }

    @Override
    public void onFinished() {
    }

    /**
     * Child 0 of cardLayout is the front one. With game.revealed true and save true, a non-slow
     * front child is switched away; with revealed false, a slow-play front child is switched away
     * whatever save is.
     */
    private void moveSwapButton(boolean save) {
        View lastChild = cardLayout.getChildAt(0);
        // bring the slow-play button to front if the adapter says so and it is not there yet
        if (save && game.revealed && lastChild.getId() != R.id.btn_laf_slow) {
            cardLayout.startSwitch(lastChild, DynamicPosLayout.Direction.D_RIGHT, false);
        }
        // if not enabled swipe back
        if (!game.revealed && lastChild.getId() == R.id.btn_laf_slow) {
            cardLayout.startSwitch(lastChild, DynamicPosLayout.Direction.D_RIGHT, false);
        }
    }

    /**
     * Linear scan returning the first view whose id equals the target's, or null; card clicks rely
     * on the card sharing its id with its switcher.
     */
    public static View findMatchingView(View target, List<? extends View> collection){
        for (int i = 0; i < collection.size(); i++){
            View v = collection.get(i);
            if (target.getId() == v.getId())
                return v;
        }
        return null;
    }

    /**
     * Same scan, compared against each controller's image id.
     */
    public static RippleButtonController findCardHolder(View target, List<RippleButtonController> collection) {
        for (int i = 0; i < collection.size(); i++){
            RippleButtonController v = collection.get(i);
            if (target.getId() == v.getImageId())
                return v;
        }
        return null;
    }

    static final class ClickHandler implements View.OnClickListener {
        final WeakReference<TrainingPageFragment> owner;

        public ClickHandler(TrainingPageFragment instance) {
            owner = new WeakReference<TrainingPageFragment>(instance);
        }

        @Override
        public void onClick(View v) {
            // The fragment may already be collected; the click is then dropped.
            if (owner.get() == null)
                return;

            TrainingPageFragment instance = owner.get();
            // if a user clicks on hint (i) button
            if (v.getId() == R.id.btn_laf_info) {
                if (!instance.captionShown) {
                    instance.captionShown = true;
                    instance.captionView.setVisibility(View.VISIBLE);
                    instance.infoButton.setImageResource(R.drawable.learn_info_btn_active);
                } else {
                    instance.captionShown = false;
                    instance.captionView.setVisibility(View.INVISIBLE);
                    instance.infoButton.setImageResource(R.drawable.learn_info_btn);
                }
                return;
            }
            // if a user clicks on the next button
            if (v.getId() == R.id.btn_laf_swap) {
                // Requests the next item at normal speed; clicks on any other view are ignored.
                instance.requestNext(false);
                return;
            }
        }
    }
}

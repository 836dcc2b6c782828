/*
 * Shows one quiz page of four cards under a target text, and moves the pager forward after a
 * correct pick. onCreateView binds each card's image, text and RippleButtonController into
 * parallel lists and asks the adapter to pick the options. The weakly held ClickHandler matches
 * the clicked card to its views by id, records the result in the adapter's shownPositions or
 * disabledIds, and starts the card animation. onFinished, and onResume while a correct answer is
 * still pending, schedule a delayed Runnable that advances only if shownPositions has an entry for
 * this page; the busy flag gates that timer path.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.ui.components.ARCardView;
import com.norvotix.base.ui.components.RippleCardView;
import com.norvotix.base.ui.components.RippleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ResultPageFragment extends BaseGameFragment<FindImageAdapter> implements RippleButtonController.RippleCallback{

    /**
     * Lower bound in milliseconds for the auto-advance delay: an adapter delay of 300 still waits
     * 750, while 1200 waits 1200.
     */
    private static final int AUTO_DELAY = 750;

    /**
     * busy is set while the timer's advance is in flight. resumePending is set by a correct click
     * and cleared when the page advances, so onResume can repost the timer that onPause cancelled.
     */
    private boolean busy, resumePending;
    /**
     * True when locale is "uk"; such pages show the card images and hide the option texts.
     */
    public boolean ukLocale;
    private Handler handler;
    // advances to the next page after the delay
    private Runnable pendingRunnable;

    //region View Cache
    public List<ImageView> imageViews;
    /**
     * Index i of imageViews, textViews, cardViews and cardHolders belongs to the same card, but
     * lookups match by view id, not by index.
     */
    public List<TextView> textViews;
    public List<View> cardViews;
    public List<RippleButtonController> cardHolders;
    //endregion

    public TextView targetText;
    /**
     * Holds this fragment only weakly; onDestroyView clears that reference, so a stale handler
     * ignores clicks.
     */
    private ClickHandler clickHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        busy = false;
        ukLocale = locale.equals("uk");
        handler = new Handler();
        resumePending = false;
        clickHandler = new ClickHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a pager or adapter no view is built, and the logged message names whichever is
        // missing, checking pager first.
        if (pager == null || game == null) {
            Analytics.logException(new RuntimeException((pager == null ? "leGame_ " : "gameController_ ") + "is null"), false);
            return null;
        }

        busy = false;
        // Rebuilt because onDestroyView cleared the previous handler's reference, which would make
        // it drop every click.
        clickHandler = new ClickHandler(this);
        View root = inflater.inflate(R.layout.fragment_findpickimage, container, false);
        root.setTag(this.fragmentPosition);

        targetText = root.findViewById(R.id.tv_fpi_text);

        cardViews = new ArrayList<>(4);
        cardViews.add(root.findViewById(R.id.card1));
        cardViews.add(root.findViewById(R.id.card2));
        cardViews.add(root.findViewById(R.id.card3));
        cardViews.add(root.findViewById(R.id.card4));

        imageViews = new ArrayList<>(4);
        textViews = new ArrayList<>(4);
        cardHolders = new ArrayList<>(4);

        // bind all views and click listeners
        for (int i = 0; i < 4; i++){
            RippleCardView cardView = (RippleCardView) cardViews.get(i);
            ImageView mainImageView = (ImageView)cardView.findViewById(R.id.main_image);
            TextView textView = (TextView)cardView.findViewById(R.id.option_text);

            cardView.setOnClickListener(clickHandler);
            cardView.setARLayoutMode(ARCardView.LayoutMode.ARL_IMAGE);

            // INVISIBLE keeps the hidden view's space, so the card layout stays the same in both
            // locales.
            mainImageView.setVisibility(ukLocale ? View.VISIBLE : View.INVISIBLE);
            textView.setVisibility(ukLocale ? View.INVISIBLE : View.VISIBLE);

            imageViews.add(mainImageView);
            textViews.add(textView);
            cardHolders.add(new RippleButtonController(this, cardView, (RippleImageView)mainImageView, ukLocale));

            cardView.setEnabled(true);
        }

        // targetText's view id carries the id of the correct option, which the click handler
        // compares with option ids, so it is saved as "trID" and restored here before pickOptions.
        if (savedInstanceState != null){
            targetText.setId(savedInstanceState.getInt("trID"));
        }

        // pick the options to show; a fresh pick when there is no saved state
        game.pickOptions(this, savedInstanceState == null);
        return root;
    }

    @Override
    public void onDataChanged() {
        // Clears busy and re-enables every card, undoing the disabling done by a correct or wrong
        // click.
        busy = false;
        if (cardViews != null)
            for (View cardView:cardViews) {
                if (cardView != null)
                    cardView.setEnabled(true);
            }
        super.onDataChanged();
    }

    @Override
    public void onPause() {
        // Only the timer is cancelled; resumePending stays set so onResume schedules it again.
        if (handler != null && pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumePending)
            scheduleAutoAdvance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved when pager or adapter is missing, matching onCreateView returning no
        // view.
        if (this.pager == null || this.game == null)
            return;

        if (targetText == null) return;
        outState.putInt("trID", targetText.getId());
    }

    @Override
    public void onDestroyView() {
        // Cuts the click handler's link to this fragment so late clicks on destroyed views are
        // ignored.
        clickHandler.owner.clear();
        if (imageViews != null) {
            for (ImageView i : imageViews) {
                i = null;
            }
            imageViews = null;
        }
        cardViews = null;
        System.gc();
        super.onDestroyView();
    }

    @Override
    public void onPanelOffset(View root, float position){
        super.onPanelOffset(root, position);
        if (targetText == null)
            return;
        float newAlpha = alphaFor(position);
        targetText.setAlpha(newAlpha);
    }

    @Override
    public void onFinished() {
        // Called back when an animation ends; starts the auto-advance countdown.
        scheduleAutoAdvance();
    }

    private void scheduleAutoAdvance(){
        int delay = Math.max(game.getDelay(this), AUTO_DELAY);
        // Cancels an earlier post so only one advance is pending for this page.
        if (handler != null && pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);
        if (handler != null){
            // The Runnable is built once and reused by every later schedule.
            if (pendingRunnable == null){
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // If busy is already set, this run only clears it and returns without
                        // advancing; a later scheduled run can then proceed.
                        if (busy){
                            busy = false;
                            return;
                        }
                        busy = true;
                        // The advance is posted as a second message on the current thread's
                        // looper, so it runs after messages already queued.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A paused page does not advance; busy is cleared so a later run
                                // can try again.
                                if (!resumed){
                                    busy = false;
                                    return;
                                }
                                // advance only when this page has been answered
                                boolean pickedAvailable = game.shownPositions.indexOfKey(fragmentPosition) >= 0;

                                if (pickedAvailable) {
                                    resumePending = false;
                                    // Reports pages done as position + 1: leaving page 0 of 10
                                    // reports 1 of 10.
                                    notifyProgress(fragmentPosition + 1, game.getCount());
                                    if (!pager.nextPage())
                                        pager.refreshListeners();
                                } else {
                                    busy = false;
                                }
                            }
                        });
                    }
                };
            }
            handler.postDelayed(pendingRunnable, delay);
        }
    }

    /**
     * Linear scan returning the first view whose id equals the target's, or null; this works for
     * card clicks only because the clicked card shares its id with its image and text views.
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
     * Same scan as findMatchingView, but compared against each controller's image id.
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
        final WeakReference<ResultPageFragment> owner;

        public ClickHandler(ResultPageFragment instance) {
            owner = new WeakReference<ResultPageFragment>(instance);
        }

        @Override
        public void onClick(View v) {
            // The fragment may already be collected or its view destroyed; the click is then
            // dropped.
            if (owner == null || owner.get() == null)
                return;

            ResultPageFragment instance = owner.get();

            // resolve the clicked card's views
            ImageView mainImageView = (ImageView)findMatchingView(v, instance.imageViews);
            TextView optionTextView = (TextView)findMatchingView(v, instance.textViews);
            FindImageAdapter adapter = instance.game;
            boolean answer = false;
            int learnId = instance.targetText.getId();

            // Correct when the option's id equals the target id or, failing that, when the two
            // displayed texts are equal.
            answer = (learnId == optionTextView.getId() || optionTextView.getText().equals(instance.targetText.getText()));

            if (answer){
                adapter.config.maybePlaySound(optionTextView.getId(), false, false);
                // Plays the option's sound and records page position to option id, which the
                // auto-advance timer checks.
                adapter.shownPositions.append(instance.fragmentPosition, optionTextView.getId());
            }else{
                // A wrong option's id joins this page's disabled set, created on first use with
                // room for three, the wrong cards among four.
                Set<Integer> disabledMap = adapter.disabledIds.get(instance.fragmentPosition);
                if (disabledMap == null){
                    disabledMap = new HashSet<>(3);
                    adapter.disabledIds.append(instance.fragmentPosition, disabledMap);
                }
                disabledMap.add(optionTextView.getId());
            }

            // Reported for both outcomes, keyed by the target id rather than the clicked option.
            adapter.recordAnswer(learnId, answer);

            if (answer){
                // Lets onResume reschedule the advance if the page is paused before it fires.
                instance.resumePending = true;
                optionTextView.setVisibility(View.INVISIBLE);
                // disable all cards
                for (View cardView:instance.cardViews){
                    cardView.setEnabled(false);
                }
            }else{
                // A wrong pick disables only its own card, so the remaining cards stay clickable.
                v.setEnabled(false);
            }

            RippleButtonController holder = findCardHolder(v, instance.cardHolders);
            // Only a correct pick marks the controller to finish after its animation.
            holder.shouldFinish = answer;
            holder.animateTo(answer);
        }
    }
}

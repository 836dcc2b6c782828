/*
 * Hosts three stacked picture strips (levels L1, L2 and L3) as child fragments, plus a shuffle
 * button whose action depends on whether L2 and L3 both have a checked item. The strips report
 * back through the Host callbacks: selecting in L1 re-parents L2 and L3, selecting in L2
 * re-parents L3, and a new central item in L2 moves L1 to the matching group. Strip setup runs
 * right away when the fragment is resumed; otherwise it is deferred through pendingShow until
 * onResume. The button id doubles as its mode: id 1 reports the checked L3 and L2 groups to the
 * hosting ShuffleListener, and id 2 randomly picks in whichever of L2 and L3 is unchecked. A
 * looping hand animation over the button is posted on resume during a user's first launches.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Container for the picture grid levels and the shuffle button.
 */
public final class ShuffleFragment extends Fragment implements ImageStripFragment.Host {
    /**
     * Filled both by setupLevels and by onAttached callbacks, so entries may exist before or
     * without setupLevels running.
     */
    public Map<WordPictureManager.ImageSizeLevel, ImageStripFragment> levelFragments;
    /**
     * Copied from the picture manager when that exists; while it is null, setupLevels creates no
     * strips.
     */
    public WordPictureManager.PictureLoader levelConfig;
    /**
     * Weak, so the fragment does not keep the hosting context alive after detach.
     */
    WeakReference<ShuffleListener> listenerRef;
    private ImageButton shuffleButton;
    private ImageView shuffleAnim;
    private ClickHandler clickListener;
    /**
     * Set when strips must be built but the fragment is not resumed; onResume then performs the
     * setup.
     */
    private boolean pendingShow;
    private boolean resumed;
    /**
     * Tracks whether the button was already shown, so the fade-in plays once; saved across
     * recreation.
     */
    private boolean buttonVisible;
    /**
     * True means the next hand hint waits 5000 ms instead of 0 ms.
     */
    private boolean delayAnim;
    private View tipView;
    private Handler hintHandler;

    public static ShuffleFragment newInstance(boolean showFr, boolean animate) {
        ShuffleFragment frag = new ShuffleFragment();
        // A newly constructed fragment normally has no arguments, so this usually takes the
        // new-Bundle branch.
        Bundle args = frag.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("wordID", 0);
        args.putBoolean("showFr", showFr);
        args.putBoolean("animate", animate);
        frag.setArguments(args);
        return frag;
    }

    /**
     * With all three strips present, forceUpdate resyncs them from the store; otherwise each gets
     * the current image mode and a refresh. If any strip is missing, they are built now or on the
     * next resume.
     */
    public void updateLevels(boolean forceUpdate) {
        WordPictureManager manager = AppGlobal.getInstance().dataStore.pictureManager;
        if (manager != null) {
            levelConfig = manager.imageLoader;
        }

        boolean needSetup = true;
        if (levelFragments != null) {
            ImageStripFragment level1 = levelFragments.get(WordPictureManager.ImageSizeLevel.IS_L1);
            ImageStripFragment level2 = levelFragments.get(WordPictureManager.ImageSizeLevel.IS_L2);
            ImageStripFragment level3 = levelFragments.get(WordPictureManager.ImageSizeLevel.IS_L3);
            if (level1 != null && level2 != null && level3 != null) {
                needSetup = false;
                if (forceUpdate) {
                    // L2 is synced only when L1's sync returns false; L3 is always synced and then
                    // refreshed.
                    if (!level1.syncWithStore()) {
                        level2.syncWithStore();
                    }
                    level3.syncWithStore();
                    level3.refresh();
                } else {
                    int currentMode = AppGlobal.getInstance().preferences.getImageMode();
                    refreshLevel(level1, currentMode);
                    refreshLevel(level2, currentMode);
                    refreshLevel(level3, currentMode);
                }
            }
        }

        if (needSetup) {
            if (resumed) {
                setupLevels(true);
            } else {
                pendingShow = true;
            }
        }

        hideTip();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the host context must implement ShuffleListener, or this cast throws
        // ClassCastException.
        listenerRef = new WeakReference<>((ShuffleListener) context);
        listenerRef.get().onFragmentAttached(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WordPictureManager manager = AppGlobal.getInstance().dataStore.pictureManager;
        if (manager != null) {
            levelConfig = manager.imageLoader;
        }
        // A restored instance takes its flags from saved state and does not build strips here; the
        // child manager restores them and they re-register through onAttached.
        if (savedInstanceState != null) {
            pendingShow = savedInstanceState.getBoolean("cons");
            buttonVisible = savedInstanceState.getBoolean("rp_anim");
            delayAnim = savedInstanceState.getBoolean("delay_anim", false);
        } else {
            pendingShow = false;
            // Without saved state, the "showFr" argument (default true) decides whether strips are
            // created immediately.
            if (getArguments().getBoolean("showFr", true)) {
                setupLevels(getArguments().getBoolean("animate"));
            }
            buttonVisible = false;
            delayAnim = true;
        }
        resumed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_picture, container, false);

        clickListener = new ClickHandler(this);
        shuffleButton = (ImageButton) rootView.findViewById(R.id.rp_button);
        shuffleAnim = (ImageView) rootView.findViewById(R.id.rp_hand);
        shuffleAnim.setVisibility(View.GONE);
        shuffleButton.setTag(R.id.tutorialView, TutorialManager.ViewTag.VT_SHUFFLE);
        shuffleButton.setOnClickListener(clickListener);

        // The button starts in mode 1 only when the cache flags for both L2 and L3 are set, and in
        // mode 2 otherwise; the mode is stored as the view id that ClickHandler and
        // showShuffleButton read.
        boolean showDoubleShuffle = AppGlobal.getInstance().cacheManager.getFlag(WordPictureManager
                .ImageSizeLevel.IS_L2)
                && AppGlobal.getInstance().cacheManager.getFlag(WordPictureManager.ImageSizeLevel.IS_L3);

        shuffleButton.setImageResource(showDoubleShuffle ? R.drawable.shuffle_1 : R.drawable.shuffle_small);
        shuffleButton.setId(showDoubleShuffle ? 1 : 2);
        if (buttonVisible) {
            shuffleButton.setVisibility(View.VISIBLE);
        } else {
            shuffleButton.setVisibility(View.INVISIBLE);
        }

        tipView = rootView.findViewById(R.id.hint_tv);
        // In landscape, the tip is hidden on first launch or once the tutorial is done.
        if (LayoutUtils.isLandscape(getActivity())) {
            if (AppGlobal.getInstance().preferences.isFirstLaunch() || AppGlobal.getInstance().preferences.isTutorialDone()) {
                tipView.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (buttonVisible) {
            shuffleButton.setVisibility(View.VISIBLE);
        } else {
            shuffleButton.setVisibility(View.INVISIBLE);
        }
    }

    private void hideTip() {
        // hideTip may run from updateLevels at any time, so it guards against a missing or
        // finishing activity and a view that does not exist yet.
        if (getActivity() != null && !getActivity().isFinishing() && LayoutUtils.isLandscape(getActivity())) {
            if (tipView != null && tipView.getVisibility() != View.GONE) {
                if (AppGlobal.getInstance().preferences.isTutorialDone() || AppGlobal.getInstance().preferences.isFirstLaunch()) {
                    tipView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Completes a setup that updateLevels or the saved state deferred while the fragment was
        // not resumed.
        if (pendingShow) {
            setupLevels(true);
        }
        // With strips present, this runs the one-time fade-in; once buttonVisible is true it does
        // nothing.
        if (levelFragments != null && levelFragments.size() > 0) {
            showShuffleButton();
        }
        shuffleAnim.setVisibility(View.GONE);

        // the hand hint is only shown during the first launches
        boolean fewVisits = AppGlobal.getInstance().preferences.getLaunchCount() < 3;
        // On the first resume after creation the hint waits 5000 ms; delayAnim is then cleared, so
        // a pause and resume posts it with 0 ms delay until a mode-1 click sets delayAnim again.
        if (fewVisits) {
            hintHandler = new Handler();
            hintHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The cast assumes hand_anim is an animation-list drawable; a null result
                    // simply skips the hint.
                    AnimationDrawable hintAnim = (AnimationDrawable) LayoutUtils.getDrawableCompat(getContext(), R
                            .drawable.hand_anim);
                    if (hintAnim != null) {
                        shuffleAnim.setVisibility(View.VISIBLE);
                        shuffleAnim.setImageDrawable(hintAnim);
                        hintAnim.setOneShot(false);
                        hintAnim.start();
                    }
                }
            }, delayAnim ? 5000 : 0);
            delayAnim = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Removes the pending hint so it never starts while the fragment is paused.
        if (hintHandler != null) {
            hintHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("cons", pendingShow);
        outState.putBoolean("rp_anim", buttonVisible);
        outState.putBoolean("delay_anim", delayAnim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the weak reference makes any later click return at once.
        clickListener.fragmentRef.clear();
    }

    private static void refreshLevel(ImageStripFragment fragment, int wordStyle) {
        if (fragment == null) return;

        fragment.setImageMode(wordStyle);
        fragment.refresh();
    }

    /**
     * The map is created even when levelConfig is null, so later lookups in callbacks find an
     * empty map instead of null.
     */
    private void setupLevels(boolean animate) {
        if (levelFragments == null) {
            levelFragments = new HashMap<>(WordPictureManager.ImageSizeLevel.values().length);
        }
        if (levelConfig == null) return;

        getOrCreateLevel(WordPictureManager.ImageSizeLevel.IS_L1, R.id.pg_ss1, animate);
        getOrCreateLevel(WordPictureManager.ImageSizeLevel.IS_L2, R.id.pg_ss2, animate);
        getOrCreateLevel(WordPictureManager.ImageSizeLevel.IS_L3, R.id.pg_ss3, animate);
        showShuffleButton();
    }

    private ImageStripFragment getOrCreateLevel(WordPictureManager.ImageSizeLevel level, int containerID, boolean animate) {

        ImageStripFragment levelFragment = levelFragments.get(level);
        // Each strip is resolved in order: cached map entry, then a fragment already in its
        // container (for example after recreation), then a new one.
        if (levelFragment != null) return levelFragment;

        FragmentManager manager = getChildFragmentManager();
        levelFragment = (ImageStripFragment) manager.findFragmentById(containerID);
        if (levelFragment == null) {
            levelFragment = createLevel(level, animate);
            addLevelFragment(levelFragment, containerID);
            // A newly added strip resets buttonVisible, so the showShuffleButton call in
            // setupLevels replays the fade-in.
            buttonVisible = false;
        }

        levelFragments.put(level, levelFragment);
        return levelFragment;
    }

    private void addLevelFragment(Fragment fragment, int containerId) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace discards any other fragment in that container before adding the strip.
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    private static ImageStripFragment createLevel(WordPictureManager.ImageSizeLevel level, boolean animate) {
        // Maps L1, L2 and L3 to indexes 1, 2 and 3; any other level keeps index 0.
        int index = 0;
        switch (level) {
            case IS_L1:
                index = 1;
                break;
            case IS_L2:
                index = 2;
                break;
            case IS_L3:
                index = 3;
                break;
            default:
                break;
        }
        return ImageStripFragment.newInstance(index, level, animate);
    }

    private void showShuffleButton() {
        if (shuffleButton != null && !buttonVisible) {
            buttonVisible = true;
            shuffleButton.setVisibility(View.VISIBLE);
            // The static image follows the id mode: 2 gives shuffle_small and any other id gives
            // shuffle_1, the same choice onCreateView makes.
            shuffleButton.setImageResource(shuffleButton.getId() == 2 ? R.drawable.shuffle_small : R.drawable.shuffle_1);
            Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.quick_fade_in);
            a.setDuration(500);
            shuffleButton.startAnimation(a);
        }
    }

    @Override
    public void onAttached(ImageStripFragment levelListFragment, WordPictureManager.ImageSizeLevel level) {
        // Children can attach before setupLevels has created the map, so the map is created here
        // too.
        if (levelFragments == null) {
            levelFragments = new HashMap<>(WordPictureManager.ImageSizeLevel.values().length);
        }
        levelFragments.put(level, levelListFragment);
    }

    @Override
    public void onItemSelected(WordPictureManager.ImageSizeLevel level, WordGroup group, int adapterPosition, boolean
            isUserSelected) {
        // A null group is ignored, so neither the strip parents nor the button mode change.
        if (group == null) return;

        ImageStripFragment fragment2 = levelFragments.get(WordPictureManager.ImageSizeLevel.IS_L2);
        ImageStripFragment fragment3 = levelFragments.get(WordPictureManager.ImageSizeLevel.IS_L3);
        switch (level) {
            // L1 falls through into the L2 case, so an L1 selection re-parents L2 with the user
            // flag and also re-parents L3, always with false.
            case IS_L1:
                fragment2.setParent(group.id, adapterPosition, isUserSelected);
            case IS_L2:
                fragment3.setParent(group.id, adapterPosition, false);
                break;
        }

        int oldShuffleType = shuffleButton.getId();
        // Mode 1 when both L3 and L2 have a checked item, otherwise mode 2. For example, with only
        // L2 checked the mode is 2.
        boolean showDoubleShuffle = levelFragments.get(WordPictureManager.ImageSizeLevel.IS_L3).isChecked() &&
                levelFragments.get(WordPictureManager.ImageSizeLevel.IS_L2).isChecked();
        int newShuffleType = showDoubleShuffle ? 1 : 2;
        if (oldShuffleType != newShuffleType) {
            shuffleButton.setId(newShuffleType);
            // The cast below assumes both shuffle_anim drawables are animation lists; they play
            // only when the mode actually changes.
            shuffleButton.setImageResource(newShuffleType == 2 ? R.drawable.shuffle_anim : R.drawable.shuffle_anim_1);
            AnimationDrawable anim = (AnimationDrawable) shuffleButton.getDrawable();
            anim.start();
        }

        // In mode 2 the shuffle-button tutorial step is queued and shown; the activity must
        // implement TutorialListener for this cast.
        if (newShuffleType == 2) {
            AppGlobal.getInstance().tutorialManager.queueStep(TutorialManager.Screen.AT_MAIN, TutorialManager.ViewTag
                    .VT_SHUFFLE);
            LayoutUtils.showWithDefaultDelay(getActivity(), TutorialManager.Screen.AT_MAIN, (TutorialManager
                    .TutorialListener) getActivity(), false);
        }
    }

    @Override
    public void onCentralItemChanged(WordPictureManager.ImageSizeLevel level, WordGroup wordGroup) {
        ImageStripFragment fragment1 = levelFragments.get(WordPictureManager.ImageSizeLevel.IS_L1);
        // Only L2 centre changes are handled; L1 scrolls to the group matching wordGroup.type, and
        // Integer.MIN_VALUE means no match, leaving L1 unchanged.
        switch (level) {
            case IS_L2:
                // move l1 group
                int pos = fragment1.recyclerView.findPosition(wordGroup.type);
                if (pos != Integer.MIN_VALUE) {
                    fragment1.selectPosition(pos);
                }
                break;
        }
    }

    public interface ShuffleListener {

        void onGameCompleted(WordGroup mainGroup, WordGroup secGroup);

        void onFragmentAttached(ShuffleFragment shuffleFragment);
    }

    /**
     * Static, holding the fragment weakly, so a registered click listener alone does not keep a
     * destroyed fragment reachable.
     */
    static final class ClickHandler implements View.OnClickListener {
        final WeakReference<ShuffleFragment> fragmentRef;

        public ClickHandler(ShuffleFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v) {
            if (fragmentRef.get() == null) return;

            ShuffleFragment fragment = fragmentRef.get();
            // Mode 1: the checked L3 and L2 groups are captured now, and content input is disabled
            // until the posted task re-enables it and notifies the listener on a later pass of the
            // main loop.
            if (v.getId() == 1) {
                final WordGroup mainGroup = fragment.levelFragments.get
                        (WordPictureManager.ImageSizeLevel.IS_L3).getCheckedItem();
                final WordGroup secGroup = fragment.levelFragments.get
                        (WordPictureManager.ImageSizeLevel.IS_L2).getCheckedItem();
                // Makes the hand hint wait the full 5000 ms again on the next resume.
                fragment.delayAnim = true;
                LayoutUtils.setContentEnabled(fragment.getActivity(), false);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtils.setContentEnabled(fragment.getActivity(), true);
                        if (fragment.listenerRef != null && fragment.listenerRef.get() != null) {
                            fragment.listenerRef.get().onGameCompleted(mainGroup, secGroup);
                        }
                    }
                });
                fragment.buttonVisible = true;
            }
            // Mode 2: only levels without a checked item get a random selection, so an existing
            // choice in L2 or L3 is kept.
            if (v.getId() == 2) {
                ImageStripFragment level2 = fragment.levelFragments.get
                        (WordPictureManager.ImageSizeLevel.IS_L2);
                ImageStripFragment level3 = fragment.levelFragments.get
                        (WordPictureManager.ImageSizeLevel.IS_L3);
                if (!level2.isChecked()) {
                    level2.selectRandom();
                }
                if (!level3.isChecked()) {
                    level3.selectRandom();
                }
            }
        }
    }
}

/*
 * Drives a one-at-a-time tutorial overlay that highlights tagged views on three screens. Step
 * definitions live in static per-screen lists. StepState keeps per-screen priority queues of step
 * ids, done ids and finished flags, and persists the latter two in "TutorialPreferences". Callers
 * queue steps with queueStep; show then waits for the overlay's layout and calls display, which
 * takes the next queued id, finds the tagged view, places the highlight and marks the step done.
 * Taps call advance, which either reschedules show for the next step or hides the overlay and
 * notifies the listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.norvotix.base.ui.components.TutorialLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Tracks tutorial state and manages the view display
 */

public final class TutorialManager {
    /**
     * Section values passed as Step.section to TutorialLayout.setHighlight.
     */
    public static final class Slot {
        public static final int positionOne = 1;
        public static final int positionTwo = 2;
        public static final int positionThree = 3;
        public static final int positionFour = 4;

        private static final int[] positionValues = new int[] { positionOne, positionTwo, positionThree,
                positionFour };

        /**
         * Returns a copy so callers cannot alter the shared array.
         */
        public static int[] values() {
            return positionValues.clone();
        }

        protected Slot() {
        }
    }

    public enum ViewTag {
        VT_SETTINGS, VT_SPEECH_RECOGNITION, VT_AUTO_PLAY, VT_FAVORITE, VT_SEARCH_ITEM, VT_NEXT_GAME, VT_SHUFFLE, VT_HELP, VT_SEARCH, VT_SLOW_PLAY, VT_PLAY, VT_PHONEME, VT_SEARCH_SEARCH
    }

    public enum Screen {
        AT_MAIN, AT_GAME, AT_SEARCH
    }

    /**
     * stepId is both the persisted identity and the queue priority. Ids are unique within each
     * screen's list, and a negative id sorts ahead of every positive one.
     */
    public static final class Step {
        public Step(ViewTag tag, int section, Screen screen, int kText, int pos) {
            this.viewTag = tag;
            this.section = section;
            this.screen = screen;
            this.textRes = kText;
            this.stepId = pos;
            this.enabled = true;
        }

        final ViewTag viewTag;
        final int section;
        final Screen screen;
        final int textRes;
        final int stepId;
        final boolean enabled;
    }

    public static final class ViewLocator {

        /**
         * Linear scan that returns the screen's first step with the tag, or null when the screen
         * has no steps or none match.
         */
        public static Step findStep(Screen screen, ViewTag tag) {
            List<Step> steps = getStepsByScreen().get(screen);

            if (steps == null || steps.isEmpty())
                return null;

            for (Step step : steps)
                if (step.viewTag.equals(tag))
                    return step;
            return null;
        }

        /**
         * Child must be a descendant of parent; the offsets add getLeft and getTop for each view
         * up to parent's direct child. Example: a 40-wide child at left 5, inside a group at left
         * 20 that sits directly in parent, gives left 25 and right 65.
         */
        public static Rect boundsRelativeTo(View child, View parent) {
            int left = leftOffset(child, parent);
            int top = topOffset(child, parent);
            return new Rect(left, top, left + child.getWidth(), top + child.getHeight());
        }

        private static int leftOffset(View child, View parent) {
            if (child.getParent() == parent)
                return child.getLeft();
            return child.getLeft() + leftOffset((View) child.getParent(), parent);
        }

        private static int topOffset(View child, View parent) {
            if (child.getParent() == parent)
                return child.getTop();
            return child.getTop() + topOffset((View) child.getParent(), parent);
        }

        /**
         * Returns the first match in findViews order, or null.
         */
        public static View findView(ViewGroup root, ViewTag tag) {
            ArrayList<View> views = findViews(root, tag);

            if (views.size() > 0) {
                if (views.size() > 1)
                    new StringBuilder("fvbt >> more than one view with tag ").append(tag);
                return views.get(0);
            } else
                return null;
        }

        /**
         * Depth-first: a child's descendants are collected before the child itself. A view matches
         * when the tag stored under the R.id.tutorialView key equals the ViewTag.
         */
        private static ArrayList<View> findViews(ViewGroup root, ViewTag tag) {
            int count = root.getChildCount();
            ArrayList<View> views = new ArrayList<View>();

            for (int i = 0; i < count; i++) {
                View child = root.getChildAt(i);

                if (child instanceof ViewGroup)
                    views.addAll(findViews((ViewGroup) child, tag));

                Object childTag = child.getTag(R.id.tutorialView);
                if (childTag != null && childTag.equals(tag))
                    views.add(child);
            }
            return views;
        }

    }

    public final class StepState {
        /**
         * Order matters here: queues must exist before done ids are removed from them, and
         * finished and flags must be set before any nextStep or canStart call.
         */
        public StepState(SharedPreferences prefs) {
            this.prefs = prefs;

            initQueues();

            // Done ids come from "TVI_" keys and finished flags from "TVR_" keys, each suffixed
            // with the Screen ordinal, so reordering Screen would read another screen's stored
            // values.
            doneIds = new HashMap<Screen, Set<Integer>>(Screen.values().length);
            loadDoneIds(Screen.AT_MAIN);
            loadDoneIds(Screen.AT_SEARCH);
            loadDoneIds(Screen.AT_GAME);

            applyDoneToQueues();

            finished = new HashMap<Screen, Boolean>(Screen.values().length);
            loadFinished(Screen.AT_MAIN);
            loadFinished(Screen.AT_SEARCH);
            loadFinished(Screen.AT_GAME);

            initFlags();
        }

        /**
         * Adds the id only when it is neither queued nor done, so each id appears at most once and
         * a completed step is never requeued.
         */
        public void enqueue(Screen screen, Step step) {
            PriorityQueue<Integer> queue = queues.get(screen);
            Set<Integer> done = doneIds.get(screen);
            if (!queue.contains(step.stepId) && !done.contains(step.stepId))
                queue.add(step.stepId);
        }

        /**
         * Persists the done set at once. When the done count equals the screen's step count, the
         * screen's finished entry is set to false and all finished entries are saved.
         */
        public void markDone(Screen screen, Step step) {
            Set<Integer> done = doneIds.get(screen);
            done.add(step.stepId);
            saveDoneIds(screen);
            List<Step> screenSteps = getStepsByScreen().get(screen);
            if (screenSteps.size() == done.size()) {
                finished.put(screen, false);
                save();
            }
        }

        /**
         * When canStart allows, removes the lowest queued id and returns its step. It then closes
         * the screen's gate, so later calls return null until markTaken reopens it, the screen is
         * finished, or the head id is negative.
         */
        public Step nextStep(Screen screen) {
            if (canStart(screen)) {
                PriorityQueue<Integer> queue = queues.get(screen);

                if (queue != null && !queue.isEmpty()) {
                    Step step = findStep(screen, queue.remove());
                    flags.put(screen, false);
                    return step;
                }
            }

            return null;
        }

        /**
         * Applies the same gate as nextStep but leaves the queue unchanged.
         */
        public boolean hasPendingStep(Screen screen) {
            if (canStart(screen)) {
                PriorityQueue<Integer> queue = queues.get(screen);
                return queue != null && !queue.isEmpty();
            }
            return false;
        }

        public void markTaken(Screen screen) {
            flags.put(screen, true);
        }

        public boolean isFinished(Screen screen) {
            return finished.get(screen);
        }

        /**
         * True when the smallest queued id is negative; such steps can follow one another without
         * markTaken.
         */
        public boolean headIsSkip(Screen screen) {
            PriorityQueue<Integer> queue = queues.get(screen);
            return queue != null && !queue.isEmpty() && queue.peek() < 0;
        }

        /**
         * flags and finished hold an entry for every Screen, so unboxing here never meets null.
         */
        private boolean canStart(Screen screen) {
            boolean can = flags.get(screen);
            return can || finished.get(screen) || headIsSkip(screen);
        }

        /**
         * Every screen starts open, so the first nextStep of a session is allowed.
         */
        private void initFlags() {
            flags = new HashMap<Screen, Boolean>(Screen.values().length);

            for (int i = 0; i < Screen.values().length; i++) {
                Screen screen = Screen.values()[i];
                flags.put(screen, true);
            }
        }

        private void loadFinished(Screen screen) {
            String key = "TVR_" + screen.ordinal();
            boolean fnsd = prefs.getBoolean(key, false);
            finished.put(screen, fnsd);
        }

        public void save() {
            SharedPreferences.Editor editor = prefs.edit();

            for (int i = 0; i < Screen.values().length; i++) {
                Screen screen = Screen.values()[i];
                String key = "TVR_" + screen.ordinal();
                boolean fnsd = finished.get(screen);
                editor.putBoolean(key, fnsd);
            }

            editor.apply();
        }

        private static Step findStep(Screen screen, int id) {
            for (Step i : getStepsByScreen().get(screen)) {
                if (i.stepId == id)
                    return i;
            }
            return null;
        }

        /**
         * Drops already-done ids from the queues; logs an error and skips any screen that either
         * map lacks.
         */
        private void applyDoneToQueues() {
            for (int i = 0; i < Screen.values().length; i++) {
                Screen screen = Screen.values()[i];
                Set<Integer> done = doneIds.get(screen);
                PriorityQueue<Integer> queue = queues.get(screen);

                if (done != null && queue != null) {
                    for (int id : done)
                        queue.remove(id);
                } else {
                    Log.e("TT", "invalid maped data");
                }
            }
        }

        private void loadDoneIds(Screen screen) {
            String key = "TVI_" + screen.ordinal();
            String str = prefs.getString(key, "");
            Set<Integer> set = parseIds(str);
            doneIds.put(screen, set);
        }

        public void saveDoneIds(Screen screen) {
            String key = "TVI_" + screen.ordinal();
            String value = joinIds(doneIds.get(screen));

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }

        /**
         * Parses a ";"-separated string such as "1;-1" into {1, -1}; a non-numeric token makes
         * Integer.valueOf throw NumberFormatException.
         */
        private static Set<Integer> parseIds(String input) {
            Set<Integer> list = new HashSet<Integer>(); // order is not important,
                                                        // just uniqueness

            if (input == null || input.isEmpty())
                return list;

            String[] strs = input.split(SEPARATOR_STRING);

            for (String str : strs)
                list.add(Integer.valueOf(str));

            return list;
        }

        /**
         * Inverse of parseIds; ids follow the set's iteration order, which parseIds does not
         * depend on.
         */
        private static String joinIds(Set<Integer> list) {
            if (list == null || list.isEmpty())
                return "";

            StringBuilder builder = new StringBuilder();
            Integer[] strings = list.toArray(new Integer[list.size()]);
            String separator = "";

            for (Integer string : strings) {
                builder.append(separator).append(Integer.toString(string));
                separator = SEPARATOR_STRING;
            }

            return builder.toString();
        }

        private static final String SEPARATOR_STRING = ";";

        public void initQueues() {
            queues = new HashMap<Screen, PriorityQueue<Integer>>(Screen.values().length);
            Comparator<Integer> comparator = new Comparator<Integer>() {

                @Override
				public int compare(Integer lhs, Integer rhs) {
                    // Ascending order; the subtraction cannot overflow for the small step ids
                    // defined here.
                    return lhs - rhs;
                }
            };

            buildQueue(mainSteps, Screen.AT_MAIN, comparator);
            buildQueue(searchSteps, Screen.AT_SEARCH, comparator);
            buildQueue(gameSteps, Screen.AT_GAME, comparator);
        }

        /**
         * Only steps with enabled false are preloaded; the Step constructor always sets enabled to
         * true, so queues start empty and fill through enqueue.
         */
        private void buildQueue(List<Step> steps, Screen screen, Comparator<Integer> comparator) {
            PriorityQueue<Integer> queue = new PriorityQueue<Integer>(steps.size(), comparator);
            for (int i = 0; i < steps.size(); i++) {
                if (!steps.get(i).enabled)
                    queue.add(steps.get(i).stepId);
            }
            queues.put(screen, queue);
        }

        private SharedPreferences prefs;
        public Map<Screen, Set<Integer>> doneIds;
        public Map<Screen, Boolean> finished;
        /**
         * Per-screen gate that nextStep closes and markTaken reopens.
         */
        private Map<Screen, Boolean> flags;
        private Map<Screen, PriorityQueue<Integer>> queues;
    }

    static Map<Screen, List<Step>> getStepsByScreen() {
        return stepsByScreen;
    }

    public TutorialManager(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("TutorialPreferences", Context.MODE_PRIVATE);
        currentStep = null;
        state = new StepState(prefs);
    }

    /**
     * When the overlay already has a width, display runs at once. Otherwise a one-shot global
     * layout listener runs display after the next layout pass, which requestLayout forces, and
     * then removes itself. A dead observer ends the tutorial through onFinished without showing
     * anything.
     */
    public void show(final Activity activity, final Screen screen, 
    		final TutorialListener listener) {
        if (activity == null || listener == null) {
            return;
        }

        final View container = activity.findViewById(R.id.tutorialView);
        final ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();

        if (container.getWidth() > 0) {
            display(activity, screen, listener);
        } else {
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        ViewTreeObserver vto = container.getViewTreeObserver();
                        display(activity, screen, listener);
                        // removeOnGlobalLayoutListener exists from API 16; older releases need the
                        // deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            vto.removeOnGlobalLayoutListener(this);
                        } else {
                            vto.removeGlobalOnLayoutListener(this);
                        }
                    }
                });
                container.requestLayout();
            } else {
                listener.onFinished();
            }
        }
    }

    /**
     * Holds the activity and listener weakly so that hide and the show posted by advance can reach
     * them without keeping them alive.
     */
    public void display(Activity activity, Screen screen, TutorialListener listener) {
        boolean newStep = false;

        this.activityRef = new WeakReference<Activity>(activity);
        this.currentScreen = screen;
        this.listenerRef = new WeakReference<TutorialListener>(listener);

        if (getStepsByScreen().get(screen) == null)
            return;

        View anchor = activity.findViewById(R.id.tutorialView);

        if (anchor == null) {
            return;
        }

        // A step kept from an earlier call, such as a redisplay after layout, is reused without
        // resetting the highlight.
        if (currentStep == null) {
            currentStep = state.nextStep(screen);
            newStep = true;
        }

        if (currentStep == null) {
            hide();
            return;
        }

        View parent = activity.findViewById(android.R.id.content);

        View child = ViewLocator.findView((ViewGroup) parent, currentStep.viewTag);

        // A tagged view that exists but is not shown counts as missing, which hides the overlay.
        if (child != null && !child.isShown())
            child = null;

        TutorialLayout layout = (TutorialLayout) anchor;
        if (child == null || layout == null || currentStep == null) {
            hide();
            return;
        }

        listener.setActive(true);

        layout.bringToFront();

        if (newStep) {
            layout.resetHighlight();
        }

        View backButton = layout.findViewById(R.id.tutorialBackButton);
        Rect bounds = ViewLocator.boundsRelativeTo(child, parent);

        // Negative insets grow the rectangle: an inset of 8 px turns (10, 10, 50, 50) into (2, 2,
        // 58, 58). Partial tags grow only horizontally, by the same dimension.
        if (fullInsetTags.contains(currentStep.viewTag)) {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_inset_full);
            bounds.inset(-size, -size);
        } else if (partialInsetTags.contains(currentStep.viewTag)) {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_inset_full);
            bounds.inset(-size, 0);
        }

        layout.setHighlight(bounds, currentStep.section, backButton);
        layout.setTextLayout(activity.findViewById(R.id.layoutContainer));

        bindLayout(layout, currentStep);

        anchor.setVisibility(View.VISIBLE);

        View target = child;

        // The step is recorded done as soon as it is shown, not when the user dismisses it.
        state.markDone(screen, currentStep);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the screen is finished, the back button hides the overlay and forwards
                // the tap to the highlighted view; after that, it moves to the next step.
                if (!state.isFinished(currentScreen)) {
                    hide();
                    // send back to activity
                    target.callOnClick();
                } else {
                    advance();
                }
            }
        });
    }

    public void queueStep(Screen screen, ViewTag tag) {
        Step step = ViewLocator.findStep(screen, tag);

        if (step != null)
            state.enqueue(screen, step);
    }

    /**
     * Reopens the screen's gate so nextStep can return the next queued step.
     */
    public void resetStep(Screen screen) {
        state.markTaken(screen);
    }

    /**
     * Clearing currentStep makes the next display fetch a new id. new Handler() binds to the
     * calling thread's Looper, and posting lets show run after the current click handling returns.
     * Otherwise the overlay is hidden and the listener is told it finished.
     */
    public void advance() {
        if (state.isFinished(currentScreen) || state.headIsSkip(currentScreen)) {
            currentStep = null;
            (new Handler()).post(new Runnable() {
                public void run() {
                    show(activityRef.get(), currentScreen, listenerRef.get());
                }
            });
        } else {
            hide();
        }
    }

    public boolean hasPendingStep(Screen screen) {
        return state.hasPendingStep(screen);
    }

    /**
     * currentStep is cleared before the activity check, so it is reset even when the activity has
     * been collected.
     */
    public void hide() {
        currentStep = null;

        Activity activity = activityRef.get();

        if (activity == null)
            return;

        View anchor = activity.findViewById(R.id.tutorialView);

        if (anchor == null)
            return;

        anchor.setVisibility(View.GONE);

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().setActive(false);
            listenerRef.get().onFinished();
        }
    }

    /**
     * Both the button and the whole overlay advance on tap; taps are ignored while the layout's
     * animation field is non-null.
     */
    private void bindLayout(final TutorialLayout layout, Step step) {
        TextView tvDescription = (TextView) layout.findViewById(R.id.tutorialViewDescription);
        Button button = (Button) layout.findViewById(R.id.tutorialButton);

        tvDescription.setText(step.textRes);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAnimating = layout.animation != null;

                if (isAnimating)
                    return;

                advance();
            }
        };

        button.setOnClickListener(listener);
        layout.setOnClickListener(listener);
    }

    /**
     * Public, so callers can read or save the per-screen done and finished data directly.
     */
    public StepState state;

    private Step currentStep;

    private WeakReference<Activity> activityRef;
    private WeakReference<TutorialListener> listenerRef;

    private Screen currentScreen;

    private Context context;

    public interface TutorialListener {
        void onFinished();

        void setActive(boolean val);
    }

    /**
     * Display order comes from step ids, not list order: on AT_GAME the queue yields queued ids as
     * -4, -3, -2, -1, then 1, 2, 3, 4.
     */
    private static List<Step> mainSteps = new ArrayList<Step>();
    private static List<Step> searchSteps;
    private static List<Step> gameSteps;

    private static Map<Screen, List<Step>> stepsByScreen;
    /**
     * Tags whose highlight display grows on all sides by tutorial_inset_full.
     */
    private static Set<ViewTag> fullInsetTags;
    /**
     * Tags whose highlight display grows only to the left and right.
     */
    private static Set<ViewTag> partialInsetTags;

    static {
        mainSteps.add(new Step(ViewTag.VT_SETTINGS, Slot.positionThree, Screen.AT_MAIN, R.string.tutorial_settings,
                1));
        mainSteps.add(new Step(ViewTag.VT_SHUFFLE, Slot.positionThree, Screen.AT_MAIN, R.string.tutorial_shuffle,
                -1));
        mainSteps.add(new Step(ViewTag.VT_SEARCH, Slot.positionThree, Screen.AT_MAIN, R.string.tutorial_search,
                2));

        searchSteps = new ArrayList<Step>();

        searchSteps.add(new Step(ViewTag.VT_SEARCH_SEARCH, Slot.positionTwo, Screen.AT_SEARCH, R.string.tutorial_search_search, -2));
        searchSteps.add(new Step(ViewTag.VT_SEARCH_ITEM, Slot.positionTwo, Screen.AT_SEARCH, R.string.tutorial_search_item, -1));

        gameSteps = new ArrayList<Step>();

        gameSteps.add(new Step(ViewTag.VT_SPEECH_RECOGNITION,
                Slot.positionThree, Screen.AT_GAME,
                R.string.tutorial_speech_recognition, 1));
        gameSteps.add(new Step(ViewTag.VT_NEXT_GAME, Slot.positionThree,
                Screen.AT_GAME, R.string.tutorial_next_game, -1));
        gameSteps.add(new Step(ViewTag.VT_PLAY, Slot.positionThree,
                Screen.AT_GAME, R.string.tutorial_play_game, -2));
        gameSteps.add(new Step(ViewTag.VT_AUTO_PLAY, Slot.positionThree,
                Screen.AT_GAME, R.string.tutorial_auto_play, 2));
        gameSteps.add(new Step(ViewTag.VT_PHONEME, Slot.positionTwo,
                Screen.AT_GAME, R.string.tutorial_phoneme, 3));

        gameSteps.add(new Step(ViewTag.VT_FAVORITE, Slot.positionThree,
                Screen.AT_GAME, R.string.tutorial_favorite, 4));
        gameSteps.add(new Step(ViewTag.VT_SLOW_PLAY, Slot.positionThree,
                Screen.AT_GAME, R.string.tutorial_speech_recognition, -3));
        gameSteps.add(new Step(ViewTag.VT_HELP, Slot.positionThree,
                Screen.AT_GAME, R.string.tutorial_help, -4));

        stepsByScreen = new HashMap<Screen, List<Step>>();

        stepsByScreen.put(Screen.AT_MAIN, mainSteps);
        stepsByScreen.put(Screen.AT_SEARCH, searchSteps);
        stepsByScreen.put(Screen.AT_GAME, gameSteps);

        fullInsetTags = new HashSet<ViewTag>();
        fullInsetTags.add(ViewTag.VT_SHUFFLE);
        fullInsetTags.add(ViewTag.VT_AUTO_PLAY);
        fullInsetTags.add(ViewTag.VT_SEARCH);
        fullInsetTags.add(ViewTag.VT_SETTINGS);
        fullInsetTags.add(ViewTag.VT_SPEECH_RECOGNITION);

        partialInsetTags = new HashSet<ViewTag>();
        partialInsetTags.add(ViewTag.VT_PHONEME);
    }

}

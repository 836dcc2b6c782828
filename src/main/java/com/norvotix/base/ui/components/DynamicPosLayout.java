/*
 * Lets the children of a LinearLayout trade places with an adjacent child, either from a drag
 * gesture or from a direct startSwitch call. onInterceptTouchEvent records where a touch goes
 * down. Once the finger moves beyond the slop, it picks a direction, finds the child under the
 * touch and calls startSwitch. startSwitch maps the direction onto the layout's axis and picks the
 * neighbouring child. It then either swaps the two at once, or runs a SwitchAnimation that slides
 * them and finishes the swap in onAnimationEnd. After each swap, only the child at
 * enabledViewIndex stays enabled and a weakly held listener is told. Child order is saved and
 * restored by view id.
 */
package com.norvotix.base.ui.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import unnamed.LayoutUtils;

public class DynamicPosLayout extends LinearLayout {

    /**
     * Called from swapViews, so it fires after both immediate and animated switches, once the
     * children are in their new order.
     */
    public interface SwitchListener {
        void onSwitched();
    }

    private float touchStartY;
    private float touchStartX;
    /**
     * Twice the platform's scaled touch slop, so a drag must travel further than the usual system
     * threshold before a switch starts.
     */
    private float touchSlop;
    /**
     * Set when a move passes the slop. Later moves in the same gesture are then ignored until the
     * next ACTION_DOWN clears it.
     */
    private boolean isDragging;
    /**
     * Read once in init, after the superclass constructor has applied any orientation attribute. A
     * later setOrientation call does not update it.
     */
    private boolean isHorizontal;
    /**
     * Non-null from the start of an animated switch until the posted swap after the animation
     * ends. While it is set, startSwitch returns without doing anything.
     */
    private SwitchAnimation activeSwitch;
    /**
     * Held weakly, so this layout does not keep the listener alive. If the listener has been
     * collected, it is simply not called.
     */
    private WeakReference<SwitchListener> eventHandler;
    /**
     * A position, not a view: whichever child sits at this index after a layout or swap is
     * enabled, and every other child is disabled.
     */
    private int enabledViewIndex;

    public enum Direction {
        D_LEFT, D_RIGHT, D_UP, D_DOWN
    }

    public DynamicPosLayout(Context context) {
        super(context);
        init();
    }

    public DynamicPosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicPosLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public DynamicPosLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        touchStartX = 0;
        touchStartY = 0;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;
        isDragging = false;
        isHorizontal = getOrientation() == HORIZONTAL;
        activeSwitch = null;
        enabledViewIndex = 0;

        updateChildEnabled();
        eventHandler = new WeakReference<SwitchListener>(null);
    }

    public void setEventHandler(SwitchListener handler) {
        eventHandler = new WeakReference<SwitchListener>(handler);
    }

    /**
     * Needs at least two children and a startView that is a direct child. The direction is first
     * mapped onto the layout's axis, so in a vertical layout D_RIGHT behaves as D_DOWN. At an edge
     * the neighbour falls back to the other side: in a row of three, index 0 with D_LEFT swaps
     * with index 1. Non-animated calls swap at once and never set activeSwitch.
     */
    public final void startSwitch(View startView, Direction direction, boolean animated) {
        if (activeSwitch != null) {
            return;
        }

        if (getChildCount() <= 1) {
            Log.e("DPL", "sv >> the layout needs more than one child view to perform the switch");
            return;
        }

        int startIndex = indexOfView(startView);
        if (startIndex < 0) {
            Log.e("DPL", "sv >> startView:" + startView + " is not part of this layout");
            return;
        }

        direction = resolveDirection(direction);
        int neighborIndex = findNeighborIndex(startIndex, direction);
        if (neighborIndex < 0 || neighborIndex == startIndex) {
            return;
        }

        View endView = getChildAt(neighborIndex);
        if (animated) {
            activeSwitch = new SwitchAnimation(this);
            activeSwitch.setViews(startView, startIndex, endView, neighborIndex);

            // Every child is enabled while the two views slide. swapViews re-applies the
            // enabledViewIndex rule once the swap is done.
            for (int i = 0; i < getChildCount(); ++i) {
                View view = getChildAt(i);
                if (view != null) {
                    view.setEnabled(true);
                }
            }

            // The animation runs on the layout itself. Its applyTransformation moves the two
            // children through their translation properties, and this layout's onAnimationEnd
            // completes the swap.
            startAnimation(activeSwitch);
        } else {
            swapViews(startView, startIndex, endView, neighborIndex);
            invalidate();
        }
    }

    /**
     * An index outside 0..childCount-1 leaves every child disabled.
     */
    public void setEnabledViewIndex(int index) {
        enabledViewIndex = index;
        updateChildEnabled();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();

        // Posted rather than run inline, so the children are removed and re-added after the
        // callback that ends the animation has returned. new Handler() binds to the calling
        // thread's looper.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                if (activeSwitch != null) {
                    // Translations are cleared before the swap. Otherwise each view, once re-added
                    // at the other's index, would keep the slide offset on top of its new laid-out
                    // position.
                    activeSwitch.firstView.setTranslationX(0);
                    activeSwitch.secondView.setTranslationX(0);
                    activeSwitch.firstView.setTranslationY(0);
                    activeSwitch.secondView.setTranslationY(0);
                    swapViews(activeSwitch.firstView, activeSwitch.firstIndex,
                            activeSwitch.secondView, activeSwitch.secondIndex);
                    // Cleared only after the swap, so no second switch can start against a
                    // half-finished child order.
                    activeSwitch = null;
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-applied on every layout, so children added since the last call also follow the
        // enabledViewIndex rule.
        updateChildEnabled();
    }

    private void updateChildEnabled() {
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            view.setEnabled(i == enabledViewIndex);
        }
    }

    /**
     * Both views are removed, then re-inserted lower index first, so the higher index is valid
     * when it is used. With children [A,B,C], firstIndex 1 and secondIndex 2: removing B and C
     * leaves [A], addView(C,1) gives [A,C], and addView(B,2) gives [A,C,B]. The else branch does
     * the same with the roles reversed.
     */
    private void swapViews(View firstView, int firstIndex, View secondView, int secondIndex) {
        removeView(firstView);
        removeView(secondView);
        if (firstIndex < secondIndex) {
            addView(secondView, firstIndex);
            addView(firstView, secondIndex);
        } else {
            addView(firstView, secondIndex);
            addView(secondView, firstIndex);
        }

        updateChildEnabled();

        if (eventHandler != null && eventHandler.get() != null) {
            eventHandler.get().onSwitched();
        }
    }

    /**
     * In a horizontal layout D_UP becomes D_LEFT and D_DOWN becomes D_RIGHT. In a vertical one
     * D_LEFT becomes D_UP and D_RIGHT becomes D_DOWN. Directions already on the axis pass through
     * unchanged.
     */
    private Direction resolveDirection(Direction direction) {
        switch (direction) {
        case D_LEFT:
            if (!isHorizontal) {
                direction = Direction.D_UP;
            }
            break;
        case D_UP:
            if (isHorizontal) {
                direction = Direction.D_LEFT;
            }
            break;
        case D_RIGHT:
            if (!isHorizontal) {
                direction = Direction.D_DOWN;
            }
            break;
        case D_DOWN:
            if (isHorizontal) {
                direction = Direction.D_RIGHT;
            }
            break;
        }

        return direction;
    }

    /**
     * D_LEFT and D_UP look at the previous index, the others at the next one. At either end it
     * falls back to the opposite side: with 3 children, start 2 and D_RIGHT gives 1.
     */
    private int findNeighborIndex(int start, Direction direction) {
        int index;
        if (direction == Direction.D_LEFT || direction == Direction.D_UP) {
            index = start - 1;
            if (index < 0) {
                index = start + 1;
            }
        } else {
            index = start + 1;
            if (index >= getChildCount()) {
                index = start - 1;
            }
        }

        return index;
    }

    /**
     * Tests the point against each child's layout bounds, without translations. The first match in
     * child order wins.
     */
    private View findChildAt(float x, float y) {
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            RectF bounds = (view != null) ? new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()) : null;
            if (bounds.contains(x, y)) {
                return view;
            }
        }

        return null;
    }

    private int indexOfView(View view) {
        for (int i = 0; i < getChildCount(); ++i) {
            if (view == getChildAt(i)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A new gesture resets the origin and allows another switch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = event.getY();
            touchStartX = event.getX();
            isDragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !isDragging) {
            float y = event.getY();
            float x = event.getX();
            Direction direction = null;

            // The horizontal move is checked first. A vertical move replaces it only in a vertical
            // layout, or when the horizontal move stayed under the slop. So dx 40 and dy 60 both
            // past the slop give D_RIGHT in a horizontal layout but D_DOWN in a vertical one.
            if (Math.abs(x - touchStartX) >= touchSlop) {
                direction = (x > touchStartX) ? Direction.D_RIGHT : Direction.D_LEFT;
            }
            if (Math.abs(y - touchStartY) >= touchSlop && (direction == null || !isHorizontal)) {
                direction = (y > touchStartY) ? Direction.D_DOWN : Direction.D_UP;
            }

            if (direction != null) {
                isDragging = true;
                // The child under the down point is preferred. If that point hit no child, the
                // child under the current point is used.
                View startView = findChildAt(touchStartX, touchStartY);
                if (startView == null) {
                    startView = findChildAt(x, y);
                }

                startSwitch(startView, direction, true);
                // Returning true intercepts the rest of the gesture from the children, even if
                // startSwitch refused the switch.
                return true;
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Animates a switch over 500 ms with an accelerate-decelerate curve. It stores the two views
     * and their indices for the layout to swap afterwards, and holds the layout weakly only to
     * read its orientation.
     */
    static final class SwitchAnimation extends Animation {
        final WeakReference<DynamicPosLayout> layoutRef;
        RectF firstBounds;
        RectF secondBounds;
        View firstView;
        View secondView;
        int firstIndex;
        int secondIndex;
        /**
         * -1 in a right-to-left layout, so the horizontal slides are mirrored.
         */
        int slideSign;

        SwitchAnimation(DynamicPosLayout layout) {
            layoutRef = new WeakReference<DynamicPosLayout>(layout);

            setDuration(500);
            setInterpolator(new AccelerateDecelerateInterpolator());

            slideSign = LayoutUtils.isViewRtl(layout) ? -1 : 1;
        }

        final void setViews(View firstView, int firstIndex, View secondView, int secondIndex) {
            this.firstView = firstView;
            this.firstIndex = firstIndex;
            this.secondView = secondView;
            this.secondIndex = secondIndex;

            firstBounds = toRectF(firstView);
            secondBounds = toRectF(secondView);
        }

        @Override
        public final void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);

        }

        /**
         * phaseRatio runs from 0 to 1, and the Transformation argument is not used. In a vertical
         * layout, the upper view moves down by the lower view's height and the lower view moves up
         * by the upper view's height. With heights 100 and 60, at phase 1 the upper view sits at
         * +60 and the lower at -100, each in the other's slot. In the horizontal adjacent cases
         * both views slide by one view's width.
         */
        @Override
        protected final void applyTransformation(float phaseRatio, Transformation transformation) {
            final int idiff = secondIndex - firstIndex;
            final DynamicPosLayout layout = layoutRef.get();
            if (layout != null && !layout.isHorizontal && (idiff == +1 || idiff == -1)) {
                View upper = (idiff == +1) ? firstView : secondView;
                View lower = (idiff == +1) ? secondView : firstView;
                upper.setTranslationY(+phaseRatio * lower.getHeight());
                lower.setTranslationY(-phaseRatio * upper.getHeight());
            } else if (idiff == +1) {
                firstView.setTranslationX(slideSign * +phaseRatio * firstView.getWidth());
                secondView.setTranslationX(slideSign * -phaseRatio * firstView.getWidth());
            } else if (idiff == -1) {
                firstView.setTranslationX(slideSign * -phaseRatio * secondView.getWidth());
                secondView.setTranslationX(slideSign * +phaseRatio * secondView.getWidth());
            } else {
                if (phaseRatio <= 0.5f) {
                    firstView.setTranslationX(slideSign * -phaseRatio * firstView.getWidth());
                    secondView.setTranslationX(slideSign * +phaseRatio * secondView.getWidth());
                } else {
                    firstView.setX(secondView.getRight() - slideSign * +phaseRatio * secondView.getWidth());
                    secondView.setX(-firstView.getWidth() + slideSign * +phaseRatio * firstView.getWidth());
                }
            }
        }

        private static RectF toRectF(View view) {
            if (view == null) {
                return null;
            }

            return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    }

    /**
     * Parcel order is super state, child count, then the id array. The reading constructor
     * consumes them in the same order.
     */
    static final class SavedState implements Parcelable {

        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source, null);
            }
        };

        Parcelable superState;
        int[] childIds;

        SavedState(Parcelable superState, int[] childIds) {
            this.superState = superState;
            this.childIds = childIds;
        }

        SavedState(Parcel input, ClassLoader loader) {
            if (loader == null) {
                // A null loader, as passed by the one-argument createFromParcel, falls back to
                // this class's own loader.
                loader = getClass().getClassLoader();
            }

            superState = input.readParcelable(loader);

            int childCount = input.readInt();
            childIds = new int[childCount];
            input.readIntArray(childIds);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(superState, flags);
            dest.writeInt(childIds.length);
            dest.writeIntArray(childIds);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        if (getChildCount() == 0) {
            return super.onSaveInstanceState();
        }

        int[] childIds = new int[getChildCount()];
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            childIds[i] = child.getId();
        }

        SavedState state = new SavedState(super.onSaveInstanceState(), childIds);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (getChildCount() == 0) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.superState);

        int[] childIds = savedState.childIds;
        SparseArray<View> children = new SparseArray<View>();

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            children.append(child.getId(), child);
        }

        removeAllViews();

        for (int i : childIds) {
            addView(children.get(i));
        }
    }

}

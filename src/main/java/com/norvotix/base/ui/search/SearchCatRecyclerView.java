/*
 * A RecyclerView for the category list. It replaces the standard fling with a smooth scroll to a
 * computed item position and snaps to the nearest item when a touch ends while the list is idle.
 * It saves the adapter's state with the view and passes scroll-state changes to a weakly held
 * callback. The typed setLayoutManager and setAdapter overloads keep the references that
 * setCanScroll, getHolderAtPosition and state saving rely on. Restored state goes to the adapter
 * at once if one is set, and is also kept until applyPendingState hands it over again and clears
 * it.
 */
package com.norvotix.base.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.SearchCatAdapter;

public class SearchCatRecyclerView extends RecyclerView {
    /**
     * Both logs are negative, so this is a positive constant used as the exponent base in fling's
     * distance formula.
     */
    private static final float FLING_DECAY = (float) (Math.log(0.78) / Math.log(0.95));
    private SearchCatLayoutManager catLayoutManager;
    public SearchCatAdapter catAdapter;
    private SearchCatRecyclerView.ScrollListener scrollListener;
    private WeakReference<SearchCatRecyclerView.ScrollCallback> scrollCallbackRef;
    private Bundle pendingState;
    /**
     * Set once in init from the display density; for density 2 it is about 2 * 386.09 * 160 *
     * 0.94, roughly 116135.
     */
    private double decelerationScale;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    public SearchCatRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SearchCatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchCatRecyclerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        initDecelerationScale(context);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        scrollListener = new SearchCatRecyclerView.ScrollListener(this);
        super.addOnScrollListener(scrollListener);

        pendingState = null;
    }

    /**
     * Has no effect until setLayoutManager(SearchCatLayoutManager) has run; a manager set through
     * the base overload is not tracked.
     */
    public void setCanScroll(boolean scroll) {
        if (catLayoutManager != null)
            catLayoutManager.scrollEnabled = scroll;
    }

    public void setLayoutManager(SearchCatLayoutManager layout) {
        super.setLayoutManager(layout);
        catLayoutManager = layout;
    }

    /**
     * Child 0 is the topmost laid-out child, which may be partly scrolled off screen.
     */
    public int getFirsVisibleChildAdapterPosition() {
        return getChildAdapterPosition(getChildAt(0));
    }

    /**
     * Returns null when the item is not currently laid out. This needs a SearchCatLayoutManager to
     * be set, and the cast assumes the adapter's holders are SearchCatViewHolder.
     */
    public final SearchCatAdapter.SearchCatViewHolder getHolderAtPosition(int position) {
        View v = catLayoutManager.findViewByPosition(position);
        if (v != null)
            return (SearchCatAdapter.SearchCatViewHolder) getChildViewHolder(v);
        return null;
    }

    public void setAdapter(SearchCatAdapter adapter) {
        super.setAdapter(adapter);
        catAdapter = adapter;
    }

    public void setSCScrollListener(SearchCatRecyclerView.ScrollCallback callback) {
        scrollCallbackRef = new WeakReference<>(callback);
    }

    /**
     * The pending state is dropped even when no adapter is set yet.
     */
    public final void applyPendingState() {
        if (catAdapter != null && pendingState != null) {
            catAdapter.restoreState(pendingState);
        }
        pendingState = null;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", superState);
        if (catAdapter != null) {
            bundle.putInt("scais1", catAdapter.expandedPosition);
            bundle.putInt("scais4", catAdapter.openHeaderIndex);
            // The casts require the adapter's lists to be ArrayList instances.
            bundle.putIntegerArrayList("scais2", (ArrayList<Integer>) catAdapter.visiblePositions);
            bundle.putIntegerArrayList("scais3", (ArrayList<Integer>) catAdapter.headerPositions);
        }
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("instanceState");
            super.onRestoreInstanceState(superState);
            if (catAdapter != null) {
                catAdapter.restoreState(bundle);
            }
            // The bundle is kept as well, so an adapter set after restoration still receives it
            // through applyPendingState.
            pendingState = bundle;
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Returning false for slow flings lets RecyclerView do nothing with them.
        if (Math.abs(velocityY) < minFlingVelocity) {
            return false;
        } else {
            // The velocity is halved, then clamped to plus or minus the maximum; for example, 8000
            // becomes 4000.
            int velocity = Math.max(-maxFlingVelocity, Math.min((int) (velocityY * 0.5), maxFlingVelocity));

            int targetPosition;
            if (getChildCount() == 0) {
                targetPosition = 0;
            } else {
                View centerView = getChildAt(0);

                int centerTop = centerView.getTop();
                int measuredHeight = centerView.getHeight();

                int centeredChildPos = this.getChildLayoutPosition(centerView);
                // Integer division adjusts for how far the first child is scrolled off. With
                // position 10, top -150 and height 100, -150/100 = -1, so the base position is 11.
                int approximateChildPos = centeredChildPos - centerTop / measuredHeight;
                if (centeredChildPos != approximateChildPos) {
                    centeredChildPos = approximateChildPos;
                }

                // Gives +1 or -1, depending on the direction of the fling.
                int sign = Math.abs(velocity) / velocity;
                double distance = Math.abs((double) (sign * velocity)) * 0.3499999940395355;
                double log = Math.log(distance / (ViewConfiguration.getScrollFriction() * this.decelerationScale));
                double friction = ViewConfiguration.getScrollFriction();
                double d2 = FLING_DECAY;
                // This works out to friction*scale*(distance/(friction*scale)) raised to
                // d2/(d2-1), giving the fling distance in pixels, which is then divided by the
                // child height to get an item offset.
                int extra = (int) Math.round(friction * decelerationScale * Math.exp(d2 / (d2 - 1.0) * log));
                double d3 = sign * extra;
                double d4 = measuredHeight;
                int offset = (int) Math.round(d3 * 1.0 / d4);
                // A downward fling always moves at least one item, but an upward one can round to
                // no move at all.
                if (offset == 0 && velocity > 0) {
                    offset = 1;
                }
                int movePosition = centeredChildPos + offset;
                // The target is clamped to 0 .. itemCount-1.
                targetPosition = Math.max(0, Math.min(this.getAdapter().getItemCount() - 1, movePosition));
            }

            // Returning true stops RecyclerView from starting its own fling.
            super.smoothScrollToPosition(targetPosition);
            return true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent te) {
        boolean eaten = super.onTouchEvent(te);
        if ((te.getAction() == MotionEvent.ACTION_UP || te.getAction() == MotionEvent.ACTION_CANCEL)) {
            // An idle state after the touch ends means no fling started, so the list snaps to the
            // nearest item through the layout manager's snap-to-start scroller.
            if (getScrollState() == SCROLL_STATE_IDLE)
                smoothScrollToPosition(getFixScrollPos());
        }
        return eaten;
    }

    private void initDecelerationScale(Context c) {
        // gravity in inches/s^2 * pixels per inch * friction factor
        double density = c.getResources().getDisplayMetrics().density;
        decelerationScale = density * 386.0885886511961 * 160.0 * 0.94;
    }

    /**
     * Picks the nearest item to snap to: the first child, or the next one when more than half of
     * the first child is scrolled off.
     */
    private int getFixScrollPos() {
        if (getChildCount() == 0) { // No child views, no desired position
            return 0;
        }

        final View firstChild = getChildAt(0);
        final int childPos = getChildLayoutPosition(firstChild);

        if (getLayoutManager().canScrollHorizontally()) //Handle horizontal following
        {
            if (Math.abs(firstChild.getLeft()) > firstChild.getMeasuredWidth() / 2) {
                return childPos + 1;
            }
        }
        // For example, with first child 5, height 100 and top -60, 60 > 50 returns 6, while top
        // -40 stays at 5.
        if (getLayoutManager().canScrollVertically()) //Handle vertical following
        {
            // The offset is compared with half the child's height.
            if (Math.abs(firstChild.getTop()) > firstChild.getMeasuredHeight() / 2) {
                return childPos + 1;
            }
        }
        return childPos;
    }

    static final class ScrollListener extends RecyclerView.OnScrollListener {
        private final WeakReference<SearchCatRecyclerView> viewRef;

        public ScrollListener(SearchCatRecyclerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (viewRef.get() != null) {
                SearchCatRecyclerView view = viewRef.get();
                if (view.scrollCallbackRef != null && view.scrollCallbackRef.get() != null)
                    view.scrollCallbackRef.get().onScrollIdle();
            }
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (viewRef.get() != null) {
                SearchCatRecyclerView view = viewRef.get();
                if (view.scrollCallbackRef != null)
                    view.scrollCallbackRef.get();
            }
        }
    }

    public interface ScrollCallback {
        void onScrollIdle();
    }
}

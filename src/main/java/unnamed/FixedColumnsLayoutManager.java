/*
 * Lays items out in a horizontal, non-reversed row where each item gets an equal share of the
 * list's width and all of its height. All three LayoutParams factories finish in applyItemSize, so
 * the size applies however the params are created. Smooth scrolls use a scroller that aligns the
 * target with the start edge.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Horizontal layout manager that gives every item an equal share of the width.
 */
public final class FixedColumnsLayoutManager extends LinearLayoutManager {
    /**
     * Divisor for the item width, so it must be non-zero.
     */
    public final int columns;
    private final Context context;

    public FixedColumnsLayoutManager(Context context, int columns) {
        // Orientation 0 is horizontal, and reverseLayout is false.
        super(context, 0, false);
        this.columns = columns;
        this.context = context;
    }

    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
        applyItemSize(params);
        return params;
    }

    @Override
    public final RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet set) {
        RecyclerView.LayoutParams params = super.generateLayoutParams(context, set);
        applyItemSize(params);
        return params;
    }

    @Override
    public final RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams source) {
        RecyclerView.LayoutParams params = super.generateLayoutParams(source);
        applyItemSize(params);
        return params;
    }

    private void applyItemSize(RecyclerView.LayoutParams params) {
        // Integer division drops the remainder: a width of 1000 with 3 columns gives 333-pixel
        // items and one spare pixel. Before the first layout getWidth() is 0, so items get width
        // 0.
        params.width = getWidth() / columns;
        // -1 is MATCH_PARENT, so items fill the list's height.
        params.height = -1;
    }

    @Override
    public final void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(view.getContext()) {
            @Override
            public final PointF computeScrollVectorForPosition(int targetPosition) {
                return FixedColumnsLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public final int getHorizontalSnapPreference() {
                // -1 is SNAP_TO_START, so the target settles at the start edge instead of just
                // scrolling into view.
                return -1;
            }

            @Override
            public final int getVerticalSnapPreference() {
                return -1;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}

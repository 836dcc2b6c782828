/*
 * A vertical LinearLayoutManager for the category list. SearchCatRecyclerView can switch its
 * scrolling off through scrollEnabled. Each of the three layout-params factories forces items to
 * full width and wrap-content height. Smooth scrolls snap the target item to the start of the
 * list, and an IndexOutOfBoundsException during layout is logged instead of thrown.
 */
package com.norvotix.base.ui.search;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import android.support.v7.widget.LinearSmoothScroller;

public class SearchCatLayoutManager extends LinearLayoutManager {
    private final Context context;

    /**
     * Package-private, written by SearchCatRecyclerView.setCanScroll. When it is false,
     * canScrollVertically reports false, which RecyclerView checks before it drags or flings
     * vertically.
     */
    boolean scrollEnabled;

    public SearchCatLayoutManager(Context context) {
        super(context, VERTICAL, false);
        this.context = context;
        scrollEnabled = true;
    }

    @Override
    public boolean canScrollVertically() {
        return (scrollEnabled && super.canScrollVertically());
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        RecyclerView.LayoutParams lp = super.generateDefaultLayoutParams();
        applyLayoutParams(lp);
        return lp;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        RecyclerView.LayoutParams lp = super.generateLayoutParams(c, attrs);
        applyLayoutParams(lp);
        return lp;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        RecyclerView.LayoutParams rp = super.generateLayoutParams(lp);
        applyLayoutParams(rp);
        return rp;
    }

    /**
     * Overwrites whatever size the item's own layout declared, including sizes parsed from XML
     * attributes.
     */
    private static void applyLayoutParams(RecyclerView.LayoutParams lp) {
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            // -1: snap the target to the start
            @Override
            public int getVerticalSnapPreference() {
                return -1;
            }

            @Override
            public int getHorizontalSnapPreference() {
                return -1;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SearchCatLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A layout pass that throws this exception is cut short and only logged, so the error does
        // not propagate.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("sclm", " olc >> IOOBE in RecyclerView");
        }
    }
}

/*
 * A vertical LinearLayoutManager that gives every item full width and wrap-content height, whether
 * its layout params come from the default, from XML attributes or from converting other params.
 */
package com.norvotix.base.ui.search;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class SearchWordsLayoutManager extends LinearLayoutManager {
    private final Context context;

    public SearchWordsLayoutManager(Context context) {
        super(context, VERTICAL, false);
        this.context = context;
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
     * Overwrites any width or height the item's own layout declared.
     */
    private static void applyLayoutParams(RecyclerView.LayoutParams lp) {
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}

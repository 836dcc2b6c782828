package com.norvotix.base.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener whenever scrolling brings its visible bottom edge further down
 * the content than it has been before, so content below can be revealed as it comes into view.
 */
public class InteractiveScrollView extends ScrollView {

    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    private OnBottomReachedListener bottomReachedListener;
    /**
     * Furthest content offset that the bottom edge of the view has reached so far.
     */
    private int reachedBottom;

    public InteractiveScrollView(Context context) {
        super(context);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        this.bottomReachedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (getChildCount() == 0) {
            return;
        }

        // The bottom edge is capped at the content's end, so scrolling past it reports nothing new.
        View content = getChildAt(getChildCount() - 1);
        int bottom = Math.min(t + getHeight(), content.getBottom());
        if (bottom > reachedBottom) {
            reachedBottom = bottom;
            if (bottomReachedListener != null) {
                bottomReachedListener.onBottomReached();
            }
        }
    }
}

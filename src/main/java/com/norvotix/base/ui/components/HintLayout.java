/*
 * Positions the child text view with id hint_text just above an anchor view, offset sideways from
 * the anchor's centre. show sets the text, records the anchor's bounds relative to the given
 * parent, and hides the hint. It also registers a layout listener so that every layout of the hint
 * recomputes its margins. updatePosition waits until the hint has a measured height, then sets the
 * margins and posts a request that applies them and makes the hint visible. Instance state is
 * wrapped in a Bundle around the superclass state.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvotix.base.R;

import unnamed.LayoutUtils;
import unnamed.TutorialManager;

public class HintLayout extends FrameLayout {

    /**
     * Shared by all instances. Each instance converts it to pixels once, in init.
     */
    private static int offsetDp = 50;

    private Rect anchorBounds;
    private TextView hintView;
    private int offsetPx;

    public HintLayout(Context context) {
        super(context);
        init();
    }

    public HintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public HintLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutUtils.setSoftwareLayer(this, true);
        offsetPx = (int) LayoutUtils.dpToPx(getContext(), (float) offsetDp);
    }

    /**
     * The layout must contain a TextView with id hint_text, or the cast or the setText call fails.
     */
    public final void show(View anchorView, View parent, String hint) {
        hintView = (TextView) findViewById(R.id.hint_text);
        hintView.setText(hint);

        anchorBounds = TutorialManager.ViewLocator.boundsRelativeTo(anchorView, parent);
        // The first call usually returns early because the hint has not been measured yet. The
        // layout listener then does the positioning.
        updatePosition();

        hintView.setVisibility(View.INVISIBLE);

        hintView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updatePosition();
            }
        });

        hintView.requestLayout();
    }

    private void updatePosition() {
        if (hintView == null || hintView.getHeight() <= 0) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = (LayoutParams) hintView.getLayoutParams();
        // Puts the hint's bottom edge on the anchor's top edge. For an anchor top of 300 and a
        // hint height of 80, the top margin is 220.
        layoutParams.topMargin = anchorBounds.top - hintView.getHeight();

        if (LayoutUtils.isViewRtl(this)) {
            // Mirror of the left-to-right case: the hint's left edge sits offsetPx before the
            // anchor's centre, measured from this layout's right edge.
            layoutParams.rightMargin = getWidth() - anchorBounds.right - hintView.getWidth() + anchorBounds.width() / 2 + offsetPx;
        } else {
            // Puts the hint's right edge offsetPx past the anchor's centre. For anchor left 100,
            // anchor width 200, hint width 150 and an offset of 50, the margin is 100 and the hint
            // spans 100..250, ending 50 past the centre at 200.
            layoutParams.leftMargin = anchorBounds.left - hintView.getWidth() + anchorBounds.width() / 2 + offsetPx;
        }

        // The layout listener calls this inside a layout pass, where a layout request is dropped.
        // A request posted after the pass applies the new margins and then shows the hint.
        if (hintView.getVisibility() != View.VISIBLE) {
            hintView.post(new Runnable() {
                @Override
                public void run() {
                    hintView.requestLayout();
                    hintView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hintView == null) {
            return;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // The superclass state is stored under "si0". onRestoreInstanceState unwraps it, and
        // passes any non-Bundle state through unchanged.
        bundle.putParcelable("si0", parcelable);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        state = (state instanceof Bundle) ? ((Bundle) state).getParcelable("si0") : state;
        super.onRestoreInstanceState(state);
    }
}

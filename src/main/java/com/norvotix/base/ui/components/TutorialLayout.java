/*
 * Draws a tinted overlay over the whole view and clears a window in it (rounded rect, circle or
 * rect) over a highlighted area, then places a text view above or below that window. setHighlight
 * stores the rect and shape and can size a container to match. onLayout posts the text placement
 * and, once per highlight, starts a SpotlightAnimation. The animation closes the cleared area from
 * a much wider rect down to the target over 500 ms, writing each frame's rect into highlightRect.
 * The text view stays invisible until the last frame, and animationStarted is saved with the view
 * state so a restored view does not replay the animation.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import unnamed.R;
import unnamed.LayoutUtils;
import unnamed.TutorialManager;

public class TutorialLayout extends FrameLayout {

    /**
     * Filled over the whole view before the window is cleared; read from styled attribute index 0,
     * with a resource color as default.
     */
    private int overlayColor;

    /**
     * Null until setHighlight runs, and onDraw then draws only the overlay. Package-private so
     * SpotlightAnimation can swap in its own rect on every frame.
     */
    Rect highlightRect;
    private int highlightShape;
    View textLayout;
    /**
     * Gap in pixels between the window's edge and the text view.
     */
    private int textMargin;
    private int cornerRadius;

    private Paint overlayPaint;
    private Paint clearPaint;
    public SpotlightAnimation animation;
    /**
     * Keeps onLayout from starting a second animation for the same highlight; only resetHighlight
     * or a restored state sets it back to false.
     */
    private boolean animationStarted;

    public TutorialLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TutorialLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Shared by every constructor.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // software layer so the CLEAR xfermode punches a hole in the overlay
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A FrameLayout skips onDraw unless it has a background; the overlay is drawn there.
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TutorialLayout, defStyleAttr, 0);
        overlayColor = a.getColor(0, LayoutUtils.getColorCompat(context, 2131034292));
        a.recycle();
        // The corner radius is used only for the positionTwo shape.
        cornerRadius = getResources().getDimensionPixelSize(2131099931);
        textMargin = getResources().getDimensionPixelSize(2131099834);

        overlayPaint = new Paint();
        overlayPaint.setColor(overlayColor);
        overlayPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);

        highlightShape = TutorialManager.Slot.positionOne;
        textLayout = null;
        animation = null;
        animationStarted = false;
    }

    public final void setHighlight(Rect rect, int shape, View container) {
        // The rect is copied, so later changes to the caller's Rect do not move the window.
        highlightRect = new Rect(rect);
        highlightShape = shape;

        // The container's params are cast to FrameLayout.LayoutParams and changed in place, with
        // no layout request here, so the new size shows at the next layout pass.
        if ((container != null) && (highlightShape != TutorialManager.Slot.positionOne)) {
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            containerParams.topMargin = highlightRect.top;
            containerParams.leftMargin = highlightRect.left;
            containerParams.width = highlightRect.width();
            containerParams.height = highlightRect.height();
        }
    }

    /**
     * Only the animation state is cleared; the rect and shape stay, so the next layout runs the
     * animation again on the same highlight.
     */
    public final void resetHighlight() {
        animation = null;
        animationStarted = false;
    }

    /**
     * Passing null just detaches the text view; otherwise it is placed at once and laid out again.
     */
    public void setTextLayout(View textLayout) {
        this.textLayout = textLayout;

        if (this.textLayout == null)
            return;

        updateTextPosition();
        this.textLayout.requestLayout();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // With the software layer, clearPaint's CLEAR mode turns the shape's pixels transparent
        // again, which cuts the window out of this fill.
        canvas.drawColor(overlayColor);

        if (highlightRect == null)
            return;

        if (highlightShape == TutorialManager.Slot.positionTwo) {
            canvas.drawRoundRect(new RectF(highlightRect), cornerRadius, cornerRadius, clearPaint);
        } else if (highlightShape == TutorialManager.Slot.positionThree) {
            // The radius is half the larger side, so a 200x100 rect gets a circle of radius 100
            // that spans the full width but reaches 50 px past the top and bottom.
            canvas.drawCircle(highlightRect.centerX(), highlightRect.centerY(),
                    Math.max(highlightRect.width() / 2, highlightRect.height() / 2), clearPaint);
        } else if (highlightShape == TutorialManager.Slot.positionFour) {
            // Any other shape value draws only the overlay, with no window.
            canvas.drawRect(highlightRect, clearPaint);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posting defers text placement until after this layout pass, when textLayout.getHeight()
        // is known for the above-the-window case.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (textLayout != null)
                    textLayout.setVisibility(View.VISIBLE);
                updateTextPosition();
            }
        });

        // The shape only changes in setHighlight, which sets the rect at the same time, so
        // highlightRect is non-null whenever the shape is not positionOne.
        if ((!animationStarted) && (highlightShape != TutorialManager.Slot.positionOne) && (animation == null)) {
            animation = new SpotlightAnimation(this, highlightRect);
            startAnimation(animation);
            animationStarted = true;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("si0", parcelable);
        // Saving this flag keeps a restored view from playing the animation again.
        bundle.putBoolean("si1", animationStarted);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("si0");
            super.onRestoreInstanceState(superState);
            animationStarted = bundle.getBoolean("si1", false);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    final void updateTextPosition() {
        // With positionOne or no text view there is nothing to place. Before the first layout
        // there is no height to split in half.
        if ((highlightShape == TutorialManager.Slot.positionOne) || (textLayout == null))
            return;

        if (getHeight() <= 0)
            return;

        // A window whose top is in the lower half gets its text above it. For example, with a view
        // height of 1000, a rect top of 600, a margin of 20 and a text height of 80, topMargin =
        // 600 - 20 - 80 = 500. A rect at top 200 with height 100 instead puts the text below, at
        // 200 + 100 + 20 = 320.
        boolean onTop = highlightRect.top > (getHeight() / 2);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textLayout.getLayoutParams();
        int oldMargin = params.topMargin;

        if (!onTop)
            params.topMargin = highlightRect.top + highlightRect.height() + textMargin;
        else
            params.topMargin = highlightRect.top - textMargin - textLayout.getHeight();

        // An invisible text view is not laid out here; it is laid out again when it is made
        // visible. An unchanged place asks for no new layout, whose onLayout would post this again
        // and again.
        if (textLayout.getVisibility() == View.VISIBLE && params.topMargin != oldMargin)
            textLayout.requestLayout();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // animationStarted stays true, so the finished animation is not started again by later
        // layouts.
        animation = null;
    }

    /**
     * Holds the layout weakly, so a running animation does not keep the layout alive. Frames after
     * the layout is gone do nothing.
     */
    public static final class SpotlightAnimation extends Animation {
        final WeakReference<TutorialLayout> layoutRef;
        Rect originRect;
        Rect currentRect;

        public SpotlightAnimation(TutorialLayout layout, Rect originRect) {
            super();
            layoutRef = new WeakReference<TutorialLayout>(layout);
            this.setDuration(500);
            this.setInterpolator(new DecelerateInterpolator());
            this.originRect = new Rect(originRect);
            currentRect = new Rect(originRect);

            currentRect.inset(10 * (currentRect.centerX() - currentRect.top),
                    10 * (currentRect.centerY() - currentRect.left));
        }

        @Override
        public final void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);

        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            TutorialLayout layout = layoutRef.get();
            if (layout == null)
                return;

            currentRect.inset(10 * (currentRect.centerX() - currentRect.top),
                    10 * (currentRect.centerY() - currentRect.left));
            // diff falls from 10 to 0 as interpolatedTime rises. At diff 5, a rect with left 300
            // and width 100 gets left = 300 - 5*100 = -200; at the end it equals the original
            // rect.
            double diff = (1.0 - interpolatedTime) * 10.0;
            currentRect.left = (int) (originRect.left - diff * originRect.width());
            currentRect.right = (int) (originRect.right + diff * originRect.width());
            currentRect.top = (int) (originRect.top - diff * originRect.height());
            currentRect.bottom = (int) (originRect.bottom + diff * originRect.height());

            // Checks for the final frame with a tolerance rather than exact equality with 1.0.
            boolean end = (1.0 - interpolatedTime < 0.001);

            // The same currentRect object is handed over on every frame, so after the last frame
            // highlightRect holds the original bounds.
            layout.highlightRect = currentRect;

            if (layout.textLayout != null) {
                // The text is hidden while the window moves and shown only on the final frame,
                // where it is placed against the final rect.
                layout.textLayout.setVisibility((end) ? View.VISIBLE : View.INVISIBLE);

                if (end) {
                    layout.updateTextPosition();
                    if (layout.textLayout != null)
                        layout.textLayout.requestLayout();
                }
            }

            // Makes onDraw cut the window at this frame's rect.
            layout.invalidate();
        }
    }

}

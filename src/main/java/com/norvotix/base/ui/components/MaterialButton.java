/*
 * Makes a button that draws a touch ripple clipped to its rounded shape. Below API 21 it also
 * draws a shadow by wrapping each background in a ShadowInsetDrawable; from API 21 on it uses
 * platform elevation instead. Once init has run, every background setter goes through
 * wrapBackground. onSizeChanged gives the RippleHelper a clip path inset by the shadow, and
 * touches and drawing are forwarded to that helper.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import unnamed.LayoutUtils;
import android.support.v7.widget.AppCompatButton;
import unnamed.R;
import unnamed.RippleHelper;
import unnamed.ShadowDelegate;
import unnamed.ShadowDelegateImpl;
import unnamed.ShadowInsetDrawable;

public class MaterialButton extends AppCompatButton {
    private float cornerRadius;
    private int elevation;
    private ShadowDelegate shadow;
    private boolean square;
    private RippleHelper rippleHelper;
    /**
     * This is false while the superclass constructor runs, because field initializers run only
     * after it returns. Backgrounds set at that point pass through unwrapped, since the shadow
     * does not exist yet.
     */
    private boolean ready = false;

    public MaterialButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        ready = true;
        Resources res = getResources();

        // The attribute indices read here are 0 for the overlay flag, 1 for corner radius, 2 for
        // elevation, 3 for square and 4 for the ripple resource. Both dimensions fall back to app
        // resources when unset.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaterialButton, defStyleAttr, 2131689872);
        this.cornerRadius = array.getDimensionPixelSize(1, res.getDimensionPixelSize(2131099743));
        this.elevation = array.getDimensionPixelSize(2, res.getDimensionPixelSize(2131099746));
        int ripple = array.getResourceId(4, android.R.color.transparent);
        boolean rippleOverlay = array.getBoolean(0, false);
        this.square = array.getBoolean(3, false);
        array.recycle();
        LayoutUtils.setSoftwareLayer(this, true);

        // A shadow delegate is created only below API 21. On later versions shadow stays null, so
        // wrapBackground returns drawables unchanged and the clip path covers the whole view.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            this.shadow = new ShadowDelegateImpl(res, cornerRadius, elevation);
            // This wraps the background the superclass constructor already set, now that the
            // shadow exists.
            applyBackground(getBackground());
        } else {
            setElevation(this.elevation);
        }
        int color = LayoutUtils.getColorCompat(context, 2131034207);
        this.rippleHelper = new RippleHelper(this, color, ripple, rippleOverlay);
        // With overlay on, the helper also serves as the long-click listener.
        if (rippleOverlay) {
            setOnLongClickListener(rippleHelper);
        }
    }

    public final void animateRipple(int x, int y, Animation.AnimationListener animListener, boolean gone) {
        this.rippleHelper.animateRipple(x, y, 1000, animListener, gone);
    }

    public void setIsSquare(boolean square) {
        // The change takes effect on the next measure pass; this setter does not request one.
        this.square = square;
    }

    @TargetApi(16)
    @Override
    public void setBackground(Drawable background) {
        // wrapBackground skips a drawable that is already a ShadowInsetDrawable. So when
        // applyBackground wraps a drawable and then calls this setter, the result has one wrapper
        // layer, not two.
        if (ready) {
            super.setBackground(wrapBackground(background));
        } else {
            super.setBackground(background);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (ready) {
            super.setBackgroundDrawable(wrapBackground(background));
        } else {
            super.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        ColorDrawable background = new ColorDrawable(color);
        if (ready) {
            // Colors and resource backgrounds take the same wrapping path as drawables.
            applyBackground(background);
        } else {
            super.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        Drawable background = LayoutUtils.getDrawableCompat(getResources(), resid);
        if (ready) {
            applyBackground(background);
        } else {
            super.setBackgroundResource(resid);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is painted before the button's content, so the text sits on top of it.
        rippleHelper.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button shows no ripple, but super still receives the event.
        if (isEnabled()) rippleHelper.handleTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square mode ignores the spec modes and gives both sides the smaller offered size. For
        // example, 300 by 120 measures as 120 by 120.
        if (!square) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int minSize = Math.min(widthSize, heightSize);
        int mWidthMeasureSpec = MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.EXACTLY);
        int mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.EXACTLY);
        Point p = new Point(mWidthMeasureSpec, mHeightMeasureSpec);
        super.onMeasure(p.x, p.y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == w && oldh == h) return;

        Path path = new Path();
        Rect padding = new Rect(0, 0, 0, 0);
        if (shadow != null) {
            // The insets keep the ripple inside the drawn button and off the shadow area.
            shadow.computeInsets(padding);
        }
        RectF rect = new RectF(padding.left, padding.top, w - padding.right, h - padding.bottom);
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        rippleHelper.clipPath = path;
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
    }

    @SuppressLint("NewApi")
    private void applyBackground(Drawable background) {
        // The version check picks setBackground from API 16 on and the older setter below that.
        Drawable d = wrapBackground(background);
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            setBackground(d);
        } else {
            setBackgroundDrawable(d);
        }
    }

    private Drawable wrapBackground(Drawable background) {
        Drawable d;
        if (shadow == null || (background instanceof ShadowInsetDrawable)) {
            d = background;
        } else {
            Rect padding = new Rect();
            shadow.computeInsets(padding);
            d = new ShadowInsetDrawable(background, shadow, padding);
        }
        return d;
    }
}

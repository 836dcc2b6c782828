/*
 * Makes a toggle button with a touch ripple and a drawn shadow. The shadow delegate is created on
 * every API level, so each background is wrapped in a ShadowInsetDrawable and the ripple clip path
 * is always inset by the shadow. init reads the style attributes and builds the shadow and the
 * RippleHelper; after that, the background setters route through wrapBackground. Touches and
 * drawing go to the helper, which paints under the button's content.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import unnamed.LayoutUtils;
import android.widget.ToggleButton;
import unnamed.R;
import unnamed.RippleHelper;
import unnamed.ShadowDelegate;
import unnamed.ShadowDelegateImpl;
import unnamed.ShadowInsetDrawable;

public class MaterialToggleButton extends ToggleButton {
    private float cornerRadius;
    private int elevation;
    private ShadowDelegate shadow;
    private RippleHelper rippleHelper;
    /**
     * This starts false, so backgrounds set during the superclass constructor are not wrapped
     * before the shadow exists.
     */
    private boolean ready;

    @TargetApi(21)
    public MaterialToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    public MaterialToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public MaterialToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MaterialToggleButton(Context context) {
        super(context);
        init(context, null, 0);
    }


    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        ready = true;
        Resources res = getResources();

        // The attribute indices read here are 0 for the overlay flag, 1 for corner radius, 2 for
        // elevation and 4 for the ripple resource; index 3 is not read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaterialButton, defStyleAttr, 2131689872);
        this.cornerRadius = array.getDimensionPixelSize(1, res.getDimensionPixelSize(2131099743));
        this.elevation = array.getDimensionPixelSize(2, res.getDimensionPixelSize(2131099746));
        int ripple = array.getResourceId(4, android.R.color.transparent);
        boolean rippleOverlay = array.getBoolean(0, false);
        array.recycle();
        LayoutUtils.setSoftwareLayer(this, true);

        // The shadow is created at every API level, so later backgrounds and the clip path always
        // get shadow insets.
        this.shadow = new ShadowDelegateImpl(res, cornerRadius, elevation);
        // This wraps whatever background the superclass constructor set.
        applyBackground(getBackground());

        int color = LayoutUtils.getColorCompat(context, 2131034207);
        this.rippleHelper = new RippleHelper(this, color, ripple, rippleOverlay);
        if (rippleOverlay) {
            setOnLongClickListener(rippleHelper);
        }
    }

    public final void animateRipple(int x, int y, int duration, Animation.AnimationListener animListener, boolean reverse) {
        this.rippleHelper.animateRipple(x, y, duration, animListener, reverse);
    }

    @TargetApi(16)
    @Override
    public void setBackground(Drawable background) {
        // A drawable that is already a ShadowInsetDrawable passes through unchanged. Because of
        // that, applyBackground's wrap followed by this setter leaves a single wrapper.
        if (ready) {
            super.setBackground(wrapBackground(background));
        } else {
            super.setBackground(background);
        }
    }

    @Override
    @Deprecated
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
    protected void onDraw(Canvas canvas) {
        rippleHelper.draw(canvas);
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ripple reacts only while the button is enabled, but the toggle always sees the
        // event.
        if (isEnabled()) rippleHelper.handleTouch(event);
        return super.onTouchEvent(event);
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // When the size changes, the clip path becomes the rounded rectangle inside the shadow
        // insets. For example, insets of 4 on each side of a 200 by 80 button give a clip from 4,4
        // to 196,76.
        if (oldw == w && oldh == h) return;

        Path path = new Path();
        Rect padding = new Rect(0, 0, 0, 0);
        if (shadow != null) {
            shadow.computeInsets(padding);
        }
        RectF rect = new RectF(padding.left, padding.top, w - padding.right, h - padding.bottom);
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        rippleHelper.clipPath = path;
    }


    @SuppressLint("NewApi")
    private void applyBackground(Drawable background) {
        Drawable d = wrapBackground(background);
        // The version check picks setBackground from API 16 on and the older setter below that.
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

/*
 * Adds to a card view a touch ripple clipped to its rounded, padding-inset bounds, and reports
 * each drawn ripple to a listener. init takes the corner radius and ripple color from card
 * attributes, and the ripple resource and overlay flag from button attributes. It then builds a
 * RippleHelper in card mode and registers this view as the helper's touch-animation listener.
 * Touches from both intercept and normal handling feed the helper. onDraw paints the ripple over
 * the content and then reports it.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

import unnamed.LayoutUtils;
import unnamed.R;
import unnamed.RippleHelper;

public class RippleCardView extends ARCardView implements RippleHelper.TouchAnimListener {

    public RippleHelper rippleHelper;
    /**
     * The listener is held weakly, so the card does not keep it alive. The caller must hold its
     * own reference, or the callbacks stop once the listener is collected.
     */
    public WeakReference<RippleListener> rippleListener;
    private RippleHelper.TouchAnimListener touchAnimListener;

    private float cornerRadius;
    private RectF bounds;

    public RippleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public RippleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RippleCardView(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        Resources res = getResources();
        // From the card attributes, index 3 is the corner radius and index 2 the ripple color;
        // each falls back to an app default.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CardView, defStyleAttr, 2131689649);
        this.cornerRadius = array.getDimensionPixelSize(3, res.getDimensionPixelSize(2131099743));
        int ripple = array.getColor(2, LayoutUtils.getColorCompat(context, 2131034207));
        array.recycle();

        // This second read uses the button attribute set with the same default style. It supplies
        // the ripple resource (index 4) and the overlay flag (index 0).
        TypedArray ac = context.obtainStyledAttributes(attrs, R.styleable.MaterialButton, defStyleAttr, 2131689649);
        int rippleRes = ac.getResourceId(4, android.R.color.transparent);
        boolean rippleOverlay = ac.getBoolean(0, false);
        ac.recycle();
        LayoutUtils.setSoftwareLayer(this, true);

        this.rippleHelper = new RippleHelper(this, ripple, rippleRes, rippleOverlay);
        this.rippleHelper.cardMode = true;
        // This lets onTouchAnimStart and onTouchAnimEnd pass the helper's callbacks on to
        // touchAnimListener.
        this.rippleHelper.setTouchAnimListener(this);
        if (rippleOverlay) {
            setOnLongClickListener(rippleHelper);
        }
    }

    public void setTouchAnimListener(RippleHelper.TouchAnimListener touchAnimListener) {
        this.touchAnimListener = touchAnimListener;
    }

    public void setTouchColorRes(int touchColorRes) {
        this.rippleHelper.touchColorRes = touchColorRes;
    }

    public void setTouchRippleListener(RippleListener touchRippleListener) {
        this.rippleListener = new WeakReference<>(touchRippleListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ripple is drawn after super, so it appears over the card's content.
        rippleHelper.draw(canvas);
        if (rippleListener != null && rippleListener.get() != null) {
            // If both ripples exist, the regular one is reported. The overlay one is reported only
            // when there is no regular ripple, and nothing is reported when neither exists.
            boolean hasRegularRipple = (rippleHelper.regularRipple != null),
                    hasOverlayRipple = (rippleHelper.overlayRipple != null);
            if (hasRegularRipple) {
                rippleListener.get().onRipple(rippleHelper.regularRipple != null ? rippleHelper.regularRipple.getX() : 0, rippleHelper.regularRipple != null ? rippleHelper.regularRipple.getY() : 0, rippleHelper.regularRipple != null ? rippleHelper.regularRipple.getRadius() : 0, rippleHelper.regularRipple != null ? rippleHelper.regularRipple.alpha : 255);
            } else if (hasOverlayRipple) {
                rippleListener.get().onRipple(rippleHelper.overlayRipple != null ? rippleHelper.overlayRipple.getX() : 0, rippleHelper.overlayRipple != null ? rippleHelper.overlayRipple.getY() : 0, rippleHelper.overlayRipple != null ? rippleHelper.overlayRipple.getRadius() : 0, rippleHelper.overlayRipple != null ? rippleHelper.overlayRipple.alpha : 255);
            }
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == w && oldh == h) return;

        Path path = new Path();
        // The bounds follow the padding. For example, padding of 8 on a 300 by 200 card gives 8,8
        // to 292,192.
        this.bounds = new RectF(getPaddingLeft(),
                getPaddingTop(),
                w - getPaddingRight(),
                h - getPaddingBottom());
        path.addRoundRect(this.bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        rippleHelper.clipPath = path;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept runs before children get the event, so the ripple also sees touches that a
        // child then handles. Super still decides whether the event is taken.
        rippleHelper.handleTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        rippleHelper.handleTouch(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public final void onTouchAnimStart() {
        // With no listener set, the callback is dropped.
        if (this.touchAnimListener != null) {
            this.touchAnimListener.onTouchAnimStart();
        }
    }

    @Override
    public final void onTouchAnimEnd() {
        if (this.touchAnimListener != null) {
            this.touchAnimListener.onTouchAnimEnd();
        }
    }

    public interface RippleListener extends Animation.AnimationListener {
        void onRipple(int x, int y, int radius, int alpha);
    }

}

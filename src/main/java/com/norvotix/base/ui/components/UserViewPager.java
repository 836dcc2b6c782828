/*
 * A ViewPager whose paging can be switched off and whose vertical finger movement is damped while
 * it pages. Each move event has its Y rewritten to a tracked value that moves only a sixth of the
 * way toward the finger. A disabled view consumes all touches, while turned-off paging returns
 * false so others can handle them. Exceptions from the pager's touch handling are dropped and
 * reported as not handled.
 */
package com.norvotix.base.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

public class UserViewPager extends ViewPager {

    private boolean pagingEnabled;
    private float lastTouchY;

    public UserViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserViewPager(Context context) {
        super(context);
        init();
    }

    private void init() {
        pagingEnabled = true;
        setClipToPadding(false);
        setMotionEventSplittingEnabled(true);
        lastTouchY = 0;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public boolean getPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A NullPointerException thrown while children draw is dropped, so this frame's drawing
        // stops without crashing.
        try {
            super.dispatchDraw(canvas);
        } catch (NullPointerException ignored) {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.isEnabled()) {
            return true;
        }
        if (pagingEnabled) {
            try {
                // Uses the Y that onInterceptTouchEvent last tracked.
                return super.onTouchEvent(lockVerticalPosition(ev));
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.isEnabled()) {
            return true;
        }
        if (pagingEnabled) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                final float y = event.getY();
                final float dy = y - lastTouchY;
                // For example, with lastTouchY at 100 and the finger at 160, dy is 60 and the
                // tracked Y becomes 110.
                lastTouchY = lastTouchY + (dy / 6);
            }

            try {
                return super.onInterceptTouchEvent(lockVerticalPosition(event));
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ignored) {
            }
        }
        return false;
    }

    /**
     * Rewrites the event in place: only move events get their Y changed, and X is kept.
     */
    private MotionEvent lockVerticalPosition(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE)
            event.setLocation(event.getX(), lastTouchY);
        return event;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

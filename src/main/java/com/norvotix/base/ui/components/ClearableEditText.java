/*
 * Shows a clear icon in the right compound drawable slot while the field has text, and reports
 * icon taps and Back presses to an OnClearListener; the listener decides what happens, and the
 * field is not cleared here. onPreDraw keeps the icon in step with the text before each draw. A
 * touch listener checks lifted touches against the icon area, and setRangeHint builds the hint
 * from one or two WordInfo texts.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import unnamed.LayoutUtils;
import android.support.v7.widget.AppCompatEditText;
import unnamed.WordInfo;

public class ClearableEditText extends AppCompatEditText {
    private boolean clearPending = false;
    private OnClearListener clearListener = null;
    private final Drawable clearIcon = LayoutUtils.getDrawableCompat(getResources(), 2131165588);
    /**
     * Tracks whether the icon is shown; the touch listener ignores touches while it is false.
     */
    private boolean hasText;

    public ClearableEditText(Context context) {
        super(context);
        setup();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public interface OnClearListener {
        void onClear();
        void onCancel();
    }

    private void setup() {
        final boolean textNotEmpty = !TextUtils.isEmpty(getText());
        if (textNotEmpty) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        }
        hasText = textNotEmpty;
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!hasText) {
                    return false;
                }
                // Index 2 of getCompoundDrawables is the right drawable.
                final boolean emptyLeft = (getCompoundDrawables()[2] == null);
                if (emptyLeft) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit area is the icon's width inside the right padding. Example: width 300,
                // right padding 12 and icon 48 count any x above 240.
                if (event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                    if (clearListener != null) {
                        clearListener.onClear();
                    }
                    clearPending = true;
                }
                else {
                    v.performClick();
                }
                // Returns false in every case, so the view's own onTouchEvent still runs.
                return false;
            }
        });
    }

    public void setOnClearListener(final OnClearListener onClearListener) {
        this.clearListener = onClearListener;
    }

    public final void setRangeHint(final WordInfo leftWord, final WordInfo rightWord) {
        if (leftWord == null || rightWord == null) {
            return;
        }
        // The same id means one word and uses the one-argument format; otherwise both texts fill
        // the two-word format.
        final boolean isSingleWord = leftWord.id == rightWord.id;
        final String format = isSingleWord ? getResources().getString(2131624327) : getResources().getString(2131624326);
        setHint(isSingleWord ? String.format(LayoutUtils.getCurrentLocale(), format, leftWord.text) : String.format(LayoutUtils.getCurrentLocale(), format, leftWord.text, rightWord.text));
    }

    @Override
    public boolean dispatchKeyEventPreIme(final KeyEvent event) {
        // Runs before the input method sees the key, and only when a listener is set. A first Back
        // down starts tracking and is consumed, and the matching up calls onCancel if it is not
        // canceled.
        if ((clearListener != null) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            final KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
                    state.startTracking(event, this);
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                    clearListener.onCancel();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onPreDraw() {
        final boolean isNotEmpty = !TextUtils.isEmpty(getText());
        // Returning false cancels this draw pass, so the icon change shows on the next one; an
        // unchanged state falls through to the normal pre-draw.
        if (!isNotEmpty && hasText) {
            hasText = false;
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return false;
        }
        else if (isNotEmpty && !hasText) {
            hasText = true;
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
            return false;
        }
        return super.onPreDraw();
    }
}

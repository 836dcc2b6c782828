/*
 * Shows one of two drawables, normal or checked, and switches between them through a
 * TransitionDrawable once both are set. checked holds the requested state. drawableChecked records
 * which layer the transition currently shows, so setCheckedAnimated runs a transition only when
 * the two differ. While only one drawable is set, that drawable is shown directly whenever it
 * matches the state.
 */
package com.norvotix.base.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatImageView;

public class ISImageView extends AppCompatImageView {
    private boolean checked;
    /**
     * True when the displayed drawable shows the checked layer. It can differ from checked while
     * no transition exists.
     */
    private boolean drawableChecked;
    private Drawable normalDrawable;
    private Drawable checkedDrawable;
    private TransitionDrawable transitionDrawable;

    public ISImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ISImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ISImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        checked = false;
        normalDrawable = null;
        checkedDrawable = null;

        transitionDrawable = null;
        drawableChecked = false;

        setWillNotDraw(false);
    }

    public void setChecked(boolean checked) {
        setCheckedAnimated(checked, true);
    }

    public final void setCheckedAnimated(boolean checked, boolean animated) {
        // Repeating the current state does nothing. Unchecking runs the transition in reverse,
        // over 150 ms when animated and instantly otherwise.
        if (checked != this.checked) {
            this.checked = checked;

            if (checked != drawableChecked && transitionDrawable != null) {
                runTransition(!checked, animated);
            }
        }
    }

    public boolean getChecked() {
        return checked;
    }

    public boolean getDrawableChecked() {
        return drawableChecked;
    }

    public void setNormalImageDrawable(Drawable drawable) {
        if (normalDrawable == drawable) {
            return;
        }

        normalDrawable = drawable;

        // Once both drawables exist, a fresh transition is built and set to match the current
        // checked state.
        if (checkedDrawable != null) {
            buildTransition(checked);
        } else {
            if (!checked) {
                drawableChecked = false;
                setImageDrawable(drawable);
            }
        }
    }

    public void setCheckedImageDrawable(Drawable drawable) {
        if (checkedDrawable == drawable) {
            return;
        }

        checkedDrawable = drawable;

        if (normalDrawable != null) {
            buildTransition(checked);
        } else {
            if (checked) {
                drawableChecked = true;
                setImageDrawable(drawable);
            }
        }
    }

    /**
     * With cross-fade off, the normal layer stays drawn while the checked layer fades in over it.
     * startTransition(0) jumps straight to the checked layer.
     */
    private void buildTransition(boolean checked) {
        transitionDrawable = new TransitionDrawable(new Drawable[] { normalDrawable, checkedDrawable});
        transitionDrawable.setCrossFadeEnabled(false);
        setImageDrawable(transitionDrawable);

        if (checked) {
            transitionDrawable.startTransition(0);
            drawableChecked = true;
        } else {
            drawableChecked = false;
        }
    }

    public final void runTransition(boolean reverse, boolean animated) {
        if (transitionDrawable == null) {
            return;
        }

        if (reverse) {
            transitionDrawable.reverseTransition(animated ? 150 : 0);
        } else {
            transitionDrawable.startTransition(animated ? 150 : 0);
        }

        drawableChecked = !reverse;
    }

    /**
     * Only the two references are dropped. The existing transition and the displayed image stay in
     * place, so later setCheckedAnimated calls still switch them.
     */
    public final void clearDrawables() {
        normalDrawable = null;
        checkedDrawable = null;
    }
}

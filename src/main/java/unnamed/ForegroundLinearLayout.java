/*
 * Draws an optional foreground drawable on top of a LinearLayoutCompat after its normal draw pass.
 * The drawable comes from XML attributes or setForeground, which makes the view its callback. The
 * state, hotspot and jump overrides keep the drawable's look in step with the view. onLayout and
 * onSizeChanged only raise boundsChanged, and the next draw recomputes the drawable's bounds from
 * the view size, padding and gravity, so bounds are placed lazily once per change.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutCompat;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

public class ForegroundLinearLayout extends LinearLayoutCompat {
    /**
     * Painted after the children in draw; while null the view is set to will-not-draw and nothing
     * extra is painted.
     */
    private Drawable foreground;
    /**
     * Scratch rectangles reused by draw so it allocates nothing: the area the drawable is placed
     * within, and the rectangle Gravity.apply writes its result into.
     */
    private final Rect contentBounds = new Rect();
    private final Rect resolvedBounds = new Rect();

    private int foregroundGravity = 119;
    protected boolean foregroundInsidePadding = true;

    /**
     * Set by onLayout and onSizeChanged and cleared by draw after it recomputes the bounds; while
     * false, draw keeps the bounds it set last.
     */
    boolean boundsChanged = false;

    public ForegroundLinearLayout(Context context) {
        this(context, (AttributeSet)null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values are read from XML and the default style; the TypedArray is recycled after the
        // last read, so no read may follow that call.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);
        this.foregroundGravity = attributes.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
        Drawable drawable = attributes.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if(drawable != null) {
            this.setForeground(drawable);
        }

        this.foregroundInsidePadding = attributes.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        attributes.recycle();
    }

    @Override
    public int getForegroundGravity() {
        return this.foregroundGravity;
    }

    @Override
    public void setForegroundGravity(int gravity) {
        if(this.foregroundGravity != gravity) {
            // Gravity is completed before it is stored: with none of the 8388615 bits set, 8388611
            // is OR-ed in, and with none of the 112 bits set, 48 is, so gravity 0 is stored as
            // 8388611 | 48.
            if((8388615 & gravity) == 0) {
                gravity |= 8388611;
            }

            if((gravity & 112) == 0) {
                gravity |= 48;
            }

            this.foregroundGravity = gravity;
            if(this.foregroundGravity == 119 && this.foreground != null) {
                Rect padding = new Rect();
                this.foreground.getPadding(padding);
            }

            this.requestLayout();
        }

    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // The base View only honours invalidate and schedule requests from drawables it
        // recognises, so the foreground must be accepted here for its animations to redraw the
        // view.
        return super.verifyDrawable(drawable) || drawable == this.foreground;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if(this.foreground != null) {
            this.foreground.jumpToCurrentState();
        }

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if(this.foreground != null && this.foreground.isStateful()) {
            this.foreground.setState(this.getDrawableState());
        }

    }

    @Override
    public void setForeground(Drawable drawable) {
        if(this.foreground != drawable) {
            // The outgoing drawable is detached and its pending frames cancelled so it can no
            // longer invalidate or schedule work on this view.
            if(this.foreground != null) {
                this.foreground.setCallback(null);
                this.unscheduleDrawable(this.foreground);
            }

            this.foreground = drawable;
            if(drawable != null) {
                // A layout skips its own drawing by default; clearing that flag makes draw run so
                // the foreground is painted.
                this.setWillNotDraw(false);
                drawable.setCallback(this);
                if(drawable.isStateful()) {
                    drawable.setState(this.getDrawableState());
                }

                if(this.foregroundGravity == 119) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                this.setWillNotDraw(true);
            }

            this.requestLayout();
            this.invalidate();
        }

    }

    @Override
    public Drawable getForeground() {
        return this.foreground;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR keeps a pending recompute when several layout passes run before the next draw.
        this.boundsChanged |= changed;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.boundsChanged = true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(this.foreground != null) {
            Drawable drawable = this.foreground;
            if(this.boundsChanged) {
                this.boundsChanged = false;
                Rect container = this.contentBounds;
                Rect bounds = this.resolvedBounds;
                int width = this.getRight() - this.getLeft();
                int height = this.getBottom() - this.getTop();
                // When foregroundInsidePadding is true the container is the whole view; otherwise
                // it is inset by padding, so a 200 by 100 view with padding 10 on each side gives
                // (10, 10, 190, 90).
                if(this.foregroundInsidePadding) {
                    container.set(0, 0, width, height);
                } else {
                    container.set(this.getPaddingLeft(), this.getPaddingTop(), width - this.getPaddingRight(), height - this.getPaddingBottom());
                }

                // Gravity.apply places a rectangle of the drawable's intrinsic size inside the
                // container as the gravity directs and writes it to resolvedBounds.
                Gravity.apply(this.foregroundGravity, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), container, bounds);
                drawable.setBounds(bounds);
            }

            drawable.draw(canvas);
        }

    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if(this.foreground != null) {
            this.foreground.setHotspot(x, y);
        }

    }
}

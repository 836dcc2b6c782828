/*
 * Wraps a drawable with fixed insets and paints a ShadowDelegate's shadow beneath it. Bounds
 * changes reach both the inset logic and the delegate, so the shadow follows the drawable's size,
 * while state changes go to the wrapped drawable.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * InsetDrawable that supports setting a shadow delegate
 */
public final class ShadowInsetDrawable extends InsetDrawable {
    private final ShadowDelegate shadowDelegate;
    private final Drawable drawable;

    public ShadowInsetDrawable(Drawable drawable, ShadowDelegate shadowDelegate, Rect padding) {
        // The padding rectangle becomes the inset on each side.
        super(drawable, padding.left, padding.top, padding.right, padding.bottom);
        this.shadowDelegate = shadowDelegate;
        this.drawable = drawable;
    }

    /**
     * The shadow is painted first, so the wrapped drawable covers its inner part.
     */
    @Override
    public final void draw(Canvas canvas) {
        /* Draw shadow first */
        shadowDelegate.draw(canvas);

        /* Then draw background */
        super.draw(canvas);
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The delegate receives the full bounds, insets included.
        shadowDelegate.onBoundsChange(bounds);
    }

    @Override
    public final int getOpacity() {
        return super.getOpacity();
    }

    @Override
    public final void setAlpha(int alpha) {
        super.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
    }

    @Override
    protected final boolean onStateChange(int[] state) {
        // Forwards state to the wrapped drawable and redraws only when it reports a change; with
        // no wrapped drawable the superclass handles it.
        if (drawable != null) {
            boolean changed = drawable.setState(state);
            if (changed) {
                invalidateSelf();
            }
            return changed;
        }
        return super.onStateChange(state);
    }
}

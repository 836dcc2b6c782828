/*
 * Base for shadow painters: draw paints, onBoundsChange receives bounds, computeInsets reports
 * padding; subclasses must live in this package.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws material shadows for a ShadowInsetDrawable
 */

public abstract class ShadowDelegate {

    ShadowDelegate() {
    }

    public abstract void draw(Canvas canvas);

    public void onBoundsChange(Rect bounds) {

    }

    public abstract void computeInsets(Rect outInsets);
}

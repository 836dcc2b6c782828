/*
 * Drawable whose outline is an oval that fills its current bounds.
 */
package unnamed;

import android.graphics.Outline;

final class OvalOutlineDrawable extends BoundsDrawable {
    OvalOutlineDrawable() {
        super();
    }

    @Override
    public final void getOutline(Outline outline) {
        copyBounds(this.bounds);
        outline.setOval(this.bounds);
    }
}

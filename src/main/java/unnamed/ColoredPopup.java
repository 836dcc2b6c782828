package unnamed;

import android.content.Context;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

/**
 * Popup with a fixed color taken from resources.
 */
@SuppressWarnings("unused")
public final class ColoredPopup extends DrawerArrowDrawable {

    /**
     * Standard constructor.
     *
     * @param context Host context to pass to popup
     */
    public ColoredPopup(final Context context) {
        super(context);
        // Color is read once at construction and not refreshed on configuration changes.
        this.setColor(context.getResources().getColor(R.color.ant_popup_color));
    }
}

/*
 * Unregisters itself from the view's tree observer on the first global layout callback, so it
 * handles a single layout pass of the options fragment's content view.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GameOptionsFragment fragment;
    final View view;

    GlobalLayoutListener(final GameOptionsFragment fragment, final View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        view.getWidth();
        view.getHeight();
        AppGlobal.getInstance();
    }
}

/*
 * Flips the options fragment's favorite state on each click by passing the negated current flag to
 * setFavorite.
 */
package unnamed;

import android.view.View;

final class FavoriteClickListener implements View.OnClickListener {
    final GameOptionsFragment fragment;

    FavoriteClickListener(final GameOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        fragment.setFavorite(!fragment.favorite);
    }
}

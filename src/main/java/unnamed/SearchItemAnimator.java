package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the search category list. It animates like the default one; the caller sets
 * the add and remove durations so that opening and closing a group can be timed against them.
 */
public final class SearchItemAnimator extends DefaultItemAnimator {

    public SearchItemAnimator() {
        super();
    }
}

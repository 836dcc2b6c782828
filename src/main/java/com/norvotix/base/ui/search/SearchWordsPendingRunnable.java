package com.norvotix.base.ui.search;

import java.lang.ref.WeakReference;

/**
 * Applies the word list state restored before the words were loaded. It is posted once the
 * adapter is in place; the list is held weakly, so a destroyed screen is not kept reachable.
 */
public final class SearchWordsPendingRunnable implements Runnable {
    private final WeakReference<SearchWordsRecyclerView> viewRef;

    public SearchWordsPendingRunnable(SearchWordsRecyclerView view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void run() {
        SearchWordsRecyclerView view = viewRef.get();
        if (view != null) {
            view.applyPendingState();
        }
    }
}

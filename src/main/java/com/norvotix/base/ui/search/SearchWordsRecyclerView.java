package com.norvotix.base.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.WordGroup;
import unnamed.WordListAdapter;

/**
 * Vertical RecyclerView of the search word list. It reports scroll state changes to a weakly held
 * callback, and keeps the first visible row and the expanded word ids across recreation until the
 * words are loaded again.
 */
public class SearchWordsRecyclerView extends RecyclerView {
    public SearchWordsLayoutManager layoutManager;
    public WordListAdapter wordsAdapter;
    /**
     * Adapter position restored from saved state, or -1. The owner scrolls to it once the words
     * are loaded and then resets it.
     */
    public int pendingPosition;
    private SearchWordsRecyclerView.ScrollListener scrollListener;
    private WeakReference<SearchWordsRecyclerView.ScrollCallback> scrollCallbackRef;
    private Bundle pendingState;

    public SearchWordsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SearchWordsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchWordsRecyclerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        scrollListener = new SearchWordsRecyclerView.ScrollListener(this);
        // Added once here, so the callback works although setSWScrollListener only keeps a weak
        // reference.
        super.addOnScrollListener(scrollListener);

        pendingPosition = -1;
        pendingState = null;
    }

    /**
     * Only this overload saves layoutManager, which getFirstVisibleWord and the owner use.
     */
    public void setLayoutManager(SearchWordsLayoutManager layout) {
        super.setLayoutManager(layout);
        layoutManager = layout;
    }

    public void setAdapter(WordListAdapter adapter) {
        super.setAdapter(adapter);
        wordsAdapter = adapter;
    }

    public void setSWScrollListener(SearchWordsRecyclerView.ScrollCallback callback) {
        scrollCallbackRef = new WeakReference<>(callback);
    }

    /**
     * The item of the first row that is at least partly on screen, or null when there is none.
     */
    public final WordGroup getFirstVisibleWord() {
        if (layoutManager == null || wordsAdapter == null) {
            return null;
        }
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position == NO_POSITION || position >= wordsAdapter.visibleIndices.size()) {
            return null;
        }
        RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder instanceof WordListAdapter.WordViewHolder) {
            return ((WordListAdapter.WordViewHolder) holder).item;
        }
        return null;
    }

    /**
     * Saved expanded ids are handed to the adapter and then dropped, so they are applied at most
     * once.
     */
    public final void applyPendingState() {
        if (wordsAdapter != null && pendingState != null) {
            wordsAdapter.restoreSelection(pendingState);
            wordsAdapter.notifyDataSetChanged();
        }
        pendingState = null;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", superState);
        if (wordsAdapter != null) {
            bundle.putIntegerArrayList("siEW", new ArrayList<Integer>(wordsAdapter.selectedIds));
        }
        if (layoutManager != null) {
            bundle.putInt("siFP", layoutManager.findFirstVisibleItemPosition());
        }
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("instanceState");
            super.onRestoreInstanceState(superState);
            pendingPosition = bundle.getInt("siFP", -1);
            // Kept because the words are usually not loaded yet when the state comes back;
            // applyPendingState uses it later.
            pendingState = bundle;
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    static final class ScrollListener extends RecyclerView.OnScrollListener {
        private final WeakReference<SearchWordsRecyclerView> viewRef;

        public ScrollListener(SearchWordsRecyclerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (viewRef.get() != null) {
                SearchWordsRecyclerView view = viewRef.get();
                if (view.scrollCallbackRef != null && view.scrollCallbackRef.get() != null)
                    view.scrollCallbackRef.get().onScrollStateChanged(newState);
            }
        }
    }

    public interface ScrollCallback {
        void onScrollStateChanged(int state);
    }
}

/*
 * Shows a two-level list in a RecyclerView: header groups, each followed by the categories whose
 * type matches the header id, with at most one group open and at most one row checked. setData
 * flattens the groups into items, records each header's index in headerPositions, and maps adapter
 * rows to item indices through visiblePositions, which holds the headers plus only the open
 * group's children. The click listener either opens or closes a group, by splicing child indices
 * into visiblePositions and posting range notifications, or toggles the check on a child row, and
 * then reports the checked item to the Listener. bindItem draws a row from items using
 * openHeaderIndex and expandedPosition, and filterItems and restoreState rebuild or reload that
 * same state.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvotix.base.ui.components.AutoScaleTextView;
import com.norvotix.base.ui.components.ISImageView;
import com.norvotix.base.ui.components.ItemSeparator;
import com.norvotix.base.ui.search.SearchCatRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SearchCatAdapter extends RecyclerView.Adapter {

    /**
     * Holds one row's views and keeps shared state in the click area's tags: R.id.status stores
     * the checked flag and R.id.clickArea points back to the holder, so the adapter's single click
     * listener can recover the holder from the tapped view.
     */
    public static final class SearchCatViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnLongClickListener {
        final View root;
        final AutoScaleTextView titleView;
        final ISImageView iconView;
        final ItemSeparator separator;
        final LinearLayout container;
        final View lineTop, lineBottom;
        final View clickArea;
        /**
         * Scaled touch slop, used as a tolerance around the click area when deciding whether a
         * move has left it.
         */
        final float touchSlop;
        final SearchCatAdapter adapter;

        public SearchCatViewHolder(View itemView, SearchCatAdapter adapter) {
            super(itemView);

            this.adapter = adapter;
            root = itemView;
            titleView = (AutoScaleTextView) itemView.findViewById(R.id.titleView);
            iconView = (ISImageView) itemView.findViewById(R.id.iconView);
            separator = (ItemSeparator) itemView.findViewById(R.id.separator);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            lineTop = itemView.findViewById(R.id.lineTop);
            lineBottom = itemView.findViewById(R.id.lineBottom);
            clickArea = itemView.findViewById(R.id.clickArea);
            clickArea.setOnTouchListener(this);
            clickArea.setOnLongClickListener(this);

            // lets the click listener find the holder back from the clicked view
            clickArea.setTag(R.id.clickArea, new WeakReference<SearchCatViewHolder>(this));

            // Writes the status tag before anything reads it, so isChecked always finds a value on
            // this holder.
            setChecked(false);
            touchSlop = ViewConfiguration.get(itemView.getContext()).getScaledTouchSlop();
        }

        public final void setChecked(boolean checked) {
            clickArea.setTag(R.id.status, checked);
            // Animates only when the icon's shown state differs from the target; for example,
            // setChecked(false) on an icon that is already unchecked updates it without animation.
            final boolean animate = iconView.getDrawableChecked() != checked;
            iconView.setCheckedAnimated(checked, animate);
        }

        public final boolean isChecked() {
            return (Boolean) clickArea.getTag(R.id.status);
        }

        /**
         * Returns null when the view has no holder tag or the holder has been collected, so
         * callers must check the result.
         */
        public static SearchCatViewHolder from(View clickArea) {
            WeakReference<SearchCatViewHolder> ref = (WeakReference<SearchCatViewHolder>) clickArea.getTag(R.id.clickArea);
            return ref != null ? ref.get() : null;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Every branch returns false, so the touch is never consumed and the view's own click
            // and long-click handling still runs.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    return false;

                case MotionEvent.ACTION_MOVE:
                    // A move that stays within the slop distance of the view keeps the dimmed
                    // state; a move beyond it falls through to the cancel/up case and restores
                    // full alpha.
                    final boolean inBounds = LayoutUtils.isPointInsideView(v, event.getX(), event.getY(), touchSlop);
                    if (inBounds)
                        return false;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    resetPressedAlpha();
                    return false;

                default:
                    return false;
            }
        }

        private void resetPressedAlpha() {
            titleView.setAlpha(1f);
        }

        @Override
        public final boolean onLongClick(View v) {
            // Dims the title as press feedback; the touch handler restores it on up, on cancel or
            // on moving away. Returning false leaves the long press unconsumed.
            titleView.setAlpha(0.5f);
            return false;
        }
    }

    /**
     * onItemSelected receives the checked item, or null with active false; onImageBound lets the
     * caller load the icon for an item id.
     */
    public interface Listener {
        void onItemSelected(WordGroup item, boolean active);

        void onImageBound(ISImageView iconView, int id);
    }

    /**
     * Weak, so the adapter does not keep the listener alive; each use checks that the referent
     * still exists.
     */
    final WeakReference<Listener> listenerRef;
    private final Context context;

    /**
     * Flattened data: each header followed by its kept children, in input order.
     */
    public List<WordGroup> items;
    /**
     * Index in items of each header, plus a final end marker equal to items.size().
     */
    public List<Integer> headerPositions;
    /**
     * Maps an adapter row to an index in items; getItemCount returns its size.
     */
    public List<Integer> visiblePositions;

    /**
     * Taken from the constructor's animate flag and cleared by the first setData pass that reaches
     * a header.
     */
    private boolean firstLoad;
    /**
     * Adapter row of the checked row, or -1 for none.
     */
    public int expandedPosition;
    /**
     * Index into headerPositions of the open group, or -1 for none.
     */
    public int openHeaderIndex;
    public SearchCatRecyclerView recyclerView;

    /**
     * Unfiltered input, stored only when setData gets rememberOriginal true; filterItems looks up
     * headers here and restores from it.
     */
    private List<WordGroup> originalItems;
    private List<WordGroup> originalCategories;

    public SearchCatAdapter(Context context, Listener listener, boolean animate) {
        this.context = context;
        this.listenerRef = new WeakReference<>(listener);
        this.items = new ArrayList<>();
        this.headerPositions = new ArrayList<>();
        this.visiblePositions = new ArrayList<>();
        this.expandedPosition = -1;
        this.openHeaderIndex = -1;
        this.recyclerView = null;
        this.originalItems = null;
        this.originalCategories = null;
        this.firstLoad = animate;
    }

    /**
     * Rebuilds all three lists from scratch. Example: header A (id 1) with two categories and
     * header B (id 2) with one give items [A, a1, a2, B, b1], headerPositions [0, 3, 5] and
     * visiblePositions [0, 3], so only the headers show unless the first-load case also adds A's
     * children.
     */
    public final void setData(List<WordGroup> list_items, List<WordGroup> list_categories, boolean rememberOriginal) {
        if (rememberOriginal) {
            originalItems = new ArrayList<>(list_items);
            originalCategories = new ArrayList<>(list_categories);
        }

        // The list is rebuilt even when its size stays the same, since a filter result of the
        // same size can hold other items.

        items = new ArrayList<>();
        headerPositions = new ArrayList<>();
        visiblePositions = new ArrayList<>();

        for (final WordGroup item : list_items) {
            // Entries that isAlternateId accepts are skipped, headers and children alike, so they
            // take no index in items.
            if (WordGroup.WordGroupUtils.isAlternateId(item.id))
                continue;

            items.add(item);
            headerPositions.add(items.size() - 1);
            visiblePositions.add(items.size() - 1);

            // Children are the categories that filterByType matches against this header's id,
            // placed right after the header.
            final List<WordGroup> extra = WordGroup.WordGroupUtils.filterByType(list_categories, item.id);
            for (final WordGroup cat : extra) {
                if (WordGroup.WordGroupUtils.isAlternateId(cat.id))
                    continue;

                items.add(cat);
                // Children become visible rows only when this is both the first load and a
                // remembered one.
                if (firstLoad && rememberOriginal)
                    visiblePositions.add(items.size() - 1);
            }

            // Runs after the first header's children: it marks group 0 open and row 1, its first
            // child, as the checked row.
            if (firstLoad) {
                firstLoad = false;
                openHeaderIndex = 0;
                expandedPosition = openHeaderIndex + 1;
            }
        }

        // end marker: the children of header n lie between headerPositions[n] and headerPositions[n + 1]
        headerPositions.add(items.size());

        // Re-enables scrolling, which a header click turns off while its group animates.
        if (recyclerView != null)
        {
            recyclerView.setCanScroll(true);
        }

        // A full refresh, since every index list was replaced.
        notifyDataSetChanged();
    }

    // filters the displayed items
    public final void filterItems(List<WordGroup> list_categories) {
        // With no filter, or a filter the size of the full category list, the remembered data is
        // restored with no group open and nothing checked.
        if (list_categories == null || list_categories.size() == originalCategories.size())
        {
            openHeaderIndex = -1;
            expandedPosition = -1;
            setData(originalItems, originalCategories, false);
            return;
        }

        collapseExpanded();

        // extract the containers
        final Set<Integer> catIds = new HashSet<>();
        // A category's type is used as a header id, so the set collects each such header once.
        for (int i = 0; i < list_categories.size(); i++) {
            final WordGroup category = list_categories.get(i);
            catIds.add(category.type);
        }

        final List<WordGroup> extractedContainers = new ArrayList<>(catIds.size());

        for (final Integer catId : catIds) {
            // Headers are taken from the unfiltered items, so the filtered categories keep their
            // parents.
            final WordGroup container = WordGroup.WordGroupUtils.findById(originalItems, catId);
            extractedContainers.add(container);
        }

        final Comparator<WordGroup> c = new Comparator<WordGroup>() {
            @Override
            public int compare(WordGroup lhs, WordGroup rhs) {
                return lhs.id - rhs.id;
            }
        };

        // Both lists are sorted ascending by id; list_categories is the caller's list and is
        // sorted in place.
        Collections.sort(extractedContainers, c);
        Collections.sort(list_categories, c);

        openHeaderIndex = -1;
        setData(extractedContainers, list_categories, false);
        recyclerView.applyPendingState();
    }

    /**
     * Unchecks the checked row if its holder is on screen and clears expandedPosition either way;
     * other holders get their checked state reset in onBindViewHolder.
     */
    public final void collapseExpanded() {
        if (expandedPosition >= 0) {
            SearchCatViewHolder holder = recyclerView.getHolderAtPosition(expandedPosition);
            if (holder != null)
                holder.setChecked(false);
            expandedPosition = -1;
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast requires this adapter to be attached to a SearchCatRecyclerView.
        this.recyclerView = (SearchCatRecyclerView) recyclerView;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared on detach; the click listener ignores clicks while this is null.
        this.recyclerView = null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_selectable_itemcat, parent, false);
        SearchCatViewHolder holder = new SearchCatViewHolder(inflated, this);

        // All rows share one listener, which finds its holder through the click area's tag.
        holder.clickArea.setOnClickListener(clickListener);
        holder.setChecked(false);

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchCatViewHolder h = (SearchCatViewHolder) holder;
        // Holders are reused, so the checked state is reset before bindItem rechecks the row equal
        // to expandedPosition.
        h.setChecked(false);
        int itemIndex = visiblePositions.get(position);
        bindItem(h, itemIndex);
    }

    @Override
    public final int getItemCount() {
        return visiblePositions.size();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while the list scrolls, while an item animation runs, or while no
            // RecyclerView is attached.
            if (recyclerView != null) {
                int scrollState = recyclerView.getScrollState();
                if (scrollState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.getItemAnimator().isRunning())
                   return;
            }
            else return;

            final SearchCatViewHolder holder = SearchCatViewHolder.from(v);
            if (holder == null)
                return;

            // position is the adapter row and actualPosition the item index; the item index
            // decides header versus child.
            final int position = holder.getAdapterPosition();
            final int actualPosition = visiblePositions.get(position);

            int headerIndex = headerPositions.indexOf(actualPosition);
            final boolean newOpen = headerIndex >= 0;

            if (newOpen) {
                // Scrolling stays off until the delayed task below re-enables it.
                recyclerView.setCanScroll(false);

                Handler handler = new Handler();
                if (openHeaderIndex >= 0) {
                    // collapse the group that is currently open
                    final int removePos = visiblePositions.indexOf(headerPositions.get(openHeaderIndex) + 1);
                    int removeCount = 0;
                    // Removes each visible child index of the open group, from just after its
                    // header up to the next entry in headerPositions.
                    for (int i = headerPositions.get(openHeaderIndex) + 1; i < headerPositions.get(openHeaderIndex + 1); i++) {
                        int index = visiblePositions.indexOf(i);
                        if (index >= 0) {
                            visiblePositions.remove(index);
                            removeCount++;
                        }
                    }

                    final int finalRemoveCount = removeCount;
                    // Notifications are posted, so they run after this handler returns and after
                    // visiblePositions has been updated.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalRemoveCount > 0)
                                notifyItemRangeRemoved(removePos, finalRemoveCount);
                        }
                    });
                }

                // Opens a different group; clicking the header that is already open only closes
                // it.
                if (openHeaderIndex != headerIndex) {
                    // The header row is looked up after the removal, so shifted rows are accounted
                    // for. Example with items [A, a1, a2, B, b1]: with A open the visible list is
                    // [0, 1, 2, 3]; clicking B removes rows 1–2, finds B at row 1 and inserts 4 at
                    // row 2, giving [0, 3, 4].
                    int headerPosition = visiblePositions.indexOf(headerPositions.get(headerIndex));
                    final int insertPos = headerPosition + 1;
                    // The first child row becomes the checked row, so the listener is told about
                    // that child.
                    expandedPosition = insertPos;
                    int insertCount = 0;
                    for (int i = headerPositions.get(headerIndex) + 1; i < headerPositions.get(headerIndex + 1); i++) {
                        visiblePositions.add(insertPos + insertCount, i);
                        insertCount++;
                    }

                    final int finalInsertCount = insertCount;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemRangeInserted(insertPos, finalInsertCount);
                        }
                    });
                    openHeaderIndex = headerIndex;
                } else {
                    openHeaderIndex = -1;
                    expandedPosition = -1;
                }

                // Rebinds the clicked header so its separator reflects the new open state.
                bindItem(holder, actualPosition);

                // After 500 ms, checks the open group's first child row and re-enables scrolling.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (openHeaderIndex >= 0) {
                            final int firstChildRow = visiblePositions.indexOf(headerPositions.get(openHeaderIndex)) + 1;
                            if (firstChildRow < visiblePositions.size()) {
                                int newVisiblePosition = visiblePositions.get(firstChildRow);
                                // A negative newIndex means the row is a child and not the next
                                // header of an empty group.
                                int newIndex = headerPositions.indexOf(newVisiblePosition);

                                if (expandedPosition >= 0 && newIndex < 0) {
                                    SearchCatViewHolder newHolder = recyclerView.getHolderAtPosition(firstChildRow);
                                    if (newHolder != null)
                                        newHolder.setChecked(true);
                                }
                            }
                            recyclerView.setCanScroll(true);
                            recyclerView.smoothScrollToPosition(openHeaderIndex);
                        } else {
                            recyclerView.setCanScroll(true);
                        }
                    }
                }, 500);
            } else {
                // Clicking the checked child unchecks it; clicking another child unchecks the old
                // row and makes this one the checked row.
                if (holder.isChecked()) {
                    expandedPosition = -1;
                } else {
                    if (expandedPosition >= 0) {
                        SearchCatViewHolder h = recyclerView.getHolderAtPosition(expandedPosition);
                        if (h != null)
                            h.setChecked(false);
                    }

                    expandedPosition = position;
                }

                holder.setChecked(!holder.isChecked());
            }

            // Reports the item at expandedPosition, or null with active false when nothing is
            // checked.
            if (listenerRef != null && listenerRef.get() != null) {
                WordGroup expandedItem = null;
                if (expandedPosition >= 0) {
                    int itemIndex = visiblePositions.get(expandedPosition);
                    expandedItem = items.get(itemIndex);
                }

                listenerRef.get().onItemSelected(expandedItem, expandedPosition >= 0);
            }
        }
    };

    /**
     * position is an index into items, not an adapter row.
     */
    final void bindItem(SearchCatViewHolder holder, int position) {
        // Does nothing when the listener is gone or the index is past the end of items.
        if (listenerRef == null || listenerRef.get() == null || position >= items.size())
            return;

        final WordGroup item = items.get(position);
        listenerRef.get().onImageBound(holder.iconView, item.id);
        holder.titleView.setText(item.pronunciation);

        // Header rows hide the top and bottom lines, and child rows show them.
        final boolean isHeader = headerPositions.contains(position);
        final int v = isHeader ? View.GONE : View.VISIBLE;
        holder.lineTop.setVisibility(v);
        holder.lineBottom.setVisibility(v);

        ItemSeparator.SeparatorType sep_type = ItemSeparator.SeparatorType.ST_LINE;
        // Only the open header gets the triangle separator; every other row uses the line.
        if (isHeader) {
            int index = headerPositions.indexOf(position);
            if (openHeaderIndex == index) {
                sep_type = ItemSeparator.SeparatorType.ST_TRIANGLE;
            }
        }
        holder.separator.setSeparatorType(sep_type);

        // Converts back to an adapter row so it can be compared with expandedPosition.
        int index = visiblePositions.indexOf(position);
        if (index == expandedPosition) {
            holder.setChecked(true);
        }
    }

    /**
     * Restores the checked row, the open group and both index lists; items is not read from the
     * bundle, so the restored indices refer to whatever items currently holds.
     */
    public final void restoreState(Bundle savedInstanceState) {
        expandedPosition = savedInstanceState.getInt("scais1", -1);
        // getInt without a default returns 0 when the key is absent.
        openHeaderIndex = savedInstanceState.getInt("scais4");

        List<Integer> list = savedInstanceState.getIntegerArrayList("scais2");
        if (list != null) {
            visiblePositions = new ArrayList<Integer>(list);
        }

        list = savedInstanceState.getIntegerArrayList("scais3");
        if (list != null) {
            headerPositions = new ArrayList<Integer>(list);
        }

        // When a group is open, scrolls now and again on the next turn of the main loop.
        if (openHeaderIndex >= 0 && recyclerView != null) {

            recyclerView.scrollToPosition(openHeaderIndex);
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(openHeaderIndex);
                }
            });
        }
    }

}

/*
 * Keeps one "central" item at the middle column of a horizontal strip and reports it, over an
 * adapter that repeats its items in cycles of cycleLength after a leading offset. setAdapter and
 * then setLayoutManager install the typed helpers, and the layout manager's column count gives
 * centerOffset. A centred position or a checked state asked for before both are attached is
 * buffered, and setLayoutManager applies it. An internal scroll listener, registered once at
 * construction, handles each return to idle: it jumps back from either end of the range, applies
 * any pending card, refreshes the central holder and then notifies outside listeners. Flings are
 * turned into a whole-item target, and touches that end while idle snap to the nearest item.
 */
package com.norvotix.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

import unnamed.FixedColumnsLayoutManager;
import unnamed.WordGroup;
import unnamed.ImageAdapter;

public class ISRecyclerView extends RecyclerView {
    /**
     * Chooses which side of the start position findNearestPositionByKey searches; BOTH checks
     * backward before forward at each distance, so at equal distance the earlier item wins.
     */
    public enum ScrollDirection {
        BACKWARD, FORWARD, BOTH
    }

    /**
     * setAdapter extends this with the adapter's own keyPrefix.
     */
    private String keyPrefix = "isrv";

    /**
     * Set through setOnScrollListener(CentralScrollCallback); it is called after the internal idle
     * handling and receives only the horizontal delta.
     */
    public interface CentralScrollCallback {

        void onCentralStateChanged(int newState);

        void onCentralScrolled(int dx);

    }

    /**
     * Holds the view only weakly; once the view is gone, both callbacks do nothing.
     */
    static final class CentralScrollForwarder extends OnScrollListener {
        private final WeakReference<ISRecyclerView> targetRef;

        public CentralScrollForwarder(ISRecyclerView target) {
            targetRef = new WeakReference<>(target);
        }

        @Override
        public final void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);

            ISRecyclerView target = targetRef.get();

            if (target != null) {
                // Near either end of the repeated range, jumps without animation to the same item
                // in the first cycle. Example: size 1000, length 10, bounds 100; centralPos 953 >
                // 900 gives setCentralItem(3), which adds adapter.offset. With size under 10,
                // bounds is 0.
                if (newState == SCROLL_STATE_IDLE && target.adapter != null) {
                    //ensure that we are not at the beginning or at the end
                    int centralPos = target.getCurrentCentralItemInternal();
                    int size = target.adapter.getItemCount();
                    int length = target.adapter.cycleLength;
                    int bounds = (int) (size / 10);

                    if (centralPos < bounds || centralPos > (size - bounds))
                        target.setCentralItem(centralPos % length, false);
                }

                if (target.adapter != null && target.layoutManager != null && newState == SCROLL_STATE_IDLE) {
                    // Read again because the jump above may have moved the centre.
                    final int centralPos = target.getCurrentCentralItemInternal();
                    final View centralView = target.layoutManager.findViewByPosition(centralPos);

                    if (target.adapter.hasPending) {
                        // The centred item is captured before the pending card is applied, so the
                        // strip can re-centre on that item's id afterwards. If the id is not found
                        // near the centre, the current holder is refreshed instead.
                        final WordGroup currentCentralItem = target.adapter.getItemAt(centralPos);

                        if (target.adapter.hasPending) {
                            target.adapter.hasPending = false;

                            if (target.adapter.pendingItem != null) {
                                target.adapter.applyCard(target.adapter.pendingItem);

                                target.adapter.pendingItem = null;
                                target.adapter.pendingPosition = -1;
                            }
                        }

                        int pos = target.findPosition(currentCentralItem.id);

                        if (pos != Integer.MIN_VALUE)
                            target.setCentralItem(pos, false);
                        else
                            target.adapter.updateCentral(centralPos, (ImageAdapter.ViewHolder) target.getChildViewHolder(centralView), true);
                    } else {
                        target.adapter.updateCentral(centralPos, (ImageAdapter.ViewHolder) target.getChildViewHolder(centralView), true);
                    }

                    // Runs after the central holder is updated; non-central children whose
                    // checkable shows the checked drawable get setCheckedAnimated(true, false).
                    for (int i = 0; i < target.layoutManager.getChildCount(); i++) {
                        View child = target.layoutManager.getChildAt(i);
                        ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) target.getChildViewHolder(child);

                        if (holder.getAdapterPosition() == target.adapter.centralKey || holder == null)
                            continue;

                        if (holder.checkable.getDrawableChecked())
                            holder.checkable.setCheckedAnimated(true, false);
                    }
                }

                // Both listeners are told last, after the strip has been re-centred and updated.
                if (target.centralScrollCallback != null)
                    target.centralScrollCallback.onCentralStateChanged(newState);

                if (target.externalScrollListener != null)
                    target.externalScrollListener.onScrollStateChanged(view, newState);
            }
        }

        @Override
        public final void onScrolled(RecyclerView view, int dx, int dy) {
            // The central callback gets only dx; the outside listener gets both deltas.
            super.onScrolled(view, dx, dy);

            ISRecyclerView target = targetRef.get();

            if (target != null) {
                if (target.centralScrollCallback != null)
                    target.centralScrollCallback.onCentralScrolled(dx);

                if (target.externalScrollListener != null)
                    target.externalScrollListener.onScrolled(view, dx, dy);
            }
        }
    }

    /**
     * Typed copies of the attached layout manager and adapter, cast in the setters; any other type
     * fails the cast.
     */
    private FixedColumnsLayoutManager layoutManager;
    private ImageAdapter adapter;
    /**
     * Computed once from screen density in initPhysicalCoefficient and used by fling.
     */
    private double flingPhysicalCoeff;
    /**
     * About 2.358; fling raises its velocity term to D/(D-1), about 1.736.
     */
    private static final float FLING_DECAY_EXPONENT = (float) (Math.log(0.78) / Math.log(0.9));
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Holds an item id, not a position; -1 means nothing is waiting.
     */
    private int pendingPosition;
    /**
     * null means no checked state is waiting.
     */
    private Boolean pendingCheckedState;
    private int pendingSmoothPosition;
    /**
     * columns / 2: the distance from the first visible item to the central one.
     */
    private int centerOffset;
    /**
     * Position including adapter.offset of the item last centred; stays -1 until the first
     * centring and is the fallback when nothing is laid out.
     */
    private int lastCentralPosition;
    private int lastCentralKey;
    private CentralScrollForwarder centralScrollForwarder;
    private OnScrollListener externalScrollListener;
    private CentralScrollCallback centralScrollCallback;
    /**
     * When false, centerItem puts the target at centerOffset and findNearestPositionByKey keeps
     * the sign of its result.
     */
    private boolean isReversed;

    public ISRecyclerView(Context context) {
        super(context);
        initialize(context);
    }

    public ISRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ISRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        initPhysicalCoefficient(context);

        final ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        pendingPosition = -1;
        pendingSmoothPosition = -1;

        centralScrollForwarder = new CentralScrollForwarder(this);
        // Registered through super so the overridden setOnScrollListener, which only stores a
        // listener, can never replace it.
        super.addOnScrollListener(centralScrollForwarder);

        externalScrollListener = null;
        centralScrollCallback = null;
        pendingCheckedState = null;
        lastCentralPosition = -1;
        isReversed = false;
    }

    private void initPhysicalCoefficient(Context context) {
        // 160 is the baseline dots per inch. Example: density 2.0 gives 2 × 386.0886 × 160 × 0.84
        // ≈ 103,781.
        double SENSOR_REDUCE = 0.84;
        // gravity in inches per second squared
        double GRAVITY = 386.0885886511961;

        double density = context.getResources().getDisplayMetrics().density;
        flingPhysicalCoeff = density * GRAVITY * 160.0 * SENSOR_REDUCE;
    }

    /**
     * position is relative to adapter.offset; the adapter must be set.
     */
    public final void setCentralItem(int position, boolean isChecked) {
        centerItem(position + adapter.offset, isChecked);
    }

    public int getCurrentCentralItem() {
        return getCurrentCentralItemInternal() - adapter.offset;
    }

    /**
     * value is an item id. It is resolved now if the id is found near the centre; otherwise
     * setLayoutManager resolves it later.
     */
    public void setPendingPositionWordId(int value) {
        if (layoutManager != null) {
            int pos = findPosition(value);

            if (pos != Integer.MIN_VALUE)
                setCentralItem(pos, false);
            else
                pendingPosition = value;
        } else
            pendingPosition = value;
    }

    /**
     * The state waits until both are attached and is applied in setLayoutManager.
     */
    public void setCentralItemChecked(boolean value) {
        if (adapter == null || layoutManager == null)
            pendingCheckedState = Boolean.valueOf(value);
        else
            setCentralItemCheckedInternal(value);
    }

    public void setOnScrollListener(CentralScrollCallback value) {
        this.centralScrollCallback = value;
    }

    public final int findPosition(int key) {
        return findNearestPositionByKey(key, ScrollDirection.BOTH);
    }

    private int findNearestPositionByKey(int key, ScrollDirection direction) {
        if (adapter == null || layoutManager == null)
            return Integer.MIN_VALUE;

        final int CYCLE_NUMBER = 0;
        final int size = adapter.cycleLength;
        // Starts from the current central position, relative to offset, or from half a cycle when
        // nothing is laid out.
        int startPosition = layoutManager.findFirstVisibleItemPosition();

        if (startPosition == RecyclerView.NO_POSITION)
            startPosition = (int) (adapter.cycleLength / 2);
        else
            startPosition += centerOffset - adapter.offset;

        final boolean isReverse = !isReversed;
        int pos = Integer.MIN_VALUE;

        // Tries at most one cycle in each direction. Example: start 50 with the key at 47 and 52;
        // i = 2 finds 52 before i = 3 reaches 47. A miss leaves Integer.MIN_VALUE.
        for (int i = (0); i < size; i++) {
            if (direction == ScrollDirection.BACKWARD || direction == ScrollDirection.BOTH)
                if (adapter.getItemAt(startPosition - i).id == key) {
                    pos = (startPosition - i) - (CYCLE_NUMBER * size);
                    break;
                }

            if (direction == ScrollDirection.FORWARD || direction == ScrollDirection.BOTH)
                if (adapter.getItemAt(startPosition + i).id == key) {
                    pos = (startPosition + i) + (CYCLE_NUMBER * size);
                    break;
                }
        }

        return (isReverse ? 1 : -1) * pos;
    }

    /**
     * Rebinds each attached holder at its adapter position without a data-change notice.
     */
    public final void updateVisibleHolders() {
        if (layoutManager == null || adapter == null)
            return;

        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child != null) {
                ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) getChildViewHolder(child);

                if (holder != null)
                    adapter.updateHolder(holder.getAdapterPosition(), holder);
            }
        }

    }

    /**
     * Walks the view's own children, so it needs neither typed field.
     */
    public final void clearVisibleHolders() {
        for (int i = 0; i < getChildCount(); i++) {
            ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) getChildViewHolder(getChildAt(i));

            if (holder != null)
                holder.refresh();
        }
    }

    /**
     * Example: 5 columns give centerOffset 2, so first visible 120 gives 122. Requires the layout
     * manager.
     */
    private int getCurrentCentralItemInternal() {
        final int pos = layoutManager.findFirstVisibleItemPosition();
        return (pos == RecyclerView.NO_POSITION) ? lastCentralPosition : (pos + centerOffset);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (ImageAdapter) adapter;

        if(this.adapter == null)
            return;

        // A null adapter leaves the previous prefix.
        keyPrefix = "isrv" + this.adapter.keyPrefix;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        layoutManager = (FixedColumnsLayoutManager) layout;

        // Buffered work runs only when the adapter was set first.
        if (layoutManager == null || adapter == null)
            return;

        centerOffset = layoutManager.columns / 2;

        if (pendingCheckedState != null) {
            setCentralItemCheckedInternal(pendingCheckedState.booleanValue());
            pendingCheckedState = null;
        }

        // Any pending smooth position is dropped, not scrolled to.
        if (pendingSmoothPosition >= 0) {
            pendingSmoothPosition = -1;
        }

        // With no pending id, the strip starts at item 0 past the offset.
        if (pendingPosition == -1) {
            setCentralItem(0, false);
            return;
        }

        int pos = findPosition(pendingPosition);

        if (pos >= 0)
            setCentralItem(pos, false);

        // Cleared even when the id was not found, so an unresolved id is lost.
        pendingPosition = -1;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Replaces the single outside listener; the internal forwarder stays registered.
        externalScrollListener = listener;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", parcelable);

        // The adapter must be set whenever the layout manager is, since its offset is read here.
        if (layoutManager != null) {
            bundle.putInt("si1", lastCentralPosition - adapter.offset);
            bundle.putInt("si2", lastCentralKey);
        }

        if (adapter != null) {
            bundle.putInt("isra_is1", adapter.centralKey);
            bundle.putBoolean("isra_is2", adapter.centralChecked);
        }

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {

            Bundle bundle = (Bundle) state;
            Parcelable parcelable = bundle.getParcelable("instanceState");
            super.onRestoreInstanceState(parcelable);

            if (adapter != null) {
                adapter.centralKey = bundle.getInt("isra_is1", -1);
                adapter.centralChecked = bundle.getBoolean("isra_is2");
            }

            // Only the saved key is read back, and it is restored through setPendingPositionWordId
            // so it can wait for a layout manager. Keys of 0 or less are skipped.
            int position = bundle.getInt("si2");

            if (position > 0)
                setPendingPositionWordId(position);
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Returns false for slow flings; only the horizontal velocity is used.
        if (Math.abs(velocityX) < minFlingVelocity)
            return false;

        // Halves, then clamps. Example: 8000 with a maximum of 24000 becomes 4000.
        velocityX = Math.max(-maxFlingVelocity, Math.min(velocityX / 2, maxFlingVelocity));

        int targetPosition = 0;

        if (getChildCount() != 0) {
            View mostLeftChild = getChildAt(0);

            int mostLeftPosition = getChildLayoutPosition(mostLeftChild);
            int centerX = mostLeftChild.getWidth();

            // Integer division: a first child 50 px off a 200 px width gives 0, so the first
            // child's own position is kept.
            int targetOffset = (mostLeftPosition - (mostLeftChild.getLeft() / centerX));

            if (mostLeftPosition == targetOffset)
                targetOffset = mostLeftPosition;

            int sign = Math.abs(velocityX) / velocityX;

            double total = Math.abs((double) (sign * velocityX)) * 0.35f;
            // Equals friction × coeff × (0.35·|v| / (friction × coeff)) raised to D/(D-1), rounded
            // to whole pixels.
            double totalDistance = (int) Math.round(ViewConfiguration.getScrollFriction() * flingPhysicalCoeff * Math.exp((FLING_DECAY_EXPONENT / (FLING_DECAY_EXPONENT - 1.0)) * Math.log(total / (ViewConfiguration.getScrollFriction() * flingPhysicalCoeff))));

            totalDistance *= sign;

            double itemDistanceToGo = totalDistance * (1f) / centerX;
            // Example: 900 px over 200 px items is 4.5, which rounds to 5.
            int deltaItems = (int) Math.round(itemDistanceToGo);

            // A forward fling always moves at least one item; a small backward one may stay put.
            if (deltaItems == 0 && velocityX > 0)
                deltaItems = 1;

            targetPosition = targetOffset + deltaItems;
            // Clamped to the adapter's range; with no children the target stays 0.
            targetPosition = Math.max(0, Math.min(getAdapter().getItemCount() - 1, targetPosition));
        }

        super.smoothScrollToPosition(targetPosition);
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean bReturn = super.onTouchEvent(e);

        // When a fling has started, the state is no longer idle, so the snap is skipped.
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            if (getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                int fixPosition = getFixScrollPos();
                smoothScrollToPosition(fixPosition);
            }
        }

        return bReturn;
    }

    /**
     * Snaps the strip to the nearest item, as a touch ends, unless a scroll is still running.
     */
    public final void snapToCenter() {
        if (getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            smoothScrollToPosition(getFixScrollPos());
        }
    }

    private int getFixScrollPos() {
        if (getChildCount() == 0) {
            return 0;
        }

        // Example: width 200 and left edge at -120; 120 > 100, so the next item is chosen.
        View firstVisibleView = getChildAt(0);
        int firstVisiblePos = getChildLayoutPosition(firstVisibleView);

        if (getLayoutManager().canScrollHorizontally()) {
            if (Math.abs(firstVisibleView.getLeft()) > firstVisibleView.getMeasuredWidth() / 2) {
                return 1 + firstVisiblePos;
            }
        }
        if (getLayoutManager().canScrollVertically()) {
            if (Math.abs(firstVisibleView.getTop()) > firstVisibleView.getMeasuredWidth() / 2) {
                return 1 + firstVisiblePos;
            }

        }
        return firstVisiblePos;
    }

    private void setCentralItemCheckedInternal(boolean checked) {
        if (adapter != null)
            adapter.setCentralChecked(checked);
    }

    private void centerItem(int position, boolean isChecked) {
        // position includes adapter.offset; negative values are ignored.
        if (position < 0)
            return;

        lastCentralPosition = position;
        // Recorded first so that saved state and the idle fallback see the new centre even before
        // layout.
        lastCentralKey = adapter.getItemAt(position).id;

        // Scrolling pos to the first slot puts position in the middle column. Example: 5 columns,
        // position 122, pos 120.
        int pos = position + (isReversed ? 1 : -centerOffset);

        // Animates only when checked and the current centre is past 0; otherwise the adapter is
        // told at once, with a null holder if the view is not laid out, and the strip jumps.
        if (isChecked && getCurrentCentralItemInternal() > 0)
            smoothScrollToPosition(pos);
        else {
            View centralView = layoutManager.findViewByPosition(position);
            ImageAdapter.ViewHolder holder;

            if (centralView != null) {
                holder = (ImageAdapter.ViewHolder) getChildViewHolder(centralView);
                adapter.updateCentral(position, holder, false);
            } else
                adapter.updateCentral(position, null, false);

            if (layoutManager != null)
                layoutManager.scrollToPositionWithOffset(pos, 0);
            else
                scrollToPosition(pos);
        }
    }
}

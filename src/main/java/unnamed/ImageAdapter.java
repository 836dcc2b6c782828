package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotix.base.ui.components.ISImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of one picture strip. The items repeat CYCLES times so the strip can be scrolled
 * endlessly both ways; adapter positions are absolute, while the positions passed to the listener
 * are relative to offset, which sits in the middle cycle. Only the central item can be checked.
 */
public final class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    /**
     * How a selection was made: on the central item itself, or by moving to an item before or after
     * it.
     */
    public static final class Mode {
        public static final int IN_PLACE = 0;
        public static final int PREVIOUS = 1;
        public static final int NEXT = 2;

        private Mode() {
        }
    }

    public interface Listener {
        /**
         * position is relative to offset, or Integer.MIN_VALUE when only the item is known.
         */
        void onItemSelected(int position, WordGroup item, boolean checked, int mode);

        void onLoadImage(ISImageView view, int id);
    }

    /**
     * Number of times the item list repeats; the strip starts in the middle one.
     */
    static final int CYCLES = 1000;

    /**
     * Payload of a change that only redraws the checked state and the label.
     */
    private static final Object STATE_PAYLOAD = new Object();

    private final WeakReference<Listener> listenerRef;
    private final LayoutInflater inflater;
    private final WordPictureManager.ImageSizeLevel level;
    private final Handler handler;
    private List<WordGroup> items;
    private RecyclerView recyclerView;

    public final String keyPrefix;
    public int cycleLength;
    public int offset;
    /**
     * Adapter position of the central item, -1 before the strip is centred.
     */
    public int centralKey;
    public boolean centralChecked;
    /**
     * Set while an item tapped during a scroll waits for the strip to stop (see applyCard).
     */
    public boolean hasPending;
    public WordGroup pendingItem;
    /**
     * Adapter position of a selection that was already reported, so it is not reported again when
     * the strip stops there; -1 when there is none.
     */
    public int pendingPosition;
    /**
     * True from a change of the items until the strip is centred again; the host then ignores
     * changes of the central item.
     */
    public boolean busy;
    /**
     * 0 shows the pictures alone, any other value also shows each item's name under it.
     */
    public int imageMode;
    private int parentId;

    public ImageAdapter(Context context, Listener listener, WordPictureManager.ImageSizeLevel level) {
        this.listenerRef = new WeakReference<>(listener);
        this.inflater = LayoutInflater.from(context);
        this.level = level;
        this.handler = new Handler();
        this.items = new ArrayList<>();
        this.keyPrefix = level.name();
        this.cycleLength = 0;
        this.offset = 0;
        this.centralKey = -1;
        this.centralChecked = false;
        this.hasPending = false;
        this.pendingItem = null;
        this.pendingPosition = -1;
        this.busy = false;
        this.imageMode = 0;
        this.parentId = 0;
    }

    public void setItems(List<WordGroup> items) {
        busy = true;
        this.items = items != null ? items : new ArrayList<WordGroup>();
        cycleLength = this.items.size();
        // offset is a whole number of cycles, so a relative position names the same item as the
        // absolute one; e.g. 12 items give offset 6000.
        offset = cycleLength * (CYCLES / 2);
        notifyDataSetChanged();
    }

    /**
     * Any position, also a negative or a relative one, names items[position mod cycleLength];
     * null while there are no items.
     */
    public WordGroup getItemAt(int position) {
        if (cycleLength == 0) {
            return null;
        }
        int index = position % cycleLength;
        if (index < 0) {
            index += cycleLength;
        }
        return items.get(index);
    }

    /**
     * The items now belong to the given parent (the third strip shows the same game types under
     * every lesson).
     */
    public void setParentId(int parentId) {
        this.parentId = parentId;
        for (WordGroup item : items) {
            item.type = this.parentId;
        }
    }

    /**
     * Called when code has just moved the strip to a new, checked selection: the strip is drawn
     * checked, and the item it stops on is reported to the listener.
     */
    public void refreshSelection() {
        centralChecked = true;
        pendingPosition = -1;
        if (centralKey >= 0) {
            notifyItemChanged(centralKey, STATE_PAYLOAD);
        }
    }

    public void setCentralChecked(boolean checked) {
        centralChecked = checked;
        if (centralKey >= 0) {
            notifyItemChanged(centralKey, STATE_PAYLOAD);
        }
    }

    /**
     * The item at position is now central. When the strip came to rest by itself (notify), a new
     * central item is reported as a move to it, unless it is the selection reported already.
     */
    public void updateCentral(int position, ViewHolder holder, boolean notify) {
        final int previous = centralKey;
        centralKey = position;
        busy = false;
        if (holder != null) {
            updateHolder(position, holder, notify);
        }
        if (previous >= 0 && previous != position && previous < getItemCount()) {
            // the former central item is drawn unchecked again
            notifyItemChanged(previous, STATE_PAYLOAD);
        }
        if (!notify) {
            return;
        }
        final boolean reported = position == pendingPosition;
        pendingPosition = -1;
        if (reported || previous < 0 || previous == position) {
            return;
        }
        Listener listener = listenerRef.get();
        WordGroup item = getItemAt(position);
        if (listener != null && item != null) {
            listener.onItemSelected(position - offset, item, centralChecked, position < previous ? Mode.PREVIOUS : Mode.NEXT);
        }
    }

    public void updateHolder(int position, ViewHolder holder) {
        updateHolder(position, holder, false);
    }

    private void updateHolder(int position, ViewHolder holder, boolean animated) {
        WordGroup item = getItemAt(position);
        holder.checkable.setCheckedAnimated(centralChecked && position == centralKey, animated);
        if (item != null) {
            holder.label.setText(item.pronunciation);
        }
        holder.label.setVisibility(imageMode != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Selects an item tapped while the strip was still moving, now that it has stopped. The report
     * is posted, so it follows the re-centring the strip does right after this call.
     */
    public void applyCard(final WordGroup card) {
        centralChecked = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Listener listener = listenerRef.get();
                if (listener != null) {
                    listener.onItemSelected(Integer.MIN_VALUE, card, true, Mode.NEXT);
                }
            }
        });
    }

    /**
     * A tap on the central item checks it in place; a tap on another item checks it and asks the
     * listener to move the strip there.
     */
    final void onItemClick(int position) {
        Listener listener = listenerRef.get();
        WordGroup item = getItemAt(position);
        if (position == RecyclerView.NO_POSITION || item == null || listener == null) {
            return;
        }
        if (recyclerView != null && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            hasPending = true;
            pendingItem = item;
            return;
        }
        if (position == centralKey) {
            if (centralChecked) {
                return;
            }
            setCentralChecked(true);
            pendingPosition = position;
            listener.onItemSelected(position - offset, item, true, Mode.IN_PLACE);
            return;
        }
        centralChecked = true;
        pendingPosition = position;
        listener.onItemSelected(position - offset, item, true, position < centralKey ? Mode.PREVIOUS : Mode.NEXT);
    }

    @Override
    public int getItemCount() {
        return cycleLength * CYCLES;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_image_strip, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WordGroup item = getItemAt(position);
        // Pictures are requested only when the holder shows another item than before.
        if (item != null && holder.itemId != item.id) {
            holder.itemId = item.id;
            holder.loadImage();
        }
        updateHolder(position, holder, false);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.contains(STATE_PAYLOAD) && holder.itemId != Integer.MIN_VALUE) {
            updateHolder(position, holder, true);
            return;
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        handler.removeCallbacksAndMessages(null);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ISImageView checkable;
        final TextView label;
        /**
         * Id of the item whose pictures the holder shows, Integer.MIN_VALUE for none yet.
         */
        int itemId;

        ViewHolder(View itemView) {
            super(itemView);
            checkable = (ISImageView) itemView.findViewById(R.id.strip_image);
            label = (TextView) itemView.findViewById(R.id.strip_label);
            itemId = Integer.MIN_VALUE;
            itemView.setOnClickListener(this);
        }

        /**
         * Drops the pictures shown and requests them again.
         */
        public void refresh() {
            if (itemId != Integer.MIN_VALUE) {
                loadImage();
            }
        }

        final void loadImage() {
            checkable.clearDrawables();
            checkable.setImageDrawable(null);
            Listener listener = listenerRef.get();
            if (listener != null) {
                listener.onLoadImage(checkable, itemId);
            }
        }

        @Override
        public void onClick(View v) {
            onItemClick(getAdapterPosition());
        }
    }
}

/*
 * Shows a horizontally scrolling strip of WordGroup images for one ImageSizeLevel over a looping
 * background bitmap that moves opposite to the scroll. newInstance stores the arguments, onCreate
 * reads them, and onCreateView builds the list only once the picture manager's image loader has
 * loaded; it restores the stored selection and checked flag from cacheManager and attaches an
 * ImageAdapter with a FixedColumnsLayoutManager. The parent fragment, as Host, is told about
 * attachment, selections and central-item changes, while selections are persisted in cacheManager
 * per level and parent id. rangeStart and rangeEnd mute central-item notifications during
 * programmatic jumps and are cleared when scrolling reports state 0.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotix.base.ui.ISRecyclerView;
import com.norvotix.base.ui.components.ISImageView;
import com.norvotix.base.ui.components.LoopImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class ImageStripFragment extends Fragment implements ISRecyclerView.CentralScrollCallback, ImageAdapter.Listener {
    ISRecyclerView recyclerView;
    private WeakReference<Host> hostRef;
    private ImageAdapter adapter;
    private FixedColumnsLayoutManager layoutManager;
    private Handler handler;
    /**
     * Weak reference to the picture manager; onLoadImage and loadItems fetch it again from
     * AppGlobal when it has been cleared.
     */
    private WeakReference<WordPictureManager> storeRef;
    private int depth;
    private int imageMode;
    private int parentId;
    private WordPictureManager.ImageSizeLevel level;
    /**
     * Position chosen by selectPosition. onItemSelected compares against it to flag a random pick,
     * then resets it to -1.
     */
    private int randomPosition;
    /**
     * rangeStart..rangeEnd is an inclusive range of central positions for which the host is not
     * notified; -1 for both means no range.
     */
    private int rangeStart;
    private int rangeEnd;
    /**
     * Items per screen (3, or 5 on tablets), also used as the layout manager's column count.
     */
    private int visibleCount;
    /**
     * Last central position seen by onCurrentScrolled, used to report each change only once.
     */
    private int lastCentralItem;
    private boolean animate;
    private LoopImageView background;
    private boolean rtl;
    private String tag = "isf";

    /**
     * The parent id always starts at 0, and the level is stored as its ordinal and decoded with
     * values()[...] in onAttach and onCreate, so the enum order must stay stable.
     */
    public static ImageStripFragment newInstance(int depth, WordPictureManager.ImageSizeLevel level, boolean animate) {
        ImageStripFragment fragment = new ImageStripFragment();
        // A newly constructed fragment has no arguments yet, so a Bundle is created and set first.
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            fragment.setArguments(arguments);
        }
        arguments.putInt("parent", 0);
        arguments.putInt("depth", depth);
        arguments.putInt("type", level.ordinal());
        arguments.putBoolean("animate", animate);
        return fragment;
    }

    public static int getVisibleCount(Context context) {
        if (LayoutUtils.isTablet(context)) {
            return 5;
        }
        return 3;
    }

    public void refresh() {
        if (recyclerView != null) {
            // Level IS_L3 reloads the whole item list; the other levels only re-centre on the
            // current item without animation and rebind the visible holders.
            if (level == WordPictureManager.ImageSizeLevel.IS_L3) {
                adapter.setItems(loadItems());
                return;
            }
            recyclerView.setCentralItem(recyclerView.getCurrentCentralItem(), false);
            recyclerView.updateVisibleHolders();
        }
    }

    /**
     * @return true if the stored selection differs from what is shown and was queued on the list
     */
    public boolean syncWithStore() {
        // Reads the stored selection and checked flag; Integer.MIN_VALUE as the stored id means
        // nothing is stored, and the method returns false. Any exception along the way also ends
        // in false.
        if (recyclerView != null) {
            try {
                int selectedId = AppGlobal.getInstance().cacheManager.getPosition(level, parentId);
                boolean checked = AppGlobal.getInstance().cacheManager.getFlag(level);
                int position = recyclerView.findPosition(selectedId);
                if (selectedId == Integer.MIN_VALUE) {
                    return false;
                }
                boolean checkedChanged = adapter.centralChecked != checked;
                // This first comparison is replaced by an id comparison whenever both the target
                // and the current item resolve in the adapter.
                boolean moved = selectedId != recyclerView.getCurrentCentralItem();
                WordGroup target = adapter.getItemAt(position);
                WordGroup current = adapter.getItemAt(recyclerView.getCurrentCentralItem());
                if (target != null && current != null) {
                    moved = target.id != current.id;
                }
                if (moved || checkedChanged) {
                    // The new selection is queued on the list rather than applied here, so the
                    // caller gets true and the list moves when it handles the pending id.
                    recyclerView.setPendingPositionWordId(selectedId);
                    recyclerView.setCentralItemChecked(checked);
                    return true;
                }
            } catch (Exception e) {
                // ignored
            }
        }
        return false;
    }

    public void setParent(int parentId, int mode, boolean silent) {
        // An unchanged parent does nothing. Otherwise the arguments are updated so a recreated
        // fragment keeps the parent, and a silent call stops after recording it.
        if (this.parentId == parentId) {
            return;
        }
        this.parentId = parentId;
        getArguments().putInt("parent", this.parentId);
        if (silent) {
            return;
        }
        if (adapter == null) {
            return;
        }
        switch (level) {
            case IS_L1:
                adapter.setItems(loadItems());
                return;
            case IS_L2: {
                List<WordGroup> items = loadItems();
                // For IS_L2 the list holds every item (loadItems uses parent 0), so the stored id
                // is kept only if its item has type == parentId; otherwise the first item of that
                // type is chosen.
                int selectedId = AppGlobal.getInstance().cacheManager.getPosition(level, parentId);
                WordGroup found = WordGroup.WordGroupUtils.findById(items, selectedId);
                if (found == null || found.type != parentId) {
                    selectedId = ((WordGroup) WordGroup.WordGroupUtils.filterByType(items, parentId).get(0)).id;
                }
                if (mode == ImageAdapter.Mode.IN_PLACE) {
                    WordGroup current = adapter.getItemAt(recyclerView.getCurrentCentralItem());
                    // In place: keep the current item if it is still in the list, else fall back
                    // to the selected one, and give up if neither is found.
                    int position = recyclerView.findPosition(current.id);
                    if (position == Integer.MIN_VALUE) {
                        position = recyclerView.findPosition(selectedId);
                    }
                    if (position == Integer.MIN_VALUE) {
                        return;
                    }
                    // The adapter's pending position is the list position shifted by the adapter's
                    // offset, set only while the central item is checked.
                    int pending = adapter.offset + position;
                    if (adapter.centralChecked) {
                        adapter.pendingPosition = pending;
                        adapter.pendingItem = null;
                    }
                    recyclerView.setCentralItem(position, false);
                    return;
                }
                boolean backward = mode == ImageAdapter.Mode.PREVIOUS;
                int currentCentralItem = recyclerView.getCurrentCentralItem();
                final int target = recyclerView.findPosition(selectedId);
                WordGroup central = adapter.getItemAt(currentCentralItem);
                boolean changed = central == null || central.id != selectedId;
                final ISRecyclerView list = recyclerView;
                final LoopImageView loopView = background;
                final int count = visibleCount;
                // Worked case: target 20, count 3, forward. The range becomes 20..23, the list
                // jumps to 23 without animation, then scrolls back to 20, so the host is not told
                // about items 23..20 passed on the way. Backward gives range 17..20 and a jump to
                // 17.
                if (changed) {
                    if (backward) {
                        rangeStart = target - count;
                        rangeEnd = target;
                    } else {
                        rangeStart = target;
                        rangeEnd = target + count;
                    }
                    // jump one page away, then scroll smoothly to the target
                    list.setCentralItem((backward ? -visibleCount : visibleCount) + target, false);
                    // Posted so the jump is laid out before the smooth scroll starts; the
                    // background is snapped by one page in the same pass.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (loopView != null) {
                                loopView.snapOffset(count);
                            }
                            if (list != null) {
                                list.setCentralItem(target, true);
                            }
                        }
                    });
                }
                return;
            }
            case IS_L3:
                // IS_L3 keeps its list and only tells the adapter the new parent id before
                // rebinding the visible holders.
                adapter.setParentId(this.parentId);
                recyclerView.updateVisibleHolders();
                break;
            default:
                break;
        }
    }

    public void setImageMode(int imageMode) {
        // Kept here as well so onCreateView can hand it to an adapter created later.
        this.imageMode = imageMode;
        if (adapter != null) {
            adapter.imageMode = this.imageMode;
        }
    }

    public WordGroup selectRandom() {
        if (adapter != null && recyclerView != null) {
            Random random = new Random();
            // Direction is +1 for an even nextInt() and -1 for an odd one. The distance lies in [2
            // * visibleCount, 5 * visibleCount): with 3 columns it is 6 to 14 positions from the
            // centre.
            int direction = random.nextInt() % 2 == 0 ? 1 : -1;
            int position = recyclerView.getCurrentCentralItem() + direction * (visibleCount * 2 + random.nextInt(visibleCount * 3));
            selectPosition(position);
            return adapter.getItemAt(position);
        }
        return null;
    }

    public boolean isChecked() {
        if (adapter != null) {
            return adapter.centralChecked;
        }
        // Before the view exists, the answer falls back to the flag stored in cacheManager.
        return AppGlobal.getInstance().cacheManager.getFlag(level);
    }

    public WordGroup getCheckedItem() {
        if (adapter != null && adapter.centralChecked) {
            int currentCentralItem = recyclerView.getCurrentCentralItem();
            return adapter.getItemAt(currentCentralItem);
        }
        return null;
    }

    public void snapToCenter() {
        if (recyclerView != null) {
            recyclerView.snapToCenter();
        }
    }

    public void release() {
        storeRef = null;
        hostRef = null;
        // Needs the adapter built by onCreateView; the list is emptied rather than the adapter
        // detached.
        adapter.setItems(new ArrayList());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The parent fragment is expected to implement Host; the fragment then reports itself
            // with the level decoded from its arguments.
            hostRef = new WeakReference<>((Host) getParentFragment());
        } catch (ClassCastException e) {
            // ignored
        }
        hostRef.get().onAttached(this, WordPictureManager.ImageSizeLevel.values()[getArguments().getInt("type")]);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        parentId = arguments.getInt("parent");
        depth = arguments.getInt("depth");
        level = WordPictureManager.ImageSizeLevel.values()[arguments.getInt("type")];
        animate = arguments.getBoolean("animate", true);
        // Animation is only allowed on a first creation, never when restoring from saved state.
        animate = animate && bundle == null;
        imageMode = AppGlobal.getInstance().preferences.getImageMode();
        storeRef = new WeakReference<>(AppGlobal.getInstance().dataStore.pictureManager);
        lastCentralItem = 0;
        randomPosition = -1;
        rangeStart = -1;
        rangeEnd = -1;
        handler = new Handler();
        tag = "isf-" + level.toString() + "-" + depth + "-" + parentId;
        visibleCount = getVisibleCount(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Until the image loader has finished loading, no view is created and every view-dependent
        // field stays null.
        if (storeRef.get() != null && storeRef.get().imageLoader != null && storeRef.get().imageLoader.loaded) {
            int backgroundRes = 0;
            View view = inflater.inflate(2131361905, group, false);
            // The layout direction read here decides whether loadItems reverses the items.
            rtl = LayoutUtils.isViewRtl(view);
            background = (LoopImageView) view.findViewById(2131231008);
            switch (level) {
                case IS_L1:
                    backgroundRes = 2131165326;
                    break;
                case IS_L2:
                    backgroundRes = 2131165329;
                    break;
                case IS_L3:
                    backgroundRes = 2131165328;
                    break;
                default:
                    break;
            }
            background.setImageResource(backgroundRes);
            recyclerView = (ISRecyclerView) view.findViewById(2131231346);
            // Keeps four screens' worth of item views cached.
            recyclerView.setItemViewCacheSize(visibleCount * 4);
            recyclerView.setHasFixedSize(true);
            recyclerView.setOnScrollListener(this);
            int selectedId = AppGlobal.getInstance().cacheManager.getPosition(level, parentId);
            boolean storedChecked = AppGlobal.getInstance().cacheManager.getFlag(level);
            // IS_L1 always starts checked; the other levels use the stored flag.
            boolean checked = level != WordPictureManager.ImageSizeLevel.IS_L1 ? storedChecked : true;
            recyclerView.setPendingPositionWordId(selectedId);
            recyclerView.setCentralItemChecked(checked);
            adapter = new ImageAdapter(getActivity(), this, level);
            layoutManager = new FixedColumnsLayoutManager(getActivity(), visibleCount);
            adapter.setItems(loadItems());
            adapter.imageMode = this.imageMode;
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            return view;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops runnables posted through the field handler, such as pending host notifications
            // from onItemSelected.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onItemSelected(int position, final WordGroup item, boolean checked, final int mode) {
        // Integer.MIN_VALUE as the position means the caller only knows the item, so its position
        // is looked up by id, and an item no longer in the list is ignored.
        if (position == Integer.MIN_VALUE && item != null) {
            position = recyclerView.findPosition(item.id);
            if (position == Integer.MIN_VALUE) {
                return;
            }
        }
        if (item == null) {
            return;
        }
        // IN_PLACE selections leave the list and the stored id as they are; only the checked flag
        // is saved.
        if (mode != ImageAdapter.Mode.IN_PLACE) {
            recyclerView.setCentralItem(position, true);
            AppGlobal.getInstance().cacheManager.setPosition(level, parentId, item.id);
        }
        AppGlobal.getInstance().cacheManager.setFlag(level, checked);
        // A selection counts as random only when it lands on the position selectPosition just
        // chose; the marker is reset either way.
        final boolean randomPick = position == randomPosition;
        randomPosition = -1;
        // The host is notified on a later message-loop pass, after the list has started moving.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hostRef != null && hostRef.get() != null) {
                    hostRef.get().onItemSelected(level, item, mode, randomPick);
                }
            }
        });
    }

    @Override
    public void onLoadImage(ISImageView view, int id) {
        if (storeRef == null || storeRef.get() == null) {
            storeRef = new WeakReference<>(AppGlobal.getInstance().dataStore.pictureManager);
        }
        if (storeRef != null && storeRef.get() != null) {
            // The id is stored as the view's tag before the loader is asked to fill it.
            view.setTag(Integer.valueOf(id));
            storeRef.get().imageLoader.setImageView(id, view);
        }
    }

    private List<WordGroup> loadItems() {
        if (storeRef == null || storeRef.get() == null) {
            storeRef = new WeakReference<>(AppGlobal.getInstance().dataStore.pictureManager);
        }
        if (storeRef != null && storeRef.get() != null) {
            // IS_L2 loads with parent 0, so it gets the full list and setParent filters by type;
            // the other levels load only the current parent's items.
            int parent = level == WordPictureManager.ImageSizeLevel.IS_L2 ? 0 : parentId;
            // Copied so that reversing for right-to-left layout doesn't alter the loader's own
            // list.
            List<WordGroup> items = new ArrayList<>(storeRef.get().imageLoader.getItems(parent, depth, true));
            if (rtl) {
                Collections.reverse(items);
            }
            return items;
        }
        return null;
    }

    final void selectPosition(int position) {
        // Stores the item's id as selected and checked before scrolling, so the store already
        // matches when the list settles.
        AppGlobal.getInstance().cacheManager.setPosition(level, parentId, adapter.getItemAt(position).id);
        AppGlobal.getInstance().cacheManager.setFlag(level, true);
        this.randomPosition = position;
        recyclerView.setCentralItem(position, true);
        adapter.refreshSelection();
    }

    @Override
    public void onCentralStateChanged(int state) {
        // At state 0 the background snaps by one page and the notification-muting range is
        // cleared, so later central changes reach the host again.
        if (state == 0) {
            if (background != null) {
                background.snapOffset(visibleCount);
            }
            rangeStart = -1;
            rangeEnd = -1;
        }
    }

    @Override
    public void onCentralScrolled(int dx) {
        LoopImageView loopView = this.background;
        // The background moves opposite to the list. Worked case: width 400 and offset -50 wrap to
        // 350, the fraction is 0.875, and with an 800-pixel bitmap x is 700. The bitmap is then
        // drawn at 700 and at -100, so the two copies meet without a gap.
        int delta = -dx;
        if (delta != 0) {
            loopView.offset += delta;
            if (loopView.loopDrawable != null) {
                int width = loopView.getWidth();
                if (width > 0) {
                    loopView.offset %= width;
                    if (loopView.offset < 0) {
                        loopView.offset += width;
                    }
                    Bitmap bitmap = loopView.loopDrawable.getBitmap();
                    int bitmapWidth = bitmap.getWidth();
                    float fraction = (float) loopView.offset / loopView.getWidth();
                    loopView.loopCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    Canvas canvas = loopView.loopCanvas;
                    float fullWidth = bitmapWidth;
                    float x = fraction * fullWidth;
                    // draw the bitmap twice so the background wraps around
                    canvas.drawBitmap(bitmap, x, 0.0F, null);
                    loopView.loopCanvas.drawBitmap(bitmap, x - fullWidth, 0.0F, null);
                    // bitmapLocked is raised only for the duration of this setImageBitmap call.
                    loopView.bitmapLocked = true;
                    loopView.setImageBitmap(loopView.loopBitmap);
                    loopView.bitmapLocked = false;
                }
            }
            loopView.invalidate();
        }
        // While the adapter is busy, the scroll still moves the background but the host hears
        // nothing.
        if (adapter.busy) {
            return;
        }
        int currentCentralItem = recyclerView.getCurrentCentralItem();
        if (currentCentralItem != lastCentralItem) {
            lastCentralItem = currentCentralItem;
            // With no range set (-1..-1), any central position of 0 or more is reported.
            if ((currentCentralItem < rangeStart || currentCentralItem > rangeEnd) && hostRef != null && hostRef.get() != null) {
                hostRef.get().onCentralItemChanged(level, adapter.getItemAt(currentCentralItem));
            }
        }
    }

    /**
     * Implemented by the parent fragment, which onAttach casts to this type.
     */
    public interface Host {
        void onCentralItemChanged(WordPictureManager.ImageSizeLevel level, WordGroup item);

        void onItemSelected(WordPictureManager.ImageSizeLevel level, WordGroup item, int mode, boolean randomPick);

        void onAttached(ImageStripFragment fragment, WordPictureManager.ImageSizeLevel level);
    }
}

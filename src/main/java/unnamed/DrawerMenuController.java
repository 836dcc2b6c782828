/*
 * Drives a navigation drawer backed by a tree of DrawerItem nodes. The constructor and
 * resetListView build a root item, let the subclass fill it through expandItem, and wrap it in a
 * MenuController that the ListView shows. Clicks arrive through ItemClickListener, which looks the
 * item up by id via findItem. It either lets the adapter open the item or posts onItemChosen,
 * which informs the Callback and then applies the item's behavior. DrawerLayout events go to the
 * optional ActionBarDrawerToggle and to the Callback, and closing the drawer resets the adapter to
 * the root; drawerToggle must be set before attachDrawer.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic DrawerMenuController which can be used by DrawerLayout
 */
public abstract class DrawerMenuController implements DrawerLayout.DrawerListener,
        unnamed.MenuController.ViewFactory {

    /**
     * Used to inflate row layouts and resolve strings and colors.
     */
    public final Context context;

    /**
     * Optional; every use except attachDrawer checks it for null, so the drawer also works without
     * an action bar toggle.
     */
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Root of the menu tree with id 0, which restoreState treats as nothing to restore.
     */
    protected DrawerItem rootItem;
    /**
     * Replaced by resetListView and nulled by clearReferences; ItemClickListener reads it at click
     * time, so clicks act on the current adapter.
     */
    protected unnamed.MenuController adapter;
    /**
     * Held weakly so the controller does not keep the callback reachable; each callback site
     * checks get() for null first.
     */
    private final WeakReference<Callback> listenerRef;
    /**
     * Set by attachDrawer; showToggle, hideToggle, isDrawerOpen and onItemChosen skip their drawer
     * work while it is null.
     */
    private DrawerLayout drawerLayout;

    public DrawerMenuController(Context context, Callback listener) {
        this.listenerRef = new WeakReference<>(listener);
        this.context = context;
        this.drawerToggle = null;

        /* Initial adapter */
        rootItem = new DrawerItem(0, "", -1);
        // expandItem is abstract and runs here during construction, before any subclass field
        // initializers, so implementations cannot rely on subclass fields.
        expandItem(rootItem);
        adapter = new unnamed.MenuController(this, rootItem);
    }

    /**
     * Attach drawer to drawer menu controller
     */
    protected void attachDrawer(final DrawerLayout drawerLayout) {
        // Registers this controller so slide, open, close and state events reach the toggle and
        // the Callback.
        drawerLayout.addDrawerListener(this);
        this.drawerLayout = drawerLayout;
        // drawerToggle must already be set, because this call is not null-checked.
        drawerToggle.syncState();
    }

    protected void attachListView(final ListView navListView) {
        // The listener holds the controller weakly and looks items up by adapter row id.
        navListView.setOnItemClickListener(new ItemClickListener(this));
        navListView.setAdapter(adapter);
    }

    /**
     * Builds a fresh tree and adapter as the constructor does and drops the current level; the
     * existing click listener keeps working because it reads adapter at click time.
     */
    protected void resetListView(final ListView navListView) {
        /* Initial adapter */
        rootItem = new DrawerItem(0, "", -1);
        expandItem(rootItem);
        adapter = new unnamed.MenuController(this, rootItem);
        navListView.setAdapter(adapter);
    }

    /**
     * Selects nav drawer item action bar by calling with android.R.id.home
     *
     * @param item
     * @return true if consumed
     */
    public final boolean onMenuItemSelected(MenuItem item) {
        // Home first steps up one level if the adapter is showing a submenu, without touching the
        // drawer.
        if (item.getItemId() == android.R.id.home) {
            /* Selected a level up drawer hierarchy list item? */
            unnamed.MenuController adapter = this.adapter;
            // At the top level parent is null, so Home falls through to the drawer toggle.
            if (adapter.currentItem.parent != null) {
                adapter.currentItem = adapter.currentItem.parent;
                adapter.notifyDataSetChanged();
                return true;
            }
        }

        if (drawerToggle != null) {
            ActionBarDrawerToggle toggle = drawerToggle;
            if (item != null && item.getItemId() == android.R.id.home && toggle.isDrawerIndicatorEnabled()) {
                /* Toggle the start drawer unless its lock mode forbids it */
                int lockMode = drawerLayout.getDrawerLockMode(Gravity.START);
                // Lock modes 2 and 1 are DrawerLayout's locked-open and locked-closed modes: a
                // drawer locked open is not closed and one locked closed is not opened, yet Home
                // is still reported as consumed.
                if (drawerLayout.isDrawerVisible(Gravity.START) && lockMode != 2) {
                    drawerLayout.closeDrawer(Gravity.START, true);
                } else if (lockMode != 1) {
                    drawerLayout.openDrawer(Gravity.START, true);
                }
                return true;
            }
            // Non-Home items, or Home while the drawer indicator is disabled, are left to the
            // caller.
            return false;
        }

        return false;
    }

    public final void syncToggle() {
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    public final void saveState(Bundle bundle) {
        // Stores only the id of the level being shown; this needs a live adapter, so call it
        // before clearReferences.
        bundle.putInt("siNDLPos", adapter.currentItem.id);
    }

    public final void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        int storedPosition = bundle.getInt("siNDLPos", -1);
        // A missing key yields -1 and the root has id 0, so neither reopens anything; a saved id
        // of 7 calls findItem(7) and opens that item.
        if (storedPosition <= 0) {
            return;
        }
        DrawerItem defaultItem = findItem(storedPosition);
        adapter.openItem(defaultItem);
    }

    /**
     * Sets all references to null
     */
    protected void clearReferences() {
        // With drawerLayout null, showToggle, hideToggle and isDrawerOpen become no-ops.
        adapter = null;
        drawerToggle = null;
        drawerLayout = null;
    }

    public final void showToggle(final boolean animate) {
        if (drawerLayout == null) {
            return;
        }

        drawerLayout.openDrawer(Gravity.START, animate);
        // Brings the toggle's indicator in line with the programmatic open.
        syncToggle();
    }

    public final void hideToggle(final boolean animate) {
        if (drawerLayout == null) {
            return;
        }

        drawerLayout.closeDrawer(Gravity.START, animate);
        syncToggle();
    }

    public final boolean isDrawerOpen() {
        if (drawerLayout == null) {
            return false;
        }
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    protected void selectItemDelayed(final DrawerItem drawerMenuItem, View view) {
        // A Handler created without arguments binds to the calling thread's looper, so
        // onItemChosen runs in a later message, after the click dispatch returns.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                onItemChosen(drawerMenuItem.id, drawerMenuItem);
            }
        });
    }

    protected void onItemChosen(int menuItemId, DrawerItem item) {
        /* Callback */
        if (listenerRef != null && listenerRef.get() != null) {
            // The callback runs before the item's behavior is applied.
            listenerRef.get().onItemSelected(menuItemId);
        }

        // Behaviors other than the three named ones fall back to closing the drawer, as
        // CLOSE_DRAWER does.
        switch (item.behavior) {
            case DrawerItem.Behavior.CLOSE_DRAWER:
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                break;

            case DrawerItem.Behavior.IGNORE:
                break;

            case DrawerItem.Behavior.GO_BACK:
                if (adapter != null) {
                    // GO_BACK returns the list to the top level and leaves the drawer open.
                    adapter.openItem(rootItem);
                }
                break;

            default:
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                break;
        }
    }

    protected final String getString(int stringResId) {
        return context.getString(stringResId);
    }

    /**
     * Expands given item with subitems from resource
     */
    protected abstract void expandItem(DrawerItem drawerMenuItem);

    /**
     * Callback for when a clicked item has been taken by the adapter.
     *
     * @param item
     */
    protected void onItemClosed(DrawerItem item) {
    }

    /**
     * Resolves an item id to its DrawerItem; clicks, plain and expandable rows, and restoreState
     * all go through it, and a null result makes clicks and rows skip the item.
     */
    protected abstract DrawerItem findItem(int id);

    @Override
    public View getView(int position, View view, ViewGroup parent, int type) {
        // Inflates only when no recycled view is passed; a recycled view is reused as is, so its
        // layout is taken to match type.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            int id = -1;
            switch (type) {
                case DrawerItem.ViewType.EXPANDABLE:
                    id = R.layout.list_item_drawer_expandable;
                    break;
                case DrawerItem.ViewType.PLAIN:
                    id = R.layout.list_item_drawer_plain;
                    break;
                case DrawerItem.ViewType.HEADER:
                    id = R.layout.list_item_drawer_header;
                    break;
                case DrawerItem.ViewType.TITLE:
                    id = R.layout.list_item_drawer_title;
                    break;
                case DrawerItem.ViewType.DIVIDER:
                    id = R.layout.list_item_drawer_divider;
                    break;
                default:
                    break;
            }

            view = inflater.inflate(id, parent, false);
        }

        // Only PLAIN and EXPANDABLE rows are bound to item data; HEADER, TITLE and DIVIDER rows
        // are returned as inflated.
        if (type == DrawerItem.ViewType.PLAIN || type == DrawerItem.ViewType.EXPANDABLE) {
            // MenuController passes the row's item id here, not its list position.
            final DrawerItem item = findItem(position);

            if (item == null) {
                return null;
            }

            // Plain rows also get an arrow shown only when the item has children; INVISIBLE rather
            // than GONE keeps its space, so text lines up across rows.
            if (type != DrawerItem.ViewType.EXPANDABLE) {
                ImageView imageView = (ImageView) view.findViewById(R.id.pic);
                TextView textView = (TextView) view.findViewById(R.id.text1);
                ImageView indicatorImageView = (ImageView) view.findViewById(R.id.indicator);
                imageView.setImageResource(item.iconRes);
                textView.setText(item.title);
                textView.setTextColor(LayoutUtils.getColorCompat(context, R.color.primary_text));

                int indicatorId = R.drawable.ic_keyboard_arrow_right_white_36dp;
                indicatorImageView.setImageResource(indicatorId);
                indicatorImageView.setVisibility(item.childCount() > 0 ?
                        View.VISIBLE : View.INVISIBLE);
            } else {
                ImageView imageView = (ImageView) view.findViewById(R.id.pic);
                TextView textView = (TextView) view.findViewById(R.id.text1);
                imageView.setImageResource(item.iconRes);
                textView.setText(item.title);

                textView.setTextColor(LayoutUtils.getColorCompat(context, R.color.primary_text));
            }
        }

        return view;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Each close resets the list to the top level, so the next open starts from the root.
        adapter.openItem(rootItem);
        if (drawerToggle != null) {
            drawerToggle.onDrawerClosed(drawerView);
        }

        /* Callback */
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onClosed();
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerToggle != null) {
            drawerToggle.onDrawerOpened(drawerView);
        }

        /* Callback */
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onOpened();
        }
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        if (drawerToggle != null) {
            drawerToggle.onDrawerSlide(drawerView, slideOffset);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (drawerToggle != null) {
            drawerToggle.onDrawerStateChanged(newState);
        }
    }

    /**
     * Releases the images held by the drawer views; the generic controller holds none.
     */
    public void releaseImages() {
    }

    /**
     * Callback.
     */
    public interface Callback {

        void onOpened();

        void onClosed();

        /**
         * Callback for when a drawer menu item is chosen or selected.
         */
        void onItemSelected(int menuItemId);
    }

    /**
     * Drawer menu item data structure
     */
    public static final class DrawerItem {

        /**
         * Key used by findItem, saveState and click handling; dividers use -1.
         */
        public final int id;
        public final String title;
        public final int iconRes;
        /**
         * Ordered child rows; null for dividers made by the no-argument constructor.
         */
        public List<DrawerItem> children;
        /**
         * Set by addChild and addDivider; a null parent marks the top level for Home navigation.
         */
        public DrawerItem parent = null;
        public int behavior;
        public int viewType;

        public DrawerItem(int id, String title, int iconRes) {
            this(id, title, iconRes, ViewType.PLAIN);
        }

        private DrawerItem(int id, String title, int iconRes, int viewType) {
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
            this.viewType = viewType;
            this.children = new ArrayList<>();
            this.behavior = Behavior.CLOSE_DRAWER;
        }

        private DrawerItem(int id, String title, int iconRes, byte marker) {
            this(id, title, iconRes, ViewType.PLAIN);
            this.children.clear();
            for (int i = 0; i < this.children.size(); i++) {
                this.children.get(i).parent = this;
            }
        }

        /**
         * Builds a divider row: no title, id -1, icon 0 and a null children list.
         */
        public DrawerItem() {
            this.viewType = ViewType.DIVIDER;
            this.id = -1;
            this.title = null;
            this.iconRes = 0;
            this.children = null;
            this.behavior = Behavior.CLOSE_DRAWER;
        }

        public final DrawerItem addChild(int id, String title, int iconRes, int viewType) {
            // The byte marker selects the constructor that starts with an empty child list; the
            // parent and view type are set afterwards.
            DrawerItem child = new DrawerItem(id, title, iconRes, (byte) 0);
            child.parent = this;
            child.viewType = viewType;
            this.children.add(child);

            return child;
        }

        public final void addDivider() {
            DrawerItem child = new DrawerItem();
            child.parent = this;
            this.children.add(child);
        }

        public final int childCount() {
            return this.children.size();
        }

        public final DrawerItem getChild(int index) {
            // Out-of-range indices return null instead of throwing.
            return index >= 0 && index < this.children.size() ? this.children.get(index) : null;
        }

        /**
         * Behaviors
         */
        public static final class Behavior {
            /**
             * CLOSE_DRAWER is the default for every new item; onItemChosen switches on these
             * values.
             */
            public static final int CLOSE_DRAWER = 1;
            public static final int GO_BACK = 2;
            public static final int IGNORE = 3;
        }

        public static final class ViewType {
            /**
             * Row layouts chosen in getView; PLAIN is the default for the public constructor.
             */
            public static final int PLAIN = 1;
            public static final int HEADER = 2;
            public static final int TITLE = 3;
            public static final int DIVIDER = 4;
            public static final int EXPANDABLE = 5;
        }
    }

    static final class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Weak, so the ListView's listener does not keep the controller reachable; clicks are
         * ignored once it is gone.
         */
        public final WeakReference<DrawerMenuController> ownerRef;

        public ItemClickListener(DrawerMenuController owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view,
                                      final int position, long id) {
            if (ownerRef == null || ownerRef.get() == null) {
                return;
            }

            final DrawerMenuController controller = ownerRef.get();

            // The adapter's row id, not the position, is used as the item id.
            final DrawerItem item = controller.findItem((int) id);
            if (item == null) {
                return;
            }

            // When the adapter takes the item itself, onItemClosed is called and nothing is
            // selected; otherwise the choice is posted through selectItemDelayed.
            if (controller.adapter.openItem(item)) {
                controller.onItemClosed(item);
                return;
            }

            controller.selectItemDelayed(item, view);
        }
    }
}

package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter of the drawer menu: the rows are the children of the item that is currently open.
 * Rows are built by the view factory, which gets the item id and the view type of each row.
 */
public final class MenuController extends BaseAdapter {

    /**
     * Builds the row view of the item with the given id.
     */
    public interface ViewFactory {
        View getView(int itemId, View convertView, ViewGroup parent, int viewType);
    }

    private final ViewFactory factory;

    /**
     * The item whose children are listed
     */
    public DrawerMenuController.DrawerItem currentItem;

    public MenuController(ViewFactory factory, DrawerMenuController.DrawerItem root) {
        this.factory = factory;
        this.currentItem = root;
    }

    /**
     * Opens the item as the listed level when it has children.
     *
     * @return true if the item was opened, false if it has no children
     */
    public final boolean openItem(DrawerMenuController.DrawerItem item) {
        if (item == null || item.children == null || item.childCount() == 0) {
            return false;
        }

        currentItem = item;
        notifyDataSetChanged();
        return true;
    }

    @Override
    public final int getCount() {
        return currentItem.children == null ? 0 : currentItem.childCount();
    }

    @Override
    public final DrawerMenuController.DrawerItem getItem(int position) {
        return currentItem.getChild(position);
    }

    /**
     * The row id is the id of the item, so a click can be mapped back to the item.
     */
    @Override
    public final long getItemId(int position) {
        DrawerMenuController.DrawerItem item = getItem(position);
        return item == null ? -1 : item.id;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final int getViewTypeCount() {
        return DrawerMenuController.DrawerItem.ViewType.EXPANDABLE + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    /**
     * Dividers and titles can not be chosen.
     */
    @Override
    public final boolean isEnabled(int position) {
        int viewType = getItem(position).viewType;
        return viewType != DrawerMenuController.DrawerItem.ViewType.TITLE
                && viewType != DrawerMenuController.DrawerItem.ViewType.DIVIDER;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenuController.DrawerItem item = getItem(position);
        return factory.getView(item.id, convertView, parent, item.viewType);
    }
}

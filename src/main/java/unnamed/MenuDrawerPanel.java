package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvotix.base.MainActivity;
import com.norvotix.base.PhaseTwoLSActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Specialized drawer menu controller.
 *
 * This controller manages the item hierarchy and modifies the view when needed to visually represent
 * the menu alternatives.
 * <br/>
 * <p>The controller establishes special item behaviors.</p>
 */
public final class MenuDrawerPanel
        extends DrawerMenuController
{
    /**
     * Static so that the header survives a new controller instance; weak so that it does not keep
     * the list view alive.
     */
    private static WeakReference<View>      cachedHeaderRef;    // Cached reference of header so if list view is reconfigured, the header is preserved

    private View        sectionView;
    private View        bannerView, leftPromoView, rightPromoView;
    private TextView    leftPromoText, rightPromoText;
    private TextView    levelCountText, statusText;
    private ImageView   backgroundImage, levelIcon, secondaryIcon;
    private ProgressBar levelProgressBar;
    public  View        overlayContainer;
    private TextView    titleText, actionText, subtitleText;
    private View        upperRow, lowerRow;
    private ImageView   leftArrow, rightArrow;
    private View        extraInfoView;
    private ImageView   animatedIcon;
    public  WeakReference<ImageView> animationIconRef;

    // Items indexed by their id for lookup
    private SparseArray<DrawerItem> itemsById;

    // Levels key captured when the drawer opens, compared when it closes
    public String cachedDate;

    public MenuDrawerPanel(Context context, Callback callback)
    {
        super(context, callback);
    }

    /**
     * Builds the menu item hierarchy under the specified root item.
     *
     * @param root The root item to which the items are added
     */
    @Override
    public void expandItem(DrawerItem root)
    {
        itemsById = new SparseArray<>();

        DrawerItem learningSection = addItemWithTitle(18, getString(R.string.drawer_menu_home_header), 2131165609, root);
        addSectionItem(33, 2131624199, DrawerItem.ViewType.HEADER, learningSection).behavior = DrawerItem.Behavior.GO_BACK;
        addSectionItemWithTitle(19, getString(2131624447), pickIconRes(1, true), learningSection).behavior = DrawerItem.Behavior.IGNORE;
        learningSection.addDivider();

        // Intermediate level title, with a counter appended when applicable
        String intermediateTitle = context.getString(2131624448);
        int intermediateCount = AppGlobal.getInstance().preferences.getLevel2UnlockCount();
        // A count is added to the title only when none of the access checks apply and the count is
        // positive; for example, a count of 3 adds the formatted text for 3 after the title.
        addSectionItemWithTitle(20, !AppGlobal.getInstance().preferences.isUpgraded()
                        && !AppGlobal.getInstance().preferences.isIntermediatePurchased()
                        && !AppGlobal.getInstance().preferences.isUpgraded()
                        && !AppGlobal.getInstance().preferences.isIntermediatePurchased()
                        && intermediateCount > 0
                ? intermediateTitle + " " + String.format(context.getString(2131624085), Integer.valueOf(intermediateCount)) : intermediateTitle,
                pickIconRes(2, true), learningSection).behavior = DrawerItem.Behavior.IGNORE;
        learningSection.addDivider();

        // Advanced level title, with a counter appended when applicable
        String advancedTitle = context.getString(2131624446);
        int advancedCount = AppGlobal.getInstance().preferences.getAdvancedBadgeCount();
        // The advanced title follows the same rule as the intermediate one, except that it has no
        // separate purchase check.
        addSectionItemWithTitle(21, !AppGlobal.getInstance().preferences.isUpgraded()
                        && !AppGlobal.getInstance().preferences.isAdvancedPurchased()
                        && !AppGlobal.getInstance().preferences.isUpgraded()
                        && advancedCount > 0
                ? advancedTitle + " " + String.format(context.getString(2131624085), Integer.valueOf(advancedCount)) : advancedTitle,
                pickIconRes(3, true), learningSection).behavior = DrawerItem.Behavior.IGNORE;

        // This item exists only in the MAIN build variant.
        if (AppModes.defaultLinkType == AppModes.AppModeType.PLAY_STORE)
        {
            root.addDivider();
            addItemByTitleRes(2, 2131624201, 2131165582, root).behavior = DrawerItem.Behavior.IGNORE;
        }

        root.addDivider();
        addItemByTitleRes(37, 2131624200, 2131165593, root).behavior = DrawerItem.Behavior.IGNORE;
        root.addDivider();
        addItemByTitleRes(1, 2131624193, 2131165589, root).behavior = DrawerItem.Behavior.IGNORE;
        root.addDivider();
        addItemByTitleRes(32, 2131624196, R.drawable.ic_st_tv_inactive, root).behavior = DrawerItem.Behavior.IGNORE;
        root.addDivider();

        DrawerItem otherSection = addItemByTitleRes(17, 2131624197, 2131165564, root);
        addSectionItem(34, 2131624197, DrawerItem.ViewType.HEADER, otherSection).behavior = DrawerItem.Behavior.GO_BACK;
        addItemByTitleRes(4, 2131624190, 2131165601, otherSection).behavior = DrawerItem.Behavior.IGNORE;
        otherSection.addDivider();
        addItemByTitleRes(3, 2131624191, 2131165584, otherSection).behavior = DrawerItem.Behavior.IGNORE;
        otherSection.addDivider();
        addItemByTitleRes(40, 2131624194, 2131165828, otherSection).behavior = DrawerItem.Behavior.IGNORE;
        otherSection.addDivider();
        addItemByTitleRes(12, 2131624188, 2131165557, otherSection).behavior = DrawerItem.Behavior.IGNORE;

        // The promotion text views are set in attachDrawer, so they are filled here only when the
        // drawer was attached before the items were built and the links were enabled.
        if (leftPromoText != null)
            leftPromoText.setText(context.getString(2131624244));

        if (rightPromoText != null)
            rightPromoText.setText(context.getString(2131624243));
    }

    /**
     * <p>Attaches the drawer to the drawer layout.</p>
     *
     * @param drawerLayout The drawer layout to which the drawer is attached
     */
    @Override
    public void attachDrawer(DrawerLayout drawerLayout)
    {
        super.attachDrawer(drawerLayout);

        bannerView = drawerLayout.findViewById(R.id.banner);

        // On a phone layout in landscape the promotion rows are hidden.
        int promoVisibility = (context.getResources().getBoolean(R.bool.phoneLayout) && LayoutUtils.isLandscape(context)) ? View.GONE : View.VISIBLE;

        // Any error while looking up or setting up the promotion links is ignored so the rest of
        // the drawer can still be attached.
        try
        {
            if (Abbreviations.playStoreLinkEnabled && !LayoutUtils.isAppInstalled(context))
            {
                leftPromoView = drawerLayout.findViewById(R.id.leftlink);
                leftPromoText = (TextView)drawerLayout.findViewById(R.id.linktext1);
                leftPromoView.setVisibility(promoVisibility);
                leftPromoView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view) {
                        LayoutUtils.openPlayStore(context);
                    }
                });
            }
            else {
                drawerLayout.findViewById(R.id.leftlink).setVisibility(View.GONE);
            }

            if (Abbreviations.defaultStoreLinkEnabled && !LayoutUtils.isPackageEnabledDefault(context))
            {
                rightPromoView = drawerLayout.findViewById(R.id.rightlink);
                rightPromoText = (TextView)drawerLayout.findViewById(R.id.linktext2);
                rightPromoView.setVisibility(promoVisibility);
                rightPromoView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        LayoutUtils.openPlayStoreDefault(context);
                    }
                });
            }
        }
        catch (Exception ex)
        {
            // ignored
        }

        // Click listener for image buttons clicks
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onHeaderButtonClick(v);
            }
        };

        // Each arrow's tag is the item id that onHeaderButtonClick passes on; ids 6 to 9 are
        // handled without closing the drawer.
        ImageView imageView = (ImageView)drawerLayout.findViewById(R.id.arrow2);
        imageView.setTag(7);
        imageView.setOnClickListener(onClickListener);

        imageView = (ImageView)drawerLayout.findViewById(R.id.arrow3);
        imageView.setTag(8);
        imageView.setOnClickListener(onClickListener);

        imageView = (ImageView)drawerLayout.findViewById(R.id.arrow4);
        imageView.setTag(9);
        imageView.setOnClickListener(onClickListener);

        imageView = (ImageView)drawerLayout.findViewById(R.id.arrow1);
        imageView.setTag(6);
        imageView.setOnClickListener(onClickListener);

        // Banner message
        statusText = (TextView)drawerLayout.findViewById(R.id.status);
        statusText.setText(getString(R.string.drawer_menu_loading_data));
    }

    /**
     * Turn the overlay on
     */
    private void showOverlay()
    {
        if ((overlayContainer != null) && (sectionView != null))
        {
            overlayContainer.setVisibility(View.VISIBLE);
            sectionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turn the overlay off
     */
    private void hideOverlay()
    {
        if ((overlayContainer != null) && (sectionView != null))
        {
            overlayContainer.setVisibility(View.GONE);
            sectionView.setVisibility(View.GONE);
        }
    }

    /**
     * Reset banner message
     */
    private void resetBanner()
    {
        hidePromoRows();

        if (bannerView != null)
            bannerView.setVisibility(View.VISIBLE);

        if (statusText != null)
            statusText.setText(getString(R.string.drawer_menu_loading_data));
    }

    /**
     * Hide promotion rows
     */
    private void hidePromoRows()
    {
        if (Abbreviations.playStoreLinkEnabled && (leftPromoView != null))
            leftPromoView.setVisibility(View.GONE);

        if (Abbreviations.defaultStoreLinkEnabled && (rightPromoView != null))
            rightPromoView.setVisibility(View.GONE);
    }

    /**
     * Updates the visibility of the app promotion rows.
     */
    private void updatePromoVisibility()
    {
        // Decide the app promo visibility (hidden for phone layout in landscape)
        int promoVisibility = (context.getResources().getBoolean(R.bool.phoneLayout) && LayoutUtils.isLandscape(context)) ? View.GONE : View.VISIBLE;

        if (Abbreviations.playStoreLinkEnabled && !LayoutUtils.isAppInstalled(context))
        {
            hideBanner();

            if (leftPromoView != null)
                leftPromoView.setVisibility(promoVisibility);
        }

        if (Abbreviations.defaultStoreLinkEnabled && !LayoutUtils.isPackageEnabledDefault(context))
        {
            hideBanner();

            if (rightPromoView != null)
                rightPromoView.setVisibility(promoVisibility);
        }
    }

    /**
     * Hide the banner
     */
    private void hideBanner()
    {
        if (bannerView != null)
            bannerView.setVisibility(View.GONE);
    }

    @Override
    public void attachListView(ListView listView)
    {
        View headerView;

        // The adapter is cleared before headers are added, because the header count is checked on
        // a list that may still hold an adapter from an earlier attach.
        listView.setAdapter(null);

        if (listView.getHeaderViewsCount() == 0)
        {
            headerView = LayoutInflater.from(listView.getContext()).inflate(R.layout.drawer_header, listView, false);
            // The header is added only when the list has none, so re-attaching a list that kept
            // its header never stacks a second one; the header is added as not selectable.
            listView.addHeaderView(headerView, null, false);

            // create a weak reference to the header so we can reuse it if the list gets reset
            cachedHeaderRef = new WeakReference<>(headerView);
        }

        // A header added by an earlier attach is reached through the static weak reference; if it
        // has been collected, none of the header fields are bound and later calls check for null
        // before using them.
        if ((cachedHeaderRef != null) && (cachedHeaderRef.get() != null))
        {
            headerView = cachedHeaderRef.get();

            levelCountText = (TextView)headerView.findViewById(R.id.levelNumber);
            levelIcon = (ImageView)headerView.findViewById(R.id.status_level);
            levelProgressBar = (ProgressBar)headerView.findViewById(R.id.playerProgress);
            backgroundImage = (ImageView)headerView.findViewById(R.id.bg);
            secondaryIcon = (ImageView)headerView.findViewById(2131231020);
            overlayContainer = headerView.findViewById(R.id.overlay);
            sectionView = headerView.findViewById(R.id.clickContainer);

            Point screenSize = LayoutUtils.getScreenSize(context);
            backgroundImage.setImageBitmap(BitmapUtils.decodeSampled(context, R.drawable.bg_space, screenSize, false));

            titleText = (TextView)headerView.findViewById(R.id.txt_one);
            actionText = (TextView)headerView.findViewById(R.id.txt_two);
            subtitleText = (TextView)headerView.findViewById(R.id.txt_tree);
            upperRow = headerView.findViewById(R.id.player_first);
            lowerRow = headerView.findViewById(R.id.player_last);
            leftArrow = (ImageView)headerView.findViewById(R.id.arrow_first);
            rightArrow = (ImageView)headerView.findViewById(R.id.arrow_last);
            extraInfoView = headerView.findViewById(R.id.rl_third_txt);
            animatedIcon = (ImageView)headerView.findViewById(R.id.status_ads);

            // Click listener for image buttons clicks
            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onHeaderButtonClick(v);
                }
            };

            // Tag 35 is sent as item 30; tag 31 reaches the default case and closes the drawer;
            // tag 38 is the ad icon.
            titleText.setTag(35);
            titleText.setOnClickListener(onClickListener);

            actionText.setTag(35);
            actionText.setOnClickListener(onClickListener);

            leftArrow.setTag(35);
            leftArrow.setOnClickListener(onClickListener);

            rightArrow.setTag(31);
            rightArrow.setOnClickListener(onClickListener);

            subtitleText.setTag(35);
            subtitleText.setOnClickListener(onClickListener);

            extraInfoView.setTag(35);
            extraInfoView.setOnClickListener(onClickListener);

            animatedIcon.setTag(38);
            animatedIcon.setOnClickListener(onClickListener);

            // Trigger state update
            applyPlayerState(AppGlobal.getInstance().achievementSync.mode);
        }

        super.attachListView(listView);

        refreshHeader();

        // Reset the banner when the current root is item 17
        if (adapter.currentItem.id == 17)
            resetBanner();
    }

    /**
     * <p>Applies the appearance of the drawer header to the current state of player information
     * synchronization.</p>
     */
    public void applyPlayerState(int state)
    {
        // Listview header may not exist, so don't do anything further
        if (titleText == null)
            return;

        // A mode not listed here leaves the header as it was.
        switch (state)
        {
            case SnapshotSyncManager.SyncMode.IDLE:
                upperRow.setVisibility(View.VISIBLE);
                titleText.setText(R.string.player_toplevel_name);
                extraInfoView.setVisibility(View.GONE);
                lowerRow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.INVISIBLE);
                animatedIcon.setVisibility(View.GONE);
                break;

            case SnapshotSyncManager.SyncMode.DISABLED:
                upperRow.setVisibility(View.INVISIBLE);
                extraInfoView.setVisibility(View.GONE);
                lowerRow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.INVISIBLE);
                animatedIcon.setVisibility(View.GONE);
                break;

            case SnapshotSyncManager.SyncMode.PENDING:
            case SnapshotSyncManager.SyncMode.ENABLED:
                upperRow.setVisibility(View.INVISIBLE);
                lowerRow.setVisibility(View.VISIBLE);
                actionText.setText(R.string.drawer_menu_home_top_item2);

                extraInfoView.setVisibility(View.VISIBLE);
                // An empty saved value leaves the previous subtitle text in place.
                String lastPlayedDate = AppGlobal.getInstance().achievementSync.getSavedData();
                if (!lastPlayedDate.isEmpty())
                    subtitleText.setText(lastPlayedDate);

                rightArrow.setVisibility(View.VISIBLE);
                animatedIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void resetListView(ListView listView)
    {
        super.resetListView(listView);

        refreshHeader();
    }

    /**
     * Expands the drawer section with id 18, if present
     */
    public void openFirstSection()
    {
        DrawerItem section = null;

        // Find menu item for the section
        if ((rootItem != null) && (rootItem.children != null))
        {
            // Only direct children of the root are searched.
            for (DrawerItem item : rootItem.children)
                if ((item != null) && (item.id == 18)) {
                    section = item;
                    break;
                }
        }

        // Open section if found
        if ((section != null) && (adapter != null))
        {
            hidePromoRows();
            adapter.openItem(section);
        }
    }

    public boolean hasResumeItem()
    {
        boolean exists = false;

        if (adapter != null)
        {
            DrawerItem item = null;

            // Try to find the specified item and assign it to result
            for (int count = 0; count < adapter.currentItem.childCount(); count++)
            {
                DrawerItem child = adapter.currentItem.getChild(count);
                if ((child != null) && (child.id == 19)) {
                    item = child;
                    break;
                }
            }

            exists = (item != null) ? true : false;
        }

        return exists;
    }

    /**
     * Override of release images handler
     */
    @Override
    public void releaseImages()
    {
        super.releaseImages();

        if ((backgroundImage != null))
            backgroundImage.setImageBitmap(null);
    }

    /**
     * Updates the list view header overlay, level progress and player state.
     */
    private void refreshHeader()
    {
        if (adapter != null)
        {
            int id = adapter.currentItem.id;

            // Only the top level (id 0) and section 18 show the header overlay; any other open
            // section hides it, and the level progress below is then skipped.
            if ((id != 0) && (id != 18))
            {
                hideOverlay();
                return;
            }

            showOverlay();
        }

        if (levelProgressBar != null)
        {
            int difficulty = AppGlobal.getInstance().preferences.getDifficulty();
            int levelsCompleted = AppGlobal.getInstance().levelStats.getLevelProgress(difficulty);

            // The count is formatted with the current locale so the digits match the user's
            // language.
            levelCountText.setText(String.format(LayoutUtils.getCurrentLocale(), "%d", levelsCompleted));

            // Set the progress
            levelProgressBar.setMax(GameConstants.LEVEL_COUNT);
            levelProgressBar.setProgress(levelsCompleted);

            // Set the icon
            int[] LEVEL_ICON_IDS = new int[]{0, R.drawable.ic_home_beg_beg_level, R.drawable.ic_home_beg_int_level, R.drawable.ic_home_beg_adv_level};
            // Difficulty is used as an index into a table with an empty slot 0, so it must be 1 to
            // 3; any other value throws.
            levelIcon.setImageResource(LEVEL_ICON_IDS[difficulty]);
        }

        applyPlayerState(AppGlobal.getInstance().achievementSync.mode);
    }

    @Override
    public void onItemClosed(DrawerItem item)
    {
        super.onItemClosed(item);

        // Item ids 0 and 18 keep the overlay; closing into section 17 brings back the banner and
        // its loading text, and any other item hides the banner.
        if ((item.id == 0) || (item.id == 18))
            showOverlay();
        else
        {
            hideOverlay();

            if (item.id == 17)
                resetBanner();
            else
                hideBanner();
        }

        // The promotion rows are shown only at the top level.
        if (item.id != 0)
            hidePromoRows();
    }

    @Override
    public void onDrawerClosed(View drawerView)
    {
        super.onDrawerClosed(drawerView);

        // Refresh header and hide banner
        refreshHeader();
        hideBanner();

        // Update promo visibility
        updatePromoVisibility();

        // Restart the learning activity if the levels key changed while the drawer was open
        if ((cachedDate != null) && !cachedDate.equalsIgnoreCase(LayoutUtils.getLevelsKey()))
        {
            MainActivity activity = (MainActivity)context;

            // The level is advanced and the restart flags are set before the new activity starts,
            // so the activity sees them when the result (request code 2) comes back.
            LayoutUtils.advanceLevel();

            activity.phaseOneStarted = true;
            activity.restarting = true;

            Intent intent = new Intent(activity, PhaseTwoLSActivity.class);
            intent.putExtra("pb", true);
            intent.putExtra("ndap", true);
            activity.startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView)
    {
        super.onDrawerOpened(drawerView);

        // Update cached date/key for automatic level update function
        cachedDate = LayoutUtils.getLevelsKey();

        // Update progress
        refreshHeader();
        hideBanner();
    }

    @Override
    public void onItemChosen(final int previousItemId, DrawerItem newItem)
    {
        super.onItemChosen(previousItemId, newItem);

        if (newItem.behavior == DrawerItem.Behavior.GO_BACK)
        {
            // Whenever the menu goes back, the header is refreshed.
            refreshHeader();

            // Hide banner.
            hideBanner();
        }
    }

    /**
     * Picks the level icon resource for the specified level and state
     *
     * @param purpose   The level the icon is needed for
     * @param isOn      Marks that the icon needs to represent an "on" state
     * @return          The resource ID of the icon
     */
    private static int pickIconRes(int purpose, boolean isOn)
    {
        final int[] LEVEL_ICON_IDS = {0, R.drawable.ic_st_level_icon1, R.drawable.ic_st_level_icon2, R.drawable.ic_st_level_icon3};
        final int[] LEVEL_ICON_IDS_OFF = {0, R.drawable.ic_st_level_icon1_off, R.drawable.ic_st_level_icon2_off, R.drawable.ic_st_level_icon3_off};
        // Purpose must be 1 to 3; slot 0 holds no resource and larger values throw.
        return isOn ? LEVEL_ICON_IDS[purpose] : LEVEL_ICON_IDS_OFF[purpose];
    }

    /**
     * Prepares the progress label string for the specific level.
     *
     * @param level  The level for which the label is prepared
     * @return       The label string for the specified level
     */
    private static String formatProgressLabel(int level)
    {
        // Get the level progress
        int levelProgress = AppGlobal.getInstance().levelStats.getLevelProgress(level);

        // Format and compose the complete description
        return Integer.toString(levelProgress) + " / " + Integer.toString(GameConstants.LEVEL_COUNT);
    }

    /**
     * Adds the menu item using the title for the string resource passed.
     *
     * @param id        The ID to create the item by
     * @param titleId   The ID of the string resource that is the title
     * @param iconRes   The resource of the image that must be made icon
     * @param parent    The parent of the item to be added
     *
     * @return          A reference to the item newly created
     */
    private DrawerItem addItemByTitleRes(int id, int titleId, int iconRes, DrawerItem parent)
    {
        String title = getString(titleId);
        return addItemWithTitle(id, title, iconRes, parent);
    }

    /**
     * Adds the item using the title for the string ID, the arrow icon and the specified view type.
     *
     * @param id        The ID to create the item by
     * @param titleId   The ID of the string resource that is the title
     * @param viewType  The type of the view assigned
     * @param parent    The parent of the item to be added
     *
     * @return          A reference to the item newly created
     */
    private DrawerItem addSectionItem(int id, int titleId, int viewType, DrawerItem parent)
    {
        String title = getString(titleId);
        return addItemWithStyle(id, title, R.drawable.ic_st_arrow, viewType, parent);
    }


    /**
     * Adds the menu item with this ID and by the title specified.
     *
     * @param id        The ID to create the item by
     * @param title     The title of the item
     * @param iconRes   The resource of the image that must be made icon
     * @param parent    The parent of the item to be added
     *
     * @return          A reference to the item newly created
     */
    private DrawerItem addItemWithTitle(int id, String title, int iconRes, DrawerItem parent)
    {
        return addItemWithStyle(id, title, iconRes, DrawerItem.ViewType.PLAIN, parent);
    }

    /**
     * Adds the item with the specified content and view type.
     *
     * @param id        The ID to create the item by
     * @param title     The title of the item
     * @param iconRes   The icon resource ID
     * @param viewType  The type of the view assigned
     * @param parent    The parent of the item to be added
     *
     * @return          A reference to the item newly created
     */
    private DrawerItem addItemWithStyle(int id, String title, int iconRes, int viewType, DrawerItem parent)
    {
        // Add the item to the parent and put the item in the dictionary
        DrawerItem item = parent.addChild(id, title, iconRes, viewType);
        itemsById.append(id, item);
        return item;
    }

    /**
     * Adds the expandable item with string title.
     *
     * @param id        The ID to create the item by
     * @param title     The string title of the item
     * @param iconRes   The resource of the image that must be made icon
     * @param parent    The parent of the item to be added
     *
     * @return          A reference to the item newly created
     */
    private DrawerItem addSectionItemWithTitle(int id, String title, int iconRes, DrawerItem parent)
    {
        return addItemWithStyle(id, title, iconRes, DrawerItem.ViewType.EXPANDABLE, parent);
    }


    @Override
    public DrawerItem findItem(int id)
    {
        return itemsById.get(id);
    }


    /**
     * <p>Sound toggle clicks only toggle the setting and update the row. Other items are passed to the
     * base implementation; for items 33 and 34 the promotion links are updated afterwards.</p>
     *
     * @param item        The item which is to be selected
     * @param anchorView  The anchor (origin) view (typically a view that holds the clicked list item)
     */
    @Override
    public void selectItemDelayed(DrawerItem item, View anchorView)
    {
        // Sound toggle: only toggle and let the change be registered
        if (item.id == 11)
        {
            // Get sound flag preference
            boolean flag = AppGlobal.getInstance().preferences.isSoundOn();

            // Toggle & save the preference
            AppGlobal.getInstance().preferences.setSoundOn(!flag);

            // Retrieve UI controls and update details for sound toggle row
            bindToggleRow(anchorView);
        }
        else
        {
            super.selectItemDelayed(item, anchorView);

            // Update promo visibility
            if ((item.id == 33) || (item.id == 34))
                updatePromoVisibility();
        }
    }

    @Override
    public View getView(int viewType, View convertView, ViewGroup parent, int position)
    {
        // Call the parent implementation to create the view as a standard row
        View result = super.getView(viewType, convertView, parent, position);

        // Hide the hint row by default
        bindHintRow(result, View.GONE, -1);

        // Retrieve the selected difficulty
        int difficulty = AppGlobal.getInstance().preferences.getDifficulty();

        // Customize remaining styles based on type of view
        switch(viewType)
        {
            case 19:
                bindLevelRow(result, 1);
                break;

            case 20:
                bindLevelRow(result, 2);
                break;

            case 21:
                bindLevelRow(result, 3);
                break;

            case 14:
                bindSelectableRow(result, 1, difficulty == 1);
                break;

            case 15:
                bindSelectableRow(result, 2, difficulty == 2);
                break;

            case 16:
                bindSelectableRow(result, 3, difficulty == 3);
                break;

            // Row 13 shows the current difficulty and is never marked selected.
            case 13:
                bindSelectableRow(result, difficulty, false);
                break;

            case 11:
                bindToggleRow(result);
                break;

            case 18:
                ((TextView)result.findViewById(R.id.header)).setText(getString(R.string.drawer_menu_home_header));
                break;

            case 32:
            {
                ImageView tvButton = (ImageView)result.findViewById(R.id.iconImage);
                TextView titleTxt = (TextView)result.findViewById(R.id.header);
                titleTxt.setText(findItem(32).title);

                // Animate the icon while the count is positive
                if (AppGlobal.getInstance().supportHelper.ticketCount > 0)
                {
                    tvButton.setImageResource(R.drawable.ic_st_tv_btn);
                    AnimationDrawable animationDrawable = (AnimationDrawable)tvButton.getDrawable();
                    animationDrawable.start();
                }
                else
                    tvButton.setImageResource(R.drawable.ic_st_tv_inactive);

                // Keep reference weak so it doesn't cause memory leaks
                animationIconRef = new WeakReference<ImageView>(tvButton);
                break;
            }

            case 33:
            case 34:
            {
                // Section title
                ImageView imageView = (ImageView)result.findViewById(R.id.iconImage);
                TextView titleTxt = (TextView)result.findViewById(R.id.header);
                // The view type is also the item id here, so the item must be registered under 33
                // or 34.
                DrawerItem item = findItem(viewType);
                imageView.setImageResource(item.iconRes);
                titleTxt.setText(item.title);
                break;
            }
        }

        return result;
    }

    /**
     * <p>Binds the view to data and modifies it for display of the sound toggle row.</p>
     *
     * @param result  The view that will be modified
     */
    private void bindToggleRow(View result)
    {
        boolean isSoundOn = AppGlobal.getInstance().preferences.isSoundOn();
        ImageView imageView = (ImageView)result.findViewById(R.id.iconImage);
        SwitchCompat button = (SwitchCompat)result.findViewById(R.id.checkbox);
        TextView titleTxt = (TextView)result.findViewById(R.id.header);
        imageView.setImageResource(R.drawable.ic_st_level_sound_on);
        button.setChecked(isSoundOn);
        titleTxt.setText(findItem(11).title);
    }

    /**
     * Binds data and style to selectable level listing rows.
     *
     * @param result        The view expected to assume a style
     * @param value         The value by which the view is distinguished
     * @param isSelected    True if this item has been selected, false otherwise
     */
    private void bindSelectableRow(View result, int value, boolean isSelected)
    {
        TextView titleTxt = (TextView)result.findViewById(R.id.header);
        titleTxt.setText(formatProgressLabel(value));
        titleTxt.setTextColor(LayoutUtils.getColorCompat(context, isSelected ? R.color.drawer_selected : R.color.drawer_default));

        ((ImageView)result.findViewById(R.id.iconImage)).setImageResource(pickIconRes(value, true));
    }

    /**
     * Binds data and style to learning level listing rows. The level listing contains a switch for
     * level selection and/or deselection.
     *
     * @param result        The view expected to assume a style
     * @param level         The level value by which the view is distinguished
     */
    private void bindLevelRow(View result, int level)
    {
        // Temporary variables
        final int value = level;
        // Stays false for any level outside 1 to 3.
        Boolean isSelected = false;
        int levelInDownload = AppGlobal.getInstance().preferences.getCurrentDownloadedLevel();

        // Set the corresponding setting and status
        switch (value)
        {
            case 1:
                isSelected = AppGlobal.getInstance().preferences.isBeginnerLevelSelected();
                break;

            case 2:
                isSelected = AppGlobal.getInstance().preferences.isIntermediateLevelSelected();
                break;

            case 3:
                isSelected = AppGlobal.getInstance().preferences.isAdvancedLevelSelected();
                break;
        }

        final MediaCacheLoader.CacheResult cacheResult = AppGlobal.getInstance().mediaCacheLoader.getResult();
        final ArrayList<Integer> unlockedLevels = AppGlobal.getInstance().levelStats.getUnlockedLevels();

        // References to controls that need to be configured
        TextView titleTxt = (TextView)result.findViewById(R.id.header);
        ImageView imageView = (ImageView)result.findViewById(R.id.iconImage);
        final SwitchCompat titleToggle = (SwitchCompat)result.findViewById(2131231169);

        // The switch only works when the content for the level is ready and the level is unlocked;
        // otherwise the row gets no switch listener and no click handler here.
        if ((cacheResult != null) && cacheResult.isLevelReady(value) && unlockedLevels.contains(value))
        {
            titleToggle.setVisibility(View.VISIBLE);
            titleToggle.setChecked(isSelected);

            // Handler for the toggle switch
            titleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
                {
                    // Count the levels that are active in the session
                    int checkedCounter = 0;
                    checkedCounter += AppGlobal.getInstance().preferences.isBeginnerLevelSelected() ? 1 : 0;
                    checkedCounter += AppGlobal.getInstance().preferences.isIntermediateLevelSelected() ? 1 : 0;
                    checkedCounter += AppGlobal.getInstance().preferences.isAdvancedLevelSelected() ? 1 : 0;

                    // Prevent unchecking of level if it is the only one enabled
                    boolean check = (checkedCounter == 1);
                    if (check && !checked)
                    {
                        // Revert the check to its previous state
                        compoundButton.setChecked(true);
                        return;
                    }

                    switch (value)
                    {
                        case 1:
                            AppGlobal.getInstance().preferences.setBeginnerLevelSelected(checked);
                            break;

                        case 2:
                            AppGlobal.getInstance().preferences.setIntermediateLevelSelected(checked);
                            break;

                        case 3:
                            AppGlobal.getInstance().preferences.setAdvancedLevelSelected(checked);
                            break;
                    }
                }
            });

            // When the switch is activated then this is how the row appears
            result.setBackground(ContextCompat.getDrawable(context, R.drawable.drawer_setting_selector));
            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    titleToggle.toggle();
                }
            });
        }

        // Set the neutral color for text and the level state icon
        titleTxt.setTextColor(LayoutUtils.getColorCompat(context, R.color.drawer_default));
        // The icon shows the "on" state only for unlocked levels; level must be 1 to 3, since
        // index 0 holds no icon.
        imageView.setImageResource(pickIconRes(level, unlockedLevels.contains(level)));

        // Lock or update status icon
        ImageView lockView = (ImageView)result.findViewById(R.id.statusIcon);
        if (!unlockedLevels.contains(level))
        {
            lockView.setImageResource(R.drawable.ic_st_locked);
            lockView.setVisibility(View.VISIBLE);
        }
        else if ((cacheResult == null) || !cacheResult.isLevelReady(level))
        {
            lockView.setVisibility(View.VISIBLE);
            if (levelInDownload == level)
                lockView.setImageResource(R.drawable.ic_home_hourglass);
            else
                lockView.setImageResource(R.drawable.ic_st_update);
        }
        else
            lockView.setVisibility(View.GONE);

        // Show the hint row for the level
        bindHintRow(result, View.VISIBLE, level);
    }

    /**
     * <p>Sets the visibility of the hint row of the specified view and, when visible, its text for the
     * specified level.</p>
     *
     * @param parent      The parent view whose row will be bound
     * @param visibility  The visibility to be set
     * @param level       The level value by which the label is defined
     */
    private void bindHintRow(View parent, int visibility, int level)
    {
        if (parent == null)
            return;

        // Errors while binding the hint are ignored so that rows without one still display.
        try
        {
            TextView textView = (TextView) parent.findViewById(R.id.promoText);
            if (textView != null)
            {
                textView.setVisibility(visibility);

                // Do not set text if the visibility is hidden
                if (visibility == View.VISIBLE)
                {
                    String str = null;

                    // Set the text corresponding to the level
                    switch(level)
                    {
                        case 1:
                            str = getString(R.string.drawer_menu_level_not_completed);
                            break;
                        case 2:
                            str = getString(R.string.drawer_menu_level_not_completed_intermediate);
                            break;
                        case 3:
                            str = getString(R.string.drawer_menu_level_not_completed_advanced);
                            break;
                    }

                    // A level outside 1 to 3 shows the row without changing its text.
                    if (str != null)
                        textView.setText(str);
                }
            }
        }
        catch (Exception e)
        {
            // ignored
        }
    }

    /**
     * Handles clicks on the drawer and header buttons; the clicked view's tag identifies the item.
     *
     * @param view The clicked view
     */
    private void onHeaderButtonClick(View view)
    {
        DrawerItem item;
        // Every view sent here must carry an Integer tag, or the cast throws.
        int itemId = (int)(Integer)view.getTag();

        switch (itemId)
        {
            case 35:
                item = new DrawerItem(30, null, 0);
                item.behavior = DrawerItem.Behavior.IGNORE;
                break;

            case 38:
                // When an ad is ready the icon animates and item 38 is sent; otherwise item 39 is
                // sent.
                if (AdLoader.isNetworkConnected(context))
                {
                    // Start the ad icon animation
                    if (animatedIcon != null)
                    {
                        animatedIcon.clearAnimation();
                        animatedIcon.setBackgroundResource(R.drawable.ic_anm_ads);

                        AnimationDrawable animationDrawable = (AnimationDrawable)animatedIcon.getBackground();

                        if (animationDrawable != null)
                            animationDrawable.start();
                    }

                    item = new DrawerItem(itemId, null, 0);
                    item.behavior = DrawerItem.Behavior.IGNORE;
                }
                else
                {
                    item = new DrawerItem(39, null, 0);
                    item.behavior = DrawerItem.Behavior.IGNORE;
                }
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                item = new DrawerItem(itemId, null, 0);
                item.behavior = DrawerItem.Behavior.IGNORE;
                break;

            default:
                item = new DrawerItem(itemId, null, 0);
                item.behavior = DrawerItem.Behavior.CLOSE_DRAWER;
                break;
        }

        selectItemDelayed(item, view);
    }
}

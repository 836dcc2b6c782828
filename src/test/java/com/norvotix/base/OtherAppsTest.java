package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BillingHelper;
import unnamed.BillingManager;
import unnamed.ColoredPopup;
import unnamed.DrawerMenuController;

/**
 * Other apps and offers: the drawer's ad icon (the sister app's page, or rating this app), the
 * prompt to choose a newly unlocked level in the drawer, the drawer toggle's coloured arrow. (The
 * paid-levels page of the vocabulary cards, StoreAdFragment: the games branch's VocabularyOfferPageTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

    private static final String SISTER_APP = "com.example.languageapp";

    @Test
    public void theOffersLeadToTheirPages() {
        Scenario s = Scenario.start();

        // The drawer toggle's arrow is the app's coloured one.
        assertTrue(s.main.drawerController.drawerToggle.getDrawerArrowDrawable() instanceof ColoredPopup);
        assertEquals(s.main.getResources().getColor(R.color.ant_popup_color),
                s.main.drawerController.drawerToggle.getDrawerArrowDrawable().getColor());

        // The ad icon promotes the sister app while it is not installed.
        View ad = tapAdIcon(s);
        assertEquals(s.main.getString(R.string.advertising_promo_description), text(ad, R.id.ad_description));
        Intent page = Dialogs.tapOutside(s, ad, R.id.leftButton, 0);
        assertEquals("market://details?id=" + SISTER_APP, page.getDataString());
        assertTrue(Dialogs.gone(s, "advdlg"));

        // Installed, the icon asks for a rating of this app instead; closing it opens nothing.
        PackageInfo sister = new PackageInfo();
        sister.packageName = SISTER_APP;
        sister.applicationInfo = new ApplicationInfo();
        sister.applicationInfo.packageName = SISTER_APP;
        sister.applicationInfo.enabled = true;
        shadowOf(s.main.getPackageManager()).installPackage(sister);
        ad = tapAdIcon(s);
        assertEquals(s.main.getString(R.string.advertising_rate_us_description), text(ad, R.id.ad_description));
        assertNull(Dialogs.tapOutside(s, ad, R.id.close, 0));
        assertTrue(Dialogs.gone(s, "advdlg"));
        ad = tapAdIcon(s);
        page = Dialogs.tapOutside(s, ad, R.id.rightButton, 0);
        assertEquals("market://details?id=" + s.main.getPackageName(), page.getDataString());
        assertTrue(Dialogs.gone(s, "advdlg"));

        // A level bought elsewhere shows up in the Store; back on the main screen the app asks to
        // choose it in the drawer: "later" leaves it, "open the menu" opens the levels.
        BillingHelper.ownedForTests.add(BillingManager.ProductCatalog.intermediateSku());
        s.tapDrawerItem(2);
        StoreActivity store = s.waitForScreen(StoreActivity.class);
        s.waitFor(() -> unnamed.AppGlobal.getInstance().preferences.isIntermediatePurchased());
        store.onBackPressed();
        s.waitForScreen(MainActivity.class);
        View prompt = Dialogs.await(s, "PDFragment");
        Dialogs.tap(s, prompt, R.id.ddBtNo);
        assertTrue(Dialogs.gone(s, "PDFragment"));
        s.main.drawerController.hideToggle(false);
        BillingHelper.ownedForTests.add(BillingManager.ProductCatalog.advancedSku());
        s.tapDrawerItem(2);
        store = s.waitForScreen(StoreActivity.class);
        s.waitFor(() -> unnamed.AppGlobal.getInstance().preferences.isAdvancedPurchased());
        store.onBackPressed();
        s.waitForScreen(MainActivity.class);
        prompt = Dialogs.await(s, "PDFragment");
        Dialogs.tap(s, prompt, R.id.ddBtYesUpdate);
        assertTrue(Dialogs.gone(s, "PDFragment"));
        assertTrue(s.main.drawerController.isDrawerOpen());
        assertTrue("the drawer shows the levels", drawerShows(s, 20));
        s.main.drawerController.hideToggle(false);
        s.waitFor(() -> !s.main.drawerController.isDrawerOpen());
    }

    private static View tapAdIcon(Scenario s) {
        s.main.drawerController.showToggle(false);
        s.waitFor(() -> s.main.drawerController.isDrawerOpen());
        s.main.findViewById(R.id.status_ads).performClick();
        return Dialogs.await(s, "advdlg");
    }

    private static boolean drawerShows(Scenario s, int itemId) {
        ListAdapter adapter = ((ListView) s.main.findViewById(R.id.drawer_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DrawerMenuController.DrawerItem && ((DrawerMenuController.DrawerItem) item).id == itemId) {
                return true;
            }
        }
        return false;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

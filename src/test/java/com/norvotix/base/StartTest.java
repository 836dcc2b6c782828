/*
 * Launches the app through Host alone and waits up to 60000 for the language dialog tagged
 * "SLFragment". The test checks that the back key leaves the dialog up, then Launcher.toMainScreen
 * completes the chain. It then checks the default language, the videoShown flag, the three child
 * fragments of the "shuffle" fragment, and that the drawer lists an item with id 2.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobal;
import unnamed.DrawerMenuController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLoadingChainEndsOnThePickerWithTheDrawer() {
        Host host = Host.launch();
        // The first start's language choice is left only through OK: the back key keeps it.
        assertTrue(host.runUntil(() -> language(host) != null, 60000));
        language(host).getDialog().onBackPressed();
        host.runUntil(() -> false, 300);
        assertTrue(language(host) != null);
        // The cast on the next line holds only once this step has brought MainActivity to the top.
        assertTrue(Launcher.toMainScreen(host));
        MainActivity main = (MainActivity) host.top();
        assertEquals("en", AppGlobal.getInstance().preferences.getLangCode());
        assertTrue(AppGlobal.getInstance().preferences.videoShown);

        Fragment shuffle = main.getSupportFragmentManager().findFragmentByTag("shuffle");
        assertEquals(3, shuffle.getChildFragmentManager().getFragments().size());

        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        boolean store = false;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // The |= keeps the flag true once any item with id 2 is found, and the instanceof
            // check skips items of other types.
            store |= item instanceof DrawerMenuController.DrawerItem && ((DrawerMenuController.DrawerItem) item).id == 2;
        }
        assertTrue(store);
    }

    private static DialogFragment language(Host host) {
        Fragment dialog = host.top() instanceof FragmentActivity
                ? ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("SLFragment") : null;
        // A fragment that is still tagged but has no live Dialog counts as no dialog, so the wait
        // above ends only when the dialog is really showing.
        return dialog != null && ((DialogFragment) dialog).getDialog() != null ? (DialogFragment) dialog : null;
    }
}

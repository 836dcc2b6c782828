package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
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
            store |= item instanceof DrawerMenuController.DrawerItem && ((DrawerMenuController.DrawerItem) item).id == 2;
        }
        assertTrue(store);
    }
}

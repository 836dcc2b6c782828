package com.norvotix.base;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.StandInServer;
import unnamed.DrawerMenuController;

/**
 * Starts the app as the launcher does and drives it as a user: the tests' shared steps.
 */
public final class Scenario {

    public final Host host;
    public final MainActivity main;

    private Scenario(Host host) {
        this.host = host;
        this.main = (MainActivity) host.top();
    }

    /** Starts the app and runs the loading chain to the picker. */
    public static Scenario start() {
        Host host = Host.launch();
        assertTrue("the main screen came up", Launcher.toMainScreen(host));
        return new Scenario(host);
    }

    /**
     * Starts the local stand-in server and points the app's server settings at it.
     */
    public static StandInServer server() throws IOException {
        return server(StandInServer.DEFAULT_MEDIA);
    }

    /** The same with the media packs served from the given folder. */
    public static StandInServer server(java.io.File media) throws IOException {
        StandInServer server = new StandInServer(media, StandInServer.DEFAULT_PROMO_CODES);
        server.start();
        // The app appends "/path" to each setting, so the base is given without its last "/".
        String base = server.baseUrl().substring(0, server.baseUrl().length() - 1);
        for (String name : new String[] {"media.server", "downloads.server", "promocodes.server", "connectivity.server"}) {
            System.setProperty(name, base);
        }
        return server;
    }

    public boolean waitFor(BooleanSupplier condition) {
        return host.runUntil(condition, 20000);
    }

    /** Waits until the given screen is on top, and returns it. */
    public <T extends Activity> T waitForScreen(Class<T> type) {
        assertTrue(type.getSimpleName() + " came up", waitFor(() -> type.isInstance(host.top())));
        return type.cast(host.top());
    }

    /**
     * Opens the drawer and taps the item with the given id, opening its section first when the
     * item lies in one (17 "More", 18 "Learning").
     */
    public void tapDrawerItem(int itemId) {
        main.drawerController.showToggle(false);
        waitFor(() -> main.drawerController.isDrawerOpen());
        if (!tapListItem(itemId)) {
            for (int section : new int[] {17, 18}) {
                if (tapListItem(section) && tapListItem(itemId)) {
                    break;
                }
                tapListItem(section == 17 ? 34 : 33);
            }
        }
        host.runUntil(() -> false, 300);
    }

    private boolean tapListItem(int itemId) {
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DrawerMenuController.DrawerItem && ((DrawerMenuController.DrawerItem) item).id == itemId) {
                View row = adapter.getView(i, null, list);
                list.performItemClick(row, i, adapter.getItemId(i));
                host.runUntil(() -> false, 100);
                return true;
            }
        }
        return false;
    }

    /** Taps a view of the top screen. */
    public void tap(int viewId) {
        View view = host.top().findViewById(viewId);
        assertTrue("view " + viewId + " is there", view != null);
        view.performClick();
        host.runUntil(() -> false, 100);
    }

    /** The same run once the main screen was made again (a new MainActivity on top). */
    public Scenario current() {
        return new Scenario(host);
    }
}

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
        StandInServer server = new StandInServer(media);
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
        // The drawer opens where it was left: back to the top of the menu first.
        tapListItem(34);
        tapListItem(33);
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

    /**
     * Lets the app run for the given time while the display draws the top screen's frames, as a
     * device does: animations, smooth scrolls and pager swipes move on only in draw passes.
     */
    public void play(long ms) {
        // View animations then run in these draw passes and end there, telling their views.
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        long end = System.currentTimeMillis() + ms;
        // The given time passes on the app's clock too (each step is 50 ms of it), however slow or
        // fast the machine; the rest of the wall time only lets other threads' work arrive.
        long steps = 0;
        do {
            android.app.Activity top = host.top();
            if (top != null && top.getWindow() != null) {
                View root = top.getWindow().getDecorView();
                if (root.getWidth() > 0 && root.getHeight() > 0) {
                    // The frame's time, which view animations run by.
                    org.robolectric.util.ReflectionHelpers.setField(
                            org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                            android.os.SystemClock.uptimeMillis());
                    android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                            android.graphics.Bitmap.Config.ARGB_8888);
                    root.draw(new android.graphics.Canvas(frame));
                    frame.recycle();
                }
            }
            if (steps * 50 < ms) {
                host.step();
                steps++;
            } else {
                host.step(0);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } while (System.currentTimeMillis() < end || steps * 50 < ms);
    }

    /**
     * In the picker, brings the item with the given id to the centre of the strip of the given
     * level (IS_L1 categories, IS_L2 lessons, IS_L3 game types, whose ids are the
     * GameConstants.GameType ordinals) and selects it, by tapping items as a user does.
     */
    public void select(unnamed.WordPictureManager.ImageSizeLevel level, int id) {
        unnamed.ShuffleFragment shuffle = (unnamed.ShuffleFragment) main.getSupportFragmentManager().findFragmentByTag("shuffle");
        unnamed.ImageStripFragment strip = shuffle.levelFragments.get(level);
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) strip.getView().findViewById(R.id.recycler_image_strip);
        unnamed.ImageAdapter adapter = (unnamed.ImageAdapter) list.getAdapter();
        for (int tries = 0; tries < 40; tries++) {
            unnamed.WordGroup checked = strip.getCheckedItem();
            if (checked != null && checked.id == id) {
                return;
            }
            View target = null;
            View last = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                unnamed.WordGroup item = adapter.getItemAt(list.getChildAdapterPosition(child));
                // A tap on the item right after the checked one leaves the strip where it was.
                if (item != null && item.id == id && list.getChildAdapterPosition(child) != adapter.centralKey + 1) {
                    target = child;
                }
                if (last == null || child.getX() > last.getX()) {
                    last = child;
                }
            }
            // The wanted item is tapped when it shows; otherwise the last item shown, which moves
            // the strip on by one.
            (target != null ? target : last).performClick();
            host.runUntil(() -> false, 600);
        }
        assertTrue("item " + id + " selected in " + level, false);
    }

    /** In the picker, selects the category and then its lesson. */
    public void selectLesson(int category, int lesson) {
        select(unnamed.WordPictureManager.ImageSizeLevel.IS_L1, category);
        select(unnamed.WordPictureManager.ImageSizeLevel.IS_L2, lesson);
    }

    /**
     * Picks the game type in the picker and taps the shuffle button, which plays it with the
     * selected lesson; returns the game screen.
     */
    public GameActivity startGame(int gameType) {
        select(unnamed.WordPictureManager.ImageSizeLevel.IS_L3, gameType);
        tap(1);
        return waitForScreen(GameActivity.class);
    }

    /**
     * Drags a finger across the view from one side to the other, a third of the way down: forward
     * moves right to left, as when turning to the next page.
     */
    public void swipe(View view, boolean forward) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 3f;
        float from = at[0] + view.getWidth() * (forward ? 0.8f : 0.2f);
        float to = at[0] + view.getWidth() * (forward ? 0.1f : 0.9f);
        if ((host.top().getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
            // The system gives an untouchable window no touches.
            play(600);
            return;
        }
        View window = host.top().getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, to, y, 0));
        play(600);
    }

    /** The same run once the main screen was made again (a new MainActivity on top). */
    public Scenario current() {
        return new Scenario(host);
    }
}

package com.norvotix.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here: the application and the launcher activity come
 * from the manifest, the loading chain runs to the main screen, and what the screen and the drawer
 * show is printed and saved as a picture (target/main-screen.png, target/drawer.png).
 * Run: mvn -q test -Dtest=Launcher
 * On the first start the app asks for a language and for storage access and plays the intro
 * video; like a user, this picks the device's language (English), allows, and skips the video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    public static final String LANGUAGE = "English";

    @Test
    public void run() throws IOException {
        ShadowLog.stream = System.out;
        Host host = Host.launch();
        if (!toMainScreen(host)) {
            throw new IllegalStateException("the main screen did not come up; the top screen is " + host.top());
        }
        MainActivity main = (MainActivity) host.top();
        System.out.println("=== Main screen ===");
        print(main.getWindow().getDecorView(), "");
        save(main, "main-screen.png");

        main.drawerController.showToggle(false);
        host.runUntil(() -> main.drawerController.isDrawerOpen(), 2000);
        System.out.println("=== Drawer ===");
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof unnamed.DrawerMenuController.DrawerItem) {
                System.out.println("  " + ((unnamed.DrawerMenuController.DrawerItem) item).title);
            }
        }
        save(main, "drawer.png");
    }

    /**
     * Runs the loading chain until the picker shows, answering the first start's questions as a
     * user would.
     */
    public static boolean toMainScreen(Host host) {
        return host.runUntil(() -> {
            Activity top = host.top();
            if (top instanceof VideoActivity) {
                skipVideo((VideoActivity) top);
            } else if (top instanceof FragmentActivity) {
                answerDialogs((FragmentActivity) top);
            }
            return top instanceof MainActivity && filledStrips(top.getWindow().getDecorView()) == 3;
        }, 60000);
    }

    /** The picture strips of the picker that show pictures. */
    private static int filledStrips(View view) {
        if (view instanceof com.norvotix.base.ui.ISRecyclerView) {
            return ((ViewGroup) view).getChildCount() > 0 ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += filledStrips(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    private static void answerDialogs(FragmentActivity activity) {
        Fragment language = activity.getSupportFragmentManager().findFragmentByTag("SLFragment");
        if (language != null && language.getView() != null) {
            ListView list = (ListView) language.getView().findViewById(R.id.langs_list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (LANGUAGE.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                }
            }
            language.getView().findViewById(R.id.b_o_positive).performClick();
        }
        // The storage notice before the permission request.
        Fragment notice = activity.getSupportFragmentManager().findFragmentByTag("MDFragment");
        if (activity instanceof PhaseTwoLSActivity && notice != null && notice.getView() != null) {
            notice.getView().findViewById(R.id.button_add).performClick();
        }
    }

    private static void skipVideo(VideoActivity activity) {
        View video = activity.findViewById(R.id.video_view);
        if (video != null && !activity.isFinishing()) {
            long now = SystemClock.uptimeMillis();
            video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }

    /** Prints the texts of the visible views, indented by their depth. */
    public static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = ((TextView) view).getText().toString();
        } else if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            text = "[" + ((Toolbar) view).getTitle() + "]";
        }
        if (text != null) {
            System.out.println(indent + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Draws the activity's window into target/<name>. */
    public static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}

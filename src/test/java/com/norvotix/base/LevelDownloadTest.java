package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import unnamed.AppGlobal;
import unnamed.GameConstants;
import unnamed.ImageAdapter;
import unnamed.ImageStripFragment;
import unnamed.ShuffleFragment;
import unnamed.Source;

/**
 * Level 2, unlocked without paying but with nothing downloaded, chosen in the drawer: with no
 * connection the app says so and stays at level 1; with the media server up it offers the level's
 * packs, downloads them with progress, opens level 2 (the picker, loaded again, shows its selected
 * cells' pictures), and its pictures and sounds come from them.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelDownloadTest {

    @Test
    public void level2IsDownloadedWhenChosenAndOnlyWithAConnection() throws Exception {
        StandInServer server = Scenario.server();
        Scenario s = Scenario.start();
        AppGlobal.getInstance().preferences.grantLikeReward();

        server.stop();
        s.tapDrawerItem(20);
        Fragment notice = dialog(s, "MDFragment");
        assertEquals(s.main.getString(R.string.download_verification_error_ad_text), ShadowToast.getTextOfLatestToast());
        assertEquals(s.main.getString(R.string.error_level_redirect_title),
                ((TextView) notice.getView().findViewById(R.id.txt_title)).getText().toString());
        notice.getView().findViewById(R.id.button_add).performClick();
        assertTrue(s.waitFor(() -> s.host.top() == s.main));
        assertEquals(1, AppGlobal.getInstance().preferences.getDifficulty());

        // A connection that takes the check but never answers counts as none too.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("connectivity.server", "http://localhost:" + silent.getLocalPort());
            s.tapDrawerItem(20);
            dialog(s, "MDFragment").getView().findViewById(R.id.button_add).performClick();
            assertTrue(s.waitFor(() -> s.host.top() == s.main));
        }

        server = Scenario.server(Files.createTempDirectory("empty").toFile());
        s.tapDrawerItem(20);
        dialog(s, "DownloadDialogFragment").getView().findViewById(R.id.ddBtYesUpdate).performClick();
        Fragment failure = dialog(s, "MDFragment");
        assertEquals(s.main.getString(R.string.error_unknown),
                ((TextView) failure.getView().findViewById(R.id.txt_title)).getText().toString());
        assertEquals(1, ((FragmentActivity) s.host.top()).getSupportFragmentManager().getFragments().size());
        failure.getView().findViewById(R.id.button_add).performClick();
        answer(s, failure);
        assertTrue(s.waitFor(() -> s.host.top() == s.main));
        server.stop();

        server = Scenario.server();
        s.tapDrawerItem(20);
        Fragment offer = dialog(s, "DownloadDialogFragment");
        assertEquals("Download size: 84 MB", ((TextView) offer.getView().findViewById(R.id.ddSize)).getText().toString());
        // The screen turns right after the tap, before the download starts: nothing crashes, and
        // the dialog comes back to be tapped again.
        offer.getView().findViewById(R.id.ddBtYesUpdate).performClick();
        s.host.top().recreate();
        s.play(600);
        offer = dialog(s, "DownloadDialogFragment");
        offer.getView().findViewById(R.id.ddBtYesUpdate).performClick();
        ProgressBar bar = (ProgressBar) offer.getView().findViewById(R.id.ddPb);
        // The two .md5 files end first (200 of 400); the packs then move the bar on (on a fast
        // machine they may end before the bar is looked at).
        assertTrue("progress is shown", s.waitFor(() -> bar.getProgress() > 250));
        assertTrue(s.waitFor(() -> s.host.top() == s.main));
        assertTrue("the picker's selected cells show their pictures again", s.waitFor(() -> selectedCellsShowPictures(s)));

        assertEquals(2, AppGlobal.getInstance().preferences.getDifficulty());
        assertTrue(AppGlobal.getInstance().preferences.isIntermediateLevelSelected());
        assertTrue(server.requests.contains("GET /Audio/uk/data2_2.mp3 -> 200"));
        assertTrue(server.requests.contains("GET /Images/data2_3.jpg -> 200"));
        Source pictures = AppGlobal.getInstance().resourceLoader.getSource(GameConstants.MediaType.IMAGE);
        Source sounds = AppGlobal.getInstance().resourceLoader.getSource(GameConstants.MediaType.SOUND);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(s.main.getDatabasePath("FELData.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor level2 = db.rawQuery("SELECT MediaID FROM Media WHERE LevelDifficulty = 2", null);
        assertTrue(level2.getCount() > 0);
        while (level2.moveToNext()) {
            try (InputStream picture = pictures.openStream(level2.getInt(0))) {
                assertNotNull(BitmapFactory.decodeStream(picture));
            }
            try (InputStream sound = sounds.openStream(level2.getInt(0))) {
                byte[] head = new byte[4];
                assertEquals(4, sound.read(head));
                assertEquals("RIFF", new String(head, "US-ASCII"));
            }
        }
        level2.close();
        db.close();
    }

    /** Whether the selected category, lesson and game show a checked picture (a missing one is 10 px white). */
    private static boolean selectedCellsShowPictures(Scenario s) {
        ShuffleFragment shuffle = (ShuffleFragment) s.main.getSupportFragmentManager().findFragmentByTag("shuffle");
        for (ImageStripFragment strip : shuffle.levelFragments.values()) {
            RecyclerView list = (RecyclerView) strip.getView().findViewById(R.id.recycler_image_strip);
            boolean shown = false;
            for (int i = 0; i < list.getChildCount(); i++) {
                View cell = list.getChildAt(i);
                if (((ImageAdapter) list.getAdapter()).getItemAt(list.getChildAdapterPosition(cell)) == strip.getCheckedItem()) {
                    Drawable picture = ((ImageView) cell.findViewById(R.id.strip_image)).getDrawable();
                    shown |= picture instanceof TransitionDrawable
                            && ((BitmapDrawable) ((TransitionDrawable) picture).getDrawable(1)).getBitmap().getWidth() > 10;
                }
            }
            if (!shown) {
                return false;
            }
        }
        return true;
    }

    /** Waits for the error dialog's retry to lead to the redirect to level 1, and accepts it. */
    private static void answer(Scenario s, Fragment before) {
        assertTrue(s.waitFor(() -> shown(s, "MDFragment") != null && shown(s, "MDFragment") != before));
        shown(s, "MDFragment").getView().findViewById(R.id.button_add).performClick();
    }

    private static Fragment dialog(Scenario s, String tag) {
        assertTrue(tag + " shows", s.waitFor(() -> s.host.top() instanceof PhaseTwoLSActivity && shown(s, tag) != null));
        return shown(s, tag);
    }

    private static Fragment shown(Scenario s, String tag) {
        Fragment fragment = ((FragmentActivity) s.host.top()).getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.getView() != null ? fragment : null;
    }
}

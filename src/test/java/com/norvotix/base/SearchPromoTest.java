package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;
import unnamed.AppGlobal;
import unnamed.UserPreferences;

/**
 * The phrase "promo code" asks for a code, which the promo-code server checks; a valid code's grant
 * is saved and Search returns 13 (levels unlocked: the data load again) or 14 (ads removed).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPromoTest {

    @Test
    public void promoCodesAreCheckedByTheServerAndTheirGrantIsSaved() throws Exception {
        StandInServer server = Scenario.server();
        // The shipped server accepts no code: this test gives it two of its own.
        server.promoCodes.put("ALLLEVELS1", "words.android.all");
        server.promoCodes.put("REMOVEADS1", "words.android.removeads");
        try {
            Scenario s = Scenario.start();
            UserPreferences preferences = AppGlobal.getInstance().preferences;
            SearchActivity search = SearchSteps.openPastTutorial(s);

            assertEquals("This promo code is not valid.", enter(s, search, "NOSUCHCODE"));
            SearchSteps.tapDialog(s, search, R.id.button_add);
            assertFalse(search.isFinishing());
            assertFalse(preferences.isUpgraded());

            // Done twice on the keyboard sends the code once.
            TextView field = (TextView) promo(s, search, "NOSUCHCODE2").findViewById(R.id.et);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            SearchSteps.tapDialog(s, search, R.id.button_add);
            s.host.runUntil(() -> false, 300);
            assertEquals(1, server.requests.stream().filter(r -> r.contains("promocode=NOSUCHCODE2")).count());

            // The answer comes after the user left the app: the dialog closes when the user is back.
            promo(s, search, "NOSUCHCODE3").findViewById(R.id.button_add).performClick();
            s.host.leave();
            assertTrue(s.waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("promocode=NOSUCHCODE3"))));
            s.host.runUntil(() -> false, 300);
            s.host.comeBack();
            assertTrue(s.waitFor(() -> SearchSteps.dialogView(search, "pcf") == null));

            assertEquals("Promo code accepted: levels are unlocked.", enter(s, search, "ALLLEVELS1"));
            assertTrue(preferences.isUpgraded());
            SearchSteps.tapDialog(s, search, R.id.button_add);
            assertEquals(13, shadowOf(search).getResultCode());
            assertTrue("the loading screens came up", s.waitFor(() -> !(s.host.top() instanceof MainActivity) && s.host.top() != search));
            assertTrue("the main screen came up again", Launcher.toMainScreen(s.host));
            assertEquals(Arrays.asList(1, 2, 3), AppGlobal.getInstance().levelStats.getUnlockedLevels());

            // every level's words are open now
            SearchActivity again = SearchSteps.openPastTutorial(s);
            assertEquals("donkey / осел", SearchSteps.rows(again).get(10));
            assertEquals("This promo code has already been used.", enter(s, again, "ALLLEVELS1"));
            SearchSteps.tapDialog(s, again, R.id.button_add);

            assertEquals("Promo code accepted: ads are removed.", enter(s, again, "REMOVEADS1"));
            assertTrue(preferences.isUserAdRemoved());
            SearchSteps.tapDialog(s, again, R.id.button_add);
            assertEquals(14, shadowOf(again).getResultCode());
            s.waitForScreen(MainActivity.class);
        } finally {
            server.stop();
        }
    }

    /** Types the phrase, enters the code in the promo dialog and returns the message shown. */
    private static String enter(Scenario s, SearchActivity search, String code) {
        promo(s, search, code).findViewById(R.id.button_add).performClick();
        return SearchSteps.text(SearchSteps.dialog(s, search), R.id.txt_message);
    }

    /** Types the phrase and the code into the promo dialog, and returns the dialog's view. */
    private static View promo(Scenario s, SearchActivity search, String code) {
        SearchSteps.type(s, search, "promo code");
        assertTrue("the promo dialog came up", s.waitFor(() -> SearchSteps.dialogView(search, "pcf") != null));
        View promo = SearchSteps.dialogView(search, "pcf");
        ((TextView) promo.findViewById(R.id.et)).setText(code);
        return promo;
    }
}

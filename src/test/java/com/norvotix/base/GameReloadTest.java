package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobal;

/**
 * A game screen recreated after its data was lost (the process was ended in the background)
 * reloads it through the loading chain (PhaseOneLSActivity, request 3) and the game loader
 * (request 1, startGame false), then shows the round again.
 */
@RunWith(RobolectricTestRunner.class)
public class GameReloadTest {

    @Test
    public void lostDataIsReloadedThroughTheLoadingChain() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        cards.next();

        AppGlobal.getInstance().dataStore.currentGame = null;
        AppGlobal.getInstance().dataStore.pictureManager = null;
        cards.game.recreate();
        s.waitForScreen(PhaseOneLSActivity.class);
        assertTrue(s.waitFor(() -> s.host.top() instanceof GameLSActivity));
        assertEquals(false, s.host.top().getIntent().getBooleanExtra("startGame", true));
        GameActivity again = s.waitForScreen(GameActivity.class);
        Cards reloaded = Cards.of(s, again);
        assertTrue(reloaded.playUntil(() -> reloaded.page() != null && reloaded.page().getView() != null));
        assertNotNull(AppGlobal.getInstance().dataStore.pictureManager);
        assertEquals("Vocabulary", again.getSupportActionBar().getTitle());
        assertEquals(9, AppGlobal.getInstance().dataStore.currentGame.getItemCount());
    }

    @Test
    public void backOnTheReloadScreenLeavesTheGameForTheMainScreen() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();

        AppGlobal.getInstance().dataStore.currentGame = null;
        AppGlobal.getInstance().dataStore.pictureManager = null;
        cards.game.recreate();
        s.waitForScreen(PhaseOneLSActivity.class);
        // The user leaves the loading screen with back.
        PhaseTwoLSActivity loading = s.waitForScreen(PhaseTwoLSActivity.class);
        loading.onBackPressed();
        assertTrue(s.waitFor(() -> s.host.top() instanceof MainActivity));
        s.play(1000);
        assertTrue(s.host.top() instanceof MainActivity);
    }
}

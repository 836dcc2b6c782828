package com.norvotix.base;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import unnamed.AppGlobal;
import unnamed.GameOptionsFragment;
import unnamed.TutorialManager;
import unnamed.WordPracticeFragment;

/**
 * The vocabulary cards as a user meets them: started from the picker, the first start's tutorial
 * bubbles answered, then card by card to the end panel. Shared steps of the game tests.
 */
final class Cards {

    static final int VOCABULARY = 1;
    /** The lesson the picker shows first (Farm animals, category 8 Animals). */
    static final int LESSON = 17;
    static final int CATEGORY = 8;

    final Scenario s;
    final GameActivity game;

    private Cards(Scenario s, GameActivity game) {
        this.s = s;
        this.game = game;
    }

    /** Picks the vocabulary game of the lesson in the picker and waits for its first card. */
    static Cards open(Scenario s) {
        GameActivity game = s.startGame(VOCABULARY);
        Cards cards = new Cards(s, game);
        assertTrue("the first card shows", s.waitFor(() -> cards.page() != null && cards.page().getView() != null
                && cards.card() != null && cards.card().getView() != null));
        s.play(1500);
        return cards;
    }

    /** The cards of a game screen that is already open. */
    static Cards of(Scenario s, GameActivity game) {
        return new Cards(s, game);
    }

    /**
     * Answers the tutorial's bubbles with OK, as a user who has read them, until none is due.
     */
    Cards closeTutorial() {
        TutorialManager tutorial = AppGlobal.getInstance().tutorialManager;
        for (int i = 0; i < 10; i++) {
            // A due bubble shows a moment after the screen comes up.
            playUntil(() -> visible(R.id.tutorialView) || !tutorial.hasPendingStep(TutorialManager.Screen.AT_GAME));
            if (!visible(R.id.tutorialView)) {
                break;
            }
            s.play(1000);
            game.findViewById(R.id.tutorialButton).performClick();
            s.play(500);
        }
        return this;
    }

    /** Pauses with back and waits for the pause panel, answering the tutorial's bubbles. */
    void pause() {
        game.onBackPressed();
        s.play(1000);
        closeTutorial();
        assertTrue("the pause panel shows", playUntil(() -> visible(R.id.game_pause_panel)));
    }

    /** Whether the view and the views around it on the screen are visible. */
    boolean visible(int id) {
        View view = game.findViewById(id);
        for (View v = view; v != null && v.getId() != android.R.id.content; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return view != null;
    }

    /** The vocabulary page (the game pager's only page). */
    WordPracticeFragment page() {
        return AppGlobal.getInstance().dataStore.currentGame == null ? null
                : (WordPracticeFragment) AppGlobal.getInstance().dataStore.currentGame.getFragment(0);
    }

    /** The card on show. */
    GameOptionsFragment card() {
        WordPracticeFragment page = page();
        return page == null || page.getCurrentIndex() < 0 ? null : page.getPageFragment(page.getCurrentIndex());
    }

    View pageView(int id) {
        return page().getView().findViewById(id);
    }

    String word() {
        return ((TextView) pageView(R.id.gameTitle)).getText().toString();
    }

    String transcription() {
        return ((TextView) pageView(R.id.infoText)).getText().toString();
    }

    String translation() {
        return card().title.getText().toString();
    }

    int position() {
        return page().getCurrentPosition();
    }

    /** Turns to the next card with a swipe over the card pager. */
    void next() {
        s.swipe(pageView(R.id.gamePager), true);
    }

    /** Goes on by the given number of cards with the right arrow. */
    void forward(int count) {
        for (int i = 0; i < count; i++) {
            pageView(R.id.rightArrow).performClick();
            s.play(500);
        }
    }

    /** Goes on card by card, past the last one, until the end panel shows. */
    void toEndPanel() {
        for (int i = 0; i < 20 && !visible(R.id.game_finish_panel); i++) {
            pageView(R.id.rightArrow).performClick();
            s.play(600);
        }
        assertTrue("the end panel shows", visible(R.id.game_finish_panel));
    }

    /** Plays (the screen drawing its frames) until the condition holds or 20 s have passed. */
    boolean playUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            s.play(200);
        }
        return condition.getAsBoolean();
    }

    /** Whether the view lies whole within the window, after a layout pass. */
    boolean onScreen(int id) {
        View view = game.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] >= 0 && at[1] + view.getHeight() <= game.getWindow().getDecorView().getHeight();
    }

    String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }
}

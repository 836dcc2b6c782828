package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;
import android.view.View;

import java.util.List;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.AppGlobal;
import unnamed.BaseGameFragment;
import unnamed.BasePagerController;
import unnamed.GameConstants;
import unnamed.StatisticsManager;
import unnamed.WordStat;

/**
 * The choice games as a user plays them: started from the picker, the first page answered once
 * wrong and then right, every other page right at once, to the end panel. Shared steps of the
 * choice-game tests; each game says where its answers are and which one is right.
 */
final class Choices {

    /** A game page's answers (cards or buttons) and the id of its right one. */
    interface Page {
        List<? extends View> answers(BaseGameFragment<?> page);

        int rightId(BaseGameFragment<?> page);
    }

    final Scenario s;
    Cards screen;
    final GameConstants.GameType type;
    final Page rules;
    final int lesson;
    /** The word of the first page, answered wrong first, and of the last page. */
    int missedWord, lastWord;
    int pages;

    private Choices(Scenario s, GameConstants.GameType type, Page rules, int category, int lesson) {
        this.s = s;
        this.type = type;
        this.rules = rules;
        this.lesson = lesson;
        s.selectLesson(category, lesson);
        this.screen = Cards.of(s, s.startGame(type.ordinal()));
    }

    /** Starts the app, whose device plays every sound, and picks the lesson and the game type in the picker. */
    static Choices open(GameConstants.GameType type, Page rules, int category, int lesson) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        Choices game = new Choices(Scenario.start(), type, rules, category, lesson);
        assertTrue("the first page shows", game.s.waitFor(() -> game.page() != null && game.page().getView() != null));
        game.s.play(1000);
        game.screen.closeTutorial();
        return game;
    }

    static BasePagerController<?> pager() {
        return AppGlobal.getInstance().dataStore.currentGame;
    }

    BaseGameFragment<?> page() {
        BasePagerController<?> pager = pager();
        return pager == null || pager.getViewPager() == null ? null : pager.getFragment(pager.getViewPager().getCurrentItem());
    }

    View answer(BaseGameFragment<?> page, boolean right) {
        int id = rules.rightId(page);
        for (View v : rules.answers(page)) {
            if ((v.getId() == id) == right && (right || v.isEnabled())) {
                return v;
            }
        }
        throw new AssertionError("no " + (right ? "right" : "wrong") + " answer");
    }

    /** Taps a wrong answer of the page on show, which is then disabled; returns it. */
    View answerWrong() {
        View wrong = answer(page(), false);
        missedWord = rules.rightId(page());
        wrong.performClick();
        s.play(300);
        assertFalse("a wrong answer is disabled", wrong.isEnabled());
        return wrong;
    }

    /**
     * The device turns: the game screen is made again (its state saved and restored), and the
     * steps go on with the new one.
     */
    void recreate() {
        GameActivity old = screen.game;
        old.recreate();
        assertTrue("the game screen is made again", s.waitFor(() -> s.host.top() != old && s.host.top() instanceof GameActivity));
        screen = Cards.of(s, (GameActivity) s.host.top());
    }

    /** Taps the right answer of each page until the end panel shows. */
    void toEndPanel() {
        for (int i = 0; i < 30 && !screen.visible(R.id.game_finish_panel); i++) {
            BaseGameFragment<?> page = page();
            View right = answer(page, true);
            // A page already answered waits for its move on.
            if (right.isEnabled()) {
                lastWord = rules.rightId(page);
                right.performClick();
                pages++;
            }
            int position = pager().getViewPager().getCurrentItem();
            screen.playUntil(() -> screen.visible(R.id.game_finish_panel)
                    || pager().getViewPager().getCurrentItem() != position && page().getView() != null);
            s.play(200);
        }
        assertTrue("the end panel shows", screen.visible(R.id.game_finish_panel));
    }

    /**
     * One mistake in the round: the score is the mistake-free share of the pages, on the end
     * panel and in the lesson's stats; the day's counts and the words' states in the stats
     * database hold the answers.
     */
    void assertAnswersRecorded() {
        int score = (int) (1000 * (pages - 1) / (double) pages);
        assertEquals(String.valueOf(score), screen.text(R.id.game_current_score));
        int difficulty = AppGlobal.getInstance().preferences.getDifficulty();
        assertEquals(score, AppGlobal.getInstance().levelStats.getScoreForLevel(type, lesson, difficulty));
        StatisticsManager.DailyProgress day = AppGlobal.getInstance().statisticsManager.dailyStats;
        assertEquals(pages - 1, day.rightAnswers);
        assertEquals(1, day.wrongAnswers);

        SparseIntArray stats = new SparseIntArray();
        assertTrue("the word states are saved", s.waitFor(() -> {
            readWordStats(stats);
            return stats.indexOfKey(missedWord) >= 0 && stats.indexOfKey(lastWord) >= 0;
        }));
        assertEquals(WordStat.AnswerState.WSL_WRONG, new WordStat(missedWord, lesson, stats.get(missedWord)).getState(type));
        assertEquals(WordStat.AnswerState.WSL_CORRECT, new WordStat(lastWord, lesson, stats.get(lastWord)).getState(type));
    }

    private static void readWordStats(SparseIntArray into) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("StatsData.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT WordID, Stat FROM WordStats", null)) {
            while (c.moveToNext()) {
                into.put(c.getInt(0), c.getInt(1));
            }
        }
        db.close();
    }
}

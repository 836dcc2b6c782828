/*
 * Checks the replay and slow-replay buttons by watching the media players the app creates. Each
 * new shadow player is recorded, and every source is given a length so it can play.
 * SpeedMediaPlayer, installed for MediaPlayer by the class's Config, keeps the playback parameters
 * the app sets, so the test can read the speed used. A replay must start the word at normal speed
 * and show the hint; a slow replay must start it at half speed.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The replay button plays the card's word again, the slow button plays it at half speed; the
 * first replays explain the buttons in a hint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VocabularySoundTest.SpeedMediaPlayer.class)
public class VocabularySoundTest {

    /** The device's player, which also plays at another speed. */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Normal speed until the app sets other params, so a player that is never slowed reads 1.
         */
        PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Kept as given, so the params field holds the speed the app chose.
            this.params = params;
        }
    }

    @Test
    public void replayAndSlowReplayPlayTheWord() {
        // The device plays every sound it is given.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source lasts 800 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        s.play(2000);

        cards.pageView(R.id.replayButton).performClick();
        s.play(200);
        // The newest player is the one the tap made; the cast holds because every player's shadow
        // is a SpeedMediaPlayer.
        SpeedMediaPlayer player = (SpeedMediaPlayer) players.get(players.size() - 1);
        assertNotNull(player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(1f, player.params.getSpeed(), 0f);
        assertTrue(cards.visible(R.id.hintLayout));
        assertEquals(cards.game.getString(R.string.GAME_HINT), cards.text(R.id.hint_text));

        // Two seconds outlast the 800 ms replay before the slow button is tapped.
        s.play(2000);
        cards.pageView(R.id.slowButton).performClick();
        s.play(200);
        player = (SpeedMediaPlayer) players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(0.5f, player.params.getSpeed(), 0f);
    }
}

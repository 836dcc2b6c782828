/*
 * Taps the speech button and checks that it asks the recognizer for a result with request code 18.
 * It then returns a made-up list of three recognitions. The card's suggestion list must show the
 * exact word first, together with the retry button.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Speech practice: the speech button asks the recognizer (request 18); its answer shows on the
 * card, the closest match to the word first.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularySpeechTest {

    @Test
    public void theRecognizersAnswerShowsOnTheCard() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        String word = cards.word();
        cards.pageView(R.id.speechButton).performClick();
        // Read without removing it from the shadow's record of activities started for a result.
        ShadowActivity.IntentForResult asked = shadowOf(cards.game).peekNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(18, asked.requestCode);
        s.play(500);

        // The recognizer answers as it would.
        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("сто", word + "и", word)));
        // The word comes third, after an unrelated word and after the word with a letter added, so
        // row 0 being the word shows the answers are reordered by closeness rather than kept in
        // recognizer order.
        shadowOf(cards.game).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        s.play(1000);

        ListView list = (ListView) cards.card().getView().findViewById(R.id.fragment_sug_listview);
        assertTrue(list.isShown());
        assertEquals(word, ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertTrue(cards.card().getView().findViewById(R.id.fragment_sug_retry).isShown());
    }
}

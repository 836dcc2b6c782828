package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The info button opens the card's phoneme panel: the sounds of the word's transcription, from
 * Phonemes.xml; tapping one plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularyPhonemesTest {

    @Test
    public void thePhonemePanelListsTheWordsSounds() {
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        String transcription = cards.transcription();
        assertTrue(cards.visible(R.id.infoButton));
        cards.pageView(R.id.infoButton).performClick();
        assertTrue(cards.playUntil(() -> cards.card().getView().findViewById(R.id.fragment_btne_listview) != null
                && cards.card().getView().findViewById(R.id.fragment_btne_listview).isShown()));
        ExpandableListView list = (ExpandableListView) cards.card().getView().findViewById(R.id.fragment_btne_listview);
        StringBuilder sounds = new StringBuilder();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            TextView row = (TextView) list.getExpandableListAdapter().getGroupView(i, false, null, list).findViewById(R.id.gr_row2_text);
            sounds.append(row.getText());
        }
        assertEquals(transcription.replaceAll("[\\[\\] ]", ""), sounds.toString());

        cards.pageView(R.id.infoButton).performClick();
        assertTrue(cards.playUntil(() -> !list.isShown()));
    }
}

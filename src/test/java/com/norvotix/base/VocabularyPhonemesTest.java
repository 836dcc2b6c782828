package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppGlobal;
import unnamed.GameConstants;
import unnamed.Phonemes;
import unnamed.Source;

/**
 * The info button opens the card's phoneme panel: the sounds of the word's transcription, from
 * Phonemes.xml; tapping one plays its own entry of the sound packs, not one of its sample words.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularyPhonemesTest {

    @Test
    public void thePhonemePanelListsTheWordsSounds() throws Exception {
        // A sound played is named by its place in the pack.
        DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        Scenario s = Scenario.start();
        Cards cards = Cards.open(s).closeTutorial();
        String transcription = cards.transcription();
        assertTrue(cards.visible(R.id.infoButton));
        cards.pageView(R.id.infoButton).performClick();
        assertTrue(cards.playUntil(() -> cards.card().getView().findViewById(R.id.fragment_btne_listview) != null
                && cards.card().getView().findViewById(R.id.fragment_btne_listview).isShown()));
        ExpandableListView list = (ExpandableListView) cards.card().getView().findViewById(R.id.fragment_btne_listview);
        ExpandableListAdapter phonemes = list.getExpandableListAdapter();
        StringBuilder sounds = new StringBuilder();
        for (int i = 0; i < phonemes.getGroupCount(); i++) {
            TextView row = (TextView) phonemes.getGroupView(i, false, null, list).findViewById(R.id.gr_row2_text);
            sounds.append(row.getText());
        }
        assertEquals(transcription.replaceAll("[\\[\\] ]", ""), sounds.toString());

        Source pack = AppGlobal.getInstance().resourceLoader.getSource(GameConstants.MediaType.SOUND);
        assertTrue(cards.playUntil(() -> list.getChildCount() > 0));
        // The rows shown, from the first phoneme on.
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.gr_row2_button);
            int id = ((Phonemes.Phoneme) phonemes.getGroup(i)).id;
            button.performClick();
            // A phoneme flashes for 1.1 s and is not played again meanwhile; the word may repeat it.
            s.play(1200);
            DataSource played = players.get(players.size() - 1).getDataSource();
            assertEquals(entry(pack, id), played);
            for (int j = 0; j < phonemes.getChildrenCount(i); j++) {
                assertNotEquals(entry(pack, ((Phonemes.Sample) phonemes.getChild(i, j)).id), played);
            }
        }

        cards.pageView(R.id.infoButton).performClick();
        assertTrue(cards.playUntil(() -> !list.isShown()));
    }

    private static DataSource entry(Source pack, int id) throws Exception {
        Source.Entry entry = pack.getFileEntry(id);
        return DataSource.toDataSource(entry.fd, entry.offset, entry.length);
    }
}

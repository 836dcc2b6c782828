/*
 * Tests LetterPuzzleAdapter.LetterOptionsModel and MatchGridAdapter.MatchWordsModel, each built
 * from default loader options. Each test sets the model's words directly, then calls its private
 * notifyIfReady through reflection so the model does its set-up without a real word load. The
 * letter test also fixes the model's alphabet and random source, so the letter buttons it builds
 * can be checked exactly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules of the letter games (chunks of at most ten different letters, ten letter buttons,
 * abbreviations left out of the blanks) and of the match game (which pairs are removed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LetterAndPairRulesTest {

    private static WordListLoader.LoaderOptions options() {
        // Default loader options, built on the application context.
        return new WordListLoader.LoaderOptions.Builder(RuntimeEnvironment.getApplication()).options;
    }

    private static WordGroup word(int id, String text, String translation) {
        // Only the id, the text and the translation matter to these rules; every other field is
        // zero or false.
        return new WordGroup(id, 0, text, translation, 0, false, false);
    }

    @Test
    public void aWordIsSpeltInChunksOfAtMostTenDifferentLettersFromTenButtons() {
        LetterPuzzleAdapter.LetterOptionsModel model = new LetterPuzzleAdapter.LetterOptionsModel(options());
        model.words = Arrays.asList(word(1, "кіт", "cat"), word(2, "abcdefghijkl", "x"), word(3, "abcdefghijabcdefghijk", "y"));
        // notifyIfReady fills letterBreaks, one list of chunk end indexes per word.
        ReflectionHelpers.callInstanceMethod(model, "notifyIfReady");
        // Each break is an end index: "кіт" ends at 3, the twelve letters split at 10 and 12, and
        // the twenty-one letters at 10, 20 and 21.
        assertEquals(Arrays.asList(3), model.letterBreaks.get(0));
        assertEquals(Arrays.asList(10, 12), model.letterBreaks.get(1));
        assertEquals(Arrays.asList(10, 20, 21), model.letterBreaks.get(2));

        // Fourteen letters are enough to fill ten buttons with decoys, and a seeded Random makes
        // the choice repeatable.
        ReflectionHelpers.setField(model, "alphabet", new HashSet<>(Arrays.asList('а', 'б', 'в', 'г', 'д', 'е', 'ж', 'з', 'и', 'к', 'л', 'м', 'і', 'т')));
        ReflectionHelpers.setField(model, "random", new Random(1));
        // The word is capitalised, but its buttons come out lower case, as the containsAll check
        // shows.
        List<String> buttons = model.buildOptions("Кіт", Arrays.asList(0, 1, 2));
        // Ten buttons with no duplicates among them.
        assertEquals(10, new HashSet<>(buttons).size());
        assertTrue(buttons.containsAll(Arrays.asList("к", "і", "т")));
    }

    @Test
    public void anAbbreviationAfterACommaOrSlashIsNoBlank() {
        // "щось, що-н.": the letters of "що-н." after the comma are no blanks.
        assertEquals(Arrays.asList(0, 1, 2, 3), LetterPuzzleAdapter.LetterOptionsModel.findSeparators("щось, що-н."));
        // After the slash, "кого-н." gives no blanks, so only the three letters of "хто" are left.
        assertEquals(Arrays.asList(0, 1, 2), LetterPuzzleAdapter.LetterOptionsModel.findSeparators("хто/кого-н."));
        // Without a comma or slash before it, it is spelt.
        assertEquals(Arrays.asList(0, 1, 3, 4), LetterPuzzleAdapter.LetterOptionsModel.findSeparators("що-н."));
    }

    @Test
    public void aPairIsRemovedForTheSameWordOrOneThatLooksTheSame() {
        MatchGridAdapter.MatchWordsModel model = new MatchGridAdapter.MatchWordsModel(options());
        WordGroup cat = word(1, "кіт", "cat");
        WordGroup tomcat = word(2, "котик", "cat");
        WordGroup dog = word(3, "собака", "dog");
        model.words = new ArrayList<>(Arrays.asList(cat, tomcat, dog));
        // notifyIfReady prepares the model before any pair is removed.
        ReflectionHelpers.callInstanceMethod(model, "notifyIfReady");

        // A word always pairs with itself.
        assertTrue(model.removePair(dog, dog));
        // Different translations never make a pair.
        assertFalse(model.removePair(cat, dog));
        // Either "cat" on the right fits "кіт", but only once.
        assertTrue(model.removePair(cat, tomcat));
        // The same look-alike pairing is refused a second time, yet cat with itself is still
        // accepted afterwards.
        assertFalse(model.removePair(cat, tomcat));
        assertTrue(model.removePair(cat, cat));
    }
}

package unnamed;

import android.widget.Button;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Слово з пропущеними літерами, які вводяться по черзі.
 */
public final class LetterGuess {

    /**
     * Повне слово
     */
    private final String word;
    final String label;
    /**
     * Позиції пропущених літер у слові
     */
    private final List<Integer> letterPositions;
    final List<Character> typedLetters;
    /**
     * Символ на місці ще не введеної літери
     */
    private final char blankChar;
    private final int highlightColor;
    private List<String> words;
    public WordGroup controller;

    /**
     * @param word    повне слово
     * @param label   підпис
     * @param letters позиції пропущених літер
     */
    public LetterGuess(String word, String label, List<Integer> letters) {
        this.word = word;
        this.label = label;
        this.letterPositions = letters;
        // позиції йдуть за зростанням
        Collections.sort(this.letterPositions);

        typedLetters = new ArrayList<>();
        blankChar = '_';
        highlightColor = 0;
        controller = null;
    }

    /**
     * Приймає літеру, якщо вона збігається з наступною пропущеною (без урахування регістру)
     *
     * @param letter введена літера
     * @return true, якщо літеру прийнято
     */
    public boolean acceptLetter(char letter) {
        // The count of typed letters is the index of the next blank to fill.
        int letterPos = typedLetters.size();

        if (letterPos < letterPositions.size()) {
            char nextLetter = word.charAt(letterPositions.get(letterPos));

            if (Character.toLowerCase(letter) == Character.toLowerCase(nextLetter))
            {
                // The word's own letter is stored, not the typed one, so the case always matches
                // the word and isComplete holds.
                typedLetters.add(nextLetter);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null once every blank is filled.
     */
    public Character nextLetter() {
        int letterPos = typedLetters.size();

        if (letterPos < letterPositions.size()) {
            return word.charAt(letterPositions.get(letterPos));
        } else {
            return null;
        }
    }

    public void setWords(List<String> keys) {
        this.words = keys;

        Collator c = Collator.getInstance(LayoutUtils.getUkrainianLocale());
        // The caller's list is sorted in place with a locale collator, so order follows alphabet
        // rules rather than char codes.
        Collections.sort(this.words, c);
    }

    public List<String> getDisplayWords() {
        Character cAfter = nextLetter();
        Locale place = LayoutUtils.getUkrainianLocale();
        // This compares two fixed strings and is always false, so only the full uppercase branch
        // runs.
        boolean asian = ("" + "uk").equals("el");

        // Choices are shown in uppercase only when the expected letter is uppercase, e.g. "a"
        // becomes "A".
        if (cAfter != null && Character.isUpperCase(cAfter)) {
            ArrayList<String> ourWords = new ArrayList<>(words.size());

            for (String traceGame : words) {
                if (!asian) {
                    ourWords.add(traceGame.toUpperCase(place));
                } else {
                    boolean b;
                    try {
                        ourWords.add(String.valueOf((Character.toUpperCase(traceGame.charAt(0)))));
                        b = true;
                    } catch (Exception e) {
                        b = false;
                    }
                    if (!b) {
                        ourWords.add(traceGame.toUpperCase(place));
                    }
                }
            }
            return ourWords;
        } else {
            return words;
        }
    }

    /**
     * Чи всі пропущені літери введено правильно
     *
     * @return true, якщо слово завершене
     */
    public boolean isComplete() {
        // Fewer typed letters than blanks means unfinished; an empty blank list counts as
        // complete.
        if (typedLetters.size() != letterPositions.size()) {
            return false;
        }
        for (int i = 0; i < letterPositions.size(); i++) {
            if (!typedLetters.get(i).equals(word.charAt(letterPositions.get(i)))) {
                return false;
            }
        }

        return true;
    }

    /**
     * HTML-подання слова: введені літери підсвічені, решта пропусків замінена символом-заповнювачем
     *
     * @return HTML-рядок
     */
    public String toHtml() {
        StringBuilder s = new StringBuilder(word);
        int extraLength = 0;

        for (int i = 0; i < typedLetters.size(); i++) {
            final StringBuilder stringBuilder = new StringBuilder();
            // Colour 0 formats as "000000", so typed letters are wrapped in a black font tag.
            String replacement = stringBuilder.append("<font color=\"#").append(String.format("%06x", highlightColor)).append("\">").append(typedLetters.get(i)).append("</font>").toString();
            s.replace(letterPositions.get(i) + extraLength, letterPositions.get(i) + extraLength + 1, replacement);
            // Each replacement lengthens the text, so later positions are shifted by the added
            // length; this relies on positions being sorted.
            extraLength += replacement.length() - 1;
        }

        // Blanks after the last typed letter are replaced by the fill symbol, using the same
        // shift.
        for (int i = typedLetters.size(); i < letterPositions.size(); i++) {
            s.setCharAt(letterPositions.get(i) + extraLength, blankChar);
        }

        // A leading space would be dropped when rendered as HTML, so it becomes a non-breaking
        // space; an empty word throws here.
        if (s.charAt(0) == ' ') {
            s.replace(0, 1, "&nbsp;");
        }

        return s.toString();
    }

    @Override
    public String toString() {
        return "{" + word + "," + letterPositions + "," + typedLetters + "," + words + "}";
    }

    /**
     * Обгортає текст пробілами, якщо це потрібно для мови
     */
    static String withSpacing(String s) {
        if (needsSpacing()) {
            return " " + s + " ";
        } else {
            return s;
        }
    }

    /**
     * Літера, написана на кнопці
     *
     * @param b кнопка
     * @return літера або null для порожньої кнопки
     */
    public static Character readButtonChar(Button b) {
        String s = b.getText().toString();
        if (s.isEmpty()) {
            return null;
        } else if (needsSpacing()) {
            // With spacing, text reads like " a ", so the letter is at index 1; a one-char text
            // gives index 0.
            return s.charAt(Math.min(s.length() - 1, 1));
        } else {
            return s.charAt(0);
        }
    }

    /**
     * Чи потрібні пробіли навколо літер
     *
     * @return true для відповідної мови
     */
    private static boolean needsSpacing() {
        // Both checks compare fixed strings that never match, so this always returns false.
        if (("" + "uk").equals("th")) {
            return true;
        }
        else return AppGlobal.getInstance().preferences.isSpacingEnabled() && ("" + "uk").equals("el");
    }
}

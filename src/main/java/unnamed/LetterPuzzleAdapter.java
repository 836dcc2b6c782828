/*
 * Runs a listen-and-write letter puzzle in which each pager page shows one word, split into
 * chunks, and the player fills in the missing letters from a set of letter buttons.
 * LetterOptionsModel does the data work once loading finishes: it picks the word order for the
 * pages with a weighted shuffle, gathers a pool of letters from the words, and cuts each word into
 * chunks of at most 10 distinct characters. The adapter turns the chunks of a page into
 * LetterGuess objects, kept in choicesByPage under the fragment position, and drives the title,
 * the buttons, the picture and the sound from the first chunk not yet complete. loadChoices must
 * run for a page before setWordText, setLetterButtons, checkComplete or the hint methods can find
 * anything for it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;

import com.norvotix.base.ui.components.UserViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class LetterPuzzleAdapter extends LearningSession implements WordListLoader.BitmapListener {
    /**
     * The same object as dataSet, cast once so the puzzle-specific members can be reached.
     */
    private final LetterOptionsModel model;
    /**
     * Maps a word id to the image view waiting for its bitmap. The weak reference lets a view that
     * is gone be collected while its image is still loading.
     */
    private final SparseArray<WeakReference<ImageView>> imageViews;
    private boolean dirty;
    public boolean autoFill;
    /**
     * Page position to the LetterGuess chunks of that page's word, in text order. It is rebuilt
     * only by loadChoices and cleared by reload.
     */
    public final SparseArray<List<LetterGuess>> choicesByPage;
    /**
     * Set by checkComplete. While it is true, getHintLetter does not record a wrong answer.
     */
    public boolean solved;

    static final class LetterOptionsModel extends WordListLoader {
        public static final GameConstants.GameType GAME_TYPE = GameConstants.GameType.GAMETYPE_LISTEN_WRITE;
        /**
         * One weight per word, passed to and from the base loader through getIndexes and
         * loadIndexes, so a stored order can be reused.
         */
        private List<Integer> cachedOrder;
        private Random random;
        /**
         * Page position to word index. It starts as 0..n-1 and is then shuffled by weight.
         */
        final List<Integer> indexOrder;
        /**
         * The lowercase letters of every word, topped up to 10 when there are fewer. Decoy options
         * are drawn from this pool.
         */
        private Set<Character> alphabet;
        /**
         * For each word, the end positions of its chunks. The last entry is always the text
         * length.
         */
        final List<List<Integer>> letterBreaks;
        /**
         * The total number of characters over all words.
         */
        private int totalLength;

        public LetterOptionsModel(WordListLoader.LoaderOptions options) {
            super(options);
            this.indexOrder = new ArrayList<>();
            this.alphabet = null;
            this.letterBreaks = new ArrayList<>();
            this.random = null;
            this.cachedOrder = null;
            this.totalLength = 0;
        }

        @Override
        protected final List<Integer> getIndexes() {
            return this.cachedOrder;
        }

        @Override
        protected final void loadIndexes(List<Integer> list) {
            this.cachedOrder = list;
        }

        /**
         * The random source must exist before allTasksDone and buildOptions use it, so it is
         * created first. The alphabet is built only on the first finish and kept across later
         * ones.
         */
        @Override
        protected final void onFinished() {
            this.random = createRandom(false);
            if (this.alphabet == null) {
                this.alphabet = new HashSet<>();
                for (WordGroup wg : this.words) {
                    for (int i = 0; i < wg.text.length(); i++) {
                        // The whole text is lowercased and then indexed at i, which assumes that
                        // lowercasing keeps the length.
                        this.alphabet.add(LayoutUtils.toLowerCaseUk(wg.text).charAt(i));
                    }
                }
                // If reading the string resource throws, the alphabet stays as it is and the rest
                // of the setup still runs.
                try {
                    final LoaderOptions loaderOptions = this.options;
                    final Integer value = R.string.key_char_array;
                    // Only a small pool is topped up. Letters are taken from the resource string
                    // in order until the pool holds 10, and characters that are not letters are
                    // skipped.
                    if (this.alphabet.size() < 10) {
                        final String ukrainianString = LayoutUtils.getUkrainianString(loaderOptions.context, value);
                        if (ukrainianString != null && ukrainianString.length() > 0) {
                            for (int j = 0; j < ukrainianString.length(); j++) {
                                final Character letter = ukrainianString.charAt(j);
                                if (Character.isLetter(letter)) {
                                    this.alphabet.add(letter);
                                    if (this.alphabet.size() >= 10) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (final Exception ex) {
                }
            }
            this.allTasksDone();
            this.notifyIfReady();
            this.totalLength = 0;
            for (int j = 0; j < this.words.size(); ++j) {
                this.totalLength += this.words.get(j).text.length();
            }
        }

        /**
         * Returns the word index shown on page n; for example, indexOrder [2,0,1] gives setSeed(0)
         * == 2.
         */
        final int setSeed(final int n) {
            return this.indexOrder.get(n);
        }

        @Override
        public final GameConstants.GameType getListType() {
            return LetterOptionsModel.GAME_TYPE;
        }

        /**
         * Rebuilds the page order. The weights are reused when their count matches the word count,
         * and are redrawn from each word's answer state otherwise.
         */
        private void allTasksDone() {
            this.indexOrder.clear();

            int pageCount = this.words.size();
            for (int i = 0; i < pageCount; i++) {
                this.indexOrder.add(i);
            }
            if (this.cachedOrder == null || this.cachedOrder.size() != pageCount) {
                this.cachedOrder = new ArrayList<Integer>();
                for (int i = 0; i < pageCount; i++) {
                    final WordStat.AnswerState wordState = this.getWordState(this.words.get(i).id);
                    this.cachedOrder.add(LearningSession.pickWeight(wordState, this.random));
                }
            }
            LayoutUtils.weightedShuffle(this.indexOrder, this.cachedOrder, this.random);
            // If a word is current, finds it by id and swaps it into page 0, so the same word
            // stays on the first page after a reshuffle. The word that was first takes its old
            // slot.
            if (this.currentIndex != -1) {
                final int index = this.words.indexOf(WordGroup.WordGroupUtils.findById(this.words, this.currentIndex));
                if (index >= 0) {
                    final int index2 = this.indexOrder.indexOf(index);
                    if (index2 >= 0) {
                        if (this.indexOrder.size() > 0) {
                            final int intValue = this.indexOrder.get(0);
                            this.indexOrder.set(0, index);
                            this.indexOrder.set(index2, intValue);
                        }
                    }
                }
            }
        }

        /**
         * Collects the positions of the word characters in text, then lets removeMatchedPositions
         * drop some of them. The remaining positions are the letters the player must fill in.
         */
        static List<Integer> findSeparators(String text) {
            final List<Integer> list = new ArrayList<>();
            for (int i = 0; i < text.length(); i++) {
                if (WordTokenUtils.isWordChar(text.charAt(i)))
                    list.add(i);
            }
            WordTokenUtils.removeMatchedPositions(list, text);
            return list;
        }

        // Splits every word into chunks holding at most 10 distinct characters and stores the chunk end positions
        private void notifyIfReady() {
            this.letterBreaks.clear();
            for (int i = 0; i < this.words.size(); i++) {
                final String text = this.words.get(i).text;
                final List<Integer> list = new ArrayList<Integer>();
                this.letterBreaks.add(list);
                int j = 0;
                do {
                    int k = 0;
                    final Set<Character> unusedLetters = new HashSet<>(text.length() - j);
                    // The check runs before each add, so a chunk ends right after the character
                    // that brings the distinct count to 10. Twelve different letters give breaks
                    // [10, 12]. An empty text still gives one break, [0].
                    while (unusedLetters.size() < 10) {
                        final int pos = j + k;
                        if (pos >= text.length()) {
                            break;
                        }
                        unusedLetters.add(text.charAt(pos));
                        ++k;
                    }
                    j += k;
                    // Stores the end of the chunk; the next chunk starts here.
                    list.add(j);

                } while (j < text.length());
            }
        }

        // Returns the letters to guess, topped up with random alphabet letters to 10 options
        final List<String> buildOptions(String text, List<Integer> separators) {
            // The text is lowercased so the target letters match the lowercase alphabet pool.
            text = LayoutUtils.toLowerCaseUk(text);
            final Set<Character> options = new HashSet<>(10);
            for (int i = 0; i < separators.size(); i++) {
                options.add(text.charAt(separators.get(i)));
            }
            // A chunk holds at most 10 distinct characters, so this is never below zero for a
            // chunk produced by notifyIfReady.
            int targetSize = 10 - options.size();
            List<Character> unusedLetters = new ArrayList<>(this.alphabet);
            unusedLetters.remove(options);
            // Each draw removes the letter from the candidate list, so the loop ends once the list
            // is empty even if too few letters were added. i counts only letters that were really
            // new.
            for (int i = 0; i < targetSize && unusedLetters.size() > 0; ) {
                final char randomLetter = unusedLetters.remove(this.random.nextInt(unusedLetters.size()));
                if (WordTokenUtils.isWordChar(randomLetter)) {
                    if (options.add(randomLetter)) {
                        ++i;
                    }
                }
            }
            final List<String> result = new ArrayList<String>();
            // The options come from a HashSet, so the button order follows the set's iteration
            // order, not the text.
            for (Character letterOption : options) {
                result.add(letterOption.toString());
            }
            return result;
        }
    }

    /**
     * The loader is set up with sound, images sized to the pager page, word statistics and the
     * given seed.
     */
    public LetterPuzzleAdapter(final BasePagerController<LetterPuzzleAdapter> pager, final Context context, final int listId, final Options sourceLoader, final int seed) {
        super(pager, new LetterOptionsModel(new WordListLoader.LoaderOptions.Builder(context).setWispManager(sourceLoader).setParent(listId, true).enableSound().enableImages(WordListLoader.ListMode.LIST_SINGLE, pager.pageWidth, pager.pageHeight).enableWordStats().setSeed(seed).options));
        this.imageViews = new SparseArray<WeakReference<ImageView>>();
        this.dirty = false;
        this.choicesByPage = new SparseArray<List<LetterGuess>>();
        this.autoFill = false;
        this.solved = false;
        this.model = (LetterOptionsModel)this.dataSet;
    }

    /**
     * Returns the first chunk that is not complete, or null when the list is missing or every
     * chunk is complete.
     */
    public static LetterGuess findUnsolved(final List<LetterGuess> list) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); ++i) {
            if (!list.get(i).isComplete()) {
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * The default limit is 1000. A positive sound duration replaces it only while the limit
     * preference is on. Any exception keeps the default.
     */
    public final int getLimit(final GameFragment gameFragment) {
        int intValue = 1000;
        try {
            final Integer currentId = this.getCurrentId(gameFragment);
            if (this.dataSet != null) {
                // getCurrentId gives -1 when the page has no unsolved chunk, so the default limit
                // is kept.
                if (currentId > 0) {
                    final int soundDuration = this.dataSet.getSoundDuration(currentId);
                    if (AppGlobal.getInstance().preferences.isTimedMode() && soundDuration > 0) {
                        intValue = soundDuration;
                    }
                }
            }
        }
        catch (Exception ex) {}
        return intValue;
    }

    @Override
    public final void onComplete(final boolean b) {
        super.onComplete(b);
        if (this.dirty) {
            this.dirty = false;
        }
    }

    @Override
    public final void onImageLoaded(final int id, final Bitmap imageBitmap) {
        final WeakReference<ImageView> weakReference = this.imageViews.get(id);
        if (weakReference != null) {
            if (weakReference.get() != null) {
                weakReference.get().setImageBitmap(imageBitmap);
            }
            this.imageViews.delete(id);
        }
    }

    @Override
    public final void reload() {
        // The cached views and chunks are dropped before the base reload, so every page builds
        // fresh choices afterwards.
        this.imageViews.clear();
        this.choicesByPage.clear();
        super.reload();
    }

    @Override
    public final void onResult(final BaseGameFragment baseGameFragment) {
        // Refreshes the page without playing the sound right away.
        final GameFragment gameFragment = (GameFragment)baseGameFragment;
        if (gameFragment != null) {
            this.setPageSelected(gameFragment, false, false);
        }
    }

    /**
     * Returns the word id of the first unsolved chunk on the fragment's page, or -1. Any
     * exception, such as a null fragment, also gives -1.
     */
    private int getCurrentId(final GameFragment gameFragment) {
        int id = -1;
        try {
            if (this.choicesByPage != null) {
                final LetterGuess unsolved = findUnsolved(this.choicesByPage.get(gameFragment.fragmentPosition));
                if (unsolved != null) {
                    id = unsolved.controller.id;
                }
            }
        }
        catch (final Exception ex) {}
        return id;
    }

    /**
     * Builds the chunks for the fragment's page, or reuses them while at least one is unsolved. A
     * page whose chunks are all complete, or that has none yet, gets a new set with newly drawn
     * decoys.
     */
    public final void loadChoices(final GameFragment gameFragment) {
        if (!this.loaded) {
            return;
        }
        this.solved = false;
        if (findUnsolved(this.choicesByPage.get(gameFragment.fragmentPosition)) != null) {
            this.showChoices(gameFragment, this.choicesByPage.get(gameFragment.fragmentPosition));
            return;
        }
        if (!this.loaded) {
            return;
        }
        final int index = gameFragment.fragmentPosition;
        // When the key already exists, append replaces the old list.
        this.choicesByPage.append(index, new ArrayList<LetterGuess>());
        // One LetterGuess is made per chunk break of the page's word.
        for (int i = 0; i < this.model.letterBreaks.get(this.model.setSeed(index)).size(); ++i) {
            final LetterOptionsModel model = this.model;
            if (!model.allLoaded) {
                throw new IllegalStateException("data is not loaded yet");
            }
            final int setSeed = model.setSeed(index);
            // A chunk runs from the previous break (0 for the first) to this one. With breaks
            // [10,12], chunk 0 is text[0,10) and chunk 1 is text[10,12).
            final String substring = model.words.get(setSeed).text.substring((i == 0) ? 0 : model.letterBreaks.get(setSeed).get(i - 1), model.letterBreaks.get(setSeed).get(i));
            final List<Integer> separators = LetterOptionsModel.findSeparators(substring);
            final List<String> buildOptions = model.buildOptions(substring, separators);
            final Pair<Pair<Integer, String>, Pair<List<Integer>, List<String>>> pair = new Pair<>(new Pair<>(setSeed, substring), new Pair<>(separators, buildOptions));
            final WordGroup wordGroup = this.model.words.get((int)pair.first.first);
            // The guess gets the chunk text, the word's pronunciation and the positions to fill
            // in; its button options come from setWords.
            final LetterGuess letterGuess = new LetterGuess(pair.first.second, wordGroup.pronunciation, pair.second.first);
            letterGuess.controller = wordGroup;
            letterGuess.setWords(pair.second.second);
            this.choicesByPage.get(index).add(letterGuess);
        }
        // The list always has at least one entry, because every word has at least one break.
        this.showChoices(gameFragment, this.choicesByPage.get(index));
    }

    /**
     * Joins the HTML of all chunks behind the word prefix. The list is never empty once built, so
     * get(0) is safe here.
     */
    public final void setWordText(final GameFragment gameFragment) {
        final List<LetterGuess> list = this.choicesByPage.get(gameFragment.fragmentPosition);
        if (list != null) {
            String s = "";
            for (int i = 0; i < list.size(); ++i) {
                s += list.get(i).toHtml();
            }
            gameFragment.titleText.setText(LayoutUtils.fromHtmlCompat(list.get(0).controller.prefix + s));
        }
    }

    /**
     * Redraws the buttons for the first unsolved chunk: one enabled button per option, and the
     * remaining buttons blanked and disabled. Nothing changes when the page has no list or every
     * chunk is complete.
     */
    public final void setLetterButtons(final GameFragment gameFragment) {
        final List<LetterGuess> list = this.choicesByPage.get(gameFragment.fragmentPosition);
        if (list != null) {
            final LetterGuess unsolved = findUnsolved(list);
            if (unsolved != null) {
                final List<String> displayWords = unsolved.getDisplayWords();
                for (int i = 0; i < gameFragment.buttons.size(); ++i) {
                    final Button button = gameFragment.buttons.get(i);
                    if (i < displayWords.size()) {
                        button.setBackgroundResource(R.drawable.letter_button);
                        button.setText(LetterGuess.withSpacing(displayWords.get(i)));
                        GameFragment.setButtonState(button, true);
                    }
                    else {
                        button.setBackgroundResource(R.drawable.letter_button_disabled);
                        button.setText("");
                        GameFragment.setButtonState(button, false);
                    }
                }
            }
        }
    }

    /**
     * Returns true, and sets solved, only when an unsolved chunk exists and no letters have been
     * typed into it yet.
     */
    public final boolean checkComplete(final GameFragment gameFragment) {
        final List<LetterGuess> list = this.choicesByPage.get(gameFragment.fragmentPosition);
        if (list != null) {
            final LetterGuess unsolved = findUnsolved(list);
            if (unsolved != null) {
                if (unsolved.typedLetters.size() == 0) {
                    return this.solved = true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the page has no unsolved chunk and then records a correct answer for its
     * word. A page with no chunks built also gives null from findUnsolved and is counted the same
     * way.
     */
    public final boolean tryPrepareNext(final GameFragment gameFragment) {
        if (gameFragment.fragmentPosition < 0) {
            return false;
        }
        final boolean b = findUnsolved(this.choicesByPage.get(gameFragment.fragmentPosition)) == null;
        if (b) {
            final LetterOptionsModel model = this.model;
            this.recordAnswer(model.words.get(model.setSeed(gameFragment.fragmentPosition)).id, true);
        }
        return b;
    }

    /**
     * Returns the next letter of the first unsolved chunk. Taking a hint records a wrong answer
     * for the word unless solved is set.
     */
    public final Character getHintLetter(final GameFragment gameFragment) {
        final LetterGuess unsolved = findUnsolved(this.choicesByPage.get(gameFragment.fragmentPosition));
        if (unsolved == null) {
            return null;
        }
        final Character nextLetter = unsolved.nextLetter();
        if (nextLetter != null && !this.solved) {
            this.recordAnswer(unsolved.controller.id, false);
        }
        return nextLetter;
    }

    /**
     * Same lookup as getHintLetter, but it records nothing.
     */
    public final Character peekLetter(final GameFragment gameFragment) {
        final LetterGuess unsolved = findUnsolved(this.choicesByPage.get(gameFragment.fragmentPosition));
        if (unsolved == null) {
            return null;
        }
        return unsolved.nextLetter();
    }

    @SuppressLint("SetTextI18n")
    private void showChoices(GameFragment gameFragment, List<LetterGuess> choices) {
        LetterGuess unsolved = findUnsolved(choices);
        ImageView imageView = gameFragment.imageView;
        final int id = unsolved.controller.id;
        // The view is registered before the request, so a bitmap delivered during loadImagesAround
        // can still find it.
        this.imageViews.put(id, new WeakReference<ImageView>(imageView));
        // Image loading follows the page order, and results come back through onImageLoaded.
        this.dataSet.loadImagesAround(id, this.model.indexOrder, this);
        List<String> words = unsolved.getDisplayWords();
        for (int j = 0; j < gameFragment.buttons.size(); ++j) {
            Button button = gameFragment.buttons.get(j);
            if (j < words.size()) {
                button.setBackgroundResource(R.drawable.letter_button);
                button.setText(LetterGuess.withSpacing(words.get(j)));
                GameFragment.setButtonState(button, true);
            } else {
                button.setBackgroundResource(R.drawable.letter_button_disabled);
                button.setText("");
                GameFragment.setButtonState(button, false);
            }
        }

        // The title shows every chunk of the word, not only the unsolved one.
        String question = "";
        for (int j = 0; j < choices.size(); ++j) {
            question += choices.get(j).toHtml();
        }
        gameFragment.titleText.setText(LayoutUtils.fromHtmlCompat(unsolved.controller.prefix + question));
    }

    /**
     * Plays the sound of the word whose chunk is unsolved. It does nothing when the page is not
     * built or is fully solved.
     */
    public final void setPageSelected(final GameFragment gameFragment, final boolean playNow, final boolean userAction) {
        final LetterGuess unsolved = findUnsolved(this.choicesByPage.get(gameFragment.fragmentPosition));
        if (unsolved == null) {
            return;
        }
        if (unsolved.controller == null) {
            return;
        }
        this.model.maybePlaySound(unsolved.controller.id, playNow, userAction);
    }

    @Override
    public final void setLevel(final UserViewPager holder, final int position) {
        // The comparison is made before the base call, so it uses the level held before this
        // change. The page is refreshed only when the level really changed.
        final boolean b = position != this.level;
        super.setLevel(holder, position);
        final GameFragment gameFragment = (GameFragment) this.dataSource.getFragment(position);
        if (b && gameFragment != null && gameFragment.fragmentPosition >= 0) {
            this.setPageSelected(gameFragment, false, false);
        }
    }

    @Override
    public final void updateStats(final BasePagerController.PageState state) {
        super.updateStats(state);
    }
}

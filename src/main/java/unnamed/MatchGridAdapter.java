/*
 * Runs a single-page matching game with two columns of toggle buttons: the left column shows each
 * word's text, and the right column shows its pronunciation, or a bracketed title when the
 * language code is "uk". MatchWordsModel orders the words by weight, shuffles the order of the
 * right column, and records which words share a text or pronunciation. The player checks one
 * button on each side; removePair accepts the pair when both sides are the same word or two words
 * listed as conflicts of each other. A matched pair is removed from the button lists and the model
 * lists; a wrong pair is unchecked; each result is recorded. Button ids carry the column: left
 * buttons use their position, and right buttons use model.itemCount plus their position.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.norvotix.base.ui.components.MaterialToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class MatchGridAdapter extends LearningSession {
    /**
     * The same object as dataSet, cast once.
     */
    public final MatchWordsModel model;
    /**
     * The most pairs shown at once: 9 when the screen layout size is above 3, otherwise 6.
     */
    public int itemCount;
    private int spanCount;
    /**
     * The height to share among the buttons; 0 or less switches sizeLayout to weights.
     */
    public int availableHeight;
    /**
     * Button lists indexed by position. A slot is null for a hidden placeholder or for a button
     * already matched.
     */
    public final List<ToggleButton> leftButtons;
    public final List<ToggleButton> rightButtons;
    /**
     * The button checked first and waiting for a partner, or null.
     */
    public ToggleButton selectedButton;

    public MatchGridAdapter(final BasePagerController<MatchGridAdapter> basePagerController, final Context context, final int listId, final int seed) {
        super(basePagerController, new MatchWordsModel(new WordListLoader.LoaderOptions.Builder(context).setParent(listId, false).enableWordStats().setSeed(seed).options));
        this.itemCount = 0;
        this.spanCount = 0;
        this.availableHeight = 0;
        this.leftButtons = new ArrayList<ToggleButton>();
        this.rightButtons = new ArrayList<ToggleButton>();
        this.selectedButton = null;
        this.model = (MatchWordsModel)this.dataSet;
        final MatchWordsModel model = this.model;
        // itemCount was just set to 0, so the screen-size value is always taken here.
        if (this.itemCount == 0) {
            this.itemCount = ((LayoutUtils.getScreenLayoutSize(context) > 3) ? 9 : 6);
        }
        final int itemCount = this.itemCount;
        if (this.spanCount == 0) {
            this.spanCount = ((LayoutUtils.getScreenLayoutSize(context) > 3) ? 3 : 2);
        }
        final int spanCount = this.spanCount;
        // The model must receive these before its onFinished runs, because allTasksDone uses them.
        model.maxPairs = itemCount;
        model.groupSize = spanCount;
    }

    @Override
    public final void reload() {
        this.selectedButton = null;
        this.leftButtons.clear();
        this.rightButtons.clear();
        super.reload();
    }

    @Override
    public final int getCount() {
        return 1;
    }

    /**
     * Builds both columns from the model and does nothing before loading finishes. Placeholders
     * keep list index equal to position, which the match handler relies on.
     */
    public final void buildButtons(final MemoryGameFragment memoryGameFragment) {
        if (!this.loaded) {
            return;
        }
        this.leftButtons.clear();
        this.rightButtons.clear();
        // Drops a selection left from a previous build, since those buttons are being replaced.
        if (this.selectedButton != null && this.selectedButton.isChecked()) {
            this.selectedButton.setChecked(false);
            this.selectedButton = null;
        }
        int n = 0;
        for (int i = 0; i < this.model.itemCount; ++i) {
            if (n >= this.itemCount) {
                break;
            }
            final WordGroup setSeed = this.model.setSeed(i);
            final ToggleButton button = this.createButton(memoryGameFragment, setSeed, i, true, memoryGameFragment.topRow);
            if (setSeed == null) {
                // 8 is View.GONE. A missing or already-matched word keeps its slot but takes no
                // space.
                button.setVisibility(8);
                this.leftButtons.add(null);
            }
            else {
                this.leftButtons.add(button);
                ++n;
            }
        }
        int rightCount = 0;
        for (int j = 0; j < this.model.itemCount; ++j) {
            if (rightCount >= this.itemCount) {
                break;
            }
            // The right column reads the model's shuffled order, so its rows differ from the left
            // column.
            final WordGroup item = this.model.getItem(j);
            final ToggleButton rightButton = this.createButton(memoryGameFragment, item, j, false, memoryGameFragment.bottomRow);
            if (item == null) {
                rightButton.setVisibility(8);
                this.rightButtons.add(null);
            }
            else {
                this.rightButtons.add(rightButton);
                ++rightCount;
            }
        }
        // Both columns must show the same number of live words, or a pair could never be
        // completed.
        if (rightCount != n) {
            throw new IllegalStateException();
        }
    }

    /**
     * Handles every check change. A first check stores the selection; a second check on the same
     * side replaces it; a check on the other side tests the pair.
     */
    public final void onButtonToggled(final MemoryGameFragment memoryGameFragment, final ToggleButton toggleButton, final boolean checked) {
        // Ignores toggles before buttons are built or after a reload cleared them.
        if (this.leftButtons.size() <= 0 || this.rightButtons.size() <= 0) {
            return;
        }
        if (!checked) {
            if (toggleButton == this.selectedButton) {
                this.selectedButton = null;
            }
            return;
        }
        if (this.selectedButton != null && this.selectedButton != toggleButton) {
            // True only when the two buttons are in different columns.
            if (this.computeDifficulty(this.selectedButton.getId()) != this.computeDifficulty(toggleButton.getId())) {
                // The lower id is always the left button and the higher one the right button,
                // whichever was picked first.
                final int min = (this.selectedButton.getId() < toggleButton.getId()) ? this.selectedButton.getId() : toggleButton.getId();
                final int max = (this.selectedButton.getId() < toggleButton.getId()) ? toggleButton.getId() : this.selectedButton.getId();
                final boolean leftToRight = this.selectedButton.getId() < toggleButton.getId();
                final Handler handler = new Handler();
                final WordGroup byId = WordGroup.WordGroupUtils.findById(this.model.words, (int)this.selectedButton.getTag());
                final WordGroup byId2 = WordGroup.WordGroupUtils.findById(this.model.words, (int)toggleButton.getTag());
                if (byId == null) {
                    return;
                }
                if (byId2 == null) {
                    return;
                }
                final MatchWordsModel model = this.model;
                // The left word is always passed first, matching the order of the conflict
                // entries.
                final boolean matched = leftToRight ? model.removePair(byId, byId2) : model.removePair(byId2, byId);
                if (matched) {
                    // The update is posted, so it runs after the current check-change callback
                    // returns, and only if the fragment is still resumed.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (memoryGameFragment.resumed) {
                                final MatchGridAdapter adapter = MatchGridAdapter.this;
                                final MemoryGameFragment fragment = memoryGameFragment;
                                final int minId = min;
                                final int maxId = max;
                                // set returns the old slot value. If another run has already
                                // nulled it, the pair is not processed twice.
                                final ToggleButton leftButton = adapter.leftButtons.set(minId, null);
                                // Right button id N+j maps back to list index j.
                                final ToggleButton rightButton = adapter.rightButtons.set(maxId - adapter.model.itemCount, null);
                                if (leftButton == null) {
                                    return;
                                }
                                if (rightButton == null) {
                                    return;
                                }
                                leftButton.setOnCheckedChangeListener(null);
                                rightButton.setOnCheckedChangeListener(null);
                                // Nulling the model slots makes a later buildButtons show these
                                // words as hidden placeholders.
                                adapter.model.visibleItems.set(leftButton.getId(), null);
                                final MatchWordsModel model = adapter.model;
                                int id = rightButton.getId();
                                if (id >= model.itemCount) {
                                    id -= model.itemCount;
                                }
                                // indexOrder.get(id) is the same lookup getItem uses for right
                                // position id, so the slot cleared is the one this button showed.
                                model.shuffledItems.set(model.indexOrder.get(id), null);
                                fragment.helpButton.setEnabled(false);
                                fragment.cards.add(leftButton);
                                fragment.cards.add(rightButton);
                                fragment.clearSelection();
                                ((MaterialToggleButton)leftButton).animateRipple(2131034171, 2131165806, 500, fragment.endListener, false);
                                ((MaterialToggleButton)rightButton).animateRipple(2131034171, 2131165806, 500, null, false);
                                adapter.selectedButton = null;
                                // A correct answer is recorded for the left word.
                                adapter.recordAnswer((int)leftButton.getTag(), true);
                            }
                        }
                    });
                    return;
                }
                // A wrong pair: both buttons are unchecked and flashed, and the selection is
                // cleared.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (memoryGameFragment.resumed) {
                            final MatchGridAdapter adapter = MatchGridAdapter.this;
                            final MemoryGameFragment fragment = memoryGameFragment;
                            final int minId = min;
                            final int maxId = max;
                            final boolean selectedFirst = leftToRight;
                            final ToggleButton leftButton = adapter.leftButtons.get(minId);
                            final ToggleButton rightButton = adapter.rightButtons.get(maxId - adapter.model.itemCount);
                            if (leftButton == null) {
                                return;
                            }
                            if (rightButton == null) {
                                return;
                            }
                            leftButton.setChecked(false);
                            rightButton.setChecked(false);
                            // The wrong answer goes to the word of the button picked first: the
                            // left tag when the selection was on the left, otherwise the right
                            // tag.
                            final int intValue = selectedFirst ? ((Integer)leftButton.getTag()) : ((Integer)rightButton.getTag());
                            fragment.clearSelection();
                            ((MaterialToggleButton)leftButton).animateRipple(2131034173, 2131165757, 1000, null, true);
                            ((MaterialToggleButton)rightButton).animateRipple(2131034173, 2131165757, 1000, null, true);
                            adapter.recordAnswer(intValue, false);
                            adapter.selectedButton = null;
                        }
                    }
                });
                return;
            }
            // Both buttons are on the same side: the new one replaces the selection
            this.selectedButton.setChecked(false);
        }
        this.selectedButton = toggleButton;
    }

    /**
     * Inflates a button and inserts it at index 0 of the row, so each new button appears before
     * the ones already added. A null word gives empty text and tag -1.
     */
    public final ToggleButton createButton(final MemoryGameFragment memoryGameFragment, final WordGroup wordGroup, final int position, final boolean left, final LinearLayout linearLayout) {
        final ToggleButton toggleButton = (ToggleButton)memoryGameFragment.getActivity().getLayoutInflater().inflate(R.layout.toggle_button_layout, linearLayout, false);
        String text = "";
        int id;
        if (wordGroup != null) {
            final String language = AppGlobal.getInstance().preferences.getLangCode();
            // For "uk" the left side still shows the text, and the right side shows the title in
            // brackets instead of the pronunciation.
            if (!"uk".equals(language)) {
                text = (left ? wordGroup.text : wordGroup.pronunciation);
            }
            else {
                text = "[ " + wordGroup.title + " ]";
                if (left) {
                    text = wordGroup.text;
                }
            }
            id = wordGroup.id;
        }
        else {
            id = -1;
        }
        // The view id encodes the column: position for left, model.itemCount + position for right.
        final LinearLayout.LayoutParams configureButton = this.configureButton(memoryGameFragment, toggleButton, text, (left ? 0 : this.model.itemCount) + position, id);
        linearLayout.addView(toggleButton, 0, configureButton);
        return toggleButton;
    }

    /**
     * Sets the text for both checked states, the column-coded id and the word-id tag, and routes
     * check changes to onButtonToggled.
     */
    private LinearLayout.LayoutParams configureButton(final MemoryGameFragment memoryGameFragment, final ToggleButton toggleButton, final String text, final int id, final Integer tag) {
        toggleButton.setText(text);
        toggleButton.setTextOn(text);
        toggleButton.setTextOff(text);
        toggleButton.setId(id);
        toggleButton.setTag(tag);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                MatchGridAdapter.this.onButtonToggled(memoryGameFragment, (ToggleButton)compoundButton, isChecked);
            }
        });
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)toggleButton.getLayoutParams();
        this.sizeLayout(layoutParams);
        return layoutParams;
    }

    /**
     * Without a known height, every button gets height 0 and weight 1/itemCount, so the row splits
     * evenly. With a known height, each button gets a fixed share: 900 over 6 items with margins 5
     * and 5 gives 150 - 10 = 140.
     */
    public final void sizeLayout(final LinearLayout.LayoutParams layoutParams) {
        if (this.availableHeight <= 0) {
            layoutParams.height = 0;
            layoutParams.weight = 1.0f / this.itemCount;
        }
        else {
            layoutParams.height = this.availableHeight / this.itemCount - layoutParams.topMargin - layoutParams.bottomMargin;
            layoutParams.weight = 0.0f;
        }
    }

    /**
     * True for ids of left buttons, false for right ones.
     */
    private boolean computeDifficulty(final int n) {
        return n < this.model.itemCount;
    }

    /**
     * Holds the word data for the matching grid: the left order, the shuffled right order and the
     * conflict sets between look-alike words.
     */
    public static final class MatchWordsModel extends WordListLoader {
        static final GameConstants.GameType GAME_TYPE;
        /**
         * The most pairs to shuffle within, set by the adapter.
         */
        int maxPairs;
        /**
         * The chunk size passed to shuffleInChunks.
         */
        int groupSize;
        /**
         * A copy of the words that is weighted-shuffled; visibleItems and shuffledItems are filled
         * from it.
         */
        private List<WordGroup> originalOrder;
        /**
         * Left column words by position. A slot becomes null once its word is matched.
         */
        public List<WordGroup> visibleItems;
        /**
         * Right column words, reached through indexOrder. A slot becomes null once matched.
         */
        List<WordGroup> shuffledItems;
        List<Integer> indexOrder;
        private Random random;
        /**
         * The number of loaded words; also the id offset of the right column.
         */
        public int itemCount;
        /**
         * One weight per word, exchanged with the base loader through getIndexes and loadIndexes.
         */
        private List<Integer> cachedOrder;
        /**
         * Word id to the ids of the other words that can stand in for it.
         */
        private SparseArray<Set<Integer>> conflicts;


        public MatchWordsModel(final LoaderOptions loaderOptions) {
            super(loaderOptions);
            this.originalOrder = null;
            this.visibleItems = null;
            this.shuffledItems = null;
            this.indexOrder = null;
            this.random = null;
            this.itemCount = 0;
            this.cachedOrder = null;
            this.conflicts = null;
        }

        @Override
        public final GameConstants.GameType getListType() {
            return MatchWordsModel.GAME_TYPE;
        }

        @Override
        protected final void loadIndexes(final List<Integer> cachedOrder) {
            this.cachedOrder = cachedOrder;
        }

        @Override
        protected final List<Integer> getIndexes() {
            return this.cachedOrder;
        }

        @Override
        protected final void onFinished() {
            this.random = this.createRandom(false);
            // The list is filled with nulls first, because Collections.copy needs the target to be
            // at least as long as the source.
            this.originalOrder = new ArrayList<WordGroup>(this.words.size());
            for (int i = 0; i < this.words.size(); ++i) {
                this.originalOrder.add(null);
            }
            Collections.copy(this.originalOrder, this.words);
            this.allTasksDone();
        }

        /**
         * Redraws the weights only when there are none or their count is wrong, then rebuilds both
         * column lists from the shuffled copy.
         */
        private void allTasksDone() {
            this.itemCount = this.words.size();
            this.indexOrder = new ArrayList<Integer>(this.itemCount);
            for (int i = 0; i < this.itemCount; ++i) {
                this.indexOrder.add(i);
            }
            if (this.cachedOrder == null || this.cachedOrder.size() != this.itemCount) {
                this.cachedOrder = new ArrayList<Integer>(this.itemCount);
                for (int j = 0; j < this.itemCount; ++j) {
                    final WordStat.AnswerState wordState = this.getWordState(this.words.get(j).id);
                    this.cachedOrder.add(LearningSession.pickWeight(wordState, this.random));
                }
            }
            // Only the first min(itemCount, maxPairs) indexes are passed as the range, with
            // groupSize as the chunk size.
            LayoutUtils.shuffleInChunks(this.indexOrder, Math.min(this.itemCount, this.maxPairs), this.groupSize, this.random);
            LayoutUtils.weightedShuffle(this.originalOrder, this.cachedOrder, this.random);
            this.visibleItems = new ArrayList<WordGroup>(this.itemCount);
            this.shuffledItems = new ArrayList<WordGroup>(this.itemCount);
            for (int k = 0; k < this.originalOrder.size(); ++k) {
                this.visibleItems.add(this.originalOrder.get(k));
                this.shuffledItems.add(this.originalOrder.get(k));
            }
            this.notifyIfReady();
        }

        // Collects for every word the ids of other words sharing its text or pronunciation
        private void notifyIfReady() {
            this.conflicts = new SparseArray<Set<Integer>>(this.words.size());
            for (int i = 0; i < this.words.size(); ++i) {
                final WordGroup conflictWord = this.words.get(i);
                final Set<Integer> set = new HashSet<Integer>();
                this.conflicts.put(conflictWord.id, set);
                for (WordGroup other : this.words) {
                    // For words 1 and 2 with the same text, this gives {1:{2}, 2:{1}}.
                    if (other != conflictWord &&
                            (conflictWord.text.equals(other.text) ||
                                    conflictWord.pronunciation.equals(other.pronunciation))) {
                        set.add(other.id);
                    }
                }
            }
        }

        /**
         * Accepts the same word on both sides, or a right word found in the left word's conflict
         * set. It returns false once the left word's entry has been removed.
         */
        public final boolean removePair(final WordGroup wordGroup, final WordGroup wordGroup2) {
            if (wordGroup.id == wordGroup2.id) {
                return true;
            }
            final Set<Integer> set = this.conflicts.get(wordGroup.id);
            if (set == null) {
                return false;
            }
            // With {1:{2}, 2:{1}}, pairing 1 with 2 empties 1's set, adds nothing new to {1}, and
            // drops key 1. A later pairing of 2 with 1 still succeeds through 2's set.
            if (set.contains(wordGroup2.id)) {
                set.remove(wordGroup2.id);
                final Set<Integer> set2 = this.conflicts.get(wordGroup2.id);
                if (set2 != null) {
                    set2.addAll(set);
                }
                this.conflicts.remove(wordGroup.id);
                return true;
            }
            return false;
        }

        /**
         * The left column word at n, or null when n is out of range or the lists are not built
         * yet.
         */
        public final WordGroup setSeed(final int n) {
            if (n < 0 || this.visibleItems == null || n >= this.visibleItems.size()) {
                return null;
            }
            return this.visibleItems.get(n);
        }

        /**
         * Accepts either a right position or a right button id, because ids at itemCount or above
         * are shifted down. There is no range check beyond that.
         */
        public final WordGroup getItem(int n) {
            if (n >= this.itemCount) n -= this.itemCount;
            return this.shuffledItems.get(this.indexOrder.get(n));
        }

        static {
            GAME_TYPE = GameConstants.GameType.GAMETYPE_MATCH_WORDS;
        }
    }
}

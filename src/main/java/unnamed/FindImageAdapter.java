/*
 * Runs a find-the-image quiz, where each pager page shows one target word and several picture
 * cards to choose from. When loading finishes, the nested loader weight-shuffles the word indexes
 * into page order and stores one random int per word. For each page, pickOptions seeds a Random
 * from that int, assembles and shuffles the choice list, then binds the target text, the cards and
 * the image requests. Image views wait per word id as weak references until onImageLoaded delivers
 * the bitmap. The per-id and per-position maps are cleared by reload before the base reload runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class FindImageAdapter extends LearningSession implements WordListLoader.BitmapListener {

	public final FindImageData config;
	/**
	 * Word id mapped to the image views still waiting for that word's bitmap. Weak references let
	 * a discarded page's views be collected while a request is pending.
	 */
	private final SparseArray<Set<WeakReference<ImageView>>> imageViews = new SparseArray<>();
	/**
	 * Keyed by fragment position; bindOptions only checks whether a position is present here.
	 */
	public final SparseIntArray shownPositions = new SparseIntArray();
	/**
	 * Fragment position mapped to the word ids whose cards bindOptions shows as checked and
	 * disabled.
	 */
	public final SparseArray<Set<Integer>> disabledIds = new SparseArray<>();

	public static final class FindImageData extends WordListLoader {
		public static final GameConstants.GameType gameType = GameConstants.GameType.GAMETYPE_FIND_IMAGE;
		/**
		 * Cards per page; pickOptions pads its result up to this count.
		 */
		int choiceCount = 4;
		/**
		 * One random int per word index, used as the Random seed for that word's page.
		 */
		List<Integer> randomIds = null;
		/**
		 * Page position mapped to word index, in weighted-shuffled order.
		 */
		List<Integer> positions = null;
		/**
		 * Per-word shuffle weights, exchanged with the base loader through loadIndexes and
		 * getIndexes.
		 */
		private List<Integer> weights = null;
		Random random = null;

		public FindImageData(final LoaderOptions options) {
			super (options);
		}

		@Override
		protected void onFinished() {
			random = createRandom(false);
			final int fullSize = words.size();
			positions = new ArrayList<>(fullSize);
			randomIds = new ArrayList<>(fullSize);
			// Starts with the identity order 0..n-1, which the weighted shuffle below reorders.
			for (int idx = 0; idx < fullSize; idx++) {
				positions.add(idx);
				randomIds.add(random.nextInt());
			}
			// Restored weights are reused only when their count matches the word list; otherwise
			// each word's weight is recomputed from its answer state.
			if (weights == null || weights.size() != fullSize) {
				weights = new ArrayList<>(fullSize);
				for (int wordIdx = 0; wordIdx < fullSize; wordIdx++) {
					final WordStat.AnswerState state = getWordState(words.get(wordIdx).id);
					final int nextWeight = LearningSession.pickWeight(state, random);
					weights.add(nextWeight);
				}
			}
			LayoutUtils.weightedShuffle(positions, weights, random);
		}

		@Override
		public GameConstants.GameType getListType() {
			return gameType;
		}

		@Override
		protected void loadIndexes(final List<Integer> indexes) {
			weights = indexes;
		}

		@Override
		protected List<Integer> getIndexes() {
			return weights;
		}
	}

	public FindImageAdapter(
			final BasePagerController<FindImageAdapter> pager,
			final Context context,
			final int setId,
			final Options sourceLoader,
			final int seed) {
		super (pager,
				new FindImageData(
							new WordListLoader.LoaderOptions.Builder(context)
								.setWispManager(sourceLoader).setParent(setId, false)
								.enableSound().enableImages(WordListLoader.ListMode.LIST_SINGLE, pager.pageWidth, pager.pageHeight)
								.setImageLoaderFlag(AppGlobal.getInstance().imageCacheSize != BitmapUtils.ImageCacheSize.HIGH)
								.setImageLoaderOption(AppGlobal.getInstance().imageCacheSize == BitmapUtils.ImageCacheSize.HIGH || AppGlobal.getInstance().imageCacheSize == BitmapUtils.ImageCacheSize.MEDIUM)
								.enableWordStats()
								.setSeed(seed)
								.options));
		config = (FindImageData) dataSet;
	}

	/**
	 * Uses the target word's sound length minus 432 ms, but only in timed mode and only if the
	 * result is positive; otherwise it returns 250. For example, 1000 ms gives 568, and 400 ms
	 * gives -32, which falls back to 250. Any exception also yields 250.
	 */
	public int getDelay(final ResultPageFragment page) {
		final int defaultDelay = 250;
		try {
			final Integer currentItemId = page.targetText.getId();
			// An id of zero or less means no target word has been bound to the page yet.
			if (dataSet == null || currentItemId <= 0) {
				return defaultDelay;
			}
			int delay = dataSet.getSoundDuration(currentItemId) - 432;
			if (!AppGlobal.getInstance().preferences.isTimedMode() || delay <= 0) {
				return defaultDelay;
			}
			return delay;
		} catch (Exception ex) {
			return defaultDelay;
		}
	}

	@Override
	public void reload() {
		// All three maps hold word ids or page positions from the previous load, so they are
		// emptied first.
		imageViews.clear();
		disabledIds.clear();
		shownPositions.clear();
		super.reload();
	}

	@Override
	public void onImageLoaded(int forId, Bitmap bitmap) {
		final Set<WeakReference<ImageView>> imageQueue = imageViews.get(forId);
		if (imageQueue == null) {
			return;
		}
		if (imageQueue.isEmpty()) {
			imageViews.delete(forId);
			return;
		}
		// Each served reference is removed, so a view gets one bitmap per registration. Cleared
		// references are dropped, and an id whose set is already empty is removed on its next
		// callback.
		for (final Iterator<WeakReference<ImageView>> itr = imageQueue.iterator(); itr.hasNext();) {
			final WeakReference<ImageView> imageRef = itr.next();
			if (imageRef == null) {
				continue;
			}
			itr.remove();
			if (imageRef.get() == null) {
				continue;
			}
			imageRef.get().setImageBitmap(bitmap);
		}
	}

	public List<WordGroup> pickOptions(
			final ResultPageFragment pageFragment,
			final boolean populate) {
		final FindImageData indexes = config;
		final int position = pageFragment.fragmentPosition;
		// The same page position always seeds from the same stored int, so rebuilding a page
		// replays the same random sequence.
		final Random random = new Random(indexes.randomIds.get(config.positions.get(position)));
		final List<Integer> randomPositions = new ArrayList<>(indexes.words.size());
		for (int idx = 0; idx < indexes.words.size(); idx++) {
			randomPositions.add(idx);
		}
		LayoutUtils.shuffle(randomPositions, random);

		final List<WordGroup> groups = new ArrayList<>(indexes.choiceCount);
		final WordGroup selectedGroup = indexes.words.get(indexes.positions.get(position));
		groups.add(selectedGroup);

		// a quick way to select a bunch of random words different from the correct one
		final int startPos = randomPositions.indexOf(indexes.positions.get(position));
		// Walks the shuffled permutation circularly, starting just after the correct word, until
		// choiceCount is reached or the walk returns to the start. Words that share the target's
		// pronunciation are skipped. With 5 words and startPos 3, indexes 4, 0, 1 and 2 are
		// visited.
		int iterator = (startPos + 1) % randomPositions.size();
		int chosen = 1;
		while (chosen < indexes.choiceCount && iterator != startPos) {
			if (iterator >= randomPositions.size()) {
				iterator = 0;
			}
			final WordGroup nextGroup = indexes.words.get(randomPositions.get(iterator));
			if (!nextGroup.pronunciation.equals(selectedGroup.pronunciation)) {
				groups.add(nextGroup);
				++chosen;
			}
			iterator = (iterator + 1) % randomPositions.size();
		}

		// failsafe in case no word with a different pronunciation was found
		if (groups.size() <= 1) {
			// The fallback adds words in list order, skipping ids already present, and ignores
			// pronunciation.
			chosen = 0;
			while (groups.size() < indexes.choiceCount && chosen < indexes.words.size()) {
				if (WordGroup.WordGroupUtils.findById(groups, indexes.words.get(chosen).id) != null) {
					chosen++;
					continue;
				}
				groups.add(indexes.words.get(chosen++));
			}
		}

		final int finalSize = groups.size();
		// Padding copies an entry from index 1 upward, so the correct word at index 0 is never the
		// copy. This needs at least two entries, because nextInt(0) throws. For example, with
		// choiceCount 4 and 3 groups, one copy of entry 1 or 2 is added.
		for (int idx = finalSize; idx < indexes.choiceCount; idx++) {
			groups.add(groups.get(random.nextInt(groups.size() - 1) + 1));
		}
		// Shuffling moves the correct word to a varying card position.
		LayoutUtils.shuffle(groups, random);
		final Pair<WordGroup, List<WordGroup>> newSeed =
				new Pair<WordGroup, List<WordGroup>>(selectedGroup, groups);

		try {
			bindOptions(pageFragment, newSeed, populate);
		} catch (final NullPointerException ex) {
			final NullPointerException emulatedException = new
					NullPointerException("failed to initialize fragment; pos=" + pageFragment.fragmentPosition + "; ");
			emulatedException.initCause(ex);
			Analytics.logException(emulatedException, true);
			throw ex;
		}
		try {
			updateTitle(pageFragment, pageFragment.targetText.getId());
		} catch (final NullPointerException ex) {
			final NullPointerException emulatedException =
					new NullPointerException("failed to refresh fragment; init=" + populate);
			emulatedException.initCause(ex);
			Analytics.logException(emulatedException, true);
			throw ex;
		}

		return newSeed.second;
	}

	private void bindOptions(
			final ResultPageFragment pageFragment,
			final Pair<WordGroup, List<WordGroup>> wordSeed,
			final boolean init) {
		// Nothing is bound until the data set has finished loading.
		if (!loaded) {
			return;
		}
		// The target word id is kept as the view id; getDelay and updateTitle read it back.
		pageFragment.targetText.setId(wordSeed.first.id);
		// The target text is written on first population, or when this position has no entry in
		// shownPositions.
		if (init || shownPositions.indexOfKey(pageFragment.fragmentPosition) < 0) {
			pageFragment.targetText.setText(wordSeed.first.text);
		}
		// The loop runs once per image view, so the option list must hold at least that many
		// entries; pickOptions supplies choiceCount entries.
		for (int idx = 0; idx < pageFragment.imageViews.size(); idx++) {
			final WordGroup nextItem = wordSeed.second.get(idx);
			final ImageView nextView = pageFragment.imageViews.get(idx);
			final TextView nextLabel = pageFragment.textViews.get(idx);
			final View nextCard = pageFragment.cardViews.get(idx);
			nextView.setId(nextItem.id);
			nextLabel.setId(nextItem.id);
			nextCard.setId(nextItem.id);
			nextLabel.setText(nextItem.pronunciation);
			final Set<Integer> disabledSet = disabledIds.get(pageFragment.fragmentPosition);
			if (disabledSet != null && disabledSet.contains(nextLabel.getId())) {
				final RippleButtonController cardButton = ResultPageFragment.findCardHolder(nextLabel, pageFragment.cardHolders);
				final View cardView = ResultPageFragment.findMatchingView(nextLabel, pageFragment.cardViews);
				cardButton.setChecked(pageFragment.ukLocale);
				cardView.setEnabled(false);
			}
			// Registers this card's view as waiting for its word's bitmap, which onImageLoaded
			// routes by id.
			Set<WeakReference<ImageView>> cachedImageList = imageViews.get(nextItem.id);
			if (cachedImageList == null) {
				cachedImageList = new HashSet<>(wordSeed.second.size());
				imageViews.put(nextItem.id, cachedImageList);
			}
			cachedImageList.add(new WeakReference<>(nextView));
			// Each card's pass requests images for every option in the seed, not just its own.
			final List<Integer> loadIds = new ArrayList<>(wordSeed.second.size());
			for (int loaderIdx = 0; loaderIdx < wordSeed.second.size(); loaderIdx++) {
				loadIds.add(wordSeed.second.get(loaderIdx).id);
			}
			dataSet.loadImages(loadIds, this);
		}
	}

	/**
	 * Sets the title from the target id. The loop compares each card's word id with id, so it
	 * changes the title only to the card holding that word.
	 */
	private void updateTitle(final ResultPageFragment pageFragment,
			final int id) {
		// findById returns null for an unknown id, and its result is dereferenced here, so an
		// unmatched id raises the NullPointerException that pickOptions logs.
		pageFragment.targetText.setText(
				WordGroup.WordGroupUtils.findById(config.words, pageFragment.targetText.getId()).text);
		for (int idx = 0; idx < pageFragment.imageViews.size(); idx++) {
			final TextView textView = pageFragment.textViews.get(idx);
			if (textView.getId() != id) {
				continue;
			}
			pageFragment.targetText.setText(
					WordGroup.WordGroupUtils.findById(config.words, textView.getId()).text);
			pageFragment.targetText.setId(textView.getId());
		}
	}

}

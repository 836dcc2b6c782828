/*
 * Runs a listen-and-choose quiz. When loading finishes, the nested loader weight-shuffles word
 * indexes into page order and prebuilds a shuffled option list for every word. bindChoices fills a
 * page from a target and option pair. It stores the target id as the next button's tag, gives each
 * image, switcher and card an option's id, and queues image views per id until onImageLoaded fills
 * them. onResult and level changes both play the tagged word's sound through choose. reload clears
 * the image waiters and disabled ids before the base reload.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import com.norvotix.base.ui.components.UserViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class ListenChooseAdapter extends LearningSession implements WordListLoader.BitmapListener {

	public final ListenChooseData config;
	/**
	 * Word id mapped to weakly held image views that are waiting for that word's bitmap.
	 */
	private final SparseArray<Set<WeakReference<ImageView>>> imageViews = new SparseArray<>();
	/**
	 * Fragment position mapped to the word ids whose cards bindChoices shows as checked and
	 * disabled.
	 */
	public final SparseArray<Set<Integer>> disabledIds = new SparseArray<>();
	private boolean pendingReset = false;
	public boolean revealed = false;

	public static final class ListenChooseData extends WordListLoader {

		static final GameConstants.GameType gameType = GameConstants.GameType.GAMETYPE_LISTEN_CHOOSE;
		int choiceCount = 4;
		/**
		 * Despite its name, this holds word indexes in weighted-shuffled page order, not random
		 * values.
		 */
		public List<Integer> randomIds = null;
		/**
		 * The option list for each word index, built by setSeed.
		 */
		public List<List<WordGroup>> optionGroups = null;
		private List<Integer> weights = null;
		private Random random = null;

		public ListenChooseData(final LoaderOptions options) {
			super (options);
		}

		@Override
		protected void onFinished() {
			random = createRandom(false);
			final int fullSize = words.size();
			randomIds = new ArrayList<>(fullSize);
			for (int idx = 0; idx < fullSize; idx++) {
				randomIds.add(idx);
			}
			// Restored weights are kept only when their count matches the word list; otherwise
			// they are rebuilt from each word's answer state.
			if (weights == null || weights.size() != fullSize) {
				weights = new ArrayList<>(fullSize);
				for (int wordIdx = 0; wordIdx < fullSize; wordIdx++) {
					final WordStat.AnswerState state = getWordState(words.get(wordIdx).id);
					final int nextWeight = LearningSession.pickWeight(state, random);
					weights.add(nextWeight);
				}
			}
			LayoutUtils.weightedShuffle(randomIds, weights, random);
			setSeed(choiceCount);
		}

		/**
		 * For every word, the shared index list is reshuffled and the first words with a different
		 * index and a different pronunciation are taken. The parameter limits this selection,
		 * while padding uses the field; both are the same value when called from onFinished.
		 */
		private void setSeed(final int choiceCount) {
			optionGroups = new ArrayList<>(words.size());
			final List<Integer> groupSeeds = new ArrayList<>(words.size());

			for (int idx = 0; idx < words.size(); idx++) {
				groupSeeds.add(idx);
			}

			for (int idx = 0; idx < words.size(); idx++) {
				final List<WordGroup> nextGroup = new ArrayList<>(choiceCount);
				LayoutUtils.shuffle(groupSeeds, random);
				WordGroup relatedItem = words.get(idx);
				nextGroup.add(relatedItem);
				for (int idxJ = 0; nextGroup.size() < choiceCount && idxJ < words.size(); idxJ++) {
					final int randomPosition = groupSeeds.get(idxJ);
					final WordGroup randomItem = words.get(randomPosition);
					if (randomPosition != idx && !randomItem.pronunciation.equals(relatedItem.pronunciation)) {
						nextGroup.add(words.get(randomPosition));
					}
				}
				// Duplicating the target ensures the padding bound nextInt(size - 1) is at least
				// 1, since nextInt(0) throws.
				if (nextGroup.size() == 1) {
					// no choices for words without different sound
					nextGroup.add(nextGroup.get(0));
				}
				final int currentSize = nextGroup.size();
				// Pads from index 1 upward, so position 0 is never copied. For example, with 4
				// choices and 2 found, two copies of entry 1 are added.
				for (int idxJ = currentSize; idxJ < this.choiceCount; idxJ++) {
					nextGroup.add(nextGroup.get(random.nextInt(nextGroup.size() - 1) + 1));
				}
				// Shuffling keeps the target from always being the first card.
				LayoutUtils.shuffle(nextGroup, random);
				optionGroups.add(nextGroup);
			}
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

	public ListenChooseAdapter(
			final BasePagerController<ListenChooseAdapter> pager,
			final Context context,
			final int setId,
			final Options sourceLoader,
			final int seed) {
		super (pager,
				new ListenChooseData(
							new WordListLoader.LoaderOptions.Builder(context)
								.setWispManager(sourceLoader).setParent(setId, false)
								.enableSound().enableImages(WordListLoader.ListMode.LIST_SINGLE, pager.pageWidth, pager.pageHeight)
								.setImageLoaderFlag(AppGlobal.getInstance().imageCacheSize != BitmapUtils.ImageCacheSize.HIGH)
								.setImageLoaderOption(AppGlobal.getInstance().imageCacheSize == BitmapUtils.ImageCacheSize.HIGH || AppGlobal.getInstance().imageCacheSize == BitmapUtils.ImageCacheSize.MEDIUM)
								.enableWordStats()
								.setSeed(seed)
								.options));
		config = (ListenChooseData) dataSet;
	}

	@Override
	public void onComplete(final boolean overrideCloseRequest) {
		super.onComplete(overrideCloseRequest);
		// pendingReset is cleared only after the base completion has run.
		if (pendingReset) {
			pendingReset = false;
		}
	}

	@Override
	public void reload() {
		imageViews.clear();
		disabledIds.clear();
		super.reload();
	}

	@Override
	public void onImageLoaded(int forId, Bitmap bitmap) {
		// Same routing as the other image callback: each served reference is removed, and an empty
		// set is deleted on the next callback for its id.
		final Set<WeakReference<ImageView>> imageQueue = imageViews.get(forId);
		if (imageQueue == null) {
			return;
		}
		if (imageQueue.isEmpty()) {
			imageViews.delete(forId);
			return;
		}
		for (final Iterator<WeakReference<ImageView>> itr = imageQueue.iterator(); itr.hasNext(); ) {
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

	@Override
	public void onResult(final BaseGameFragment fragment) {
		final TrainingPageFragment currentPage = (TrainingPageFragment) fragment;
		// This also returns early when the fragment itself is null.
		if (currentPage == null) {
			return;
		}
		choose(currentPage, false, false);
	}

	public void refreshTitle(final TrainingPageFragment currentPage) {
		// The tag is the target id set by bindChoices; the cast fails if no tag has been set yet.
		final int newId = (int) currentPage.nextButton.getTag();
		int currentPosition = 0;
		// Finds the card whose image id equals the target. If none matches, the first switcher is
		// used.
		for (int idx = 0; idx < currentPage.imageViews.size(); idx++) {
			final ImageView nextImage = currentPage.imageViews.get(idx);
			if (nextImage.getId() != newId) {
				continue;
			}
			currentPosition = idx;
			break;
		}
		final WordGroup itemToUse = WordGroup.WordGroupUtils.findById(config.words, newId);
		final TextSwitcher currentSwitcher = currentPage.textSwitchers.get(currentPosition);
		currentSwitcher.setText(itemToUse.text);
	}

	public void updateSwitcher(final TextSwitcher switcher) {
		// The switcher's id is a word id assigned in bindChoices.
		final int id = switcher.getId();
		final WordGroup itemToUse = WordGroup.WordGroupUtils.findById(config.words, id);
		switcher.setText(itemToUse.text);
	}

	private void loadOptionImage(
			final ImageView imageView,
			final int targetId,
			final List<WordGroup> groups) {
		// Adds the view to the waiters for targetId, then requests images for every option id.
		Set<WeakReference<ImageView>> cachedImageList = imageViews.get(targetId);
		if (cachedImageList == null) {
			cachedImageList = new HashSet<>(groups.size());
			imageViews.put(targetId, cachedImageList);
		}
		cachedImageList.add(new WeakReference<>(imageView));
		final List<Integer> loadIds = new ArrayList<>(groups.size());
		for (int idx = 0; idx < groups.size(); idx++) {
			loadIds.add(groups.get(idx).id);
		}
		dataSet.loadImages(loadIds, this);
	}

	@SuppressLint("SetTextI18n")
	public void bindChoices(
			final TrainingPageFragment pageFragment,
			final Pair<WordGroup, List<WordGroup>> wordSeed) {
		if (!loaded) {
			return;
		}
		final WordGroup targetWord = wordSeed.first;
		// The target id is stored as the button tag, which choose and refreshTitle read back.
		pageFragment.nextButton.setTag(targetWord.id);
		pageFragment.captionView.setText("[ " + targetWord.title + " ]");
		for (int idx = 0; idx < pageFragment.imageViews.size(); idx++) {
			final WordGroup nextItem = wordSeed.second.get(idx);
			final ImageView nextView = pageFragment.imageViews.get(idx);
			final TextSwitcher nextSwitcher = pageFragment.textSwitchers.get(idx);
			final View nextCard = pageFragment.cardViews.get(idx);
			nextView.setId(nextItem.id);
			nextSwitcher.setId(nextItem.id);
			nextCard.setId(nextItem.id);
			// Switchers first show the pronunciation; refreshTitle and updateSwitcher later
			// replace it with the word text.
			nextSwitcher.setText(nextItem.pronunciation);
			final Set<Integer> disabledSet = disabledIds.get(pageFragment.fragmentPosition);
			if (disabledSet != null && disabledSet.contains(nextSwitcher.getId())) {
				final RippleButtonController cardButton = TrainingPageFragment.findCardHolder(nextSwitcher, pageFragment.cardHolders);
				final View cardView = TrainingPageFragment.findMatchingView(nextSwitcher, pageFragment.cardViews);
				cardButton.setChecked(true);
				cardView.setEnabled(false);
			}
			loadOptionImage(nextView, nextItem.id, wordSeed.second);
		}
	}

	public void choose(
			final TrainingPageFragment page,
			final boolean autoSpellSound,
			final boolean skippedSound) {
		// The tag must already hold the target id, so bindChoices has to run before this.
		config.maybePlaySound(
				(int) page.nextButton.getTag(),
				autoSpellSound,
				skippedSound);
	}

	@Override
	public void setLevel(
			final UserViewPager headerView,
			final int level) {
		// Computed before calling super, so it compares against the level held on entry.
		final boolean levelChanged = level != this.level;
		super.setLevel(headerView, level);
		final TrainingPageFragment currentPage = (TrainingPageFragment) dataSource.getFragment(level);
		// Sound is played only on an actual level change, and only when that page exists with a
		// non-negative position.
		if (!levelChanged || currentPage == null || currentPage.fragmentPosition < 0) {
			return;
		}
		choose(currentPage, false, false);
	}

	@Override
	public void updateStats(final BasePagerController.PageState newState) {
		super.updateStats(newState);
	}
}

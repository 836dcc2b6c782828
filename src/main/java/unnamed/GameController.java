/*
 * Runs a single-page vocabulary review session. The constructor builds loader settings with sound,
 * images, word stats and a seed, and hands them to a ReviewLoader that orders the loaded words by
 * weighted shuffle. When the level changes, setLevel shows the current word on the page's fragment
 * and replays its sound. Image callbacks go to option fragments registered by word id, and reload
 * resets these registrations and the level tracker.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.norvotix.base.ui.components.UserViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class GameController extends LearningSession implements WordListLoader.BitmapListener {

	public final ReviewLoader reviewLoader = (ReviewLoader) dataSet;
	public final SparseArray<WeakReference<GameOptionsFragment>> optionsRefs = new SparseArray<>();
	/**
	 * Last level seen by setLevel. The value -1 makes the first call after construction or reload
	 * count as a change.
	 */
	private int lastPosition_ = -1;

	public GameController(BasePagerController<GameController> pager, Context context, int categoryId, Options loader, int seed) {
		super(pager, new ReviewLoader(buildSettings(pager, context, seed, loader, categoryId)));
	}

	// The phoneme, favourite and full-text flags are written straight into the settings held by the builder
	private static WordListLoader.LoaderOptions buildSettings(BasePagerController<GameController> pager, Context context, int seed, Options loader, int categoryId) {
		WordListLoader.LoaderOptions.Builder builder = new WordListLoader.LoaderOptions.Builder(context)
		                                                  .setWispManager(loader)
		                                                  .setParent(categoryId,false)
		                                                  .enableSound()
		                                                  .enableImages(WordListLoader.ListMode.LIST_SINGLE, pager.pageWidth, pager.pageHeight)
		                                                  .enableWordStats();
		builder.options.phonemesEnabled = true;
		builder.options.loadFavorites = true;
		// setSeed returns the builder whose options are returned, so the full-text flag lands on
		// the same settings object.
		WordListLoader.LoaderOptions.Builder seeded = builder.setSeed(seed);
		seeded.options.keepFullText = true;
		return seeded.options;
	}

	public final void showPage(WordPracticeFragment fragment, boolean force) {
		showWord(fragment, fragment.getCurrentIndex());
		if (force) loadSound(fragment, false, false);
	}

	public final WordGroup getWordGroup(int position) {
		return reviewLoader.getWordGroup(position);
	}

	@Override
	public final int getCount() { return 1; }

	@Override
	public final void onResult(BaseGameFragment fragment) {
		WordPracticeFragment game = (WordPracticeFragment) fragment;
		if (game != null) {
			loadSound(game, false, false);
		}
	}

	public final int getTimeLimit() {
		// The default is 3250 ms. In timed mode with a known sound duration, the limit is that
		// duration plus 1500, so 2000 gives 3500. Any exception during the lookup keeps the
		// default.
		int timeLimit = 3250;
		try {
			int wordId = getWordGroup(((WordPracticeFragment) dataSource.getFragment(0)).getCurrentIndex()).id;
			if (dataSet != null && wordId > 0) {
				int limit = dataSet.getSoundDuration(wordId);
				if (AppGlobal.getInstance().preferences.isTimedMode() && limit > 0) timeLimit = limit + 1500;
			}
		} catch (Exception ignored) {}
		return timeLimit;
	}

	public final void loadSound(WordPracticeFragment fragment, boolean immediate, boolean prioritize) {
		int index = fragment.getCurrentIndex();
		// A negative index means no word is shown, so no sound is requested.
		if (index < 0) return;
		WordGroup wg = reviewLoader.getWordGroup(index);
		reviewLoader.maybePlaySound(wg.id, immediate, prioritize);
	}

	public final void showWord(WordPracticeFragment fragment, int position) {
		if (fragment == null || position < 0) return;

		WordGroup wg = reviewLoader.getWordGroup(position);
		fragment.setTitle(wg.text);
		fragment.setSubtitle("[ "+wg.title+" ]");
		GameOptionsFragment fg = fragment.getPageFragment(position);
		if (fg != null) {
			fg.setFavorite(wg.hidden);
		}
		// Every display is recorded as a correct answer for the word, including repeated displays
		// of the same word.
		recordAnswer(wg.id, true);
	}

	@Override
	public final void onImageLoaded(int wordId, Bitmap bitmap) {
		// Each registration is used up by the first bitmap for its word id. Later bitmaps for that
		// id are ignored until a fragment registers again.
		WeakReference<GameOptionsFragment> ref = optionsRefs.get(wordId);
		if (ref != null) {
			if (ref.get() != null) ref.get().icon.setImageBitmap(bitmap);
			optionsRefs.delete(wordId);
		}
	}

	@Override
	public final void setLevel(UserViewPager holder, int level) {
		super.setLevel(holder, level);
		// Sound is reloaded only when the level differs from the previous call. Repeated calls for
		// the same level refresh the text without replaying.
		boolean forced_ = (level != lastPosition_);
		lastPosition_ = level;
		WordPracticeFragment game = (WordPracticeFragment) dataSource.getFragment(0);
		if (game != null && game.fragmentPosition >= 0) showPage(game, forced_);
	}

	@Override
	public final void reload() {
		optionsRefs.clear();
		lastPosition_ = -1;
		super.reload();
	}

	public static final class ReviewLoader extends WordListLoader {

		private static final GameConstants.GameType gameType = GameConstants.GameType.GAMETYPE_VOCABULARY;
		public List<Integer> order = null;
		public int count = 0;
		private Random random = null;
		private List<Integer> weights = null;

		public ReviewLoader(LoaderOptions options) {
			super(options);
		}

		@Override
		protected final void loadIndexes(List<Integer> indexes) {
			weights = indexes;
		}

		@Override
		protected final List<Integer> getIndexes() {
			return weights;
		}

		@Override
		protected final void onFinished() {
			// Builds order as 0..count-1 and keeps restored weights only when they match the word
			// count; otherwise it draws one weight per word from that word's stored state. It then
			// shuffles by weight. If currentIndex names a word id in the list, that word is
			// swapped to the front, so order [3,0,2,1] with the word at index 2 becomes [2,0,3,1].
			random = createRandom(false);
			count = words.size();
			order = new ArrayList<>(count); for (int i=0;i<count;i++) order.add(i);
			if (weights == null || weights.size() != count) {
				weights = new ArrayList<>(count);
				for (int i=0;i<count;i++) {
					int weight = LearningSession.pickWeight(getWordState(words.get(i).id), random);
					weights.add(weight);
				}
			}
			LayoutUtils.weightedShuffle(order, weights, random);
			if (currentIndex != -1) {
				WordGroup wg = WordGroup.WordGroupUtils.findById(words, currentIndex);
				int k = words.indexOf(wg);
				if (k >= 0) {
					int j = order.indexOf(k);
					if (j >= 0 && order.size() > 0) {
						int a = order.get(0);
						order.set(0, k);
						order.set(j, a);
					}
				}
			}
		}

		@Override
		public final GameConstants.GameType getListType() {
			return gameType;
		}

		public final WordGroup getWordGroup(int position) {
			// Out-of-range positions, or a call before order exists, return a freshly reset
			// WordGroup rather than null, so callers can read its fields without checks.
			WordGroup wg = new WordGroup();
			wg.reset();
			if (position >= 0 && words != null && order != null && order.size() > position) {
				int i = order.get(position);
				if (i >= 0 && words.size() > i) return words.get(i);
			}
			return wg;
		}
	}
}

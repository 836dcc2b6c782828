/*
 * Runs a fill-in-the-letters word puzzle session. For each pager page, bindPuzzle picks a word
 * through the loader's weighted order and blanks some letters according to the difficulty
 * preference. It builds a set of letter choices and caches the resulting LetterGuess in guesses by
 * page position. Later binds reuse the cached guess, which fillHolder and updateButtons render
 * into the page's image, title, hint and letter buttons. takeLetter and checkComplete record
 * answers against the word, and reload clears the caches so puzzles are rebuilt.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class WordPuzzleFragment extends LearningSession implements WordListLoader.BitmapListener {

	private final WordPuzzleLoader puzzleLoader = (WordPuzzleLoader) dataSet;
	/**
	 * Page images waiting for their bitmap, keyed by word id. Each entry is removed once its
	 * bitmap arrives.
	 */
	private final SparseArray<WeakReference<ImageView>> imageRefs = new SparseArray<>();
	private boolean pendingReset = false;
	public final SparseArray<LetterGuess> guesses = new SparseArray<>();
	/**
	 * Word ids whose sound has already played on completion, so each word's sound plays once until
	 * reload.
	 */
	private final Set<Integer> recorded = new HashSet<>();

	public WordPuzzleFragment(BasePagerController<WordPuzzleFragment> pager, Context context, int categoryId, Options loader, int seed) {
		super(pager, new WordPuzzleLoader(new WordListLoader.LoaderOptions.Builder(context)
		                                                     .setWispManager(loader)
		                                                     .setParent(categoryId, true)
		                                                     .enableImages(WordListLoader.ListMode.LIST_SINGLE, pager.pageWidth, pager.pageHeight)
		                                                     .enableSound()
		                                                     .enableWordStats()
		                                                     .setSeed(seed)
		                                                     .options));
	}

	public final int getTimeLimit(LetterButtonsFragment holder) {
		// The default is 1000 ms. In timed mode with a known sound duration, the limit equals that
		// duration. Any exception during the lookup keeps the default.
		int timeLimit = 1000;
		try {
			int wordId = getWordId(holder);
			if (dataSet != null && wordId > 0) {
				int limit = dataSet.getSoundDuration(wordId);
				if (AppGlobal.getInstance().preferences.isTimedMode() && limit > 0) timeLimit = limit;
			}
		} catch (Exception ignored) {}
		return timeLimit;
	}

	@Override
	public final void onComplete(boolean first) {
		super.onComplete(first);
		if (pendingReset) {
			pendingReset = false;
		}
	}

	@Override
	public final void onImageLoaded(int wordId, Bitmap bitmap) {
		WeakReference<ImageView> ref = imageRefs.get(wordId);
		if (ref != null) {
			if (ref.get() != null) ref.get().setImageBitmap(bitmap);
			imageRefs.delete(wordId);
		}
	}

	public final void bindPuzzle(LetterButtonsFragment holder) {
		if (!loaded) return;
		LetterGuess guess = guesses.get(holder.fragmentPosition);
		if (guess != null) {
			fillHolder(holder, guess);
		} else if (loaded) {
			final int pos = holder.fragmentPosition;
			WordPuzzleLoader loader = puzzleLoader;
			// The page position is mapped to a word through the loader's shuffled order.
			int k = loader.nextWordIndex(pos);
			WordGroup group = loader.words.get(k);
			String coded = group.text;
			List<Integer> indexes = new ArrayList<>(coded.length());
			for (int j=0;j<coded.length();j++) indexes.add(j);
			// Candidate blank positions are visited in a random order drawn from the loader's
			// seeded Random.
			LayoutUtils.shuffle(indexes, loader.random);
			// Difficulty is expected to be 1 to 3, so that level can index MAX_BLANKS and
			// BLANK_RATIOS.
			int level = AppGlobal.getInstance().preferences.getDifficulty() - 1;
			// The blank count is length times ratio, rounded and capped. At level 1 a 10-character
			// word gives min(6, 4) = 4, and a 1-character word rounds to 0 and is raised to 1
			// below.
			int count = Math.min(WordPuzzleLoader.MAX_BLANKS[level], (int) Math.round(1.0d * coded.length() * WordPuzzleLoader.BLANK_RATIOS[level]));
			if (count <= 0) count = 1;
			List<Integer> positions = new ArrayList<>(count);
			// Non-word characters are skipped, and n drops by whatever removeMatchedPositions
			// returns. The loop can end with fewer than count positions once every character has
			// been visited.
			for (int i=0,n=0;n<count && i<coded.length();++i) {
				int p = indexes.get(i);
				if (!WordTokenUtils.isWordChar(coded.charAt(p))) continue;
				positions.add(p);
				n += 1;
				n -= WordTokenUtils.removeMatchedPositions(positions, coded);
			}
			// usedChars grows by the planned count, not by the number of positions actually
			// chosen.
			loader.usedChars += count;
			List<String> choices = loader.buildChoices(coded,positions);
			Pair<Integer,Pair<List<Integer>,List<String>>> data = new Pair<>(k, new Pair<>(positions,choices));
			int groupIndex = data.first;
			WordGroup wg = loader.words.get(groupIndex);
			guess = new LetterGuess(wg.text, wg.pronunciation, data.second.first);
			guess.controller = wg;
			guess.setWords(data.second.second);
			// Caching by page position makes later binds of the same page show the same puzzle.
			guesses.append(pos, guess);
			fillHolder(holder, guess);
		}
	}

	private int getWordId(LetterButtonsFragment holder) {
		try {
			if (guesses == null) return -1;
			LetterGuess guess = guesses.get(holder.fragmentPosition);
			return guess != null ? guess.controller.id : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	public final void bindTitle(LetterButtonsFragment holder) {
		// Expects bindPuzzle to have stored a guess for this page; otherwise guess is null here.
		LetterGuess guess = guesses.get(holder.fragmentPosition);
		holder.titleView.setText(LayoutUtils.fromHtmlCompat(guess.controller.prefix+guess.toHtml()));
	}

	public final void updateButtons(LetterButtonsFragment holder) {
		LetterGuess state = guesses.get(holder.fragmentPosition);
		if (state != null) {
			List<String> letters = state.getDisplayWords();
			// Buttons beyond the number of letter choices are shown empty and disabled.
			for (int i=0;i<holder.letterButtons.size();i++) {
				Button btn = holder.letterButtons.get(i);
				if (i < letters.size()) {
					btn.setBackgroundResource(R.drawable.icn_puzzle_button);
					btn.setText(LetterGuess.withSpacing(letters.get(i)));
					LetterButtonsFragment.setButtonState(btn, true);
				} else {
					btn.setBackgroundResource(R.drawable.icn_puzzle_button_empty);
					btn.setText("");
					LetterButtonsFragment.setButtonState(btn, false);
				}
			}
		}

	}

	public final boolean checkComplete(LetterButtonsFragment holder) {
		LetterGuess guess = guesses.get(holder.fragmentPosition);
		if (guess.isComplete()) {
			// Each successful check records a correct answer, but the word's sound plays only on
			// its first completion.
			int i = puzzleLoader.nextWordIndex(holder.fragmentPosition);
			int wordId = puzzleLoader.words.get(i).id;
			recordAnswer(wordId, true);
			if (!recorded.contains(wordId)) {
				puzzleLoader.maybePlaySound(wordId, false, false);
				recorded.add(wordId);
			}
			return true;
		}
		return false;
	}

	public final Character takeLetter(LetterButtonsFragment holder) {
		LetterGuess guess = guesses.get(holder.fragmentPosition);
		if (guess == null) return null;
		Character ch = guess.nextLetter();
		if (ch != null) {
			// Handing out a letter records an incorrect answer for the word.
			recordAnswer(guess.controller.id, false);
		}
		return ch;
	}

	public final Character peekLetter(LetterButtonsFragment holder) {
		LetterGuess guess = guesses.get(holder.fragmentPosition);
		// Makes the same nextLetter call as takeLetter but records no answer.
		return guess != null ? guess.nextLetter() : null;
	}

	@Override
	public final void reload() {
		// Clearing guesses and recorded makes the next binds build new puzzles and lets completion
		// sounds play again.
		imageRefs.clear();
		guesses.clear();
		puzzleLoader.usedChars = 0;
		recorded.clear();
		super.reload();
	}

	private void fillHolder(LetterButtonsFragment holder, LetterGuess guess) {
		ImageView img = holder.image;
		int wordId = guess.controller.id;
		// The image view is registered before images are requested, so onImageLoaded can find it.
		imageRefs.put(wordId, new WeakReference<>(img));
		dataSet.loadImagesAround(wordId, puzzleLoader.order, this);
		holder.titleView.setText(LayoutUtils.fromHtmlCompat(guess.controller.prefix+guess.toHtml()));
		holder.hintView.setText(guess.label);
		List<String> letters = guess.getDisplayWords();
		for (int i=0;i<holder.letterButtons.size();i++) {
			Button btn = holder.letterButtons.get(i);
			if (i < letters.size()) {
				btn.setBackgroundResource(R.drawable.icn_puzzle_button);
				btn.setText(LetterGuess.withSpacing(letters.get(i)));
				LetterButtonsFragment.setButtonState(btn, true);
			} else {
				btn.setBackgroundResource(R.drawable.icn_puzzle_button_empty);
				btn.setText("");
				LetterButtonsFragment.setButtonState(btn, false);
			}
		}
	}

	@Override
	public final void updateStats(BasePagerController.PageState dataState) {
		super.updateStats(dataState);
	}

	static final class WordPuzzleLoader extends WordListLoader {

		public static final GameConstants.GameType gameType = GameConstants.GameType.GAMETYPE_WRITE_WORD;
		/**
		 * Both arrays are indexed by difficulty minus one: the cap on blanks and the share of the
		 * word's length to blank.
		 */
		static final int[] MAX_BLANKS = { 5, 6, 7 };
		static final double[] BLANK_RATIOS = { 0.4d, 0.4d, 0.5d };

		Random random = null;
		int usedChars = 0;
		final List<Integer> order = new ArrayList<>();
		private int lastIndex = -1;
		private Set<Character> letterPool = null;
		private List<Integer> weights = null;

		public WordPuzzleLoader(LoaderOptions options) { super(options); }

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
			random = createRandom(false);
			// Resetting lastIndex makes the next nextWordIndex call rebuild the order for the
			// newly loaded words.
			lastIndex = -1;
			// The letter pool is built once and kept across later loads.
			if (letterPool == null) seedFriendlyLetterPool();
		}

		/**
		 * Collects every character of the lowercased word texts. If fewer than 10 distinct ones
		 * result, letters from the alphabet resource are added until the pool reaches 10 or the
		 * alphabet runs out.
		 */
		private void seedFriendlyLetterPool() {
			letterPool = new HashSet<>();
			for (WordGroup wg : words) {
				for (char ch : LayoutUtils.toLowerCaseUk(wg.text).toCharArray()) {
					letterPool.add(ch);
				}
			}
			if (letterPool.size() < 10) {
				try {
					String alphabet = LayoutUtils.getUkrainianString(options.context, R.string.alphabet);
					if (alphabet != null && alphabet.length() > 0) {
						for (int i=0;i<alphabet.length();i++) {
							Character ch = alphabet.charAt(i);
							if (Character.isLetter(ch)) {
								letterPool.add(ch);
								if (letterPool.size() >= 10) break;
							}
						}
					}
				} catch (Exception ignored) {
					// Keep puzzle playable from loaded word letters
				}
			}
		}

		/**
		 * Orders words the same way as the review loader: identity order, per-word weights drawn
		 * when none exist, a weighted shuffle, then the word whose id equals currentIndex is
		 * swapped to the front. Existing weights are used as given, whatever their size.
		 */
		private void rebuildOrder() {
			order.clear();
			final int count = words.size();
			for (int i=0;i<count;i++) order.add(i);
			if (weights == null) {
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

		private static final int POOL_SIZE = 10;

		final int nextWordIndex(int position) {
			// Only the first call after a load rebuilds order. position must be below the word
			// count.
			if (lastIndex < 0) {
				rebuildOrder();
				lastIndex = 0;
			}
			lastIndex += 1;
			return order.get(position);
		}

		final List<String> buildChoices(final String prompt, List<Integer> removedPositions) {
			// Starts from the lowercased blanked letters and adds random word characters from the
			// pool up to 10 distinct choices. Three distinct blanked letters need 7 more, while
			// repeated blanked letters count once. A small pool can leave fewer than 10, and the
			// returned order is the set's iteration order.
			Set<Character> choices = new HashSet<>(POOL_SIZE);
			final String lowered = LayoutUtils.toLowerCaseUk(prompt);
			for (int i=0;i<removedPositions.size();i++) {
				choices.add(lowered.charAt(removedPositions.get(i)));
			}
			final int needed = POOL_SIZE - choices.size();
			List<Character> pool = new ArrayList<>(letterPool);
			pool.remove(choices);
			for (int added=0; added < needed && pool.size() > 0; ) {
				Character ch = pool.remove(random.nextInt(pool.size()));
				if (WordTokenUtils.isWordChar(ch) && choices.add(ch)) {
					added += 1;
				}
			}
			List<String> letters = new ArrayList<>();
			for (Character ch : choices) {
				letters.add(Character.toString(ch));
			}
			return letters;
		}

		@Override
		public final GameConstants.GameType getListType() {
			return gameType;
		}
	}
}

/*
 * Loads a word list together with the optional sound, image, word-stat, phoneme and favorite data
 * selected in LoaderOptions, and then serves images, sounds and per-word answer states for it.
 * load() registers one LoadTask per enabled step and starts the loads; each callback stores its
 * result in its task, marks it FINISHED and calls notifyIfReady. When every registered task is
 * finished, progress is pushed to 100, the subclass's onFinished runs and each StatusListener
 * hears onComplete(true). Subclasses supply the list type and index handling, and release() frees
 * what the loader holds.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressWarnings({"UnusedDeclaration"})
public abstract class WordListLoader
		implements Phonemes.PhonemeListener, FavoriteCache.SaveListener,
		FavoriteCache.UpdateListener, WordGroup.WordGroupListener,
		WordStat.LoadCallback, WordStat.StatCallback, BatchBitmapLoader.BitmapLoadListener,
		SoundEffectPlayer.SoundCallback {
	// Shared with the caller: createRandom writes a time-based seed back into it.
	public final LoaderOptions options;
	// Set in the word callback; the same list is trimmed in place there and cleared by release().
	public List<WordGroup> words;
	public SparseIntArray wordIndexes;
	public Phonemes.PhonemeData phonemeResult;
	// Set only by allTasksDone once every registered step has finished; notifyIfReady returns
	// early afterwards, so completion is reported once.
	boolean allLoaded;
	Exception loadError;
	// While true, maybePlaySound plays nothing, even when forced.
	boolean busy;
	// Fixed at construction from parentId; when set, load() treats parentId as a special list id
	// and word stats come from the product repository instead of a stats query.
	private final boolean wispEnabled;
	private final List<WordListLoader.StatusListener> statusListeners;
	// Holds only the steps enabled in the options, so lookups of a disabled step find no key and
	// are skipped.
	private final Map<WordListLoader.LoadStep, WordListLoader.LoadTask> loadTasks;
	// Maps words to image ids; built when words arrive with images enabled and null before that,
	// so the image methods must not run earlier.
	private WordGroup.IdMap<Integer> imageSource = null;
	private WordGroup.IdMap<Integer> soundSource = null;
	private SoundEffectPlayer soundManager;
	private BatchBitmapLoader imageManager;
	// Image ids as returned by the image loader's storeIds; null, like loadedImageIds, when images
	// are disabled.
	private final List<Integer> imageIds;
	// Replaced by each onBatchLoaded result.
	private final List<Integer> loadedImageIds;
	// Stats keyed by word id, plus one total record keyed by the list type's ordinal; null until
	// the stats callback runs.
	private SparseArray<WordStat> wordStates;
	// Passed as the third argument of the by-id word load; still -1 when load() runs unless
	// changed first.
	int currentIndex = -1;
	// Target of onImageLoaded; replaced by each loadImages call and by each loadImagesAround call
	// that finds an image, and dropped by release().
	private BitmapListener bitmapListener = null;
	private long startTime;
	private boolean released = false;

	public WordListLoader(LoaderOptions options) {
		this.options = options;
		statusListeners = new ArrayList<StatusListener>();
		loadTasks = new HashMap<LoadStep, LoadTask>();
		if (this.options.soundEnabled) {
			soundManager = new SoundEffectPlayer();

			// Called for its effect with the context only; playSound and getSoundDuration later
			// fetch the player through requireInstance.
			SoundPlayer.getInstance(this.options.context);

		} else {
			soundManager = null;
		}
		if (this.options.imageEnabled) {
			// Single mode makes the image loader now; multi mode waits for the words, because its
			// loader is sized by the word count.
			if (options.mode == ListMode.LIST_SINGLE) {
				imageManager = new BatchBitmapLoader(this.options.imageOptions, options.imageWidth,
						options.imageHeight, options.imageLoaderFlag, this.options.imageLoaderOption);
			} else {
				imageManager = null;
			}
			imageIds = new ArrayList<Integer>();
			loadedImageIds = new ArrayList<Integer>();
		} else {
			imageManager = null;
			imageIds = null;
			loadedImageIds = null;
		}

		wordStates = null;
		phonemeResult = null;

		allLoaded = false;
		loadError = null;
		busy = false;
		wispEnabled = WordGroup.WordGroupUtils.isAlternateId(this.options.parentId);
	}


	public final void addListener(StatusListener listener) {
		// Duplicates, by equals, are ignored, so a listener is told of each event once.
		if (!statusListeners.contains(listener)) {
			statusListeners.add(listener);
		}

	}


	public final void removeListener(StatusListener listener) {
		final int ix = statusListeners.indexOf(listener);
		if (ix >= 0) {
			statusListeners.remove(ix);
		}

	}


	// Registers the steps before starting anything, so each callback finds its task; the word load
	// always runs, while the stat and phoneme loads run only when enabled.
	public void load() {
		startTime = System.currentTimeMillis();

		// register the load steps
		registerTasks();

		// load card data
		if (wispEnabled) {

			ProductRepository repository = AppGlobal.getInstance().productRepository;
			int parentId = options.parentId;
			GameConstants.GameType type = getListType();
			// Special ids pick the source: 16902 loads correct, wrong and legacy stats, 16903
			// wrong only, 16904 correct only, 16905 calls FavoriteCache.fetchWords with the
			// preferred difficulty, and 16926 upward runs the ALL-mode group load with the id
			// minus 16926, so 16930 passes 4. Any other id throws.
			switch (parentId) {

				case 16902: {
					// correct, wrong and legacy words
					List<WordStat.AnswerState> keys = new ArrayList<WordStat.AnswerState>();
					keys.add(WordStat.AnswerState.WSL_CORRECT);
					keys.add(WordStat.AnswerState.WSL_WRONG);
					keys.add(WordStat.AnswerState.WSL_LEGACY);
					repository.skuDetails.loadStats(keys, type, this);
					break;
				}

				case 16903: {
					List<WordStat.AnswerState> keys = new ArrayList<WordStat.AnswerState>();
					keys.add(WordStat.AnswerState.WSL_WRONG);
					repository.skuDetails.loadStats(keys, type, this);
					break;
				}

				case 16904: {
					List<WordStat.AnswerState> keys = new ArrayList<WordStat.AnswerState>();
					keys.add(WordStat.AnswerState.WSL_CORRECT);
					repository.skuDetails.loadStats(keys, type, this);
					break;
				}

				case 16905: {
					FavoriteCache.fetchWords(this, AppGlobal.getInstance().preferences.getDifficulty());
					break;
				}

				default: {
					if (parentId >= 16926) {
						// the result of the load is passed to onLoaded()
						new WordGroup.WordGroupUtils.LoadGroupTask(this,
								WordGroup.WordGroupUtils.LoadGroupTask.LoadMode.ALL)
								.execute(parentId - 16926, 1, -1);
					} else {
						throw new IllegalArgumentException("unidentified special parentId");
					}
				}

			}
		} else {
			new WordGroup.WordGroupUtils.LoadGroupTask(this,
					WordGroup.WordGroupUtils.LoadGroupTask.LoadMode.BY_ID)
					.execute(options.parentId, 1, currentIndex);


		}


		if (options.wordStatsEnabled) {
			// Special lists get their stats from the repository when their words arrive, so only
			// ordinary lists query stats here, against a clone of the repository's stats.
			if (!wispEnabled) {
				ProductRepository repository = AppGlobal.getInstance().productRepository;
				new WordStatsRepository.StatsLoadTask(this, repository.skuDetails.stats.clone())
						.execute(options.parentId);
			}
		}

		if (options.phonemesEnabled) {
			new Phonemes.LoadPhonemesTask(this).execute();
		}
	}


	// The word step is always registered, so loadTasks is never empty and computeProgress never
	// divides by zero.
	final void registerTasks() {
		LoadTask<List<WordGroup>> wordTask = new LoadTask<List<WordGroup>>(LoadStep.QUERY_DB_FOR_WORDS);
		loadTasks.put(LoadStep.QUERY_DB_FOR_WORDS, wordTask);

		if (options.soundEnabled) {
			LoadTask<List<Integer>> task =
					new LoadTask<List<Integer>>(LoadStep.LOAD_WORD_SOUND_FILES);
			loadTasks.put(LoadStep.LOAD_WORD_SOUND_FILES, task);
		}

		if (options.imageEnabled) {
			LoadTask<List<Integer>> task =
					new LoadTask<List<Integer>>(LoadStep.LOAD_WORD_IMAGE_FILES);
			loadTasks.put(LoadStep.LOAD_WORD_IMAGE_FILES, task);
		}

		if (options.wordStatsEnabled) {
			LoadTask<SparseArray<WordStat>> task =
					new LoadTask<SparseArray<WordStat>>(LoadStep.QUERY_DB_FOR_WORDSTATS);
			loadTasks.put(LoadStep.QUERY_DB_FOR_WORDSTATS, task);
		}

		if (options.phonemesEnabled) {
			LoadTask<Phonemes.PhonemeData> task =
					new LoadTask<Phonemes.PhonemeData>(LoadStep.PARSE_PHONEMES);
			loadTasks.put(LoadStep.PARSE_PHONEMES, task);
		}

		if (options.loadFavorites) {
			LoadTask<Boolean> task = new LoadTask<Boolean>(LoadStep.LOAD_FAVORITE_STATUS);
			loadTasks.put(LoadStep.LOAD_FAVORITE_STATUS, task);
		}
	}


	// Checks registered steps in enum order and stops at the first one not FINISHED; allLoaded is
	// written only when none is pending.
	private boolean allTasksDone() {
		LoadStep[] steps = LoadStep.values();
		int count = steps.length;
		boolean allDone = true;
		for (int i = 0; i < count; ++i) {
			LoadStep step = steps[i];
			if (loadTasks.containsKey(step)) {
				allDone = allDone &&
						loadTasks.get(step).loadStatus == BackgroundTask.Status.FINISHED;
				if (!allDone) {
					return false;
				}
			}

		}
		allLoaded = allDone;
		return allDone;
	}


	// Empty hook, run in the word callback after words and indexes are stored and before images,
	// text trimming and stats; it also runs when the list is empty.
	void prepare() {
	}

	// Does nothing, and keeps the old listener, when the word has no image id. In single mode it
	// loads a window from one before to three after the word, clamped to the list: position 0 of
	// 10 gives positions 0 to 3, position 8 gives 7 to 9.
	public final void loadImagesAround(int wordId, List<Integer> ixList,
	                                   BitmapListener listener) {
		Integer imageId = imageSource.getValue(wordId);
		if (imageId != null) {
			bitmapListener = listener;
			List<Integer> ids;
			if (options.mode == ListMode.LIST_MULTI) {
				ids = new ArrayList<Integer>(1);
				ids.add(imageSource.getValue(wordId));
			} else {
				ids = new ArrayList<Integer>(4);
				if (null == ixList) {
					int ix = words.indexOf(WordGroup.WordGroupUtils.findById(words, wordId));
					for (int i = Math.max(ix - 1, 0); i < Math.min(ix + 4, words.size()); i++) {
						ids.add(imageSource.getValue(words.get(i).id));
					}
				} else {
					// With ixList, the window is over positions in ixList, which holds indexes
					// into words; if the word is not in it, subIx is -1 and the window becomes the
					// first three entries.
					int subIx = ixList.indexOf(words.indexOf(WordGroup.WordGroupUtils.findById(words,
							wordId)));
					for (int i = Math.max(subIx - 1, 0); i < Math.min(subIx + 4, ixList.size());
					     i++) {
						ids.add(imageSource.getValue(words.get(ixList.get(i)).id));
					}
				}
			}
			loadImageFiles(ids);
		}

	}


	// Needs imageSource, so only after words have loaded with images on; ids are passed on in the
	// order of wordIds, unfiltered.
	public final void loadImages(List<Integer> wordIds, BitmapListener listener) {
		bitmapListener = listener;
		List<Integer> imageIds = new ArrayList<Integer>(wordIds.size());
		for (int i = 0; i < wordIds.size(); i++) {
			imageIds.add(imageSource.getValue(wordIds.get(i)));
		}
		loadImageFiles(imageIds);
	}


	public final void maybePlaySound(int wordId, boolean force, boolean fresh) {
		// Sound plays automatically only while the sound setting is on, unless forced, and never while busy.
		if ((!busy && (AppGlobal.getInstance().preferences.isSoundOn() || force))) {
			playSound(wordId, fresh);
		}
	}


	public final void playSound(int wordId, boolean fresh) {
		// fresh picks playFresh; both calls use the sound source from the options.
		if (fresh) {
			SoundPlayer.requireInstance()
					.playFresh(options.soundOptions, wordId);
			return;
		}
		SoundPlayer.requireInstance()
				.playSound(options.soundOptions, wordId);
	}


	public final Integer getSoundDuration(int wordId) {
		// Return value unused; the duration comes from the static lookup.
		SoundPlayer.requireInstance();
		return SoundPlayer.getDuration(options.soundOptions, wordId);
	}


    // Saves every non-null stat, or null when no stats were loaded, as the single varargs element;
    // the changed flag is true only for ordinary lists whose stats changed.
    private void updateWordStats(boolean statsChanged) {
        if (options.wordStatsEnabled) {
            SparseArray<WordStat> states = wordStates;
            WordStat.WordStatTasks.SaveStatsTask task =
                    new WordStat.WordStatTasks.SaveStatsTask(this, !wispEnabled && statsChanged);
            List<WordStat> stats;
            if (states == null) {
                stats = null;
            } else {
                stats = new ArrayList<WordStat>(states.size());
                for (int i = 0; i < states.size(); i++) {
                    if (states.valueAt(i) != null) {
                        stats.add(states.valueAt(i));
                    }
                }
            }
            task.execute(new List[] { stats });
        }

    }


    final void setWordState(int id, WordStat.AnswerState value) {
        // Needs the stats loaded, since wordStates is null before that; a word without a record
        // gets a new one under the list's parentId.
        WordStat wordStat = wordStates.get(id);
        if (wordStat == null) {
            wordStat = new WordStat(id, options.parentId);
            wordStates.put(id, wordStat);
        }

        wordStat.setState(getListType(), value);
    }


    final WordStat.AnswerState getWordState(int id) {
        WordStat wordStat = wordStates.get(id);
        // A word with no record reads as WSL_NONE.
        return wordStat == null ? WordStat.AnswerState.WSL_NONE : wordStat.getState(getListType());
    }


    // Special lists only save stats. Ordinary lists push wordStates to the repository and keep
    // only the highest value per key on the total record: stored 5 with newVal 5 saves unflagged,
    // while newVal 7 stores 7, saves the level stats, flags the save as changed and updates
    // achievements.
    final void updateWordState(int newVal, int key) {
        if (WordGroup.WordGroupUtils.isAlternateId(options.parentId)) {
            updateWordStats(false);
        } else {

            AppGlobal.getInstance().productRepository.setSkuDetails(wordStates);

            // update the total record of this list type
            int listId = getListType().ordinal();
            WordStat wordStat = wordStates.get(listId);
            if (wordStat == null) {
                wordStat = new WordStat(listId, options.parentId);
                wordStates.put(listId, wordStat);
            }

            if (wordStat.getValue(key) >= newVal) {
                updateWordStats(false);
            } else {
                wordStat.setValue(newVal, key);
                AppGlobal.getInstance().levelStats.save(wordStat);
                updateWordStats(true);

                // Update achievements
                AppGlobal.getInstance().achievementManager
                		.setLevelStates(AppGlobal.getInstance().productRepository.getSkuDetails());
                AppGlobal.getInstance().achievementManager
                        .updateForLevel(options.parentId, getListType(),
	                                AppGlobal.getInstance().preferences.getDifficulty());
                AppGlobal.getInstance().achievementManager.flushPending();

            }
        }
    }


	// Its ordinal keys the total record in wordStates, and it selects which state a WordStat
	// returns.
	public abstract GameConstants.GameType getListType();


	private void setSeed(int seed) { options.seed = seed; }

	protected abstract List<Integer> getIndexes();


	// A negative seed means no fixed seed; the time-based seed is written back so later calls
	// repeat the same order unless forced. The time in millis modulo 8388607 keeps the seed below
	// 2^23.
	final Random createRandom(boolean forced) {
		int seed = options.seed;
		if (seed < 0 || forced) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(new Date());

			// create an int seed directly from calendar time
			seed = (int) (cal.getTimeInMillis() % 8388607L);
			setSeed(seed);
		}
		return new Random(seed);
	}

	protected abstract void loadIndexes(List<Integer> types);

	// Runs once; later calls return at the flag.
	public final void release() {
		if (released) {
			return;
		}

		released = true;
		// Walks from the end so removals do not shift the index still to be read.
		int idx = statusListeners.size() - 1;
		while (idx >= 0) {
			removeListener(statusListeners.get(idx));
			--idx;
		}
		bitmapListener = null;

		if (options.imageEnabled) {
			imageIds.clear();
			if (imageManager != null) {
				imageManager.storeIds(null);
				imageManager = null;
			}
		}

		if (options.soundEnabled) {
			// soundManager and SoundPlayer are released only when sound was enabled, matching the
			// constructor.
			soundManager.release();
			soundManager = null;
			SoundPlayer.release();
		}

		if (words != null) {
			// Cleared in place, so any holder of the same list or array sees it emptied too.
			words.clear();
		}
		if (wordStates != null) {
			wordStates.clear();
		}


		if (phonemeResult != null) {
			phonemeResult.groups.clear();
			phonemeResult.phonemes.clear();
			phonemeResult.samples.clear();
			phonemeResult.phonemesByFirstChar.clear();
		}

	}


	// Called once, when every registered step has finished, before listeners get onComplete(true).
	protected abstract void onFinished();

	// Needs imageManager: set in the constructor in single mode and in the word callback in multi
	// mode.
	private void loadImageFiles(List<Integer> imageIds) {
		imageManager.loadImages(this, imageIds);
	}


	// Null leaves soundSource null; a list is mapped against the loaded words.
	private void setSoundFiles(List<Integer> soundFiles) {
		if (loadTasks.containsKey(LoadStep.LOAD_WORD_SOUND_FILES)) {
			loadTasks.get(LoadStep.LOAD_WORD_SOUND_FILES)
					.result = soundFiles;
			loadTasks.get(LoadStep.LOAD_WORD_SOUND_FILES)
					.loadStatus = BackgroundTask.Status.FINISHED;
		}
		if (soundFiles != null) {
			soundSource = new WordGroup.IdMap<Integer>(words, soundFiles, false);
		} else {
			soundSource = null;
		}
		notifyIfReady();
	}


	// Card.WordGroupListener
	@Override
	public final void onLoaded(List<WordGroup> words, SparseIntArray ix) {
		// Stores the words and finishes the word step; this task is always registered, so the get
		// needs no key check.
		loadTasks.get(LoadStep.QUERY_DB_FOR_WORDS)
				.result = words;
		loadTasks.get(LoadStep.QUERY_DB_FOR_WORDS)
				.loadStatus = BackgroundTask.Status.FINISHED;
		this.words = words;
		wordIndexes = ix;
		// A null or empty list takes the else branch, which finishes every other enabled step with
		// empty results so listeners still hear completion.
		if (this.words != null && this.words.size() > 0) {
			prepare();

			if (options.imageEnabled) {

				if (options.mode == ListMode.LIST_MULTI) {
					// Batch size is the word count, doubled with doubleImages: 12 words give 24.
					imageManager =
							new BatchBitmapLoader(options.imageOptions,
									(this.words.size() * (options.doubleImages ?
											2 : 1)), options.imageWidth,
									options.imageHeight, true, options.imageLoaderOption);
				}

				// retrieve list of imageIDs from word-data
				List<Integer> imageIDs = WordGroup.WordGroupUtils
						.collectIds(this.words, options.doubleImages);

				imageIds.clear();
				// The map is built from the ids storeIds returns, not from the raw collected ids.
				imageIds.addAll(imageManager.storeIds(imageIDs));

				imageSource = new WordGroup.IdMap<Integer>(words, imageIds, options.doubleImages);

				// Single mode loads only the first image now, the rest via loadImagesAround; multi
				// mode loads all of them.
				if (options.mode == ListMode.LIST_SINGLE) {
					if (!imageIds.isEmpty()) {
						loadImageFiles(imageIds.subList(0, 1));
					} else {
						loadImageFiles(imageIds);
					}
				} else {
					imageManager.loadImages(this, imageIds);
				}
			}

			if (!options.keepFullText) {
				// cut off a trailing " (...)" part
				for (WordGroup w : this.words) {
					// Cuts at the first " (", so "pear (fruit) (ripe)" becomes "pear"; the
					// pronunciation is cut the same way.
					int ix1 = w.text.indexOf(" (");
					if (ix1 >= 0) {
						w.text = w.text.substring(0, ix1);
					}
					int ix2 = w.pronunciation.indexOf(" (");
					if (ix2 >= 0) {
						w.pronunciation = w.pronunciation.substring(0, ix2);
					}
				}
			}

			if (options.stripPrefixes) {
				for (WordGroup word : this.words) {
					word.stripPrefix();
				}
			}

			// Special lists pass stats extracted for these words through the stats callback, which
			// also adds the total record.
			if (wispEnabled) {
				ProductRepository repository = AppGlobal.getInstance().productRepository;
				onLoaded(repository.skuDetails.extractStats(this.words));
			}


			if (options.loadFavorites) {
				AppGlobal.getInstance();
				// The loader is the save listener here; onSaved finishes the favorites step.
				FavoriteCache.saveFavorites(this, words);
			}

			// The sound step ends last, so that completion is never reported before the words
			// above are trimmed and their stats set.
			if (options.soundEnabled) {
				setSoundFiles(null);
			}

			notifyIfReady();
		} else {
			prepare();

			// if no results, mark all tasks completed
			if (options.soundEnabled) {
				setSoundFiles(new ArrayList<Integer>());
			}

			if (options.imageEnabled) {
				// Empty results still mark each step finished; the stats path also appends the
				// total record.
				onBatchLoaded(new ArrayList<Integer>());
			}

			if (options.wordStatsEnabled) {
				onLoaded(new SparseArray<WordStat>());
			}

			if (options.phonemesEnabled) {
				onLoaded((Phonemes.PhonemeData) null);
			}

			if (options.loadFavorites) {
				onSaved();
			}

			notifyIfReady();
		}
	}


	// Records the image step when registered and replaces loadedImageIds with the result; a null
	// result leaves it empty. Only reached with images enabled, since loadedImageIds is null
	// otherwise.
	@Override
	public final void onBatchLoaded(List<Integer> result) {
		if (loadTasks.containsKey(LoadStep.LOAD_WORD_IMAGE_FILES)) {
			loadTasks.get(LoadStep.LOAD_WORD_IMAGE_FILES)
					.result = result;
			loadTasks.get(LoadStep.LOAD_WORD_IMAGE_FILES)
					.loadStatus = BackgroundTask.Status.FINISHED;
		}
		loadedImageIds.clear();
		if (result != null) {
			loadedImageIds.addAll(result);
		}
		notifyIfReady();
	}

	// Adds the total record under the list type's ordinal with the initial stat from levelStats;
	// append falls back to put for a key not above the last, so an existing entry under that key
	// is replaced.
	@Override
	public final void onLoaded(SparseArray<WordStat> states) {
		// add a total record
		int key = getListType().ordinal();
		int sku = AppGlobal.getInstance().levelStats.getInitialStat(getListType(), options.parentId);
		states.append(key, new WordStat(key, options.parentId, sku));

		if (loadTasks.containsKey(LoadStep.QUERY_DB_FOR_WORDSTATS)) {
			loadTasks.get(LoadStep.QUERY_DB_FOR_WORDSTATS)
					.result = states;
			loadTasks.get(LoadStep.QUERY_DB_FOR_WORDSTATS)
					.loadStatus = BackgroundTask.Status.FINISHED;
		}
		wordStates = states;
		notifyIfReady();
	}


	// A null result, as in the empty-list case, still finishes the step.
	@Override
	public final void onLoaded(Phonemes.PhonemeData result) {
		if (loadTasks.containsKey(LoadStep.PARSE_PHONEMES)) {
			loadTasks.get(LoadStep.PARSE_PHONEMES)
					.result = result;
			loadTasks.get(LoadStep.PARSE_PHONEMES)
					.loadStatus = BackgroundTask.Status.FINISHED;
		}
		phonemeResult = result;
		notifyIfReady();
	}


	// BatchBitmapLoader.BitmapLoadListener
	@Override
	public final void onImageLoaded(int imageId, Bitmap result) {
		// Maps the image id back to its key in imageSource.byId and passes that key on; with no
		// match the listener is not called.
		if (bitmapListener != null) {
			int ix = imageSource.byId.indexOfValue(imageId);
			if (ix < 0) { // indexOfValue compares by identity, so fall back to equals()
				ix = -1;
				for (int i = 0; i < imageSource.byId.size(); i++) {
					if (imageSource.byId.valueAt(i).equals(imageId)) {
						ix = imageSource.byId.keyAt(i);
						break;
					}
				}

			} else {
				ix = imageSource.byId.keyAt(ix);
			}
			if (ix >= 0) {
				bitmapListener.onImageLoaded(ix, result);
			}
		}
	}

	// Marks the favorites step finished with result true.
	@Override
	public final void onSaved() {
		if (loadTasks.containsKey(LoadStep.LOAD_FAVORITE_STATUS)) {
			loadTasks.get(LoadStep.LOAD_FAVORITE_STATUS)
					.result = true;
			loadTasks.get(LoadStep.LOAD_FAVORITE_STATUS)
					.loadStatus = BackgroundTask.Status.FINISHED;
		}
		notifyIfReady();
	}

	// Reports failure to a copy of the listeners, since a listener may remove itself; the tasks
	// keep their status.
	@Override
	public final void onError(Exception ex) {
		loadError = ex;
		if (statusListeners != null) {
			for (WordListLoader.StatusListener sl : new ArrayList<>(statusListeners)) {
				sl.onComplete(false);
			}
		}
		if (ex != null) {
			ex.printStackTrace();
		}
	}

	// Once allLoaded is set, later callbacks still store results but report nothing.
	private void notifyIfReady() {
		if (allLoaded) {
			return;
		}

		if (allTasksDone()) {
			LoadStep[] steps = LoadStep.values();
			int count = steps.length;
			int i = 0;
			for (; i < count; ++i) {
				WordListLoader.LoadStep s = steps[i];
				// Every step is set to 100 in enum order, and each call broadcasts the recomputed
				// average, so listeners get six progress calls ending at 100.
				setProgress(s, 100);
			}
			onFinished();
			// A copy, because a listener removes itself when it hears of the end.
			for (WordListLoader.StatusListener sl : new ArrayList<>(statusListeners)) {
				sl.onComplete(true);
			}
		}

	}


	// An unregistered step changes nothing but still triggers a broadcast.
	private int setProgress(LoadStep type, int val) {
		if (loadTasks.containsKey(type)) {
			loadTasks.get(type).progress = val;
		}
		int progress = computeProgress();
		for (WordListLoader.StatusListener sl : statusListeners) {
			sl.onProgressChanged(progress);
		}
		return progress;
	}


	// average progress of the registered steps
	private int computeProgress() {
		// Integer division rounds down: registered steps at 100, 100 and 50 give 250 / 3 = 83.
		int total = 0;
		WordListLoader.LoadStep[] steps = WordListLoader.LoadStep.values();
		int count = steps.length;

		for (int i = 0; i < count; ++i) {
			WordListLoader.LoadStep step = steps[i];
			if (loadTasks.containsKey(step)) {
				total += loadTasks.get(step).progress;
			}
		}

		return total / loadTasks.size();
	}

	// Each numbered progress callback feeds one step: onProgress3 the words, onProgress the
	// images, onProgress2 the stats, onProgress4 the phonemes.
	@Override
	public final void onProgress3(int i) {
		setProgress(LoadStep.QUERY_DB_FOR_WORDS, i);
	}

	@Override
	public final void onProgress(int i) {
		setProgress(LoadStep.LOAD_WORD_IMAGE_FILES, i);
	}

	@Override
	public final void onProgress2(int i) {
		setProgress(LoadStep.QUERY_DB_FOR_WORDSTATS, i);
	}

	@Override
	public final void onProgress4(int i) {
		setProgress(LoadStep.PARSE_PHONEMES, i);
	}

	// Both context callbacks return the context from the options.
	@Override
	public final Context getContext() {
		return options.context;
	}

	@Override
	public final Context getContext2() {
		return options.context;
	}

	// onComplete(true) follows onFinished once all steps finish, and onComplete(false) comes from
	// onError; onProgressChanged gets the averaged progress of the registered steps.
	public abstract static interface StatusListener {
		public abstract void onComplete(boolean arg0);

		public abstract void onProgressChanged(int arg0);
	}

	// Mutable settings read by the loader; the constructor's defaults turn every step off and set
	// seed to -1, which means a time-based seed.
	public static final class LoaderOptions {

		/**
		 * Setters write straight into one LoaderOptions; enableSound and enableImages take their
		 * sources from the manager, so setWispManager must come first or they throw
		 * IllegalStateException.
		 */
		public static final class Builder {
			public Builder(Context context) {
				options.context = context;
				wispManager = null;
			}

			public final Builder setWispManager(Options manager) {
				if (manager != null) {
					wispManager = manager;
					return this;
				}
				throw new IllegalArgumentException("wispManager cannot be null");
			}

			public final Builder setParent(int id, boolean stripPrefixes) {
				options.parentId = id;
				options.stripPrefixes = stripPrefixes;
				return this;
			}

			public final Builder enableSound() {
				if (wispManager != null) {
					options.soundEnabled = true;
					options.soundOptions =
							wispManager.getSource(GameConstants.MediaType.SOUND);
					return this;
				}
				throw new IllegalStateException("setWISPManager() not called");
			}

			/**
			 * mode takes a ListMode constant; width and height go to the image loader.
			 */
			public final Builder enableImages(int mode, int width, int height) {
				if (wispManager != null) {
					options.imageEnabled = true;
					options.imageOptions =
							wispManager.getSource(GameConstants.MediaType.IMAGE);
					options.mode = mode;
					options.imageWidth = width;
					options.imageHeight = height;
					return this;
				}
				throw new IllegalStateException("setWISPManager() not called");
			}

			public final Builder setImageLoaderFlag(boolean flag) {
				options.imageLoaderFlag = flag;
				return this;
			}

			public final Builder setImageLoaderOption(boolean flag) {
				options.imageLoaderOption = flag;
				return this;
			}

			public final Builder enableWordStats() {
				options.wordStatsEnabled = true;
				return this;
			}

			public final Builder setSeed(int seed) {
				options.seed = seed;
				return this;
			}

			final LoaderOptions options = new LoaderOptions();
			private Options wispManager;
		}

		public int parentId;
		public boolean soundEnabled;
		public boolean imageEnabled;
		public boolean wordStatsEnabled;
		public boolean phonemesEnabled;
		public int seed;
		public Context context;
		public Source imageOptions;
		public Source soundOptions;
		public int mode;
		public int imageWidth;
		public int imageHeight;
		public boolean keepFullText;
		public boolean stripPrefixes;
		public boolean loadFavorites;
		public boolean doubleImages;
		public boolean imageLoaderFlag;
		public boolean imageLoaderOption;


		public LoaderOptions() {
			parentId = 0;
			soundEnabled = false;
			imageEnabled = false;
			wordStatsEnabled = false;
			phonemesEnabled = false;
			imageOptions = null;
			soundOptions = null;
			imageWidth = 0;
			imageHeight = 0;
			keepFullText = false;
			stripPrefixes = false;
			seed = -1;
			doubleImages = false;
			imageLoaderFlag = false;
			imageLoaderOption = false;
			loadFavorites = false;
		}


	}

	// Int constants for options.mode: single mode builds the image loader up front and loads
	// images around a word, while multi mode sizes it by word count and loads all at once.
	public static final class ListMode {

		private ListMode() {
		}

		public static final int LIST_SINGLE = 1;
		public static final int LIST_MULTI = 2;

		private static final int[] modeValues = {LIST_SINGLE, LIST_MULTI};

	}

	// Receives the imageSource.byId key for the image and the bitmap.
	public static abstract interface BitmapListener {
		public abstract void onImageLoaded(int arg0, Bitmap arg1);
	}

	// Per-step record: starts PENDING at progress 0 with no result; callbacks set the result, and
	// only FINISHED counts toward completion.
	public static final class LoadTask<Result> {
		public LoadTask(WordListLoader.LoadStep step) {

			this.step = step;
			progress = 0;
			loadStatus = BackgroundTask.Status.PENDING;
			result = null;
		}

		public final WordListLoader.LoadStep step;
		public int progress;
		public int loadStatus;
		public Result result;
	}

	// Declaration order fixes the order of the completion check and of the final progress
	// broadcast.
	public static enum LoadStep {
		QUERY_DB_FOR_WORDS, LOAD_WORD_SOUND_FILES, LOAD_WORD_IMAGE_FILES, QUERY_DB_FOR_WORDSTATS,
		PARSE_PHONEMES, LOAD_FAVORITE_STATUS;
	}
}

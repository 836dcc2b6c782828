package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import unnamed.GameConstants.GameType;
import unnamed.StatisticsManager.DailyProgress;
import unnamed.WordGroup.WordGroupListener;
import unnamed.WordGroup.WordGroupUtils;
import unnamed.WordStat.AnswerState;

/**
 * Holds the word stats and the tasks that load and select words by them.
 */
public final class WordStatsRepository {

	private StatsUpdateTask pendingTask;
	public SparseArray<WordStat> stats;

	/**
	 * Creates a new instance of <code>WordStatsRepository</code> with
	 * initial <br>
	 * words.
	 * @param stats The list of stats.
	 */
	public WordStatsRepository(SparseArray<WordStat> stats) {
		this.stats = stats;
	}

	/**
	 * Assigns word stats from the specified list to the words in this list
	 * and adds the newly solved words to the daily progress.
	 * @param stats List of stats
	 */
	public final void mergeStats(SparseArray<WordStat> stats) {
		// Counts the words that became solved with this update
		int newlySolved = 0;

		for (int i = 0; i < stats.size(); i++) {
			final WordStat update = stats.valueAt(i);
			final WordStat local = this.stats.get(stats.keyAt(i));

			if (update != null
					&& !WordGroupUtils.isValidType(update.wordId)) {
				// A word counts toward the daily total only on the transition from unsolved (or
				// unknown) to solved.
				if (update.isSolved() && (local == null || !local.isSolved())) {
					newlySolved++;
				}

				// The incoming object replaces the local one, and no merging takes place.
				this.stats.put(stats.keyAt(i), stats.valueAt(i));
			}
		}

		final DailyProgress dailyStaU = AppGlobal.getInstance().statisticsManager.dailyStats;
		dailyStaU.wordsLearned += newlySolved;
		dailyStaU.saveWordsLearned();
	}

	/**
	 * Merges the word stats from the input into this repository. Stats that
	 * are new to this repository are added; known stats are merged.
	 * @param items List of stats to merge.
	 * @return The added stats and the known stats that changed by merging.
	 */
	public final List<WordStat> collectNew(SparseArray<WordStat> items) {
		final List<WordStat> newStats = new ArrayList<WordStat>();

		for (int i = 0; i < items.size(); i++) {
			final WordStat update = items.valueAt(i);

			if (update != null
					&& !WordGroupUtils.isValidType(update.wordId)) {
				final WordStat local = this.stats.get(update.wordId);

				if (local != null) {
					// A known stat is merged in place. It is reported only when mergeFrom returns
					// true.
					if (local.mergeFrom(update)) {
						newStats.add(local);
					}
				} else {
					// New to the contents of the session, add it to the
					// latest batch (as a copy marked unsaved, so that it is stored)
					final WordStat added = new WordStat(update.wordId, update.parentId, update.stat);
					this.stats.put(update.wordId, added);
					newStats.add(added);
				}
			}
		}

		return newStats;
	}

	/**
	 * Starts loading the next words to play, selected by the given answer
	 * states for the given game type.
	 */
	public final void loadStats(List<AnswerState> states,
			GameType gameType, WordGroupListener listener) {
		// If a task was already started, cancel it before starting a new one
		if (pendingTask != null) {
			// The old task is cancelled, so at most one selection is pending per repository.
			pendingTask.cancel();
		}

		// The game type first, then the answer states, as ordinals
		final Integer values[] = new Integer[states.size() + 1];
		values[0] = gameType.ordinal();
		for (int i = 1; i < states.size() + 1; i++) {
			values[i] = states.get(i - 1).ordinal();
		}

		// The background task works on a copy of the map, not the live map.
		pendingTask = new StatsUpdateTask(listener, stats.clone());
		pendingTask.execute(values);
	}

	/**
	 * Collects the stats of the words in the specified list from this
	 * repository.
	 * @param items The words list which determines which stats are extracted.
	 * @return A collection of stats for all words in the specified list.
	 */
	public final SparseArray<WordStat> extractStats(List<WordGroup> items) {
		final SparseArray<WordStat> stats = new SparseArray<WordStat>(
				items.size());

		for (final WordGroup item: items) {
			// Words without a stat are stored as null entries.
			stats.put(item.id, this.stats.get(item.id));
		}

		return stats;
	}

	/**
	 * Background task for copying the WordStats of one parent.
	 */
	public static final class StatsLoadTask extends BackgroundTask {

		/** The callback which will be notified of progress and events. */
		private final WordStat.LoadCallback listener;

		/** The list of current stats to select from. */
		private final SparseArray<WordStat> source;

		/**
		 * Creates a new <code>StatsLoadTask</code>.
		 * @param listener The listener for the loading task
		 * @param stats The current list of stats.
		 */
		public StatsLoadTask(WordStat.LoadCallback listener,
				SparseArray<WordStat> stats) {
			this.listener = listener;
			this.source = stats;
		}

		/**
		 * Copies the stats whose parent id matches the given id, returning
		 * them to the listener upon completion.
		 */
		@Override
		public final Object doInBackground(Object... params) {
			final int type = (Integer) params[0];
			publishProgress(new Integer[] {10});
			final SparseArray<WordStat> matches = new SparseArray<WordStat>();

			for (int i = 0; i < source.size(); i++) {
				WordStat stat = source.valueAt(i);

				if (stat != null && stat.parentId == type) {
					// Each match is copied, so the listener cannot change the source stats.
					matches.put(stat.wordId, new WordStat(stat));
				}
			}

			publishProgress(new Integer[] {100});
			return matches;
		}

		@Override
		public final void onPostExecute(Object result) {
			final SparseArray<WordStat> stats = (SparseArray<WordStat>)result;
			super.onPostExecute(stats);
			listener.onLoaded(stats);
		}

		@Override
		public final void onProgressUpdate(Object[] progress) {
			final Integer[] values = (Integer[]) progress;
			super.onProgressUpdate(values);
			listener.onProgress2(values[0]);
		}

		@Override
		public final void onError(Exception ex) {
			super.onError(ex);

			if (listener != null) {
				listener.onError(ex);
			} else {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Background task for loading the next list of game words: selects the
	 * words whose stats match the given answer states and loads them from
	 * the words database.
	 */
	final static class StatsUpdateTask extends BackgroundTask {

		/** The callback which will be notified of progress and events. */
		private final WordGroupListener listener;

		/** The list of current stats to select from. */
		private final SparseArray<WordStat> stats;


		/**
		 * Creates a new <code>StatsUpdateTask</code>.
		 * @param listener The listener for the loading task
		 * @param stats The current list of stats.
		 */
		public StatsUpdateTask(WordGroupListener listener,
				SparseArray<WordStat> stats) {
			this.listener = listener;
			this.stats = stats;
		}

		/**
		 * Starts the selection process, returning the loaded words to the
		 * listener upon completion.
		 */
		@Override
		public final Object doInBackground(Object... params) {
			final Integer[] args = (Integer[])params;
			final GameType type = GameType.values()[args[0]];
			final Set<AnswerState> masterStates = new HashSet<AnswerState>();
			for (int i = 1; i < args.length; i++) {
				masterStates.add(AnswerState.values()[args[i]]);
			}

			publishProgress(new Integer[] {1});
			final int limit;

			// Number of words to pick, from the preferences
			switch (AppGlobal.getInstance().preferences.getDifficulty()) {
				case 1:
					limit = 50; break;
				case 2:
					limit = 75; break;
				case 3:
					limit = 100; break;
				default:
					limit = 0;
			}

			final Set<Integer> masterSet = statsFor(masterStates, type);
			// Fall back to the vocabulary stats when nothing matched
			final Set<Integer> idSet;

			// An empty selection for a specific type falls back to matching any game type.
			if (masterSet.isEmpty() && type != GameType.GAMETYPE_VOCABULARY) {
				idSet = statsFor(masterStates, GameType.GAMETYPE_VOCABULARY);
			} else {
				idSet = masterSet;
			}

			publishProgress(new Integer[] {50});
			final List<WordGroup> items = selectWords(idSet, limit);
			publishProgress(new Integer[] {100});

			return items;
		}

		private Set<Integer> statsFor(Set<AnswerState> masterStates,
				GameType type) {
			final Set<Integer> idSet = new HashSet<Integer>();

			for (int i = 0; i < stats.size(); i++) {
				// A null entry here throws, unlike the null check in StatsLoadTask.
				WordStat stat = stats.valueAt(i);

				if (type == GameType.GAMETYPE_VOCABULARY) {
					boolean productive = false;
					for (int g = 0; g < GameType.values().length; g++) {
						final GameType matchType = GameType.values()[g];

						if (matchType != GameType.GAMETYPE_VOCABULARY
								&& matchType != GameType.GAMETYPE_INVALID) {
							final AnswerState state = stat.getState(
									GameType.values()[g]);

							if (masterStates.contains(state)) {
								productive = true;
								break;
							}
						}
					}

					if (productive) {
						idSet.add(stat.wordId);
					}
				} else {
					final AnswerState state = stat.getState(type);

					if (masterStates.contains(state)) {
						idSet.add(stat.wordId);
					}
				}
			}
			return idSet;
		}

		@Override
		public final void onPostExecute(Object result) {
			final List<WordGroup> words = (List<WordGroup>) result;
			super.onPostExecute(words);
			listener.onLoaded(words, null);
		}

		@Override
		public final void onProgressUpdate(Object[] progress) {
			final Integer[] values = (Integer[]) progress;
			super.onProgressUpdate(values);
			listener.onProgress3(values[0]);
		}

		@Override
		public final void onError(Exception ex) {
			super.onError(ex);

			if (listener != null) {
				listener.onError(ex);
			}
		}

		/**
		 * Loads the selected words, shuffled and cut to the limit.
		 * @param idSet The ids of the selected words.
		 * @param limit The maximum number of words.
		 * @return The loaded words.
		 */
		private static List<WordGroup> selectWords(Set<Integer> idSet,
				int limit) {
			// Gather all of the word groups. Put the selected words on top,
			// and then add in some wildcards
			final WordDatabase db = WordDatabase.getInstance(null);
			db.acquire();
			final List<WordGroup> items;
			try {
			items = db.getWordsByIds(idSet, true, false);

			// A list of 1 to 3 words is topped up with words of the first word's type that were
			// not selected, up to 4 words. An empty list stays empty.
			if (items.size() > 0 && items.size() < 4) {
				final List<WordGroup> levelHalt = db.getWordsByLevel(
						items.get(0).type, true, LayoutUtils.getLevelsKey());
				for (int i = 0; i < levelHalt.size() && items.size() < 4; i++) {
					final WordGroup moreWords = levelHalt.get(i);

					if (!idSet.contains(moreWords.id)) {
						items.add(moreWords);
					}
				}
			}

			} finally {
				db.release();
			}
			// The shuffle runs before the cut, so a capped result is a random subset. A limit of 0
			// returns an empty list.
			LayoutUtils.shuffle(items, new Random());
			return items.size() > limit ? items.subList(0, limit) : items;
		}
	}
}

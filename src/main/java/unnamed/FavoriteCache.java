package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.WordGroup.WordGroupListener;

/**
 * Provides a cache for managing the user's favorite words. Changes to the
 * cache are written to the FavoriteStats table of the database
 * asynchronously.
 */
public final class FavoriteCache {
	public SparseArray<ItemRecord> favorites = new SparseArray<ItemRecord>();
	private boolean ready = false;
	/**
	 * The ready flag is still false during this sync, so the initial load writes nothing to the
	 * database.
	 */
	public FavoriteCache(List<WordGroup> favorites) {
		// Load the favorites
		sync(favorites);
		ready = true;
	}

	/**
	 * Synchronizes the favorites in the cache with a list of words. Words
	 * that are not yet cached are added to the cache. Cached words whose
	 * hidden flag is not set are removed from the cache. Once the cache is
	 * ready, every change is written to the database.
	 * @param items The list of items that should synchronize with the cache.
	 */
	public final void sync(List<WordGroup> items) {
		if (items == null) {return;}

		// List of elements that need to be updates
		List<WordGroup> updates = new ArrayList<WordGroup>();

		for (WordGroup item : items) {
			// The cache is keyed by word id. ItemRecord.unlocked mirrors WordGroup.hidden.
			ItemRecord favoriteItem = favorites.get(item.id);
			// Check whether an item is included in the cache
			if (favoriteItem == null) {
				// Add a new entity to the cache
				favorites.put(item.id, new ItemRecord(item.id, item.count));
				updates.add(item);
			} else if (!item.hidden) {
				// The item is cached but no longer flagged, remove it
				favorites.remove(item.id);
				updates.add(item);
			}
		}

		// Only update whenever the cache has been initialized
		if (ready) {
			for (WordGroup update : updates) {
				// The entry was already put or removed above. updateFavorite sets the flag of an
				// entry still cached; a removed one is not put back, only its delete is queued.
				if (favorites.get(update.id) != null) {
					updateFavorite(null, update);
				} else {
					new FavoriteUpdateTask(null).execute(new WordGroup[] {update});
				}
			}

		}
	}

	/**
	 * Locates changes in the supplied items with respect to the contents of
	 * the favorite cache. Unknown items are added to the cache when they are
	 * unlocked and are always reported as changes. Cached items that are no
	 * longer unlocked are reported as changes. Once the cache is ready, every
	 * change is written to the database, and locked items stay cached with
	 * unlocked false.
	 * @param items The items to compare with the cache.
	 * @return The list of changes.
	 */
	public final List<ItemRecord> reconcile(SparseArray<ItemRecord> items) {
		List<ItemRecord> updates = new ArrayList<ItemRecord>();
		if (items == null) {return updates;}

		// Iterates through all items and updates the list of changes if the
		// favorites in the stored list and the supplied list are different
		for (int i = 0; i < items.size(); i++) {
			ItemRecord newItem = items.valueAt(i);
			ItemRecord favoriteItem = favorites.get(newItem.itemId);

			// New item detected, does not exist in items
			if (favoriteItem == null) {
				// A new locked item is reported but not put here; updateFavorite below caches it locked.
				if (newItem.unlocked) {
					favorites.put(newItem.itemId, newItem);
				}

				updates.add(newItem);
			} else {
				if (!newItem.unlocked) {
					// The flag is cleared on the cached instance, so the reported record carries
					// unlocked false.
					favoriteItem.unlocked = false;
					favorites.remove(favoriteItem.itemId);
					updates.add(favoriteItem);
				}
			}
		}

		// Sync the tracked changes in the change-set with the database
		if (ready) {
			for (ItemRecord record : updates) {
				// This placeholder group carries only the id, the level and the hidden flag. The
				// level goes in as its count, which is the Difficulty inserted.
				WordGroup group = new WordGroup(record.itemId,
						0, "", "", record.itemLevel, false, true);
				group.hidden = record.unlocked;
				// updateFavorite keeps a locked record in the cache with unlocked false, so the
				// next cloud save still carries the removal.
				updateFavorite(null, group);
			}
		}

		return updates;
	}

	/**
	 * Loads favorite {@link WordGroup word groups} from the database. Each
	 * word will have its hidden flag set to <code>true</code>. Fewer than
	 * four favorites are topped up with words of the same type.
	 */
	public static void fetchWords(WordGroupListener listener, int level) {
		new WordFetchTask(listener, level).execute(new Integer[0]);
	}

	public final void updateFavorite(UpdateListener listener, WordGroup item) {
		ItemRecord favItem = favorites.get(item.id);
		// Add the item to the cache or update its cached flag
		if (favItem == null) {
			// Add a new entity to the cache
			favorites.put(item.id, new ItemRecord(item.id, item.count,
					item.hidden));
		} else {
			favItem.unlocked = item.hidden;
		}

		// Each call starts its own background task with a single statement. The task runs whether
		// or not the cache changed.
		new FavoriteUpdateTask(listener).execute(new WordGroup[] {item});
	}

	public static void saveFavorites(SaveListener save, List<WordGroup> words) {
		FavoriteSaveTask saveTask = new FavoriteSaveTask(save);
		WordGroup array[] = new WordGroup[words.size()];

		for (int i = 0; i < words.size(); i++) {
			array[i] = words.get(i);
		}

		saveTask.execute(array);
	}

	/**
	 * Background task for fetching favorite words off of the database.
	 */
	final static class WordFetchTask extends BackgroundTask {

		/** The callback which will be notified of progress and events. */
		private final WordGroupListener listener;

		/** The level passed to the favorites query. */
		private final int level;

		/**
		 * Creates a new <code>WordFetchTask</code>.
		 * @param listener The listener for the loading task
		 */
		public WordFetchTask(WordGroupListener listener, int level) {
			this.listener = listener;
			this.level = level;
		}

		/**
		 * Starts the loading process, returning the loaded words to the
		 * listener upon completion.
		 */
		@Override
		public final Object doInBackground(Object... params) {
			publishProgress(new Integer[] {1});
			final int limit;

			// Number of words to pick, from the preferences
			switch (AppGlobal.getInstance().preferences.getDifficulty()) {
				case 1:
					// These options map to limits of 50, 75 and 100. Any other value gives a limit
					// of 0, and makeList then returns an empty list.
					limit = 50; break;
				case 2:
					limit = 75; break;
				case 3:
					limit = 100; break;
				default:
					limit = 0;
			}

			final Set<Integer> masterSet = new HashSet<Integer>();
			// The database is fetched with a null context, so it must already have been created by
			// then.
			final StatsDatabase db = StatsDatabase.getInstance((Context) null);
			db.acquire();
			final List<Integer> favIds;
			try {
				favIds = db.loadFavoriteIds(level);
			} finally {
				db.release();
			}
			masterSet.addAll(favIds);
			publishProgress(new Integer[] {50});
			final List<WordGroup> items = makeList(masterSet, limit);
			publishProgress(new Integer[] {100});

			return items;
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

		private static List<WordGroup> makeList(Set<Integer> masterSet, int limit) {
			final WordDatabase wordDb = WordDatabase.getInstance(null);
			wordDb.acquire();
			final List<WordGroup> items;
			try {
			items = wordDb.getWordsByIds(masterSet, true,
					true);
			for (WordGroup favorite: items) {
				favorite.hidden = true;
			}

			// Only a non-empty list that is shorter than 4 is topped up. The top-up words take
			// their type from the first favorite.
			if (items.size() > 0 && items.size() < 4) {
				final List<WordGroup> levelHalt = wordDb.getWordsByLevel(
						items.get(0).type, true, LayoutUtils.getLevelsKey());
				for (int i = 0; i < levelHalt.size() && items.size() < 4; i++) {
					final WordGroup moreWords = levelHalt.get(i);

					// Top-up words are not marked hidden, so they do not count as favorites.
					if (!masterSet.contains(moreWords.id)) {
						items.add(moreWords);
					}
				}
			}

			} finally {
				wordDb.release();
			}

			if (items.size() > limit) {
				LayoutUtils.shuffle(items, new java.util.Random());
				// subList is a view onto the shuffled list.
				return items.subList(0, limit);
			}

			return items;
		}
	}

	public interface UpdateListener {
		void onError(Exception error);
	}

	static final class FavoriteUpdateTask extends BackgroundTask {
		private final UpdateListener listener;

		public FavoriteUpdateTask(UpdateListener listener) {
			this.listener = listener;
		}

		@Override
		public final Object doInBackground(Object... params) {
			return updateDatabase((WordGroup[])params);
		}

		@Override
		public final void onPostExecute(Object result) {
			super.onPostExecute((Boolean) result);
		}

		@Override
		public final void onProgressUpdate(Object[] progress) {
			super.onProgressUpdate((Integer[]) progress);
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

		private Boolean updateDatabase(WordGroup ... items) {
			final String query;
			// Only the first item is written. Any other items passed in are ignored.
			final WordGroup item = items[0];
			final StatsDatabase db;

			db = StatsDatabase.getInstance((Context)null);
			publishProgress(new Integer[] {10});

			try {
				db.acquire();
				try {

				if (item.hidden) {
					query = StatsDatabase.formatQuery(
							"INSERT INTO    FavoriteStats(WordID, Difficulty) " +
							"VALUES(?, ?)", new String[] {
									Integer.toString(item.id),
									Integer.toString(item.count)
					});
				} else {
					query = StatsDatabase.formatQuery(
							"DELETE FROM FavoriteStats WHERE WordID = ?",
							new String[] {Integer.toString(item.id) });
				}

				db.database.getDatabase().beginTransaction();

				try {
					db.database.getDatabase().execSQL(query);
					db.database.getDatabase().setTransactionSuccessful();
				} catch (SQLException ignore) {
					// Failed statements are ignored
				} finally {
					db.database.getDatabase().endTransaction();
				}

				} finally {
					// release runs even if the transaction throws SQLException.
					db.release();
				}
			} catch (SQLException ignore) {
				// Database errors are ignored
			}

			publishProgress(new Integer[] {100});
			// The result reflects the requested change, even when the write failed.
			return item.hidden;
		}
	}

	public interface SaveListener {
		void onSaved();
		void onError(Exception error);
	}

	/**
	 * Background task for saving favorite words to the database.
	 */
	static final class FavoriteSaveTask extends BackgroundTask {

		/** The callback which will be notified of progress and events. */
		private final SaveListener listener;


		/**
		 * Creates a new <code>FavoriteSaveTask</code>.
		 * @param listener The listener for the saving task
		 */
		public FavoriteSaveTask(SaveListener listener) {
			this.listener = listener;
		}

		/**
		 * Starts the operation of saving the favorite words to the database.
		 * @param items The words to save.
		 * @return The saved words.
		 */
		@Override
		public final Object doInBackground(Object ... items) {
			final List<WordGroup> words =
					insertAll((WordGroup[])items);
			return words;
		}

		@SuppressWarnings("unchecked")
		@Override
		public final void onPostExecute(Object result) {
			super.onPostExecute((List<WordGroup>) result);
			listener.onSaved();
		}

		@Override
		public final void onProgressUpdate(Object[] progress) {
			super.onProgressUpdate((Integer[]) progress);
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

		private List<WordGroup> insertAll(WordGroup ... items) {
			final StatsDatabase db = StatsDatabase.getInstance((Context) null);
			final List<WordGroup> words = new ArrayList<WordGroup>(items.length);
			Collections.addAll(words, items);
			publishProgress(new Integer[] {10});

			try {
				db.acquire();
				try {
					db.markFavorites(words);
				} finally {
					db.release();
				}
			} catch (SQLException ignore) {
				// Database errors are ignored
			}

			publishProgress(new Integer[] {100});
			return words;
		}
	}
}

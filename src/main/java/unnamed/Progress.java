package unnamed;

import java.util.HashSet;
import java.util.Set;

import unnamed.GameConstants.GameType;

/**
 * Base class for modeling a player's progress.
 */
public class Progress {

	/** The name of this Progress instance. */
	public final String name;

	/** Flags of whether this progress is done. */
	public boolean done;

	/** The current value of the progress. */
	public int current;

	/** The kind of progress, one of the {@link Level} constants. */
	private int startValue;

	/** The maximum value of the progress. */
	public int max;

	/**
	 * Not assigned anywhere in this class.
	 */
	public int total;

	public int best;

	/** Flag whether the progress has started. */
	public boolean started;

	/**
	 * The kinds of progress that are passed to the {@link Progress}
	 * constructor.
	 */
	public static final class Level {
		/**
		 * The constructor is protected, but the class is final, so no instance is created outside
		 * this package.
		 */
		protected Level() {};
		public static final int EASY = 1;
		public static final int MEDIUM = 2;
		public static final int HARD = 3;

	}

	/**
	 * Tracks the progress within the game types. Counts how many different
	 * game types have been completed by the user. If the same game type is
	 * completed repeatedly, only the first completion counts.
	 */
	public static final class GameTypeProgress extends Progress {

		/** The number of {@link GameType}s, less one. */
		private static final int gameTypeCount = GameType.values().length - 1;

		/** The list of game types that have been completed. */
		private Set<Integer> completedTypes = new HashSet<Integer>(gameTypeCount);

		/**
		 * Not read or written in this class.
		 */
		public int extraPoints;

		/**
		 * Makes a new instance of a {@link GameTypeProgress} metric.
		 * @param name The name of the progress metric.
		 */
		public GameTypeProgress(String name) {super(name, Level.EASY);}

		/**
		 * Adds the {@link GameType game type} to the set of completed types
		 * and sets the progress to the number of completed types.
		 * @param gameType The game type to register.
		 */
		public final void markCompleted(GameType gameType) {
			// Set semantics ignore a repeat completion, so the size counts only distinct types.
			completedTypes.add(gameType.ordinal());
			// The max is passed again on every call. The first call is what sets max, and it also
			// marks the progress as started.
			setRange(completedTypes.size(), gameTypeCount);
		}

		/**
		 * Searches for the {@link GameType game type} in the set of completed
		 * types.
		 * @param gameType The game type to check for.
		 * @return <code>true</code> or <code>false</code> indicating whether
		 * the {@link GameType game type} was or was not previously completed.
		 */
		public final boolean isCompleted(GameType gameType) {
			return completedTypes.contains(gameType.ordinal());
		}

		/**
		 * Also done once all game types have been completed.
		 * @see Progress#isDone()
		 */
		@Override
		public final boolean isDone() {
			// The size check holds even when setRange has not been called yet.
			return super.isDone() || completedTypes.size() == gameTypeCount;
		}

		/**
		 * Never reported as started.
		 * @see Progress#isStarted()
		 */
		@Override
		public final boolean isStarted() {
			return false;
		}
	}

	/**
	 * A progress of the {@link Level#HARD} kind.
	 */
	public static final class Expert extends Progress {
		public Expert(String name) {
			super(name, Level.HARD);
		}
	}

	/**
	 * A progress of the {@link Level#MEDIUM} kind.
	 */
	public static final class Normal extends Progress {

		public int levelPoints;

		public int bonusPoints;

		public Normal(String name) {
			super(name, Level.MEDIUM);
		}
	}

	/**
	 * Generates a new instance of the progress metric.
	 * @param name The name of the progress metric.
	 * @param startValue The kind of progress, one of the {@link Level}
	 * constants.
	 */
	public Progress(String name, int startValue) {
		this.name = name;
		this.startValue = startValue;
		this.started = false;
	}

	/**
	 * Marks the progress as started and sets the {@link Progress#current
	 * current value}, capped at the maximum. The progress is done once the
	 * current value reaches the maximum.
	 */
	public final void setRange(int current, int max) {
		started = true;
		// The value is capped and not floored. A negative current stays negative and the progress
		// is not done.
		this.current = Math.min(current, max);
		this.max = max;

		// Done is never cleared here. Lowering the range later leaves a finished progress
		// finished.
		if (this.current == this.max) {this.done = true;}
	}

	/**
	 * Advances the current value by the given amount, capped at the maximum.
	 */
	public final int advance(int amount) {
		// Until setRange runs, max is 0. In that state any positive amount caps current at 0 and
		// marks the progress done.
		current = Math.min(max, current + amount);

		if (current == max) {this.done = true;}
		return current;
	}

	public boolean isDone() {return done;};
	public boolean isStarted() {return started;};
}

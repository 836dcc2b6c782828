/*
 * Stand-in for Play Games' Achievement, as AchievementManager reads it: id, state (0 = unlocked,
 * 1 = revealed), type (0 = standard, 1 = incremental) and the steps reached.
 */
package unnamed;

public final class AchievementEntry {
    public static final int STATE_UNLOCKED = 0;
    /**
     * Play Games also has STATE_HIDDEN, with the value 2, which this stub lacks; toString calls
     * that and any other non-zero state locked.
     */
    public static final int STATE_REVEALED = 1;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String id;
    private final int state;
    private final int type;
    private final int currentSteps;

    AchievementEntry(String id, int state, int type, int currentSteps) {
        this.id = id;
        this.state = state;
        this.type = type;
        this.currentSteps = currentSteps;
    }

    public String getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    @Override
    public String toString() {
        return id + (state == STATE_UNLOCKED ? " unlocked" : " locked") + (type == TYPE_INCREMENTAL ? ", " + currentSteps + " steps" : "");
    }
}

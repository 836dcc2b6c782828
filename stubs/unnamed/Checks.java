/*
 * Stand-in for the media player library's Assertions (named Checks by BaseRenderer).
 */
package unnamed;

public final class Checks {
    private Checks() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}

/*
 * Stand-in for Play Games' AchievementBuffer, as AchievementManager reads it: a list of the
 * player's achievements, released after use.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class AchievementList {
    private final List<AchievementEntry> entries;
    private boolean released;

    AchievementList(List<AchievementEntry> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public int getCount() {
        return released ? 0 : entries.size();
    }

    public AchievementEntry get(int index) {
        return entries.get(index);
    }

    public void release() {
        released = true;
    }
}

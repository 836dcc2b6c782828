/*
 * Holds an item id, level and unlocked flag, built from plain values or a JSON array; only the
 * unlocked flag can change after construction.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

public final class ItemRecord {
    public ItemRecord(int id, int level) {
        this.itemId = id;
        this.itemLevel = level;
        this.unlocked = true;
    }
    public ItemRecord(int id, int level, boolean unlocked_) {
        this.itemId = id;
        this.itemLevel = level;
        this.unlocked = unlocked_;
    }
    /**
     * Reads the elements as [id, level, unlocked] in that order; a missing or mistyped element
     * throws JSONException.
     */
    public ItemRecord(JSONArray from) throws JSONException {
        this.itemId = from.getInt(0);
        this.itemLevel = from.getInt(1);
        this.unlocked = from.getBoolean(2);
    }

    final public int itemId;
    final int itemLevel;
    public boolean unlocked;
}

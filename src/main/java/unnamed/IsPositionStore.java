/*
 * Remembers, for each image size level, a list position and a boolean selection flag. Each value
 * is read from the "uis_pos" shared preferences on first access and then cached in sparse arrays
 * indexed by level ordinal. Setters update the cache and use asynchronous apply to write back only
 * when the value changes or was not yet cached. IS_L2 keeps a position per parent, while IS_L1 and
 * IS_L3 keep one position each. savePosition spreads a UserISPosition over all three levels.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

/**
 * Keeps list positions and selection flags per image size level, cached in
 * memory and persisted in shared preferences.
 */
public final class IsPositionStore {
    /**
     * frame type, parent and position
     */
    static final class ISState {
        public ISState(WordPictureManager.ImageSizeLevel fType, int parentPos, int pos) {
            this.frameType = fType;
            this.parent = parentPos;
            this.pos = pos;
        }

        public final WordPictureManager.ImageSizeLevel frameType;
        public final int parent;

        /**
         * The only mutable field: setPosition updates a cached entry in place rather than
         * replacing it.
         */
        public int pos;

        @Override
        public final String toString() {
            return "ISState [frType_=" + frameType + ", parent=" + parent + ", pos=" + pos + "]";

        }
    }

    /**
     * value object for user settings and the corresponded position
     */
    public static final class UserISPosition {
        /**
         * All three selection flags are always true for objects built here, so savePosition stores
         * true for each level's flag.
         */
        public UserISPosition(int catID, int cCatID, GameConstants.GameType game) {
            catId = catID;
            subCatId = cCatID;
            gameType = game;

            catSelected = true;
            subCatSelected = true;
            gameSelected = true;
        }

        public final boolean catSelected;
        public final boolean subCatSelected;
        public final boolean gameSelected;

        public final int catId;
        public final int subCatId;
        public final GameConstants.GameType gameType;

        @Override
        public final String toString() {
            return "UserISPosition [catID_=" + catId + ", sCatID_=" + subCatId + ", gameType_=" + gameType
                    + ", catSel_=" + catSelected + ", sCatSel_=" + subCatSelected + ", gameSel_="
                    + gameSelected + "]";

        }
    }

    /**
     * Outer array is indexed by level ordinal, inner array by keyFor's result; entryFor creates
     * the inner arrays lazily.
     */
    private final SparseArray<SparseArray<ISState>> positionsByType;

    /**
     * Keyed by level ordinal; indexOfKey, not get, tells an uncached flag apart from a cached
     * false.
     */
    private final SparseBooleanArray flagsByType;

    private final SharedPreferences prefs;

    public IsPositionStore(Context context) {
        this.prefs = context.getSharedPreferences("uis_pos", Context.MODE_PRIVATE);
        this.positionsByType = new SparseArray<SparseArray<ISState>>(
                WordPictureManager.ImageSizeLevel.values().length);
        this.flagsByType = new SparseBooleanArray(
                WordPictureManager.ImageSizeLevel.values().length);
    }

    /**
     * Returns the cached position; on a miss it reads the position from preferences with a level
     * default and caches it. Example: a first call for IS_L2 with parent 3 and no stored "l2p3"
     * returns 17 and caches it under key 3.
     */
    public final int getPosition(WordPictureManager.ImageSizeLevel frameType, int parent)
    {
        int pos;
        int key = keyFor(frameType, parent);
        ISState state = entryFor(frameType, key);
        if (state == null) {
            int def = -1;

            switch (frameType) {
            case IS_L1:
                def = 8;
                break;
            case IS_L2:
                def = 17;
                break;
            case IS_L3:
                // IS_L3 defaults to a game type ordinal, the same kind of value savePosition
                // stores for this level.
                def = defaultL3Value;
                break;
            default:
                break;
            }

            pos = prefs.getInt(prefKey(frameType, parent), def);
            state = new ISState(frameType, parent, pos);

            // The inner array exists here because entryFor created it if it was missing.
            positionsByType.get(frameType.ordinal()).put(key, state);
        } else {
            pos = state.pos;
        }

        return pos;
    }

    /**
     * Same lazy read-and-cache as getPosition; the default is true for IS_L1 to IS_L3 and false
     * for any other level.
     */
    public final boolean getFlag(WordPictureManager.ImageSizeLevel frameType)
    {
        boolean flag;
        if (flagsByType.indexOfKey(frameType.ordinal()) < 0) {
            boolean def = true;

            switch (frameType) {
            case IS_L1:
            case IS_L2:
            case IS_L3:
                break;

            default:
                def = false;
                break;
            }

            flag = prefs.getBoolean(flagKey(frameType), def);

            flagsByType.put(frameType.ordinal(), flag);
        } else {
            flag = flagsByType.get(frameType.ordinal());
        }
        return flag;
    }

    public final void setFlag(WordPictureManager.ImageSizeLevel frameType, boolean val)
    {
        // A flag not yet cached is always written, even if preferences already hold the same
        // value.
        boolean needSave = true;

        if (flagsByType.indexOfKey(frameType.ordinal()) >= 0) {
            if (val == flagsByType.get(frameType.ordinal())) {
                needSave = false;
            }
        }
        flagsByType.put(frameType.ordinal(), val);

        if (needSave) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(flagKey(frameType), val);
            editor.apply();
        }
    }

    /**
     * Writes to preferences when the entry is new or its position differs; an unchanged cached
     * position causes no write.
     */
    public final void setPosition(WordPictureManager.ImageSizeLevel frameType, int parent, int val)
    {
        boolean needSave = true;

        int key = keyFor(frameType, parent);

        ISState state = entryFor(frameType, key);

        if (state == null) {
            state = new ISState(frameType, parent, val);

            positionsByType.get(frameType.ordinal()).put(key, state);
        } else {
            if (state.pos != val) {
                state.pos = val;
            } else {
                needSave = false;
            }
        }

        if (needSave) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefKey(frameType, parent), val);
            editor.apply();
        }
    }

    /**
     * The subcategory is stored as the IS_L2 position twice, under parent catId and under parent
     * 0. keyFor and prefKey ignore the parent for IS_L3, so subCatId does not select a separate
     * IS_L3 slot.
     */
    public final void savePosition(UserISPosition position)
    {
        setPosition(WordPictureManager.ImageSizeLevel.IS_L1, 0, position.catId);
        setFlag(WordPictureManager.ImageSizeLevel.IS_L1, position.catSelected);

        setPosition(WordPictureManager.ImageSizeLevel.IS_L2, position.catId,
                position.subCatId);
        setPosition(WordPictureManager.ImageSizeLevel.IS_L2, 0, position.subCatId);
        setFlag(WordPictureManager.ImageSizeLevel.IS_L2, position.subCatSelected);

        setPosition(WordPictureManager.ImageSizeLevel.IS_L3, position.subCatId,
                position.gameType.ordinal());
        setFlag(WordPictureManager.ImageSizeLevel.IS_L3, position.gameSelected);
    }

    /**
     * Returns null when nothing is cached for the key, but as a side effect always leaves an inner
     * array for the level.
     */
    private ISState entryFor(WordPictureManager.ImageSizeLevel frameType, int key)
    {
        SparseArray<ISState> be = positionsByType.get(frameType.ordinal());
        if (be == null)
        {
            be = new SparseArray<ISState>();
            positionsByType.put(frameType.ordinal(), be);
        }

        ISState state = be.get(key);
        return state;
    }

    /**
     * Only IS_L2 distinguishes parents: keyFor(IS_L1, 5) is 0, while keyFor(IS_L2, 5) is 5.
     */
    private static int keyFor(WordPictureManager.ImageSizeLevel frameType,
            int val)
    {
        int key = 0;

        if (frameType == WordPictureManager.ImageSizeLevel.IS_L2)
            key = val;

        return key;
    }

    /**
     * IS_L2 appends the parent id, so parent 5 gives "l2p5"; IS_L1 and IS_L3 ignore id.
     */
    private static String prefKey(WordPictureManager.ImageSizeLevel frameType,
            int id)
    {
        String key = "";

        switch (frameType) {
        case IS_L1:
            key = "l1p";
            break;
        case IS_L2:
            key = "l2p" + id;
            break;
        case IS_L3:
            key = "l3p";
            break;
        default:
            break;
        }

        return key;
    }

    private static String flagKey(WordPictureManager.ImageSizeLevel frameType)
    {
        String key = "";

        switch (frameType) {
        case IS_L1:
            key = "l1s";
            break;
        case IS_L2:
            key = "l2s";
            break;
        case IS_L3:
            key = "l3s";
            break;
        default:
            break;
        }

        return key;
    }

    private static final int defaultL3Value = GameConstants.GameType.GAMETYPE_VOCABULARY
            .ordinal();

}

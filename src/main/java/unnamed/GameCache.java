/*
 * Caches game fragments by pager position for one game type at a time, holding them weakly so
 * collected fragments read back as null. A type mismatch in either getCached or putCached drops
 * every entry.
 */
package unnamed;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

public final class GameCache {
    public final SparseArray<WeakReference<BaseGameFragment<?>>> cache = new SparseArray<>();
    public GameConstants.GameType gameType = GameConstants.GameType.GAMETYPE_INVALID;

    public final BaseGameFragment<?> getCached(GameConstants.GameType type, int pos) {
        if (gameType == GameConstants.GameType.GAMETYPE_INVALID || gameType != type) {
            gameType = type;
            cache.clear();
            return null;
        }
        if (cache.get(pos) != null) {
            return cache.get(pos).get();
        } else {
            return null;
        }
    }

    /**
     * Clears on a mismatch but leaves gameType as is, so the next getCached for this type wipes
     * what was put here.
     */
    public final void putCached(GameConstants.GameType type, int pos, BaseGameFragment<?> fragment) {
        if (gameType == GameConstants.GameType.GAMETYPE_INVALID || gameType != type) {
            cache.clear();
        }
        WeakReference<BaseGameFragment<?>> ref = new WeakReference<BaseGameFragment<?>>(fragment);
        cache.append(pos, ref);
    }

    public final void reset() {
        cache.clear();
        gameType = GameConstants.GameType.GAMETYPE_INVALID;
    }
}

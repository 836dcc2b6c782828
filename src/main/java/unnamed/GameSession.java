/*
 * Holds one play session's cursors (level, target, type and step index) and builds the pager
 * controller for each game. createGame stores the controller that endGame later releases;
 * hasNextStep and currentStep read the level's item list through pictureManager, which must be set
 * first.
 */
package unnamed;

import java.util.List;

public final class GameSession {
    public BasePagerController<?> currentGame = null;

    public WordPictureManager pictureManager = null;
    public GameConstants.GameType gameType = GameConstants.GameType.GAMETYPE_INVALID;
    public int targetId = -1;
    public int levelId = -1;
    public int typeIndex = 0;
    public int stepIndex = 0;

    /**
     * With N enum values: typeIndex+1 >= N gives false; typeIndex+2 < N gives true; otherwise
     * (typeIndex == N-2) slot (N-1 + typeOrder[gameType.ordinal()]) % N is checked and counts only
     * if it is not GAMETYPE_INVALID.
     */
    public final boolean hasNextGameType() {
        if (typeIndex + 1 >= GameConstants.GameType.values().length) {
            return false;
        } else if (typeIndex + 2 < GameConstants.GameType.values().length) {
            return true;
        } else {
            int firstOtherGame = (typeIndex + 1 + GameConstants.typeOrder[gameType.ordinal()]) % GameConstants.GameType.values().length;
            return GameConstants.GameType.values()[firstOtherGame] != GameConstants.GameType.GAMETYPE_INVALID;
        }
    }

    /**
     * With 5 items, steps 0 to 3 return true and step 4 false; an empty list gives size-1 = -1, so
     * false.
     */
    public final boolean hasNextStep() {
        List<WordGroup> targets = pictureManager.imageLoader.getItems(levelId, 2, true);
        return stepIndex < targets.size() - 1;
    }

    public final void endGame() {
        if (currentGame == null) return;

        currentGame.release();
        currentGame = null;
    }

    /**
     * Returns the item stepIndex places after targetId's position, wrapping: target at index 3 of
     * 5 with stepIndex 4 gives (3+4)%5 = 2. Null when targetId is absent.
     */
    public final WordGroup currentStep() {
        List<WordGroup> targets = pictureManager.imageLoader.getItems(levelId, 2, true);
        int targetIndex;
        for (targetIndex = 0; targetIndex < targets.size(); targetIndex++) {
            if (targets.get(targetIndex).id == targetId) {
                break;
            }
        }

        if (targetIndex == targets.size()) return null;

        return targets.get((targetIndex + stepIndex) % targets.size());
    }

    /**
     * The parameter shadows the gameType field, which stays unchanged. A type with no case leaves
     * controller null, and currentGame is assigned before the check, so it is null when the
     * exception is thrown.
     */
    public final BasePagerController<? extends LearningSession> createGame(GameConstants.GameType gameType, int step, int target) {
        Options loader = AppGlobal.getInstance().resourceLoader;
        BasePagerController<? extends LearningSession> controller = null;
        switch (gameType) {
            case GAMETYPE_LISTEN_WRITE:
                controller = new MinSizeSlidePager(step, loader);
                break;
            case GAMETYPE_WRITE_WORD:
                controller = new MinSizeCardPager(step, loader);
                break;
            case GAMETYPE_CHOOSE_WORD:
                controller = new MinSizePager(step, loader);
                break;
            case GAMETYPE_FIND_IMAGE:
                controller = new RatioPager(step, loader);
                break;
            case GAMETYPE_VOCABULARY:
                controller = new AutoPlayPager(step, loader);
                break;
            case GAMETYPE_LISTEN_CHOOSE:
                controller = new RatioGridPager(step, loader);
                break;
            case GAMETYPE_MATCH_WORDS:
                controller = new DisabledPager(step, loader);
                break;
        }

        currentGame = controller;
        if (currentGame == null) {
            throw new IllegalStateException("No game created");
        }
        currentGame.startItem = target;

        return controller;
    }

    public static void reportResult(int categoryId, int subCategoryId, GameConstants.GameType gameType) {
        IsPositionStore.UserISPosition position = new IsPositionStore.UserISPosition(categoryId, subCategoryId, gameType);
        AppGlobal.getInstance().cacheManager.savePosition(position);
    }
}

/*
 * Stand-in for Play Games' Achievements API, as SnapshotSyncManager and AchievementManager call
 * it. Unlocks and increments are kept in the app's files (PlayGamesStore), so they are there when
 * loaded again. The app sends increments as percentages, so an incremental achievement is
 * unlocked when its steps reach 100.
 */
package unnamed;

import android.content.Intent;

public final class AchievementsApi {
    static final int INCREMENTAL_TOTAL_STEPS = 100;

    /** The answer to load(): the player's achievements. */
    public interface LoadResult extends ApiResult {
        AchievementList getAchievements();

        void release();
    }

    AchievementsApi() {
    }

    public ApiResult.Pending load(final GoogleApiHelper.ApiClient client) {
        return new ApiResult.Pending() {
            @Override
            ApiResult compute() {
                final ApiResult.Status status = new ApiResult.Status(client.connected ? ApiResult.Status.SUCCESS : ApiResult.Status.SIGN_IN_REQUIRED);
                final AchievementList list = new AchievementList(client.store.loadAchievements());
                return new LoadResult() {
                    @Override
                    public Status getStatus() {
                        return status;
                    }

                    @Override
                    public AchievementList getAchievements() {
                        return list;
                    }

                    @Override
                    public void release() {
                        list.release();
                    }
                };
            }
        };
    }

    /** The screen that lists the player's achievements. */
    public Intent getAchievementsIntent(GoogleApiHelper.ApiClient client) {
        return new Intent(client.store.context, GamesAchievementsActivity.class);
    }

    public void unlock(GoogleApiHelper.ApiClient client, String id) {
        if (client.connected) {
            client.store.unlock(id);
        }
    }

    public void increment(GoogleApiHelper.ApiClient client, String id, int steps) {
        if (client.connected) {
            client.store.increment(id, steps, INCREMENTAL_TOTAL_STEPS);
        }
    }
}

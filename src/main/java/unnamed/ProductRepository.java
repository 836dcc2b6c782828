/*
 * Collects the results of two separate loads: word stats, kept in a WordStatsRepository, and word
 * groups, kept in a FavoriteCache. Each callback sets its own loaded flag and then checks whether
 * both loads are done. When both are, the listener gets onFailure(null), which here is the success
 * signal. An error clears both flags and replaces the stats with an empty repository.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ProductRepository implements WordGroup.WordGroupListener, WordStat.LoadCallback
{
    private final Context context;
    public WordStatsRepository skuDetails;
    public FavoriteCache purchases;
    public WeakReference<RepositoryListener> listener;
    public boolean skuLoaded, purchasesLoaded;

    public ProductRepository(Context context) {
        this.context = context;
        this.listener = null;
        this.skuLoaded = false;
        this.purchasesLoaded = false;
    }

    /**
     * With null details the repository is replaced by an empty one, which discards anything merged
     * before. The first non-null set creates the repository, and later sets merge into it.
     */
    public final void setSkuDetails(SparseArray<WordStat> details) {
        if(details == null) {
            this.skuDetails = new WordStatsRepository(new SparseArray<>());
            return;
        }

        if(this.skuDetails == null) {
            this.skuDetails = new WordStatsRepository(details);
        }
        else {
            this.skuDetails.mergeStats(details);
        }
    }

    /**
     * Returns null until the stats have loaded.
     */
    public final SparseArray<WordStat> getSkuDetails() {
        if(this.skuDetails == null) {
            return null;
        }
        return this.skuDetails.stats;
    }

    public final SparseArray<ItemRecord> getPurchases() {
        if(this.purchases == null) {
            return null;
        }

        return this.purchases.favorites;
    }

    /**
     * Needs the group load to have finished first, because purchases is null before that.
     */
    public final void updatePurchase(FavoriteCache.UpdateListener updateListener, WordGroup card) {
        this.purchases.updateFavorite(updateListener, card);
    }

    @Override
    public final void onLoaded(SparseArray<WordStat> details) {
        this.skuLoaded = true;
        this.setSkuDetails(details);
        this.notifyIfReady();
    }

    @Override
    public final void onLoaded(List<WordGroup> purchases, SparseIntArray skuIndex) {
        this.purchasesLoaded = true;
        if(purchases == null) {
            this.purchases = new FavoriteCache(new ArrayList<>());
        }
        else if(this.purchases == null) {
            this.purchases = new FavoriteCache(purchases);
        }
        else {
            this.purchases.sync(purchases);
        }
        this.notifyIfReady();
    }

    @Override
    public final void onError(Exception ex) {
        this.skuLoaded = false;
        this.purchasesLoaded = false;
        this.setSkuDetails(null);

        if(this.listener != null && this.listener.get() != null) {
            this.listener.get().onFailure(ex);
        }
    }

    /**
     * Fires each time either load completes once both flags are set, so a second load of either
     * kind notifies the listener again.
     */
    private void notifyIfReady() {
        if(this.listener != null &&
                this.listener.get() != null &&
                skuLoaded &&
                purchasesLoaded) {
            this.listener.get().onFailure(null);
        }
    }

    public interface RepositoryListener {
        void onFailure(Exception ex);
    }

    @Override
    public final void onProgress2(int value) {

    }

    @Override
    public final void onProgress3(int value) {

    }
}

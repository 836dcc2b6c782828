/*
 * Stand-in for the in-app billing helper (IabHelper of Play Billing v3), as BillingManager and
 * StoreActivity call it. There is no store here. It sets up, answers price queries from a small
 * table of placeholder prices (PRICES), and always answers unpaid: the inventory holds no purchase
 * and every purchase flow ends unpurchased (user cancelled). The licence key it is given is kept as
 * it comes; nothing reads or decodes it.
 *
 * Only tests may make a product owned, by adding its id to ownedForTests from test code; no code
 * of the app touches that set.
 *
 * Answers come on the main thread, after the call returns, as the real helper's do.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BillingHelper {

    /** Tests only: product ids a test declares owned. Empty unless a test fills it. */
    public static final Set<String> ownedForTests = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Placeholder prices in micros, by the first part of the product id that matches (the offer
     * variants of unlock-all first). Any other product gets DEFAULT_PRICE.
     */
    static final Object[][] PRICES = {
        {"unlock_all_offer_70", 2990000L},
        {"unlock_all_offer_50", 4990000L},
        {"unlock_all_offer_30", 6990000L},
        {"unlock_all", 9990000L},
        {"premium", 9990000L},
        {"advanced", 4990000L},
        {"intermediate", 2990000L},
        {"remove_ads", 1990000L},
    };
    static final long DEFAULT_PRICE = 990000L;

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String licenceKey;
    private String logTag = "BillingStandIn";
    private boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;

    public BillingHelper(Context context, String licenceKey) {
        this.licenceKey = licenceKey;
    }

    public void setLogTag(String tag) {
        this.logTag = tag;
    }

    public void startSetup(final SetupListener listener) {
        if (setupDone) {
            throw new IllegalStateException("Billing helper is already set up.");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                setupDone = true;
                Log.i(logTag, "setup finished");
                listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
            }
        });
    }

    /** Answers the prices of the given products; the inventory holds no purchase. */
    public void queryInventoryAsync(final List<String> skus, final InventoryListener listener) {
        checkReady("queryInventory");
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                if (disposed) {
                    return;
                }
                Inventory inventory = new Inventory();
                for (String sku : skus) {
                    inventory.details.put(sku, detailsOf(sku));
                }
                for (String sku : ownedForTests) {
                    inventory.purchases.put(sku, new Purchase(sku, 0));
                }
                Log.i(logTag, "inventory: " + skus.size() + " prices, " + inventory.purchases.size() + " purchases");
                listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** Ends the async operation in progress (the real helper's flagEndAsync). */
    public void reset() {
        asyncInProgress = false;
    }

    /** The purchase flow ends unpurchased: the listener hears USER_CANCELED and no purchase. */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final PurchaseListener listener, String extraData) {
        checkReady("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                if (disposed) {
                    return;
                }
                if (ownedForTests.contains(sku)) {
                    listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Success"), new Purchase(sku, 0));
                    return;
                }
                Log.i(logTag, "purchase of " + sku + ": not purchased");
                listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "User canceled."), null);
            }
        });
    }

    /** No store screen is ever opened, so no activity result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    private void checkReady(String operation) {
        if (!setupDone || disposed) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation is in progress.");
        }
        asyncInProgress = true;
    }

    static SkuDetails detailsOf(String sku) {
        long micros = DEFAULT_PRICE;
        for (Object[] row : PRICES) {
            if (sku.contains((String) row[0])) {
                micros = (Long) row[1];
                break;
            }
        }
        return new SkuDetails(sku, micros, String.format(java.util.Locale.US, "$%.2f", micros / 1000000d));
    }
}

/*
 * Stand-in for the in-app billing helper's Inventory, as BillingManager reads it: product details
 * and owned purchases by product id. getPurchase gives null for a product not owned.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class Inventory {
    final Map<String, SkuDetails> details = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

/*
 * Stand-in for the in-app billing helper's Purchase, as BillingManager reads it: the product id and
 * the purchase state (0 = purchased).
 */
package unnamed;

public final class Purchase {
    public final String sku;
    public final int purchaseState;

    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }
}

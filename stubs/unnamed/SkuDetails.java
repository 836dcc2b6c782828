/*
 * Stand-in for the in-app billing helper's product details, as BillingManager and StoreActivity
 * read them: the product id, its price in millionths of the currency unit (priceMicros) and the
 * price as the store formats it (template).
 */
package unnamed;

public final class SkuDetails {
    public final String sku;
    public final long priceMicros;
    public final String template;

    public SkuDetails(String sku, long priceMicros, String template) {
        this.sku = sku;
        this.priceMicros = priceMicros;
        this.template = template;
    }

    @Override
    public String toString() {
        return "SkuDetails " + sku + " " + template;
    }
}

/*
 * Stand-in (stubs/): Google Play billing is not rebuilt here. Part of the unpaid billing stand-in
 * (see IabHelper); only the members the app calls are kept.
 */
package vn.privanor.yosport.util.iap;

/**
 * Store listing of one product id.
 */
public class SkuDetails {

    private final String sku;

    private final String description;

    private final String price;

    private final float priceValue;

    private final String priceCurrencyCode;

    SkuDetails(String sku, String description, String price, float priceValue, String priceCurrencyCode) {
        this.sku = sku;
        this.description = description;
        this.price = price;
        this.priceValue = priceValue;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Price as shown to the user.
     */
    public String getPrice() {
        return price;
    }

    /**
     * Price as a number, sent to the server with the transaction.
     */
    public float getPriceValue() {
        return priceValue;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}

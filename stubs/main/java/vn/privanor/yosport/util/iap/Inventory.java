/*
 * Stand-in (stubs/): Google Play billing is not rebuilt here. Part of the unpaid billing stand-in
 * (see IabHelper); only the members the app calls are kept.
 */
package vn.privanor.yosport.util.iap;

import java.util.HashMap;
import java.util.Map;

/**
 * Product listings and owned products found by an inventory query.
 */
public class Inventory {

    final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

    final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    /**
     * Null when the product was not listed.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    /**
     * Null when the product is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}

/*
 * Stand-in (stubs/): Google Play billing is not rebuilt here. Part of the unpaid billing stand-in
 * (see IabHelper); only the members the app calls are kept. Plain fields, so Gson can store it.
 */
package vn.privanor.yosport.util.iap;

/**
 * A bought product. The developer payload is the transaction id the app passed to the flow.
 */
public class Purchase {

    private String orderId;

    private String sku;

    private String developerPayload;

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(orderId:" + orderId + ", sku:" + sku + ")";
    }
}

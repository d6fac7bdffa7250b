/*
 * Stand-in (stubs/): Google Play billing is not rebuilt here, and this replacement never takes a
 * payment. Setup succeeds, the inventory lists the asked products (no price) and owns none, and
 * every purchase flow ends unpaid with a BILLING_UNAVAILABLE (3) failure and no purchase.
 * Only the members the app calls are kept (the older sample's form, no checked exceptions).
 */
package vn.privanor.yosport.util.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {

    private static final String TAG = "IabHelper";

    /** Google Play's BILLING_RESPONSE_RESULT_OK. */
    static final int RESULT_OK = 0;

    /** Google Play's BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE. */
    static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean debugLog;

    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Answers on the main thread, like the real helper once its service is bound.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.skuMap.put(sku, new SkuDetails(sku, sku, "", 0f, "VND"));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * No payment can be made here: the flow ends at once unpaid, without starting an activity.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("launchPurchaseFlow " + sku + ": billing unavailable");
        listener.onIabPurchaseFinished(new IabResult(RESULT_BILLING_UNAVAILABLE,
                "Billing is not available on this device."), null);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    /**
     * No purchase activity is ever started, so no result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void post(Runnable r) {
        if (!disposed) {
            handler.post(r);
        }
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}

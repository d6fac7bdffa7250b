/*
 * Runs in-app purchases on top of the base activity: it sets up the billing helper, queries the
 * four products, buys one, consumes it on Google Play and reports every outcome to the app's
 * server. A purchase moves through doViettelIapPurchaseItem (get a transaction id from the server
 * and use it as the developer payload), then mPurchaseFinishedListener (check the result and the
 * payload), then mConsumeFinishedListener (consume), then doPostRedeemConsumedPurchase (redeem on
 * the server), and finally getViettelIapUserDetailAfterConsume (refresh the user and show the
 * result). The payload, the consumed purchase and the auth token are shared through
 * dataPersistentHelper. Every billing callback does nothing once iabHelper has been disposed and
 * set to null.
 */
package vn.privanor.yosport.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.List;

import vn.privanor.yosport.R;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.CustomerAccount;
import vn.privanor.yosport.model.ViettelIapTransactionId;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.GsonUtils;
import vn.privanor.yosport.util.InvalidTokenHelper;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.util.iap.IabHelper;
import vn.privanor.yosport.util.iap.IabResult;
import vn.privanor.yosport.util.iap.Inventory;
import vn.privanor.yosport.util.iap.Purchase;
import vn.privanor.yosport.util.iap.SkuDetails;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;
import vn.privanor.yosport.volley.UserDetailResponseListener;

/**
 * Abstract base that subclasses extend to get billing. They start a purchase with
 * doViettelIapPurchaseItem and can override afterIapQuerySkuDetails and
 * afterIapTransactionSuccessfull to react to the query and to the end of a transaction.
 */
public abstract class MyBillingSupportAppCompatActivity extends MyBaseAppCompatActivity {
    private static final String TAG = MyBillingSupportAppCompatActivity.class.getSimpleName();

    // UI cho quá trình nạp tiền
    protected ProgressDialog pdIap;
    // IAB
    protected IabHelper iabHelper;
    // Thông tin cơ bản về các SKU sản phẩm
    protected SkuDetails skuIap1;
    /**
     * skuIap1 to skuIap4 stay null until an inventory query succeeds. While they are null,
     * getSkuDetailsByPurchase finds no match, so the server reports carry price 0 and currency
     * "UNKNOWN".
     */
    protected SkuDetails skuIap2;
    protected SkuDetails skuIap3;
    protected SkuDetails skuIap4;
    // Cờ đánh dấu đã query list SKU thành công
    protected boolean iapQuerySkuDetails;

    /**
     * Called by iabHelper when the query started in initIap ends. On success it caches the product
     * details and then consumes at most one owned purchase whose payload matches the stored one,
     * which starts the same consume-and-redeem path as a new purchase.
     */
    protected final IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener
            = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i(TAG, "Query inventory finished.");

            // iabHelper is null once onDestroy has run or when billing was never set up. A query
            // that finishes after that is ignored.
            if (iabHelper != null) {
                if (result.isFailure()) {
                    Log.i(TAG, "Không thể lấy thông tin về sản phẩm trong kho: " + result);
                    // Hiện thông báo đã có lỗi
                    DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                            , getSupportFragmentManager()
                            , getString(R.string.error)
                            , "Không thể lấy thông tin về sản phẩm trong kho: " + result
                            , false
                            , getString(R.string.ok)
                            , null);

                    // The flag goes false, so subclasses can tell that the product details are not
                    // available.
                    afterIapQuerySkuDetails(false);
                } else {
                    Log.i(TAG, "Query inventory was successful.");

                    // Cache SKU
                    skuIap1 = inventory.getSkuDetails("iap_1");
                    skuIap2 = inventory.getSkuDetails("iap_2");
                    skuIap3 = inventory.getSkuDetails("iap_3");
                    skuIap4 = inventory.getSkuDetails("iap_4");

                    // The cache is filled before this hook runs, so an override can already read
                    // skuIap1 to skuIap4. The consumption check below still runs after the hook.
                    afterIapQuerySkuDetails(true);

                    Log.i(TAG, "skuIap1=" + skuIap1);
                    Log.i(TAG, "Query list SKU finished.");

                    // Tiêu thụ giao dịch đã mua nhưng chưa được tiêu thụ (chỉ một mục mỗi lần)
                    Purchase iap1Purchase = inventory.getPurchase("iap_1");
                    Log.i(TAG, "iap1Purchase=" + iap1Purchase);
                    // The checks are chained in the order iap_1, iap_2, iap_3, iap_4, and only the
                    // first verified match is consumed. For example, if both iap_2 and iap_4 are
                    // owned with the current payload, only iap_2 is consumed and iap_4 waits for a
                    // later query. A purchase whose payload differs from the stored one is
                    // skipped.
                    if (iap1Purchase != null && verifyDeveloperPayload(iap1Purchase)) {
                        Log.d(TAG, "We have purchase iap_1. Consuming it.");
                        // The result arrives in mConsumeFinishedListener, which redeems the
                        // purchase on the server exactly as it would after a fresh purchase.
                        iabHelper.consumeAsync(iap1Purchase, mConsumeFinishedListener);
                    } else {
                        Purchase iap2Purchase = inventory.getPurchase("iap_2");
                        Log.i(TAG, "iap2Purchase=" + iap2Purchase);
                        if (iap2Purchase != null && verifyDeveloperPayload(iap2Purchase)) {
                            Log.d(TAG, "We have purchase iap_2. Consuming it.");
                            iabHelper.consumeAsync(iap2Purchase, mConsumeFinishedListener);
                        } else {
                            Purchase iap3Purchase = inventory.getPurchase("iap_3");
                            Log.i(TAG, "iap3Purchase=" + iap3Purchase);
                            if (iap3Purchase != null && verifyDeveloperPayload(iap3Purchase)) {
                                Log.d(TAG, "We have purchase iap_3. Consuming it.");
                                iabHelper.consumeAsync(iap3Purchase, mConsumeFinishedListener);
                            } else {
                                Purchase iap4Purchase = inventory.getPurchase("iap_4");
                                Log.i(TAG, "iap4Purchase=" + iap4Purchase);
                                if (iap4Purchase != null && verifyDeveloperPayload(iap4Purchase)) {
                                    Log.d(TAG, "We have purchase iap_4. Consuming it.");
                                    iabHelper.consumeAsync(iap4Purchase, mConsumeFinishedListener);
                                } else {
                                    Log.d(TAG, "We have not purchased anything.");
                                }
                            }
                        }
                    }
                    Log.i(TAG, "Query purchased finished.");

                    Log.i(TAG, "Initial inventory query finished; enabling main UI.");
                }
            }
        }
    };

    /**
     * Receives the outcome of launchPurchaseFlow, which is routed here by
     * iabHelper.handleActivityResult in onActivityResult. Both failure kinds are reported to the
     * server before any error is shown. Only a successful purchase with a verified payload goes on
     * to be consumed.
     */
    protected final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            Log.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (iabHelper != null) {
                // The purchase can be null on failure, so the product lookup is skipped and the
                // report falls back to an empty order id, an empty SKU, price 0 and "UNKNOWN".
                SkuDetails skuPurchase = null;
                if (purchase != null) {
                    skuPurchase = getSkuDetailsByPurchase(purchase);
                }
                // Nếu mua hàng thất bại, thông báo cho người dùng
                if (result.isFailure()) {
                    // The reported status is "PURCHASE_" followed by the response code. For
                    // example, a response code of 1 gives "PURCHASE_1", with the result message as
                    // the description. The activity returns after sending the report, so nothing
                    // is consumed.
                    Log.i(TAG, "Error purchasing: " + result);
                    // Broadcast lên Server
                    ApiFunctionHelper.doViettelIapRedeemTransaction(
                            MyBillingSupportAppCompatActivity.this
                            , getClass().getName()
                            , dataPersistentHelper.getCurrentIapPayload()
                            , purchase == null ? "" : purchase.getOrderId()
                            , purchase == null ? "" : purchase.getSku()
                            , skuPurchase != null ? skuPurchase.getPriceValue() : 0
                            , skuPurchase != null ? skuPurchase.getPriceCurrencyCode() : "UNKNOWN"
                            // Lỗi mua hàng (hiểu như là thất bại trên GG play)
                            , "PURCHASE_" + result.getResponse()
                            , result.getMessage()
                            , new Response.Listener<ResponseData<AuthToken>>() {
                                @Override
                                public void onResponse(ResponseData<AuthToken> response) {
                                    // The wait dialog from doViettelIapPurchaseItem stays up until
                                    // the server answers the report. Then it is closed and the
                                    // error is shown.
                                    setWaitScreen(false);
                                    // Hiện thông báo đã có lỗi
                                    DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                                            , getSupportFragmentManager()
                                            , getString(R.string.error)
                                            , "Giao dịch không thành công: "
                                                    + String.valueOf(result)
                                            , false
                                            , getString(R.string.ok)
                                            , null);
                                }
                            }
                            , new BadRequestResponseErrorListener(MyBillingSupportAppCompatActivity.this
                            , null) {
                        @Override
                        public void onBadRequestResponse(VolleyError error) {
                            // The error callback switches to the UI thread before it touches the
                            // dialog and fragment manager.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setWaitScreen(false);
                                    DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                                            , getSupportFragmentManager()
                                            , getString(R.string.error)
                                            , "Giao dịch không thành công: "
                                                    + String.valueOf(result)
                                            , false
                                            , getString(R.string.ok)
                                            , null);
                                }
                            });
                        }
                    });
                    return;
                }

                // Xác thực developer payload của giao dịch
                if (!verifyDeveloperPayload(purchase)) {
                    // The payload did not match the one saved when the flow started, or the
                    // purchase is null. The report uses the fixed status "AUTHEN", and the
                    // purchase is not consumed.
                    Log.i(TAG, "Error purchasing. Authenticity verification failed.");
                    // Broadcast lên Server
                    ApiFunctionHelper.doViettelIapRedeemTransaction(
                            MyBillingSupportAppCompatActivity.this
                            , getClass().getName()
                            , dataPersistentHelper.getCurrentIapPayload()
                            , purchase == null ? "" : purchase.getOrderId()
                            , purchase == null ? "" : purchase.getSku()
                            , skuPurchase != null ? skuPurchase.getPriceValue() : 0
                            , skuPurchase != null ? skuPurchase.getPriceCurrencyCode() : "UNKNOWN"
                            // Lỗi xác thực (hiểu như là thất bại ở bên app mình)
                            , "AUTHEN"
                            , "Authenticity verification failed"
                            , new Response.Listener<ResponseData<AuthToken>>() {
                                @Override
                                public void onResponse(ResponseData<AuthToken> authTokenResponseData) {
                                    setWaitScreen(false);
                                    DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                                            , getSupportFragmentManager()
                                            , getString(R.string.error)
                                            , "Giao dịch không thành công: Xác thực thất bại!"
                                            , false
                                            , getString(R.string.ok)
                                            , null);
                                }
                            }
                            , new BadRequestResponseErrorListener(MyBillingSupportAppCompatActivity.this
                            , null) {
                        @Override
                        public void onBadRequestResponse(VolleyError error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setWaitScreen(false);
                                    DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                                            , getSupportFragmentManager()
                                            , getString(R.string.error)
                                            , "Giao dịch không thành công: Xác thực thất bại!"
                                            , false
                                            , getString(R.string.ok)
                                            , null);
                                }
                            });
                        }
                    });
                    return;
                }

                // Only a verified purchase reaches this point. Consuming it on Google Play comes
                // before the server redeem, which happens in mConsumeFinishedListener.
                Log.i(TAG, "Purchase successful. Starting consume purchased item.");
                // Thành công, tiêu thụ mục đã mua trên Google Play
                iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * Handles the end of every consumeAsync call, whether from a new purchase or from a leftover
     * purchase found by the inventory query. Only a successful consumption is redeemed. A failed
     * one is reported with a "CONSUME_" status.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // This is the same disposal guard as in the other listeners. After onDestroy, neither
            // the redeem nor the failure report is sent.
            if (iabHelper != null) {
                SkuDetails skuPurchase = null;
                if (purchase != null) {
                    skuPurchase = getSkuDetailsByPurchase(purchase);
                }
                // Chỉ cấp quyền truy cập nội dung nếu tiêu thụ đã được cam kết tới cửa hàng của Google.
                if (result.isSuccess()) {
                    // Tiêu thụ thành công. Cấp quyền truy cập nội dung.
                    Log.i(TAG, "Consumption successful. Provisioning and posting into API.");
                    // Broadcast lên Server
                    doPostRedeemConsumedPurchase(purchase, skuPurchase);
                    Log.i(TAG, "End consumption flow.");
                } else {
                    // The status is "CONSUME_" plus the response code, so a code of 8 is sent as
                    // "CONSUME_8". The wait dialog is closed only after the server replies.
                    Log.i(TAG, "Error while consuming: " + result);
                    // Broadcast lên Server
                    ApiFunctionHelper.doViettelIapRedeemTransaction(
                            MyBillingSupportAppCompatActivity.this
                            , getClass().getName()
                            , dataPersistentHelper.getCurrentIapPayload()
                            , purchase == null ? "" : purchase.getOrderId()
                            , purchase == null ? "" : purchase.getSku()
                            , skuPurchase != null ? skuPurchase.getPriceValue() : 0
                            , skuPurchase != null ? skuPurchase.getPriceCurrencyCode() : "UNKNOWN"
                            // Lỗi tiêu thụ (hiểu như là thất bại trên GG play)
                            , "CONSUME_" + result.getResponse()
                            , result.getMessage()
                            , new Response.Listener<ResponseData<AuthToken>>() {
                        @Override
                        public void onResponse(ResponseData<AuthToken> response) {
                            setWaitScreen(false);
                            DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                                    , getSupportFragmentManager()
                                    , getString(R.string.error)
                                    , "Error while consuming: " + String.valueOf(result)
                                    , false
                                    , getString(R.string.ok)
                                    , null);
                        }
                    }
                            , new BadRequestResponseErrorListener(MyBillingSupportAppCompatActivity.this
                            , null) {
                        @Override
                        public void onBadRequestResponse(VolleyError error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setWaitScreen(false);
                                    DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                                            , getSupportFragmentManager()
                                            , getString(R.string.error)
                                            , "Error while consuming: " + String.valueOf(result)
                                            , false
                                            , getString(R.string.ok)
                                            , null);
                                }
                            });
                        }
                    });
                }
            }
        }
    };

    /**
     * These are the product ids asked for in the inventory query. They must match the literals
     * used in queryInventoryFinishedListener.
     */
    protected final List<String> skus
            = Arrays.asList("iap_1"
            , "iap_2"
            , "iap_3"
            , "iap_4");

    /**
     * Records whether the product query succeeded. Subclasses that override this must call super,
     * or isIapQuerySkuDetails will not change.
     */
    public void afterIapQuerySkuDetails(boolean queryResult) {
        iapQuerySkuDetails = queryResult;
    }

    /**
     * Hook that runs after the user refresh that ends a transaction: true after a 200 response,
     * false on any failure there. The base version does nothing.
     */
    public void afterIapTransactionSuccessfull(boolean result) {

    }

    // ------------------------------------------------------------------------
    // Hàm phụ trợ

    private void updateUi() {
    }

    // Hiển thị hoặc ẩn UI cho quá trình nạp tiền
    private void setWaitScreen(boolean set) {
        // If true is passed while the dialog is already showing, the first test fails, so the else
        // branch dismisses it. Several error paths call setWaitScreen(true) and rely on this to
        // close the dialog opened when the purchase started. Passing false, or true with no dialog
        // showing, never opens a second dialog on top.
        if (set && (pdIap == null || !pdIap.isShowing())) {
            pdIap = ProgressDialog.show(this
                    , "Đang xử lý"
                    , "Vui lòng chờ đợi trong giây lát"
                    , true
                    , false);
        } else if (pdIap != null) {
            pdIap.dismiss();
        }
    }

    /**
     * Redeems a consumed purchase on the server using the stored payload. On success it saves the
     * returned token, fetches the SMS syntax, clears the stored transaction data and refreshes the
     * user.
     */
    public void doPostRedeemConsumedPurchase(@Nullable final Purchase purchase
            , @Nullable final SkuDetails skuPurchase) {
        // The consumed purchase is stored before the request is sent and cleared only on success.
        // If the redeem fails, the purchase stays stored.
        dataPersistentHelper.setCurrentIapConsumedPurchase(purchase);
        Log.e(TAG, "doPostRedeemConsumedPurchase, purchase="
                + purchase
                + ",skuPurchase=" + skuPurchase);
        // gaHelper may be null, so every analytics call in this class is guarded.
        if (gaHelper != null) {
            gaHelper.screenPayment(Constant.ViettelGaConversionScreen.IapValidateTransaction);
        }
        // The status and message are sent as empty strings. This is the only call here that does
        // not pass a PURCHASE_, AUTHEN or CONSUME_ status.
        ApiFunctionHelper.doViettelIapRedeemTransaction(
                MyBillingSupportAppCompatActivity.this
                , getClass().getName()
                , dataPersistentHelper.getCurrentIapPayload()
                , purchase == null ? "" : purchase.getOrderId()
                , purchase == null ? "" : purchase.getSku()
                , skuPurchase != null ? skuPurchase.getPriceValue() : 0
                , skuPurchase != null ? skuPurchase.getPriceCurrencyCode() : "UNKNOWN"
                , ""
                , ""
                , new Response.Listener<ResponseData<AuthToken>>() {
                    @Override
                    public void onResponse(ResponseData<AuthToken> response) {
                        Log.i(TAG, "doViettelIapRedeemTransaction, response="
                                + GsonUtils.getGson().toJson(response));
                        // A redeem counts as successful only with status 200, non-null content and
                        // a non-empty access token. Any other reply goes to the failure branch.
                        if (response != null && response.getStatus() == 200
                                && response.getContent() != null
                                && !TextUtils.isEmpty(response.getContent().getAccess_token())) {
                            Log.i(TAG, "Redeem transaction successfully!");
                            // The new token replaces the stored one. The login flag is true only
                            // when the returned content carries no error text.
                            dataPersistentHelper.setAuthToken(response.getContent());
                            dataPersistentHelper.setUserLogin(TextUtils.isEmpty(response.getContent().getError()));
                            // Lấy cú pháp SMS cho sản phẩm này
                            ApiFunctionHelper.getViettelParticularContentSmsSyntax(
                                    MyBillingSupportAppCompatActivity.this
                                    , getClass().getName());
                            // Xoá tất cả thông tin hợp lệ về giao dịch
                            dataPersistentHelper.setCurrentIapPayload(null);
                            // The payload and the consumed purchase are cleared after a successful
                            // redeem. A later inventory query then finds no purchase whose payload
                            // matches, so none is consumed again on that basis.
                            dataPersistentHelper.setCurrentIapConsumedPurchase(null);
                            // Gọi GA event
                            if (gaHelper != null) {
                                gaHelper.eventRegIndividualPackage("In-app Billing", purchase.getSku());
                                gaHelper.screenPayment(Constant.ViettelGaConversionScreen.IapSuccessful);
                            }
                            // Fetch thông tin đăng ký user
                            getViettelIapUserDetailAfterConsume();
                        } else {
                            // The dialog is closed here. On the success branch it stays open until
                            // getViettelIapUserDetailAfterConsume closes it. The toast includes
                            // the server's error description only when the content carries an
                            // error text.
                            Log.i(TAG, "Redeem transaction failed!");
                            if (response != null
                                    && response.getContent() != null
                                    && !TextUtils.isEmpty(response.getContent().getError())) {
                                DialogUtils.toast(MyBillingSupportAppCompatActivity.this
                                        , getString(R.string.viettel_iap_failed_retry)
                                                + ": "
                                                + response.getContent().getError_description());
                            } else {
                                DialogUtils.toast(MyBillingSupportAppCompatActivity.this
                                        , getString(R.string.viettel_iap_failed_retry));
                            }
                            // Tắt qt chờ
                            setWaitScreen(false);
                        }
                    }
                }
                , new BadRequestResponseErrorListener(MyBillingSupportAppCompatActivity.this
                , null) {
            @Override
            public void onBadRequestResponse(VolleyError error) {
                // A bad-request reply is handled on the UI thread, where the dialog is closed and
                // a generic retry message is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWaitScreen(false);
                        DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                                , getSupportFragmentManager()
                                , getString(R.string.error)
                                , getString(R.string.viettel_iap_failed_retry)
                                , false
                                , getString(R.string.ok)
                                , null);
                    }
                });
            }
        });
    }

    /**
     * Convenience overload that looks up the cached product details itself. It gives null details
     * when the inventory query has not succeeded.
     */
    public void doPostRedeemConsumedPurchase(@NonNull final Purchase purchase) {
        doPostRedeemConsumedPurchase(purchase, getSkuDetailsByPurchase(purchase));
    }

    /**
     * Kiểm tra developer payload của giao dịch có khớp với payload hiện tại đã lưu hay không.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        // A null purchase never verifies, so a failed or empty purchase result goes to the
        // "AUTHEN" branch.
        if (p == null) {
            return false;
        }

        String payload = p.getDeveloperPayload();
        Log.i(TAG, "getDeveloperPayload = " + payload);

        // The purchase verifies only when its developer payload equals the transaction id saved by
        // doViettelIapPurchaseItem, compared case-sensitively. After a successful redeem the saved
        // payload is null, so the purchase no longer matches.
        return payload.equals(dataPersistentHelper.getCurrentIapPayload());
    }

    /**
     * Starts a purchase of the given SKU. It asks the server for a transaction id, saves it as the
     * current payload and launches the Google Play flow with it, so the payload can be checked
     * afterwards. This path expects iabHelper to have been created by initIap.
     */
    public void doViettelIapPurchaseItem(final String sku) {
        // The dialog opened here stays up until one of the later callbacks closes it.
        setWaitScreen(true);
        Log.i(TAG, "Launching purchase flow for the item that has sku=" + sku);
        ApiFunctionHelper.getViettelIapTransactionId(MyBillingSupportAppCompatActivity.this
                , getClass().getName()
                , sku
                , new Response.Listener<ResponseData<ViettelIapTransactionId>>() {
                    @Override
                    public void onResponse(ResponseData<ViettelIapTransactionId> response) {
                        // Without a 200 response that has content, no purchase flow is launched.
                        if (response != null
                                && response.getStatus() == 200
                                && response.getContent() != null) {
                            ViettelIapTransactionId viettelIapTransactionId = response.getContent();
                            String payload = viettelIapTransactionId.getTrans_id();
                            if (TextUtils.isEmpty(payload)) {
                                DialogUtils.toast(MyBillingSupportAppCompatActivity.this
                                        , R.string.viettel_iap_failed);
                                // The dialog opened at the start is still showing here, so passing
                                // true closes it, as setWaitScreen shows.
                                setWaitScreen(true);
                            } else {
                                // The payload is saved before the launch. Both
                                // verifyDeveloperPayload and the server reports read it back from
                                // dataPersistentHelper.
                                dataPersistentHelper.setCurrentIapPayload(payload);
                                // The result comes back through onActivityResult with this request
                                // code and is then passed to mPurchaseFinishedListener.
                                iabHelper.launchPurchaseFlow(MyBillingSupportAppCompatActivity.this
                                        , sku
                                        , Constant.RequestCode.VIETTEL_IAP
                                        , mPurchaseFinishedListener
                                        , payload);
                            }
                        } else {
                            DialogUtils.toast(MyBillingSupportAppCompatActivity.this
                                    , R.string.viettel_iap_failed);
                            setWaitScreen(true);
                        }
                    }
                }
                , new InvalidTokenResponseErrorListener(MyBillingSupportAppCompatActivity.this
                , dataPersistentHelper
                , new InvalidTokenHelper(MyBillingSupportAppCompatActivity.this
                , dataPersistentHelper)) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The parent listener handles an invalid token first. This override then closes
                // the dialog on the UI thread and shows a failure toast.
                super.onErrorResponse(error);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWaitScreen(true);
                        DialogUtils.toast(MyBillingSupportAppCompatActivity.this
                                , R.string.viettel_iap_failed);
                    }
                });
            }
        }, null);

    }

    /**
     * Refreshes the logged-in user after a redeem and tells the user the result. It is the last
     * step of a purchase and always ends by calling afterIapTransactionSuccessfull.
     */
    public void getViettelIapUserDetailAfterConsume() {
        AuthToken authToken = dataPersistentHelper.getAuthToken();
        // Without a stored access token no request is made. The else branch closes the dialog and
        // reports failure.
        if (authToken != null && !TextUtils.isEmpty(authToken.getAccess_token())) {
            ApiFunctionHelper.getViettelUserDetailByAccessToken(
                    MyBillingSupportAppCompatActivity.this
                    , getClass().getName()
                    , new UserDetailResponseListener(null
                    , dataPersistentHelper) {
                @Override
                public void onResponse(@Nullable ResponseData<CustomerTO> responseData) {
                    // The dialog left open by the successful redeem is still showing, so passing
                    // true closes it.
                    setWaitScreen(true);
                    super.onResponse(responseData);
                    if (responseData != null
                            && responseData.getStatus() == 200) {
                        // Gói cước bên ngoài nên thống báo lên người dùng
                        CustomerTO customer = dataPersistentHelper.getLoginUser();
                        // All four alerts report success. Only a customer for whom isOtherCustomer
                        // is true, whose accounts are present and whose unique cash account has an
                        // expiry date, gets the extra text with the formatted expiry time.
                        if (customer != null) {
                            if (dataPersistentHelper.isOtherCustomer(customer)
                                    && customer.getAccounts() != null) {
                                CustomerAccount ca = customer.getUniqueCashCustomerAccount();
                                if (ca != null && ca.getExpiredDate() != null) {
                                    DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                                            , getSupportFragmentManager()
                                            , getResources().getString(R.string.success)
                                            , getResources().getString(R.string.viettel_iap_successful)
                                                    + String.format(". Bạn được xem đến %s"
                                                    , Utils.formatViettelExpireTime(ca.getExpiredDate())
                                            )
                                            , true
                                            , getString(R.string.ok)
                                            , null);
                                } else {
                                    DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                                            , getSupportFragmentManager()
                                            , getResources().getString(R.string.success)
                                            , getResources().getString(R.string.viettel_iap_successful)
                                            , true
                                            , getString(R.string.ok)
                                            , null);
                                }
                            } else {
                                DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                                        , getSupportFragmentManager()
                                        , getResources().getString(R.string.success)
                                        , getResources().getString(R.string.viettel_iap_successful)
                                        , true
                                        , getString(R.string.ok)
                                        , null);
                            }
                        } else {
                            DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                                    , getSupportFragmentManager()
                                    , getResources().getString(R.string.success)
                                    , getResources().getString(R.string.viettel_iap_successful)
                                    , true
                                    , getString(R.string.ok)
                                    , null);
                        }

                        // Runs only after a 200 user-detail response, once the success alert has
                        // been queued.
                        afterIapTransactionSuccessfull(true);

                        // The customer is read again so the analytics event uses the state stored
                        // after super.onResponse.
                        if (dataPersistentHelper.getLoginUser() != null && gaHelper != null) {
                            gaHelper.eventUser(dataPersistentHelper.getLoginUser());
                        }
                    } else {
                        // A non-200 or null response still means the purchase was redeemed. Only
                        // the user refresh failed, and that is what this branch reports.
                        afterIapTransactionSuccessfull(false);

                        DialogUtils.toast(MyBillingSupportAppCompatActivity.this
                                , R.string.viettel_iap_failed);
                    }
                }
            }
            , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setWaitScreen(true);

                    afterIapTransactionSuccessfull(false);

                    DialogUtils.toast(MyBillingSupportAppCompatActivity.this
                            , R.string.viettel_iap_failed);
                }
            });
        } else {
            // This is the same dialog close, with a toast about the missing token.
            setWaitScreen(true);
            DialogUtils.toast(MyBillingSupportAppCompatActivity.this
                    , R.string.empty_access_token);

            afterIapTransactionSuccessfull(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is reset on every create, so it stays false until an inventory query in this
        // instance succeeds.
        super.onCreate(savedInstanceState);

        // Cờ đánh dấu đã query list SKU thành công
        iapQuerySkuDetails = false;

        // Khởi tạo IAP khi sử dụng App Viettel và đã được active
        if (Utils.isViettelProduct(this) && dataPersistentHelper.getAppConfig() != null) {
            // Billing is set up only when both checks pass and the app config is present.
            // Otherwise iabHelper stays null, every billing callback and onActivityResult skip
            // their work, and the SKU fields stay null.
            if (dataPersistentHelper.getAppConfig().isViettelInAppPurchaseEnabled()) {
                initIap();
            }
        }
    }

    /**
     * Creates the billing helper with the public key from resources and starts its setup. When
     * setup succeeds it queries the inventory, which then fills the SKU cache and consumes any
     * leftover purchase.
     */
    protected void initIap() {
        String base64EncodedPublicKey = getResources().getString(R.string.iap_base64_encoded_public_key);

        Log.i(TAG, "Creating IAB helper.");
        iabHelper = new IabHelper(this, base64EncodedPublicKey);
        // Turns on the helper's debug logging.
        iabHelper.enableDebugLogging(true);

        Log.i(TAG, "Starting setup.");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.i(TAG, "Setup finished.");

                // On a setup failure, only an error dialog is shown. No query runs, and iabHelper
                // stays assigned.
                if (!result.isSuccess()) {
                    // Vấn đề đã xảy ra ở giữa việc thiết lập cho IAB.
                    Log.i(TAG, "Không thể khởi tạo in-app purchase: " + result);
                    DialogUtils.alertDialogFragment(MyBillingSupportAppCompatActivity.this
                            , getSupportFragmentManager()
                            , getString(R.string.error)
                            , "Không thể khởi tạo in-app purchase: " + result
                            , false
                            , getString(R.string.ok)
                            , null);

                    return;
                }

                // The activity may have been destroyed while setup was running, which sets
                // iabHelper to null.
                if (iabHelper != null) {
                    Log.i(TAG, "Setup successful. Querying inventory.");
                    // true asks for the details of the listed SKUs as well as the owned purchases.
                    // queryInventoryFinishedListener reads both.
                    iabHelper.queryInventoryAsync(true, skus, queryInventoryFinishedListener);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // handleActivityResult returns true only for the purchase flow's result, and then calls
        // mPurchaseFinishedListener. Any other result is left to the base class.
        if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.i(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "Destroying helper.");
        // Disposing and clearing the helper makes every pending callback stop at its null check.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    /**
     * Matches the purchase's SKU against the four cached details in order. It returns null when
     * none matches or when the cache is still empty, for example after a failed inventory query.
     */
    private SkuDetails getSkuDetailsByPurchase(@NonNull final Purchase purchase) {
        return (skuIap1 != null && purchase.getSku().equals(skuIap1.getSku())) ? skuIap1
                : (skuIap2 != null && purchase.getSku().equals(skuIap2.getSku())) ? skuIap2
                : (skuIap3 != null && purchase.getSku().equals(skuIap3.getSku())) ? skuIap3
                : (skuIap4 != null && purchase.getSku().equals(skuIap4.getSku())) ? skuIap4
                : null;
    }

    // ------------------------------------------------------------------------
    // Mảng hàm getter, setter

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    /**
     * Replacing or clearing the helper changes what every listener sees in its iabHelper != null
     * check.
     */
    public void setIabHelper(IabHelper iabHelper) {
        this.iabHelper = iabHelper;
    }

    public SkuDetails getSkuIap1() {
        return skuIap1;
    }

    public void setSkuIap1(SkuDetails skuIap1) {
        this.skuIap1 = skuIap1;
    }

    public SkuDetails getSkuIap2() {
        return skuIap2;
    }

    public void setSkuIap2(SkuDetails skuIap2) {
        this.skuIap2 = skuIap2;
    }

    public SkuDetails getSkuIap3() {
        return skuIap3;
    }

    public void setSkuIap3(SkuDetails skuIap3) {
        this.skuIap3 = skuIap3;
    }

    public SkuDetails getSkuIap4() {
        return skuIap4;
    }

    public void setSkuIap4(SkuDetails skuIap4) {
        this.skuIap4 = skuIap4;
    }

    /**
     * Reflects only the most recent inventory query or an explicit set. A failed query sets it
     * back to false.
     */
    public boolean isIapQuerySkuDetails() {
        return iapQuerySkuDetails;
    }

    public void setIapQuerySkuDetails(boolean iapQuerySkuDetails) {
        this.iapQuerySkuDetails = iapQuerySkuDetails;
    }
}

/*
 * Adds in-app purchase, payment-method dialogs and Facebook login callbacks to an activity base
 * class. onCreate sets up the billing helper only when the build and app config allow it; setup
 * then queries the four ids in skus, stores their details and consumes at most one owned purchase
 * whose payload matches the stored transaction id. A purchase fetches a transaction id from the
 * server, stores it as the payload, launches billing, verifies and consumes the result, then
 * redeems it on the server for an auth token and reloads the user. Shared state lives in
 * dataPersistentHelper, and subclasses react through the empty after* hooks.
 */
package vn.privanor.yosport.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.jalsavan.library.app.BaseDialogFragment;

import java.util.Arrays;
import java.util.List;

import vn.privanor.yosport.R;
import vn.privanor.yosport.app.dialog.ViettelPaymentMethodDialog2;
import vn.privanor.yosport.app.dialog.ViettelRegisterChooseDialog;
import vn.privanor.yosport.app.dialog.ViettelScratchCardInputDialog;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.CustomerAccount;
import vn.privanor.yosport.model.ViettelIapTransactionId;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.FacebookHelper;
import vn.privanor.yosport.util.InvalidTokenHelper;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.util.ViettelSmsParticularContentHelper;
import vn.privanor.yosport.util.iap.IabHelper;
import vn.privanor.yosport.util.iap.IabResult;
import vn.privanor.yosport.util.iap.Inventory;
import vn.privanor.yosport.util.iap.Purchase;
import vn.privanor.yosport.util.iap.SkuDetails;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;
import vn.privanor.yosport.volley.UserDetailResponseListener;

public class MyBillingSupportActionBarActivity extends MyFacebookActionBarActivity {
    private static final String TAG = MyBillingSupportActionBarActivity.class
            .getSimpleName();
    /**
     * Created in onCreate after the billing branch. onDestroy and onActivityResult call it without
     * a null check, so it must be set before either runs, and the setter below must not be given
     * null.
     */
    protected ViettelSmsParticularContentHelper viettelSmsParticularContentHelper;
    /**
     * Null when onCreate skipped initIap, and set back to null by onDestroy. Every billing
     * listener in this class checks it first and returns early, so callbacks that arrive after
     * destruction do nothing.
     */
    protected IabHelper iabHelper;
    /**
     * Product details for ids iap_1 to iap_4, filled by a successful inventory query. Each stays
     * null until then, or if the inventory has no details for that id. getSkuDetailsByPurchase
     * reads all four to supply price and currency for server reports.
     */
    protected SkuDetails skuIap1;
    protected SkuDetails skuIap2;
    protected SkuDetails skuIap3;
    protected SkuDetails skuIap4;
    /**
     * The one progress dialog reused by setWaitScreen; the reference is kept so a later call can
     * dismiss the dialog that is already showing.
     */
    protected ProgressDialog pdIap;
    /**
     * True only after an inventory query has succeeded. onCreate resets it to false, and
     * afterIapQuerySkuDetails writes it with each query outcome.
     */
    protected boolean iapQuerySkuDetails;

    /**
     * Hook that receives the inventory query outcome. Subclasses that override it should call this
     * version so iapQuerySkuDetails keeps the same value.
     */
    public void afterIapQuerySkuDetails(boolean success) {
        iapQuerySkuDetails = success;
    }

    /**
     * Empty hook for subclasses. It is called with true once the user reload after a redeemed
     * purchase returns status 200, and with false when that reload fails, returns another status,
     * or finds no stored access token.
     */
    public void afterIapTransactionSuccessfull(boolean success) {

    }

    /**
     * Runs when the inventory query started from initIap completes. The query asks for the details
     * of every id in skus as well as the purchases the user already owns.
     */
    protected final IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Log.i(TAG, "Không thể lấy thông tin về sản phẩm trong kho: "
                        + result);
                // On failure the stored product details keep whatever values they had before, and
                // no owned purchase is consumed.
                DialogUtils
                        .alertDialogFragment(
                                MyBillingSupportActionBarActivity.this,
                                getSupportFragmentManager(),
                                getString(R.string.error),
                                "Không thể lấy thông tin về sản phẩm trong kho: "
                                        + result,
                                false, getString(R.string.ok), null);
                // Subclasses learn of the failure here; iapQuerySkuDetails becomes false.
                afterIapQuerySkuDetails(false);
                return;
            } else {
                Log.i(TAG, "Query inventory was successful.");

                /*
                 * Check for items we own. Notice that for each purchase, we
                 * check the developer payload to see if it's correct! See
                 * verifyDeveloperPayload().
                 */

                skuIap1 = inventory.getSkuDetails("iap_1");
                // getSkuDetails returns null for an id that has no details in the inventory, so
                // any of these four fields may still be null after a successful query.
                skuIap2 = inventory.getSkuDetails("iap_2");
                skuIap3 = inventory.getSkuDetails("iap_3");
                skuIap4 = inventory.getSkuDetails("iap_4");
                // Reported as success even when some of the four ids came back null, so code that
                // shows a package should check its matching field.
                afterIapQuerySkuDetails(true);
                Log.i(TAG, "skuIap1=" + skuIap1);
                Log.i(TAG, "Query list SKU finished.");

                // Consume the first owned purchase whose payload is verified
                Purchase iap1Purchase = inventory.getPurchase("iap_1");
                Log.i(TAG, "iap1Purchase=" + iap1Purchase);
                // At most one purchase is consumed per query. The ids are checked in order, iap_1
                // to iap_4, and the first owned one whose payload matches wins; any others stay
                // owned. For example, owning iap_2 and iap_4, both with matching payloads,
                // consumes only iap_2. After a successful redeem clears the stored payload to
                // null, no owned purchase matches.
                if (iap1Purchase != null && verifyDeveloperPayload(iap1Purchase)) {
                    Log.d(TAG, "We have purchase iap_1. Consuming it.");
                    // The consume result goes to mConsumeFinishedListener, which sends the
                    // purchase to the server, the same path a fresh purchase takes.
                    iabHelper.consumeAsync(iap1Purchase,
                            mConsumeFinishedListener);
                } else {
                    Purchase iap2Purchase = inventory.getPurchase("iap_2");
                    Log.i(TAG, "iap2Purchase=" + iap2Purchase);
                    if (iap2Purchase != null
                            && verifyDeveloperPayload(iap2Purchase)) {
                        Log.d(TAG, "We have purchase iap_2. Consuming it.");
                        iabHelper.consumeAsync(iap2Purchase,
                                mConsumeFinishedListener);
                    } else {
                        Purchase iap3Purchase = inventory.getPurchase("iap_3");
                        Log.i(TAG, "iap3Purchase=" + iap3Purchase);
                        if (iap3Purchase != null
                                && verifyDeveloperPayload(iap3Purchase)) {
                            Log.d(TAG, "We have purchase iap_3. Consuming it.");
                            iabHelper.consumeAsync(
                                    iap3Purchase,
                                    mConsumeFinishedListener);
                        } else {
                            Purchase iap4Purchase = inventory
                                    .getPurchase("iap_4");
                            Log.i(TAG, "iap4Purchase=" + iap4Purchase);
                            if (iap4Purchase != null
                                    && verifyDeveloperPayload(iap4Purchase)) {
                                Log.d(TAG,
                                        "We have purchase iap_4. Consuming it.");
                                iabHelper.consumeAsync(
                                        iap4Purchase,
                                        mConsumeFinishedListener);
                            } else {
                                Log.d(TAG, "We have not purchased anything.");
                            }
                        }
                    }
                }
            }

            Log.i(TAG, "Query purchased finished.");

            Log.i(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    private void updateUi() {

    }

    /**
     * true shows a new, indeterminate, non-cancelable dialog when none is showing; false dismisses
     * the stored dialog if there is one. Because the user cannot cancel it, the dialog stays up
     * until a setWaitScreen(false) call runs.
     */
    private void setWaitScreen(boolean set) {
        if (set && (pdIap == null || !pdIap.isShowing())) {
            pdIap = ProgressDialog.show(this,
                    "Đang xử lý", "Vui lòng chờ đợi trong giây lát", true,
                    false);
        } else if (pdIap != null) {
            pdIap.dismiss();
        }
    }

    /**
     * Receives the result of the flow started with launchPurchaseFlow. There are three outcomes: a
     * failure is reported to the server, a payload mismatch is reported without being consumed,
     * and a verified purchase is consumed.
     */
    protected final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.i(TAG, "Purchase finished: " + result + ", purchase: "
                    + purchase);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) {
                return;
            }
            // Price and currency are looked up only for a non-null purchase, because
            // getSkuDetailsByPurchase reads its sku; a failed purchase may come with no purchase
            // at all.
            SkuDetails skuPurchase = null;
            if (purchase != null) {
                skuPurchase = getSkuDetailsByPurchase(purchase);
            }
            // A failure is reported with status PURCHASE_ followed by the numeric response, so a
            // response of 7 is sent as PURCHASE_7, along with the result message. A missing
            // purchase is sent as an empty order id and sku, and missing details as price 0 and
            // currency UNKNOWN.
            if (result.isFailure()) {
                Log.i(TAG, "Error purchasing: " + result);
                // The report takes, in order: this activity, the class name, the stored payload,
                // the order id, the sku, the price, the currency, the status and the message. The
                // other redeem calls in this class use the same order.
                ApiFunctionHelper
                        .doViettelIapRedeemTransaction(
                                MyBillingSupportActionBarActivity.this,
                                getClass().getName(),
                                dataPersistentHelper.getCurrentIapPayload(),
                                purchase == null ? "" : purchase.getOrderId(),
                                purchase == null ? "" : purchase.getSku(),
                                skuPurchase == null ? 0f : skuPurchase
                                        .getPriceValue(),
                                skuPurchase == null ? "UNKNOWN" : skuPurchase
                                        .getPriceCurrencyCode(), "PURCHASE_"
                                        + result.getResponse(),
                                result.getMessage(),
                                new Response.Listener<ResponseData<AuthToken>>() {

                                    @Override
                                    public void onResponse(
                                            ResponseData<AuthToken> response) {
                                        // The wait screen is dismissed and the failure dialog
                                        // shown both when the server accepts the report and when
                                        // it rejects it as a bad request, so the user sees the
                                        // failure either way.
                                        setWaitScreen(false);
                                        DialogUtils
                                                .alertDialogFragment(
                                                        MyBillingSupportActionBarActivity.this,
                                                        getSupportFragmentManager(),
                                                        getString(R.string.error),
                                                        "Giao dịch không thành công: "
                                                                + result,
                                                        false,
                                                        getString(R.string.ok),
                                                        null);
                                    }
                                },
                                new BadRequestResponseErrorListener(
                                        MyBillingSupportActionBarActivity.this,
                                        null) {

                                    @Override
                                    public void onBadRequestResponse(
                                            VolleyError error) {
                                        // The dialog work is posted with runOnUiThread before it
                                        // touches the progress dialog and the fragment manager.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                setWaitScreen(false);
                                                DialogUtils
                                                        .alertDialogFragment(
                                                                MyBillingSupportActionBarActivity.this,
                                                                getSupportFragmentManager(),
                                                                getString(R.string.error),
                                                                "Giao dịch không thành công: "
                                                                        + result,
                                                                false,
                                                                getString(R.string.ok),
                                                                null);
                                            }
                                        });
                                    }
                                });
                return;
            }
            else if (!verifyDeveloperPayload(purchase)) {
                Log.i(TAG, "Error purchasing. Authenticity verification failed.");
                ApiFunctionHelper
                        .doViettelIapRedeemTransaction(
                                MyBillingSupportActionBarActivity.this,
                                getClass().getName(),
                                dataPersistentHelper.getCurrentIapPayload(),
                                purchase == null ? "" : purchase.getOrderId(),
                                purchase == null ? "" : purchase.getSku(),
                                skuPurchase == null ? 0f : skuPurchase
                                        .getPriceValue(),
                                skuPurchase == null ? "UNKNOWN" : skuPurchase
                                        .getPriceCurrencyCode(), "AUTHEN",
                                "Authenticity verification failed",
                                new Response.Listener<ResponseData<AuthToken>>() {

                                    @Override
                                    public void onResponse(
                                            ResponseData<AuthToken> response) {
                                        setWaitScreen(false);
                                        DialogUtils
                                                .alertDialogFragment(
                                                        MyBillingSupportActionBarActivity.this,
                                                        getSupportFragmentManager(),
                                                        getString(R.string.error),
                                                        "Giao dịch không thành công: Xác thực thất bại!",
                                                        false,
                                                        getString(R.string.ok),
                                                        null);
                                    }
                                },
                                new BadRequestResponseErrorListener(
                                        MyBillingSupportActionBarActivity.this,
                                        null) {

                                    @Override
                                    public void onBadRequestResponse(
                                            VolleyError error) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                setWaitScreen(false);
                                                DialogUtils
                                                        .alertDialogFragment(
                                                                MyBillingSupportActionBarActivity.this,
                                                                getSupportFragmentManager(),
                                                                getString(R.string.error),
                                                                "Giao dịch không thành công: Xác thực thất bại!",
                                                                false,
                                                                getString(R.string.ok),
                                                                null);
                                            }
                                        });
                                    }
                                });
            } else {

                // Only a successful purchase that passes the payload check is consumed. The server
                // redeem happens after consumption, in mConsumeFinishedListener, and the wait
                // screen stays up through both steps.
                Log.i(TAG,
                        "Purchase successful. Starting consume purchased item.");
                // purchase was successful and purchase developer payload is
                // verified.
                iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                return;
            }

        }
    };

    /**
     * Shared by the leftover-purchase path in the inventory listener and the fresh-purchase path
     * above, so both redeem in the same way. Unlike the other two listeners, this field is not
     * final and is package-visible.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.i(TAG, "Consumption finished. Purchase: " + purchase
                    + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) {
                return;
            }
            SkuDetails skuPurchase = null;
            if (purchase != null) {
                skuPurchase = getSkuDetailsByPurchase(purchase);
            }

            // On success the purchase and its looked-up details go to
            // doPostRedeemConsumedPurchase. The wait screen is dismissed later, by the redeem or
            // user-reload callbacks.
            if (result.isSuccess()) {
                Log.i(TAG,
                        "Consumption successful. Provisioning and posting into API.");

                // do api post
                doPostRedeemConsumedPurchase(purchase, skuPurchase);
                Log.i(TAG, "End consumption flow.");
            }
            else {
                Log.i(TAG, "Error while consuming: " + result);
                // A consume failure is reported with status CONSUME_ plus the numeric response,
                // for example CONSUME_6, and its message. The error dialog follows whether the
                // report is accepted or rejected as a bad request.
                ApiFunctionHelper
                        .doViettelIapRedeemTransaction(
                                MyBillingSupportActionBarActivity.this,
                                getClass().getName(),
                                dataPersistentHelper.getCurrentIapPayload(),
                                purchase == null ? "" : purchase.getOrderId(),
                                purchase == null ? "" : purchase.getSku(),
                                skuPurchase == null ? 0f : skuPurchase
                                        .getPriceValue(),
                                skuPurchase == null ? "UNKNOWN" : skuPurchase
                                        .getPriceCurrencyCode(), "CONSUME_"
                                        + result.getResponse(),
                                result.getMessage(),
                                new Response.Listener<ResponseData<AuthToken>>() {

                                    @Override
                                    public void onResponse(
                                            ResponseData<AuthToken> response) {
                                        setWaitScreen(false);
                                        DialogUtils
                                                .alertDialogFragment(
                                                        MyBillingSupportActionBarActivity.this,
                                                        getSupportFragmentManager(),
                                                        getString(R.string.error),
                                                        "Error while consuming: "
                                                                + result,
                                                        false,
                                                        getString(R.string.ok),
                                                        null);
                                    }
                                },
                                new BadRequestResponseErrorListener(
                                        MyBillingSupportActionBarActivity.this,
                                        null) {

                                    @Override
                                    public void onBadRequestResponse(
                                            VolleyError error) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                setWaitScreen(false);
                                                DialogUtils
                                                        .alertDialogFragment(
                                                                MyBillingSupportActionBarActivity.this,
                                                                getSupportFragmentManager(),
                                                                getString(R.string.error),
                                                                "Error while consuming: "
                                                                        + result,
                                                                false,
                                                                getString(R.string.ok),
                                                                null);
                                            }
                                        });
                                    }
                                });

            }

        }
    };

    /**
     * Reports a consumed purchase to the server and, if the server returns a usable token, stores
     * it and reloads the user. Both arguments may be null: a missing purchase is sent as an empty
     * order id and sku, and missing details as price 0 and currency UNKNOWN.
     */
    public void doPostRedeemConsumedPurchase(@Nullable final Purchase purchase,
                                             @Nullable final SkuDetails skuPurchase) {
        // Stored before the network call so the consumed purchase is kept while the redeem is
        // pending. It is cleared only after the server accepts the redeem; on failure it stays
        // stored.
        dataPersistentHelper.setCurrentIapConsumedPurchase(purchase);

        Log.e(TAG, "doPostRedeemConsumedPurchase, purchase=" + purchase + ",skuPurchase="+skuPurchase);

        if (gaHelper != null) {
            gaHelper.screenPayment(Constant.ViettelGaConversionScreen.IapValidateTransaction);
        }

        // An empty status and message mark this as the normal redeem, unlike the PURCHASE_, AUTHEN
        // and CONSUME_ failure reports that use the same call.
        ApiFunctionHelper.doViettelIapRedeemTransaction(
                MyBillingSupportActionBarActivity.this, getClass().getName(),
                dataPersistentHelper.getCurrentIapPayload(),
                purchase == null ? "" : purchase.getOrderId(),
                purchase == null ? "" : purchase.getSku(),
                skuPurchase == null ? 0f : skuPurchase.getPriceValue(),
                skuPurchase == null ? "UNKNOWN" : skuPurchase
                        .getPriceCurrencyCode(), "", "",
                new Response.Listener<ResponseData<AuthToken>>() {

                    @Override
                    public void onResponse(
                            ResponseData<AuthToken> response) {
                        Log.i(TAG,
                                "doViettelIapRedeemTransaction, status="
                                        + (response != null ? response.getStatus() : null));
                        // Success needs status 200, non-null content and a non-empty access token.
                        // Anything else, such as status 200 with an empty token, takes the failure
                        // branch.
                        if (response != null
                                && response.getStatus() == 200
                                && response.getContent() != null
                                && !TextUtils
                                .isEmpty(response.getContent()
                                        .getAccess_token())) {
                            Log.i(TAG, "Redeem transaction successfully!");
                            dataPersistentHelper.setAuthToken(response
                                    .getContent());
                            // The user counts as logged in only when the returned token carries no
                            // error text. The token itself is stored even when error text is
                            // present.
                            dataPersistentHelper.setUserLogin(TextUtils
                                    .isEmpty(response.getContent()
                                            .getError()));

                            // Requested with no listener from here, after the new token has been
                            // stored.
                            ApiFunctionHelper
                                    .getViettelParticularContentSmsSyntax(
                                            MyBillingSupportActionBarActivity.this,
                                            getClass().getName());

                            // After this, no owned purchase passes verifyDeveloperPayload until a
                            // new transaction id is fetched and stored.
                            dataPersistentHelper
                                    .setCurrentIapPayload(null);
                            dataPersistentHelper
                                    .setCurrentIapConsumedPurchase(null);

                            if (gaHelper != null) {
                                gaHelper.eventRegIndividualPackage(
                                        "In-app Billing",
                                        purchase == null ? "" : purchase.getSku());
                                gaHelper.screenPayment(Constant.ViettelGaConversionScreen.IapSuccessful);
                            }

                            // The wait screen stays up until this reload finishes, and the reload
                            // dismisses it in each of its branches.
                            getViettelIapUserDetailAfterConsume();
                        } else {
                            Log.i(TAG, "Redeem transaction failed!");

                            // The server's error_description is shown only when its error field is
                            // non-empty; otherwise the toast shows only the generic retry text.
                            if (response != null
                                    && response.getContent() != null
                                    && !TextUtils.isEmpty(response
                                    .getContent().getError())) {
                                DialogUtils
                                        .toast(MyBillingSupportActionBarActivity.this,
                                                getString(R.string.viettel_iap_failed_retry)
                                                        + ": "
                                                        + response
                                                        .getContent()
                                                        .getError_description());
                            } else {
                                DialogUtils
                                        .toast(MyBillingSupportActionBarActivity.this,
                                                getString(R.string.viettel_iap_failed_retry));
                            }
                            // On this path the stored payload and consumed purchase are both kept.
                            setWaitScreen(false);
                        }
                    }
                },
                new BadRequestResponseErrorListener(
                        MyBillingSupportActionBarActivity.this, null) {

                    @Override
                    public void onBadRequestResponse(VolleyError error) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setWaitScreen(false);
                                DialogUtils
                                        .alertDialogFragment(
                                                MyBillingSupportActionBarActivity.this,
                                                getSupportFragmentManager(),
                                                getString(R.string.error),
                                                getString(R.string.viettel_iap_failed_retry),
                                                false,
                                                getString(R.string.ok),
                                                null);
                            }
                        });
                    }
                });

    }

    /**
     * Overload that takes the product details from the stored skuIap fields. The purchase must not
     * be null, because that lookup reads its sku.
     */
    public void doPostRedeemConsumedPurchase(@NonNull Purchase purchase) {
        doPostRedeemConsumedPurchase(purchase, getSkuDetailsByPurchase(purchase));
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // very important:
        Log.i(TAG, "Destroying helper.");
        if (iabHelper != null) {
            iabHelper.dispose();
            // Nulling the field is what makes pending billing listeners return early instead of
            // using a disposed helper.
            iabHelper = null;
        }
        // Relies on onCreate having created the helper; a null field here would throw.
        viettelSmsParticularContentHelper.onDestroy();
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        // A null purchase fails the check instead of being dereferenced.
        if (p == null) {
            return false;
        } else {
            // The purchase's payload is compared with equals against the stored value. Once a
            // successful redeem clears the stored value to null, no purchase matches.
            String payload = p.getDeveloperPayload();
            Log.i(TAG, "getDeveloperPayload = " + payload);
            // The payload is the transaction id fetched from the server before the purchase
            return payload.equals(dataPersistentHelper.getCurrentIapPayload());
        }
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
     * The ids whose details initIap requests. They must match the literal ids that the inventory
     * listener reads back into skuIap1 to skuIap4. Arrays.asList returns a fixed-size list, so ids
     * cannot be added at run time.
     */
    protected final List<String> skus = Arrays.asList("iap_1", "iap_2",
            "iap_3", "iap_4");

    /**
     * Starts a purchase of the given product id in two steps. The server first issues a
     * transaction id; that id is then stored as the current payload and passed to the billing
     * flow, so the purchase listener can compare the two afterwards.
     */
    public void doViettelIapPurchaseItem(final String sku) {
        // Shown before the server request. On the success path it stays up through purchase,
        // consumption, redeem and user reload.
        setWaitScreen(true);
        Log.i(TAG, "Launching purchase flow for the item "
                + "that has sku=" + sku);

        // Lấy trước mã giao dịch từ server
        ApiFunctionHelper.getViettelIapTransactionId(
                MyBillingSupportActionBarActivity.this, getClass().getName(),
                sku, new Response.Listener<ResponseData<ViettelIapTransactionId>>() {

                    @Override
                    public void onResponse(ResponseData<ViettelIapTransactionId> response) {
                        // A null response, a status other than 200 or missing content sends the
                        // user to the toast branch below.
                        if (response != null && response.getStatus() == 200
                                && response.getContent() != null) {
                            ViettelIapTransactionId viettelIapTransactionId = response.getContent();
                            final String payload = viettelIapTransactionId.getTrans_id();
                            // An empty transaction id stops here, before the billing flow starts,
                            // and a toast is shown.
                            if (TextUtils.isEmpty(payload)) {
                                DialogUtils.toast(MyBillingSupportActionBarActivity.this, R.string.viettel_iap_failed);
                                setWaitScreen(true);
                            } else {
                                // The purchase result comes back through onActivityResult, where
                                // iabHelper.handleActivityResult receives it. This code must stay
                                // different from VIETTEL_WAP_CHARGING and
                                // VIETTEL_SMS_PARTICULAR_CONTENT, which the switch there treats as
                                // other flows.
                                final int requestCode = Constant.RequestCode.VIETTEL_IAP;
                                // Must be stored before launchPurchaseFlow, because the purchase
                                // listener compares the returned payload with this value and every
                                // redeem report sends it.
                                dataPersistentHelper.setCurrentIapPayload(payload);
                                // Requires iabHelper to be set, which happens only when onCreate
                                // ran initIap.
                                iabHelper.launchPurchaseFlow(MyBillingSupportActionBarActivity.this,
                                        sku,
                                        requestCode,
                                        mPurchaseFinishedListener,
                                        payload);
                            }
                        } else {
                            DialogUtils.toast(MyBillingSupportActionBarActivity.this, R.string.viettel_iap_failed);
                            setWaitScreen(true);
                        }
                    }
                }, new InvalidTokenResponseErrorListener(
                MyBillingSupportActionBarActivity.this, dataPersistentHelper,
                new InvalidTokenHelper(MyBillingSupportActionBarActivity.this,
                        dataPersistentHelper)) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The parent listener's handling runs first; the toast is then posted to the UI
                // thread.
                super.onErrorResponse(error);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setWaitScreen(true);
                        DialogUtils.toast(MyBillingSupportActionBarActivity.this, R.string.viettel_iap_failed);
                    }
                });
            }

        },
                null);

    }

    /**
     * Reloads the logged-in user with the stored access token after a redeem, then shows the
     * success dialog. Each branch dismisses the wait screen and calls
     * afterIapTransactionSuccessfull: true after a 200 response, false for a missing token,
     * another status or a network error.
     */
    public void getViettelIapUserDetailAfterConsume() {
        AuthToken authToken = dataPersistentHelper.getAuthToken();
        if (authToken != null
                && !TextUtils.isEmpty(authToken
                .getAccess_token())) {
            ApiFunctionHelper
                    .getViettelUserDetailByAccessToken(
                            MyBillingSupportActionBarActivity.this,
                            getClass().getName(),
                            new UserDetailResponseListener(
                                    null,
                                    dataPersistentHelper) {

                                @Override
                                public void onResponse(
                                        @Nullable ResponseData<CustomerTO> response) {
                                    setWaitScreen(false);
                                    super.onResponse(response);
                                    // Any status other than 200, including a null response, counts
                                    // as a failed transaction here even though the redeem itself
                                    // succeeded.
                                    if (response != null
                                            && response.getStatus() == 200) {
                                        CustomerTO loginUser = dataPersistentHelper.getLoginUser();
                                        // The expiry date is added to the message only for a user
                                        // that isOtherCustomer accepts, that has accounts, and
                                        // whose unique cash account has an expired date. Every
                                        // other case shows the plain success message.
                                        if (loginUser != null && dataPersistentHelper.isOtherCustomer(loginUser) && loginUser.getAccounts() != null) {
                                            CustomerAccount uniqueCashCustomerAccount = loginUser.getUniqueCashCustomerAccount();
                                            if (uniqueCashCustomerAccount != null && uniqueCashCustomerAccount.getExpiredDate() != null) {
                                                DialogUtils
                                                        .alertDialogFragment(
                                                                MyBillingSupportActionBarActivity.this,
                                                                getSupportFragmentManager(),
                                                                getResources()
                                                                        .getString(
                                                                                R.string.success),
                                                                getResources()
                                                                        .getString(
                                                                                R.string.viettel_iap_successful)
                                                                        + String.format(". Bạn được xem đến %s", Utils.formatViettelExpireTime(uniqueCashCustomerAccount.getExpiredDate())),
                                                                true,
                                                                getString(R.string.ok),
                                                                null);
                                            } else {
                                                DialogUtils
                                                        .alertDialogFragment(
                                                                MyBillingSupportActionBarActivity.this,
                                                                getSupportFragmentManager(),
                                                                getResources()
                                                                        .getString(
                                                                                R.string.success),
                                                                getResources()
                                                                        .getString(
                                                                                R.string.viettel_iap_successful),
                                                                true,
                                                                getString(R.string.ok),
                                                                null);
                                            }
                                        } else {
                                            DialogUtils
                                                    .alertDialogFragment(
                                                            MyBillingSupportActionBarActivity.this,
                                                            getSupportFragmentManager(),
                                                            getResources().getString(
                                                                    R.string.success),
                                                            getResources()
                                                                    .getString(
                                                                            R.string.viettel_iap_successful),
                                                            true,
                                                            getString(R.string.ok),
                                                            null);
                                        }
                                        // Called after the success dialog has been requested, so a
                                        // subclass override runs with the dialog already on its
                                        // way.
                                        afterIapTransactionSuccessfull(true);

                                        // User analytics are sent only when a login user is stored
                                        // and gaHelper exists.
                                        if (dataPersistentHelper.getLoginUser() != null && gaHelper != null) {
                                            gaHelper.eventUser(dataPersistentHelper.getLoginUser());
                                        }
                                    } else {
                                        afterIapTransactionSuccessfull(false);
                                        DialogUtils
                                                .toast(MyBillingSupportActionBarActivity.this,
                                                        R.string.viettel_iap_failed);
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    setWaitScreen(false);
                                    afterIapTransactionSuccessfull(false);
                                    DialogUtils
                                            .toast(MyBillingSupportActionBarActivity.this,
                                                    R.string.viettel_iap_failed);
                                }

                            });
        } else {
            setWaitScreen(false);
            DialogUtils
                    .toast(MyBillingSupportActionBarActivity.this,
                            R.string.empty_access_token);
            afterIapTransactionSuccessfull(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Cleared on each creation, so a subclass does not read a stale value before the new query
        // finishes.
        iapQuerySkuDetails = false;

        // Billing is set up only when all three conditions hold: a product build, a loaded app
        // config, and the config's in-app purchase flag. The config is null-checked first because
        // the flag is read from it.
        if (Utils.isViettelProduct(MyBillingSupportActionBarActivity.this) && dataPersistentHelper.getAppConfig() != null && dataPersistentHelper.getAppConfig().isViettelInAppPurchaseEnabled()) {
            initIap();
        } else {
            // Without billing, subclasses still get afterInitIap(true), and iabHelper stays null.
            afterInitIap(true);
        }

        // The SMS helper is created after billing setup has started. onDestroy and request code
        // VIETTEL_SMS_PARTICULAR_CONTENT both use it.
        viettelSmsParticularContentHelper = new ViettelSmsParticularContentHelper(
                this, handler, getViettelSmsParticularContentResultListener());

    }

    /**
     * Creates the billing helper from the public key string resource and starts its asynchronous
     * setup. A successful setup then starts the inventory query with
     * queryInventoryFinishedListener.
     */
    protected void initIap() {
        String base64EncodedPublicKey = getResources().getString(
                R.string.iap_base64_encoded_public_key);

        // Create the helper, passing it our context and the public key to
        // verify signatures with
        Log.i(TAG, "Creating IAB helper.");
        // Assigned before startSetup, so onDestroy can dispose the helper even while setup is
        // still pending.
        iabHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set
        // this to false).
        iabHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.i(TAG, "Starting setup.");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.i(TAG, "Setup finished.");

                // The failure check comes before the disposal check, so a failed setup still shows
                // its dialog and calls afterInitIap(false) even after onDestroy.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.i(TAG, "Không thể khởi tạo in-app purchase: " + result);
                    DialogUtils
                            .alertDialogFragment(
                                    MyBillingSupportActionBarActivity.this,
                                    getSupportFragmentManager(),
                                    getString(R.string.error),
                                    "Không thể khởi tạo in-app purchase: " + result,
                                    false, getString(R.string.ok), null);
                    afterInitIap(false);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) {
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we
                // own.
                Log.i(TAG, "Setup successful. Querying inventory.");
                // Called before the inventory query starts, so iapQuerySkuDetails is still false
                // when subclasses receive this.
                afterInitIap(true);
                // The first argument asks for product details in addition to owned purchases,
                // limited to the ids in skus.
                iabHelper.queryInventoryAsync(true, skus,
                        queryInventoryFinishedListener);
            }
        });
    }

    /**
     * Empty hook. It is called with false when billing setup fails, and with true when setup
     * succeeds or when billing is not enabled for this build.
     */
    public void afterInitIap(boolean success) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
                + data);

        // Pass on the activity result to the helper for handling
        if (iabHelper != null
                && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.i(TAG, "onActivityResult handled by IABUtil.");
        }

        switch (requestCode) {
            // Viettel WAP charging
            case Constant.RequestCode.VIETTEL_WAP_CHARGING:
                // A result other than OK, or one without data, is dropped. status defaults to 0
                // when the extra is absent.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String msisdn = data.getStringExtra("msisdn");
                        int status = data.getIntExtra("status", 0);
                        afterViettelWapCharge(msisdn, status);
                    }

                }
                break;

            // Viettel SMS particular content
            case Constant.RequestCode.VIETTEL_SMS_PARTICULAR_CONTENT:
                // Only OK and CANCELED results are passed on. Any other result code for
                // VIETTEL_SMS_PARTICULAR_CONTENT is ignored.
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                    // The result is handed to the SMS helper, which started this flow from the
                    // payment dialog.
                    viettelSmsParticularContentHelper.onActivityResult(
                            requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Compares the purchase's sku with each stored product detail in order and returns the first
     * match. It returns null when nothing matches or when the query has not filled the fields. For
     * example, with skuIap1 null and a purchase of iap_3, the first test is skipped and skuIap3 is
     * returned if its sku equals iap_3.
     */
    private SkuDetails getSkuDetailsByPurchase(@NonNull Purchase p) {
        SkuDetails skuDetails = null;
        if (skuIap1 != null && p.getSku().equals(skuIap1.getSku())) {
            skuDetails = skuIap1;
        } else if (skuIap2 != null && p.getSku().equals(skuIap2.getSku())) {
            skuDetails = skuIap2;
        } else if (skuIap3 != null && p.getSku().equals(skuIap3.getSku())) {
            skuDetails = skuIap3;
        } else if (skuIap4 != null && p.getSku().equals(skuIap4.getSku())) {
            skuDetails = skuIap4;
        }
        return skuDetails;
    }
	
	/*
	 * Viettel
	 */

    public void onViettelExtendAccountClick() {
        // Builds that are not product builds stop here with a toast.
        if (!Utils.isViettelProduct(MyBillingSupportActionBarActivity.this)) {
            DialogUtils.toast(MyBillingSupportActionBarActivity.this, "Bản này không phải là bản Viettel!");
            return;
        }

        if (Utils.isViettelProduct(MyBillingSupportActionBarActivity.this)) {

            // Anyone who is not logged in, or has no stored login user, goes straight to the
            // payment method dialog.
            if (!(getDataPersistentHelper().isUserLogin() && getDataPersistentHelper()
                    .getLoginUser() != null)) {
                doViettelExtendAccount();
                return;
            }

            // Subscribers only get a notice that matches their account state and never see the
            // payment dialog; other logged-in users get the dialog.
            CustomerTO customer = dataPersistentHelper.getLoginUser();

            // Người dùng đăng ký gói + đang đăng ký dịch vụ
            // 3 trường hợp Active, Blocked, Disabled
            if (dataPersistentHelper.isSubscriberCustomer(customer)) {
                // - Tài khoản Active: "Tài khoản của bạn vẫn còn hạn sử dụng. Bạn chưa cần gia hạn!",
                if (getDataPersistentHelper().isActiveCustomer(customer)) {
                    DialogUtils
                            .alertDialogFragment(MyBillingSupportActionBarActivity.this,
                                    getString(R.string.notice).toUpperCase(),
                                    "Tài khoản của bạn vẫn còn hạn sử dụng. Bạn chưa cần gia hạn!",
                                    false, "OK", null);
                }

                // - Tài khoản Blocked: "Tài khoản của bạn đã hết tiền, bạn vui lòng hủy và đăng ký lại để tiếp tục!",
                else if (getDataPersistentHelper().isBlockedCustomer(customer)) {
                    DialogUtils
                            .alertDialogFragment(
                                    MyBillingSupportActionBarActivity.this,
                                    getString(R.string.notice).toUpperCase(),
                                    "Tài khoản của bạn đã hết tiền, bạn vui lòng hủy và đăng ký lại để tiếp tục!",
                                    false, "OK", null);
                }

                // - Tài khoản Disable: : "Tài khoản của bạn đã hủy, bạn vui lòng đăng ký lại để tiếp tục!",
                else {
                    DialogUtils
                            .alertDialogFragment(
                                    MyBillingSupportActionBarActivity.this,
                                    getString(R.string.notice).toUpperCase(),
                                    "Tài khoản của bạn đã hủy, bạn vui lòng đăng ký lại để tiếp tục!",
                                    false, "OK", null);
                }
            }

            // Người dùng đăng ký gói + chưa đăng ký dịch vụ
            else {
                doViettelExtendAccount();
            }
        }
    }

    /**
     * Opens the payment method dialog with the extend title and a prompt to choose an option.
     */
    public void doViettelExtendAccount() {
        showViettelPaymentMethodDialog(getString(R.string.title_extend),
                "Mời bạn tiếp tục chọn các phương án sau đây:");
    }

    /**
     * Builds the payment method dialog and wires one listener to each of its eight buttons. Each
     * listener comes from a public factory method, so a subclass can change a single button by
     * overriding its factory. Non-product builds get a toast instead.
     */
    public void showViettelPaymentMethodDialog(String title, String msg) {
        if (!Utils.isViettelProduct(MyBillingSupportActionBarActivity.this)) {
            DialogUtils.toast(MyBillingSupportActionBarActivity.this, "Bản này không phải là bản Viettel!");
            return;
        }
        // Every factory below receives this dialog and passes it to the DialogButtonClickListener
        // constructor.
        ViettelPaymentMethodDialog2 viettelPaymentMethodDialog = ViettelPaymentMethodDialog2
                .instance(title, msg);

        viettelPaymentMethodDialog
                .setRegisterClickListener(getViettelPaymentMethodRegisterClickListener(viettelPaymentMethodDialog));
        viettelPaymentMethodDialog
                .setSmsClickListener(getViettelPaymentMethodSmsParticularContentClickListener(viettelPaymentMethodDialog));
        viettelPaymentMethodDialog
                .setScratchCardClickListener(getViettelPaymentMethodScratchCardClickListener(viettelPaymentMethodDialog));
        viettelPaymentMethodDialog
                .setIapClickListener(getViettelPaymentMethodIapClickListener(viettelPaymentMethodDialog));
        viettelPaymentMethodDialog
                .setFacebookLoginClickListener(getViettelPaymentMethodFacebookLoginClickListener(viettelPaymentMethodDialog));
        viettelPaymentMethodDialog
                .setLoginClickListener(getViettelPaymentMethodLoginClickListener(viettelPaymentMethodDialog));
        viettelPaymentMethodDialog
                .setCreateAccountClickListener(getViettelPaymentMethodCreateAccountClickListener(viettelPaymentMethodDialog));
        viettelPaymentMethodDialog
                .setCloseClickListener(getViettelPaymentMethodCloseClickListener(viettelPaymentMethodDialog));

        showSupportDialogFragment(viettelPaymentMethodDialog);
    }

    /**
     * Only product builds react. When the telco check passes, the register-choice dialog opens;
     * otherwise the payment method dialog opens. Other builds do nothing.
     */
    public void onViettelButtonRegisterClick() {
        if (Utils.isViettelProduct(MyBillingSupportActionBarActivity.this)) {
            if (Utils.isViettelTelco(MyBillingSupportActionBarActivity.this)) {
                ViettelRegisterChooseDialog viettelRegisterChooseDialog = ViettelRegisterChooseDialog.instance();
                showSupportDialogFragment(viettelRegisterChooseDialog);
            }
            else {
                doViettelExtendAccount();
            }
        }
    }


    public BaseDialogFragment.DialogButtonClickListener getViettelPaymentMethodCreateAccountClickListener(
            ViettelPaymentMethodDialog2 viettelPaymentMethodDialog) {
        return new BaseDialogFragment.DialogButtonClickListener(
                viettelPaymentMethodDialog) {

            @Override
            public void onClick(View v) {
                // Each button listener in this class calls super.onClick first, before its own
                // action.
                super.onClick(v);

                NavigationUtils
                        .navRegisterActivity(MyBillingSupportActionBarActivity.this);
                gaHelper.screenPayment(Constant.ViettelGaConversionScreen.SocialCreateAccountButton, true);
            }
        };
    }

    public BaseDialogFragment.DialogButtonClickListener getViettelPaymentMethodLoginClickListener(
            ViettelPaymentMethodDialog2 viettelPaymentMethodDialog) {
        return new BaseDialogFragment.DialogButtonClickListener(
                viettelPaymentMethodDialog) {

            @Override
            public void onClick(View v) {
                super.onClick(v);

                NavigationUtils
                        .navLoginRegister(MyBillingSupportActionBarActivity.this);
                gaHelper.screenPayment(Constant.ViettelGaConversionScreen.SocialLoginButton, true);
            }
        };
    }

    public BaseDialogFragment.DialogButtonClickListener getViettelPaymentMethodCloseClickListener(
            ViettelPaymentMethodDialog2 viettelPaymentMethodDialog) {
        return new BaseDialogFragment.DialogButtonClickListener(
                viettelPaymentMethodDialog) {

            @Override
            public void onClick(View v) {
                // The close button does nothing beyond super.onClick.
                super.onClick(v);

                return;
            }
        };
    }

    public BaseDialogFragment.DialogButtonClickListener getViettelPaymentMethodFacebookLoginClickListener(
            ViettelPaymentMethodDialog2 viettelPaymentMethodDialog) {
        return new BaseDialogFragment.DialogButtonClickListener(
                viettelPaymentMethodDialog) {

            @Override
            public void onClick(View v) {
                super.onClick(v);

                // An existing Facebook session is logged out first, so the login starts from no
                // session and the login callback below links the new one.
                if (isFacebookLogin()) {
                    logOutFacebook();
                }
                logInFacebook();
                gaHelper.screenPayment(Constant.ViettelGaConversionScreen.SocialFacebookButton, true);
            }
        };
    }

    public BaseDialogFragment.DialogButtonClickListener getViettelPaymentMethodIapClickListener(
            ViettelPaymentMethodDialog2 viettelPaymentMethodDialog) {
        return new BaseDialogFragment.DialogButtonClickListener(
                viettelPaymentMethodDialog) {

            @Override
            public void onClick(View v) {
                super.onClick(v);

                // Opens the package list with this activity as context; the analytics screen is
                // recorded right after.
                DialogUtils
                        .showViettelIapPackagesDialog(MyBillingSupportActionBarActivity.this);
                gaHelper.screenPayment(Constant.ViettelGaConversionScreen.IapRegisterScreen, true);
            }
        };
    }

    public BaseDialogFragment.DialogButtonClickListener getViettelPaymentMethodScratchCardClickListener(
            ViettelPaymentMethodDialog2 viettelPaymentMethodDialog) {
        return new BaseDialogFragment.DialogButtonClickListener(
                viettelPaymentMethodDialog) {

            @Override
            public void onClick(View v) {
                super.onClick(v);

                // The activity is passed twice, along with the scratch-card result listener from
                // the factory below.
                DialogUtils
                        .showScratchCardInputDialog(
                                MyBillingSupportActionBarActivity.this,
                                MyBillingSupportActionBarActivity.this,
                                getViettelPaymentMethodScratchCardResultListener());
                gaHelper.screenPayment(Constant.ViettelGaConversionScreen.CardRegisterScreen, true);
            }
        };
    }

    public ViettelScratchCardInputDialog.ResultListener getViettelPaymentMethodScratchCardResultListener() {
        // All three callbacks are empty here; a subclass overrides the factory to react to the
        // card result or to a missing access token.
        return new ViettelScratchCardInputDialog.ResultListener() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onEmptyAccessToken() {

            }
        };
    }

    public BaseDialogFragment.DialogButtonClickListener getViettelPaymentMethodSmsParticularContentClickListener(
            ViettelPaymentMethodDialog2 viettelPaymentMethodDialog) {
        return new BaseDialogFragment.DialogButtonClickListener(
                viettelPaymentMethodDialog) {

            @Override
            public void onClick(View v) {
                super.onClick(v);

                // The helper starts the SMS flow; onActivityResult routes that flow's result back
                // to the same helper.
                viettelSmsParticularContentHelper.onSmsParticularContentClick();
                // All four SMS analytics screens are recorded right after the click, before any
                // SMS result is known.
                gaHelper.screenPayment(Constant.ViettelGaConversionScreen.SmsRegisterScreen, true);
                gaHelper.screenPayment(Constant.ViettelGaConversionScreen.SmsSMSButton);
                gaHelper.screenPayment(Constant.ViettelGaConversionScreen.SmsSendSMS);
                gaHelper.screenPayment(Constant.ViettelGaConversionScreen.SmsSuccessful);
            }
        };
    }

    public BaseDialogFragment.DialogButtonClickListener getViettelPaymentMethodRegisterClickListener(
            ViettelPaymentMethodDialog2 viettelPaymentMethodDialog) {
        return new BaseDialogFragment.DialogButtonClickListener(
                viettelPaymentMethodDialog) {

            @Override
            public void onClick(View v) {
                super.onClick(v);

                // Non-telco users get a toast. Telco users with mobile data open the WAP charging
                // page, whose result comes back through onActivityResult. Without mobile data, a
                // default SMS registration is sent instead and the SMS analytics screens are
                // recorded.
                if (Utils.isViettelTelco(MyBillingSupportActionBarActivity.this)) {
                    if (Utils
                            .isMobileConnected(MyBillingSupportActionBarActivity.this)) {
                        NavigationUtils
                                .navViettelWapChargingActivity(MyBillingSupportActionBarActivity.this);
                        gaHelper.screenPayment(Constant.ViettelGaConversionScreen.ViettelWapSubscriptionWebPage);
                    } else {
                        ApiFunctionHelper
                                .doViettelSmsRegisterDefault(MyBillingSupportActionBarActivity.this);
                        gaHelper.eventRegSubs3G("DK");
                        gaHelper.screenPayment(Constant.ViettelGaConversionScreen.SmsRegisterScreen, true);
                        gaHelper.screenPayment(Constant.ViettelGaConversionScreen.SmsSMSButton);
                        gaHelper.screenPayment(Constant.ViettelGaConversionScreen.SmsSendSMS);
                        gaHelper.screenPayment(Constant.ViettelGaConversionScreen.SmsSuccessful);
                    }
                } else {
                    DialogUtils
                            .toast(MyBillingSupportActionBarActivity.this,
                                    R.string.not_viettel_message);
                }

            }
        };
    }

    public ViettelSmsParticularContentHelper.ResultListener getViettelSmsParticularContentResultListener() {
        // Both callbacks are empty. onCreate calls this factory once when it builds the SMS
        // helper, so a subclass override takes effect from then on.
        return new ViettelSmsParticularContentHelper.ResultListener() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed() {

            }
        };
    }

    @Override
    public FacebookCallback<LoginResult> initFacebookLoginCallback() {
        // Each of the three outcomes stops the refresh indicator. The logs record only whether an
        // access token is present, never its value.
        return new FacebookHelper.MyFacebookLoginCallback(facebookHelper) {

            @Override
            public void onSuccess(LoginResult loginResult) {
                super.onSuccess(loginResult);
                setRefreshing(false);
                Log.e(TAG,
                        "onSuccess, AccessToken.getCurrentAccessToken()="
                                + (AccessToken.getCurrentAccessToken() != null ? "present"
                                : ""));

                // Linking runs only when isFacebookLogin confirms a session after the login.
                if (isFacebookLogin()) {
                    doLinkFacebook();
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                setRefreshing(false);
                Log.e(TAG,
                        "onCancel, AccessToken.getCurrentAccessToken()="
                                + (AccessToken.getCurrentAccessToken() != null ? "present"
                                : ""));
                // Cancel and error both log out, so the next login attempt starts with no session.
                logOutFacebook();
            }

            @Override
            public void onError(FacebookException exception) {
                super.onError(exception);
                setRefreshing(false);
                Log.e(TAG,
                        "onError, AccessToken.getCurrentAccessToken()="
                                + (AccessToken.getCurrentAccessToken() != null ? "present"
                                : ""));
                logOutFacebook();
            }
        };
    }

    @Override
    public ProfileTracker initFacebookProfileTracker() {
        // Only logs profile changes, after the parent tracker has handled them.
        return new FacebookHelper.MyProfileTracker(facebookHelper) {

            @Override
            protected void onCurrentProfileChanged(Profile oldProfile,
                                                   Profile currentProfile) {
                super.onCurrentProfileChanged(oldProfile, currentProfile);
                Log.e(TAG,
                        "onCurrentProfileChanged, AccessToken.getCurrentAccessToken()="
                                + (AccessToken.getCurrentAccessToken() != null ? "present"
                                : "") + ",oldProfile=" + oldProfile
                                + ",currentProfile=" + currentProfile);
            }
        };
    }

    public ViettelSmsParticularContentHelper getViettelSmsParticularContentHelper() {
        return viettelSmsParticularContentHelper;
    }

    public void setViettelSmsParticularContentHelper(
            ViettelSmsParticularContentHelper viettelSmsParticularContentHelper) {
        this.viettelSmsParticularContentHelper = viettelSmsParticularContentHelper;
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    /**
     * onDestroy disposes whichever helper is set here; replacing the field does not dispose the
     * previous helper.
     */
    public void setIabHelper(IabHelper iabHelper) {
        this.iabHelper = iabHelper;
    }

    public boolean isIapQuerySkuDetails() {
        return iapQuerySkuDetails;
    }

    /**
     * Also written by afterIapQuerySkuDetails, so a value set here is overwritten when the next
     * inventory query completes.
     */
    public void setIapQuerySkuDetails(boolean iapQuerySkuDetails) {
        this.iapQuerySkuDetails = iapQuerySkuDetails;
    }

}

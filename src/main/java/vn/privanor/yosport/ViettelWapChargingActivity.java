/*
 * Loads a charging web page in a WebView and turns the page it ends on into an activity result for
 * the caller. onCreate sets up the layout and calls doPostViettelWapCharge. That method installs a
 * WebViewClient and loads the page with the API headers. The client's callbacks check each
 * finished or failed URL and either parse the return URL, report a cancel or report a failure,
 * each of which sets a result and finishes the activity. The webViewStart flag, true while a page
 * load is in flight, decides whether onResume and onPause are passed on to the WebView.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.privanor.yosport.app.MySwipeRefreshFragmentActivity;
import vn.privanor.yosport.volley.ApiRequestHelper;

public class ViettelWapChargingActivity extends MySwipeRefreshFragmentActivity {

    private static final String TAG = ViettelWapChargingActivity.class.getSimpleName();

    private WebView webView;

    private String msisdn = "";
    private int status = 0;
    /**
     * Set by onPageStarted and cleared by the matching onPageFinished or onReceivedError, so the
     * WebView is paused or resumed only while a load is in progress.
     */
    private boolean webViewStart; // for onResume and onPause

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viettel_wap_charging_activity);

        setSwipeRefreshLayout((SwipeRefreshLayout)findViewById(R.id.swipe));

        webView = (WebView) findViewById(R.id.webview);

        doPostViettelWapCharge();

    }

    public void doPostViettelWapCharge() {

        // Reset before a new load so lifecycle forwarding waits for the first onPageStarted.
        webViewStart = false;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Log.e(TAG, "doPostViettelWapCharge, onPageStarted, url="+url);

                webViewStart = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Log.e(TAG, "doPostViettelWapCharge, onPageFinished, url="+url);

                // An empty URL cannot be matched against any end page, so the loading flag is
                // cleared and nothing else happens.
                if (TextUtils.isEmpty(url)) {
                    webViewStart = false;
                    return;
                }

                // The spinner turned on before loadUrl is dismissed once the checkout page
                // finishes; other intermediate pages leave it spinning.
                if (url.endsWith("/MPS/checkout/")) {
                    setRefreshing(false);
                }

                Uri uri = Uri.parse(url);

                // A URL with the app's own scheme prefix means the flow has come back to the app;
                // loading is stopped so the WebView goes no further with it, and its query is
                // turned into the result.
                if (uri.toString().startsWith("yosport-app://vn.privanor.yosport.viettel:1234/wap_charging")) {

                    webView.stopLoading();

                    handleViettelWapChargeReturnUrl(uri);

                } else if (url.endsWith("/MPS/cancel/")) {

                    onCancelWapCharge();
                }

                webViewStart = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Log.e(TAG, "doPostViettelWapCharge, onReceivedError, errorCode="+errorCode+",description="+description+",failingUrl="+failingUrl);

                // Errors for the return URL itself are ignored, leaving onPageFinished to handle
                // it; any other load error ends the activity through afterWapChargeFailed.
                if (! failingUrl.startsWith("yosport-app://vn.privanor.yosport.viettel:1234/wap_charging")) {
                    afterWapChargeFailed();
                }

                webViewStart = false;
            }
        });

        setRefreshing(true);

        // Affiliate id and app code come from BaseApplication, which falls back to string
        // resources when no stored value exists; the headers from ApiRequestHelper go with the
        // request.
        webView.loadUrl(
            String.format("http://m.sportsapp.example/charge_android.html?affiliate_id=%s&app_code=%s", baseApplication.getAffiliateId(), baseApplication.getAppCode()),
            ApiRequestHelper.addApiHeaders(this)
        );
    }

    /**
     * Reads msisdn and status from the return URL query, e.g. msisdn=84123&status=1 gives msisdn
     * "84123" and status 1.
     */
    public void handleViettelWapChargeReturnUrl(Uri uri) {

        msisdn = uri.getQueryParameter("msisdn");
        status = 0;

        try {
            // Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
            // value too, so either case leaves status at 0.
            status = Integer.parseInt(uri.getQueryParameter("status"));

        } catch (NumberFormatException e) {
        }

        // Status 0, an empty or null msisdn, or the literal text "null" all blank the msisdn, so
        // the caller gets "" rather than null; e.g. status=0&msisdn=84123 still returns msisdn "".
        if (status == 0 || TextUtils.isEmpty(msisdn) || msisdn.trim().equalsIgnoreCase("null")) {
            msisdn = "";
        }

        Log.e(TAG, "handleViettelWapChargeReturnUrl, msisdn="+msisdn+",status="+status);

        afterWapChargeSuccessfully();
    }

    private void afterWapChargeSuccessfully() {

        Intent data = new Intent();
        data.putExtra("msisdn", msisdn);
        data.putExtra("status", status);
        setResult(Activity.RESULT_OK, data);

        finish();
    }

    /**
     * Sends the same extras and result code as the success path, so the fields hold their last
     * values, "" and 0 if no return URL was parsed.
     */
    private void afterWapChargeFailed() {
        Intent data = new Intent();
        data.putExtra("msisdn", msisdn);
        data.putExtra("status", status);
        setResult(Activity.RESULT_OK, data);

        finish();
    }

    /**
     * Result carries no extras, only RESULT_CANCELED.
     */
    private void onCancelWapCharge() {
        Intent data = new Intent();
        setResult(Activity.RESULT_CANCELED, data);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult, requestCode="+requestCode+", resultCode="+resultCode+", data="+data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // resumeRunning is inherited from the base activity; the WebView is resumed only when it
        // and webViewStart are both true.
        if (resumeRunning && webViewStart) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (webViewStart) {
            webView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Halts any page still loading once the activity is no longer visible.
        webView.stopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clients are detached before destroy so no further callback reaches this finishing
        // activity.
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.destroy();
    }
}

/*
 * Loads a remote login page in a WebView and watches each finished page for the app's return
 * address or a cancel path. The login page is given the return address, affiliate id and app code.
 * When the return address loads, its msisdn and status query values are parsed and stored through
 * dataPersistentHelper. The activity then either returns a result to its caller or, when started
 * with CLEAR_TOP, opens MainDrawerActivity and finishes. A load error on any other address counts
 * as a failed login.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsavan.library.util.DialogUtils;

import vn.privanor.yosport.app.MySwipeRefreshFragmentActivity;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;

/**
 * Đăng nhập Viettel
 */
public class ViettelLoginRegisterActivity extends MySwipeRefreshFragmentActivity {

	private static final String TAG = ViettelLoginRegisterActivity.class.getSimpleName();

	/**
	 * Filled from the return address: trimmed when the login succeeds, set to null when it fails,
	 * and sent back as the msisdn extra.
	 */
	@Nullable
	private String autoMsisdn = "";

	/**
	 * Set only on success; a failure keeps the earlier value, which is still stored.
	 */
	@Nullable
	private String autoIpAddress = "";

	private boolean autoDetectNumber = false;

	private WebView webView;

	/**
	 * Parsed status from the return address; stays 0 when the value is missing or not a number,
	 * and 0 always means failure.
	 */
	private int loginStatus;

	/**
	 * True from onPageStarted until the page finishes or errors; onPause and onResume touch the
	 * WebView only while it is true.
	 */
	private boolean webViewStart;

	private boolean detecting = false;

	/**
	 * When true, every outcome except cancel opens MainDrawerActivity instead of returning a
	 * result.
	 */
	private boolean clearTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			clearTop = getIntent().getBooleanExtra("CLEAR_TOP", false);
		}

		setContentView(R.layout.viettel_login_register_activity);
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		setSwipeRefreshLayout(swipeRefreshLayout);

		webView = (WebView) findViewById(R.id.webview);

		// The page loads at once, so webView must be found before this call.
		openViettelMpsLogin();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG,"onActivityResult, requestCode="+requestCode+", resultCode="+resultCode+", data="+data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e(TAG,"onNewIntent, intent="+intent);
	}

	private void afterLoginSuccessfully() {
		Intent data = new Intent();
		data.putExtra("msisdn", autoMsisdn);
		data.putExtra("status", loginStatus);
		if(clearTop){
			Intent mainIntent = new Intent(this, MainDrawerActivity.class);
			startActivity(mainIntent);
			finish();
		}else{
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Same exit as success, also RESULT_OK; the outcomes differ only in the status and msisdn
	 * extras.
	 */
	private void afterLoginFailed() {
		Intent data = new Intent();
		data.putExtra("msisdn", autoMsisdn);
		data.putExtra("status", loginStatus);
		if(clearTop){
			Intent mainIntent = new Intent(this, MainDrawerActivity.class);
			startActivity(mainIntent);
			finish();
		}else{
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Cancel ignores CLEAR_TOP and returns RESULT_CANCELED with no extras.
	 */
	private void onCancelLogin() {
		Intent data = new Intent();
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}

	public void openViettelMpsLogin() {
		// Reset before a new client is set, so a new login starts with no load in progress.
		webViewStart = false;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.e(TAG, "openViettelMpsLogin, onPageStarted, url=" + url);
				webViewStart = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e(TAG, "openViettelMpsLogin, onPageFinished, url=" + url);
				if (!TextUtils.isEmpty(url)) {
					Uri uri = Uri.parse(url);
					if (uri.toString().startsWith("yosport-app://vn.privanor.yosport.viettel:1234/login")) {
						handleViettelLoginMpsReturnUrl(uri);
					} else if (url.contains("/login/cancel")) {
						onCancelLogin();
					}
				}
				webViewStart = false;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.e(TAG, "openViettelMpsLogin, onReceivedError, errorCode=" + errorCode + ",description=" + description
						+ ",failingUrl=" + failingUrl);
				// The return address uses an app-specific scheme, so a failed load of it is
				// expected and is not treated as a failed login.
				if(!failingUrl.startsWith("yosport-app://vn.privanor.yosport.viettel:1234/login"))
				{
					DialogUtils.toast(ViettelLoginRegisterActivity.this, R.string.login_failed);
					afterLoginFailed();
				}
				webViewStart = false;
			}
		});
		// The backurl value is the same prefix that onPageFinished matches, and the API headers go
		// with this first request.
		webView.loadUrl(String.format("http://m.sportportal.example/yosport-api/mps/login.html?backurl=%s&affiliate_id=%s&app_code=%s",
				"yosport-app://vn.privanor.yosport.viettel:1234/login",
				baseApplication.getAffiliateId(),
				baseApplication.getAppCode()),
				ApiRequestHelper.addApiHeaders(this));
	}

	/**
	 * Example: status=1 with msisdn of " 123 " succeeds with "123"; status=abc parses to 0 and
	 * fails; msisdn equal to the text "null" also fails.
	 */
	private void handleViettelLoginMpsReturnUrl(Uri uri) {
		autoMsisdn = uri.getQueryParameter("msisdn");
		loginStatus = 0;
		try {
			// A missing status makes parseInt throw NumberFormatException, which leaves
			// loginStatus at 0.
			loginStatus = Integer.parseInt(uri.getQueryParameter("status"));
		} catch (NumberFormatException e) {
		}

		if (loginStatus != 0 && !TextUtils.isEmpty(autoMsisdn) && !autoMsisdn.trim().equalsIgnoreCase("null")) {
			autoMsisdn = autoMsisdn.trim();
			autoDetectNumber = true;
			autoIpAddress = Utils.getLocalIpAddress();
		} else {
			autoMsisdn = null;
			autoDetectNumber = false;
		}

		Log.e(TAG, "++++++ handleViettelLoginMpsReturnUrl, autoMsisdn=" + autoMsisdn
						+ ",autoIpAddress=" + autoIpAddress
						+ ",autoDetectNumber=" + autoDetectNumber);

		// Stored on both outcomes, so a failure replaces a saved number with null.
		dataPersistentHelper.setAutoDetectMsisdn(autoDetectNumber);
		dataPersistentHelper.setAutoMsisdn(autoMsisdn);
		dataPersistentHelper.setAutoIpAddress(autoIpAddress);
		dataPersistentHelper.setViettelAutoDetectMsisdnStatus(loginStatus);

		if (!autoDetectNumber) {
			DialogUtils.toast(ViettelLoginRegisterActivity.this, R.string.login_failed);
			afterLoginFailed();
		} else
		{
			afterLoginSuccessfully();
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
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
		webView.stopLoading();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clients are detached before destroy, so no callback reaches this finished activity.
		webView.setWebViewClient(null);
		webView.setWebChromeClient(null);
		webView.destroy();
	}
}

package vn.privanor.yosport.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import vn.privanor.yosport.app.BaseApplication;

/**
 * MyInstallRefererReceiver. This broadcast receiver not only processes
 * com.android.vending.INSTALL_REFERRER broadcast intent and extract url to
 * provide for Analytics tracking for application install, but also extract the
 * query params:
 * 	app_code - service provider code
 * 	affiliate_id - affiliate id
 */
public class MyInstallRefererReceiver extends CampaignTrackingReceiver {

	private static final String TAG = MyInstallRefererReceiver.class.getSimpleName();
	private static final String PLAY_STORE_REFERRER_KEY = "referrer";
	private static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "onReceive, context=" + context + ",intent=" + intent);
		// The referrer arrives URL-encoded, with its own parameters escaped inside one extra
		// value.
		String referrer = intent.getStringExtra(PLAY_STORE_REFERRER_KEY);
		String action = intent.getAction();
		Log.e(TAG, "onReceive, referrer=" + referrer + ",action=" + action);
		// Other actions and a missing or empty referrer skip the app_code and affiliate_id
		// handling, but still reach the Analytics call below.
		if(INSTALL_ACTION.equals(action) && !TextUtils.isEmpty(referrer)){
			String url = handleReferrerUrl(referrer);
			// The host part is only there so Uri can parse the decoded referrer as a query string.
			// Only the query parameters are read.
			Uri uri = Uri.parse("http://examplepetstore.com/index.html?" + url);
			String appCode = uri.getQueryParameter("app_code");
			String affiliateId = uri.getQueryParameter("affiliate_id");
			Log.e(TAG, "onReceive, appCode=" + appCode + ",affiliateId=" + affiliateId);
			// An absent or empty parameter leaves the stored value untouched. The cast requires
			// the application class to be a BaseApplication.
			if(!TextUtils.isEmpty(appCode)){
				((BaseApplication)context.getApplicationContext()).setAppCode(appCode);
			}
			if(!TextUtils.isEmpty(affiliateId)){
				((BaseApplication)context.getApplicationContext()).setAffiliateId(affiliateId);
			}
		}
		
		//do parse url for GA
		new CampaignTrackingReceiver().onReceive(context, intent);
	}
	
	/**
	 * Only %3D and %26 are turned back into "=" and "&", which is enough to split the parameters.
	 * For example, "app_code%3Dx%26affiliate_id%3Dy" becomes "app_code=x&affiliate_id=y".
	 */
	private String handleReferrerUrl(String url){
		String result = url.replace("%3D", "=").replace("%26", "&");
		return result;
	}

}

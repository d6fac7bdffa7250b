package vn.privanor.yosport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the result of redeeming an SMS token and dispatches it to
 * onSuccess or onFailed.
 */
public abstract class ViettelRedeemSmsTokenReceiver extends BroadcastReceiver {
	
	private static final String TAG = ViettelRedeemSmsTokenReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing "success" extra reads as 0, so it counts as a failure. Only the value 1
		// reaches onSuccess.
		int success = intent.getIntExtra("success", 0);
		Log.e(TAG, "onReceive, success="+success);
		if(success == 1){
			onSuccess();
		}else{
			onFailed();
		}
	}
	
	public abstract void onSuccess();
	public abstract void onFailed();
}

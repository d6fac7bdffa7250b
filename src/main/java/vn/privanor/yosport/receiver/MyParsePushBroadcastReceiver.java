/*
 * Extends the Parse push receiver, and its onPushOpen override only delegates to the parent, so
 * opened pushes behave exactly as in the base class.
 */
package vn.privanor.yosport.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.parse.ParsePushBroadcastReceiver;

public class MyParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {

	@Override
	protected void onPushOpen(Context context, @NonNull Intent intent) {
		super.onPushOpen(context, intent);
	}
}

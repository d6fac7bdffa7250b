/*
 * Turns a failed Volley request into a short toast. handleError returns without effect when the
 * error or context is null, when the context is not an Activity, or when
 * ApiRequestHelper.isShowError is false. Otherwise it posts to that activity's UI thread and picks
 * a message string by the error's concrete type.
 */
package com.jalsavan.library.volley;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalsavan.library.R;
import com.jalsavan.library.util.DialogUtils;

public class ApiRequestUtils {
	public static void handleError(final Context context, final VolleyError error) {
		if (error == null || context == null || !(context instanceof Activity) || !ApiRequestHelper.isShowError()) {
			return;
		}
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (error instanceof TimeoutError) {
					DialogUtils.toast(context, context.getString(R.string.common_msg_network_timeout));
				} else if (error instanceof AuthFailureError) {
					DialogUtils.toast(context, context.getString(R.string.common_msg_network_auth_failure));
				} else if (error instanceof NetworkError) {
					DialogUtils.toast(context, context.getString(R.string.common_msg_network_error));
				} else if (error instanceof ParseError) {
					DialogUtils.toast(context, context.getString(R.string.common_msg_network_parse_error));
				} else if (error instanceof ServerError) {
					DialogUtils.toast(context, context.getString(R.string.common_msg_network_server_error));
				} else {
					DialogUtils.toast(context, context.getString(R.string.common_msg_network_server_error));
				}
			}
		});

	}
}

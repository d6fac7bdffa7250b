/*
 * Default Volley error listener. It logs the network time, status and body of a failed response
 * when one exists, prints the stack trace, then hands the error to ApiRequestUtils.handleError for
 * a user toast.
 */
package com.jalsavan.library.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class BaseErrorListener implements Response.ErrorListener {
	private final static String TAG = BaseErrorListener.class.getSimpleName();

	private Context context;

	public BaseErrorListener(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.w(TAG, "onErrorResponse: " + ((error != null && error.networkResponse != null) ? ("[time: " + error.getNetworkTimeMs() + ", " + "status: "
				+ error.networkResponse.statusCode + "," + "data: " + new String(error.networkResponse.data) + "]") : ""));
		if (error != null)
			error.printStackTrace();
		ApiRequestUtils.handleError(this.context, error);
	}

}

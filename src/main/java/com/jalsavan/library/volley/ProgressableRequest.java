/*
 * Base class for custom Volley requests that report completion to an optional
 * RequestProgressListener. Both the error path and the success path call onFinishRequest, so an
 * indicator started by the caller stops on either outcome. Subclasses still supply
 * parseNetworkResponse.
 */
package com.jalsavan.library.volley;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

abstract public class ProgressableRequest<T extends Object> extends Request<T> {
	private final static String TAG = ProgressableRequest.class.getSimpleName();

	protected RequestProgressListener requestProgressListener;

	public ProgressableRequest(int method, String url, Response.ErrorListener listener) {
		super(method, url, listener);
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		String log = "+++ Deliver error";
		if (error != null && error.networkResponse != null) {
			NetworkResponse nr = error.networkResponse;
			log += ": \n[statusCode: " + nr.statusCode + ";data: " + new String(nr.data) + ";headers: " + nr.headers + "]";
		}
		Log.i(TAG, log);

		if (requestProgressListener != null) {
			requestProgressListener.onFinishRequest();
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Only the progress callback runs here; the parsed result is not forwarded to any response
		// listener, so a subclass that needs the value must override this method.
		if (requestProgressListener != null) {
			requestProgressListener.onFinishRequest();
		}
	}

	public RequestProgressListener getRequestProgressListener() {
		return requestProgressListener;
	}

	public void setRequestProgressListener(RequestProgressListener requestProgressListener) {
		this.requestProgressListener = requestProgressListener;
	}
}

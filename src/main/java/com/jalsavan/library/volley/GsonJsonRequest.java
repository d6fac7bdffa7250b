/*
 * A Volley JSON request whose response body Gson parses into an arbitrary Type, so generic targets
 * such as a ResponseData wrapper keep their parameter. The constructor passes the JSON body to
 * JsonRequest and falls back to the shared GsonUtils instance when no Gson is given. Custom
 * headers, when set, replace the default ones, and failures are logged after normal delivery.
 */
package com.jalsavan.library.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsavan.library.util.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

public class GsonJsonRequest<T> extends JsonRequest<T> {
	private final static String TAG = GsonJsonRequest.class.getSimpleName();

	private Gson gson;

	private Type type;
	private final Map<String, String> headers;

	public GsonJsonRequest(Gson gson, int method, String url, Type type, Map<String, String> headers, String jsonRequest,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		this.gson = gson;
		if (this.gson == null) {
			this.gson = GsonUtils.getGson();
		}
		this.type = type;
		this.headers = headers;
	}

	// HEADER
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null map means no custom headers, so Volley's default header set is used instead.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	public void deliverError(VolleyError error) {
		// The caller's error listener is notified first; the log is built afterwards from the same
		// error.
		super.deliverError(error);
		String log = "+++ Deliver error";
		if (error != null && error.networkResponse != null) {
			NetworkResponse nr = error.networkResponse;
			log += ": \n[statusCode: " + nr.statusCode + ";data: " + new String(nr.data) + ";headers: " + nr.headers + "]";
		}
		Log.i(TAG, log);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			String json = new String(response.data, "UTF-8");
			if (ApiRequestHelper.isPrintLog())
				Log.i(TAG, "+++ Receive response: \n" + json);
			else
				Log.d(TAG, "+++ Receive response: \n" + json);
			// Cache headers are taken from the response, so Volley's cache follows the server's
			// directives. A body that does not match type throws JsonSyntaxException, which
			// becomes a ParseError for the error listener. Gson parses an empty body to null,
			// which is delivered as a success, so listeners must accept null.
			result = Response.success(gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}
}

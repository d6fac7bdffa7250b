/*
 * Volley first runs parseNetworkResponse to turn the raw bytes into T, and a successful result
 * then reaches the listener through deliverResponse. getHeaders and getParams feed the outgoing
 * request from the maps given to the constructor, so one instance carries both the request setup
 * and the parsing of its reply.
 */
package com.jalsavan.library.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsavan.library.util.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Request whose UTF-8 response body is parsed by Gson into the given Type. A POST sends params as
 * a form (application/x-www-form-urlencoded), unless a subclass such as MultipartRequest gives the
 * body.
 */
public class GsonRequest<T> extends Request<T> {
	private final static String TAG = GsonRequest.class.getSimpleName();

	private Gson gson;
	private final Type type;
	private final Map<String, String> headers;
	private final Map<String, String> params;
	private final Response.Listener<T> listener;

	/**
	 * GET.
	 */
	public GsonRequest(Gson gson, String url, Type type, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// With null params and GET, getParams returns null and Volley sends no body.
		this(gson, Method.GET, url, type, headers, null, listener, errorListener);
	}

	public GsonRequest(Gson gson, int method, String url, Type type, Map<String, String> headers,
			Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		// A null gson falls back to the shared instance from GsonUtils.
		this.gson = gson != null ? gson : GsonUtils.getGson();
		this.type = type;
		this.headers = headers;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Null headers keep Volley's default empty header map instead of returning null.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected void deliverResponse(T response) {
		// Without a listener a success is dropped; failures still go to the error listener given
		// to super.
		if (listener != null)
			listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, "UTF-8");
			// The body is logged either way; isPrintLog only chooses info over debug level.
			if (ApiRequestHelper.isPrintLog())
				Log.i(TAG, "+++ Receive response: \n" + json);
			else
				Log.d(TAG, "+++ Receive response: \n" + json);
			// The cache entry comes from the response headers, so Volley's cache follows the
			// server's caching headers.
			return Response.success(gson.<T>fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			// Malformed JSON becomes a ParseError for the error listener, not a thrown exception.
			return Response.error(new ParseError(e));
		}
	}
}

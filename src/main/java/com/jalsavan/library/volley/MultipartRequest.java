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

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * POST of params and files as multipart/form-data, with the UTF-8 response body parsed by Gson
 * into the given Type.
 */
public class MultipartRequest<T> extends Request<T> {
	private final static String TAG = MultipartRequest.class.getSimpleName();

	private Gson gson;
	private final Type type;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;
	private final HttpEntity entity;

	/**
	 * params and files may be null.
	 */
	public MultipartRequest(Gson gson, String url, Type type, Map<String, String> headers, Map<String, String> params,
			Map<String, File> files, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.gson = gson != null ? gson : GsonUtils.getGson();
		this.type = type;
		this.headers = headers;
		this.listener = listener;

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType textType = ContentType.create("text/plain", "UTF-8");
		if (params != null) {
			for (Map.Entry<String, String> item : params.entrySet()) {
				builder.addPart(item.getKey(), new StringBody(item.getValue(), textType));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> item : files.entrySet()) {
				builder.addPart(item.getKey(), new FileBody(item.getValue()));
			}
		}
		this.entity = builder.build();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			entity.writeTo(out);
		} catch (IOException e) {
			throw new AuthFailureError("Could not write the multipart body", e);
		}
		return out.toByteArray();
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null)
			listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, "UTF-8");
			Log.d(TAG, "+++ Receive response: \n" + json);
			return Response.success(gson.<T>fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}

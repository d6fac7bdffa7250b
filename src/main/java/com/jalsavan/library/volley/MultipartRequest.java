/*
 * Sends a POST whose multipart/form-data body is built once, in the constructor, from text params
 * and files; the reply is parsed by GsonRequest. Volley later asks for the content type and the
 * body, and both are read from that one entity, so the boundary in the header matches the body. A
 * null params or files map adds no parts of that kind.
 */
package com.jalsavan.library.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * POST of params and files as multipart/form-data, with the UTF-8 response body parsed by Gson
 * into the given Type.
 */
public class MultipartRequest<T> extends GsonRequest<T> {
	private final HttpEntity entity;

	/**
	 * params and files may be null.
	 */
	public MultipartRequest(Gson gson, String url, Type type, Map<String, String> headers, Map<String, String> params,
			Map<String, File> files, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(gson, Method.POST, url, type, headers, null, listener, errorListener);

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Each param becomes a text/plain part in UTF-8, so non-ASCII values keep their
		// characters.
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
	public String getBodyContentType() {
		// Holds the multipart type together with the boundary the builder chose; Volley sends it
		// as the Content-Type header.
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			entity.writeTo(out);
		} catch (IOException e) {
			// getBody may throw only AuthFailureError, so a failed write, such as an unreadable
			// file, is wrapped in it.
			throw new AuthFailureError("Could not write the multipart body", e);
		}
		return out.toByteArray();
	}
}

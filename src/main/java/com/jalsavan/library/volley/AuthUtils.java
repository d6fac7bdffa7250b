/*
 * Builds HTTP Basic authentication headers. Every overload ends in the three-argument form, which
 * joins username and password as user:pass, Base64-encodes the bytes, puts the result under
 * Authorization in the given map and returns that same map.
 */
package com.jalsavan.library.volley;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class AuthUtils {
	public static final Map<String, String> basicAuthHeaders(Map<String, String> headers, String username, String password) {
		final String value = String.format("%s:%s", username, password);
		// NO_WRAP keeps the value on one line, since a line break would split the header.
		final String auth = "Basic " + Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
		headers.put("Authorization", auth);
		return headers;
	}

	public static final Map<String, String> basicAuthHeaders(Map<String, String> headers) {
		String username = ApiRequestHelper.getBasicUsername();
		String password = ApiRequestHelper.getBasicPassword();
		return basicAuthHeaders(headers, username, password);
	}

	public static final Map<String, String> basicAuthHeaders(String username, String password) {
		return basicAuthHeaders(new HashMap<String, String>(), username, password);
	}
	public static final Map<String, String> getAuthHeaders(Map<String, String> headers) {
		// A null map is replaced with a new one; modes other than the case below return the map
		// unchanged.
		if (headers == null) headers = new HashMap<>();
		switch (ApiRequestHelper.auth) {
		// basic authentication
		case 2:
			headers = basicAuthHeaders(headers, ApiRequestHelper.getBasicUsername(), ApiRequestHelper.getBasicPassword());
			break;

		default:
			break;
		}
		return headers;
	}
}

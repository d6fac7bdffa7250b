/*
 * Callback that receives a response's header map as name-value strings.
 */
package com.jalsavan.library.volley;

import java.util.Map;

public interface HeaderResponseListener {
	public void onHeaderResponse(Map<String, String> headers);
}

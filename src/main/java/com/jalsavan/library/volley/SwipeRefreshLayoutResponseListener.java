/*
 * Success listener that stops the refresh indicator when a response arrives. Subclasses call
 * super.onResponse first and then use the data, as AccountUpdateActivity does.
 */
package com.jalsavan.library.volley;

import com.android.volley.Response;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;

public class SwipeRefreshLayoutResponseListener<T> implements Response.Listener<T> {
	protected SwipeRefreshLayoutListener refreshLayoutListener;

	public SwipeRefreshLayoutResponseListener(SwipeRefreshLayoutListener refreshLayoutListener) {
		super();
		this.refreshLayoutListener = refreshLayoutListener;
	}

	@Override
	public void onResponse(T response) {
		if (this.refreshLayoutListener != null)
			this.refreshLayoutListener.setRefreshing(false);
	}
}

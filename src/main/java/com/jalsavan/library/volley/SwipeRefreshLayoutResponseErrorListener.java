/*
 * Error listener that keeps the base logging and toast, then stops the refresh indicator of the
 * given SwipeRefreshLayoutListener, so a failed load does not leave the spinner running.
 */
package com.jalsavan.library.volley;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;

public class SwipeRefreshLayoutResponseErrorListener extends BaseErrorListener {
	protected SwipeRefreshLayoutListener refreshLayoutListener;
	protected Context context;

	public SwipeRefreshLayoutResponseErrorListener(Context context, SwipeRefreshLayoutListener refreshLayoutListener) {
		super(context);
		this.context = context;
		this.refreshLayoutListener = refreshLayoutListener;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The base handling runs first, so the toast is queued before the indicator stops.
		super.onErrorResponse(error);
		if (this.refreshLayoutListener != null)
			this.refreshLayoutListener.setRefreshing(false);
		if (this.context == null) {
			// do nothing
		}
	}

}

/*
 * Pair of hooks marking when a request begins and when it ends.
 */
package com.jalsavan.library.volley;

public interface RequestProgressListener {
	public void onStartRequest();
	
	public void onFinishRequest();
}

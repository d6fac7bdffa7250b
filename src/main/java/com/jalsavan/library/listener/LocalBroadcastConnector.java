/*
 * Empty marker type shared by the broadcast sender and receiver-container interfaces.
 */
package com.jalsavan.library.listener;

public interface LocalBroadcastConnector {
}

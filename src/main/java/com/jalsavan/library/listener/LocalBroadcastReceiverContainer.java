/*
 * Pairs a LocalBroadcastReceiver with a string tag, extending the empty connector marker.
 */
package com.jalsavan.library.listener;

public interface LocalBroadcastReceiverContainer extends LocalBroadcastConnector {
    String getTag();
    LocalBroadcastReceiver getReceiver();
}

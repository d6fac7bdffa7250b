/*
 * Contract for sending a LocalBroadcastCommand, extending the empty connector marker type.
 */
package com.jalsavan.library.listener;

public interface LocalBroadcastSender extends LocalBroadcastConnector {
    void broadcast(LocalBroadcastCommand command);
}

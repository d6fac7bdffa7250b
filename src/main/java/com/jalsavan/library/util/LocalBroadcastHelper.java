/*
 * Sends and receives in-process broadcasts through LocalBroadcastManager, bound to the application
 * context so the manager does not hold on to an Activity. The event name serves as the intent
 * action for both registration and sending, so a receiver registered for an event gets every
 * broadcast sent under that name. Each sent intent also carries the event and a
 * LocalBroadcastCommand as the extras "event" and "command".
 */
package com.jalsavan.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jalsavan.library.listener.LocalBroadcastCommand;
import com.jalsavan.library.listener.LocalBroadcastReceiverContainer;

public class LocalBroadcastHelper {

    private static final String TAG = LocalBroadcastHelper.class.getSimpleName();
    private Context context;
    private LocalBroadcastManager manager;

    public LocalBroadcastHelper(Context context) {
        this.context = context;
        this.manager = LocalBroadcastManager.getInstance(this.context.getApplicationContext());
    }

    /**
     * Registers the container's single receiver once for each event name; a null varargs array
     * registers nothing.
     */
    public void registerReceiver(LocalBroadcastReceiverContainer container, String... event) {
        if (event != null) {
            for (String ev : event) {
                manager.registerReceiver(container.getReceiver(), new IntentFilter(ev));
            }
        }
    }

    public void unregisterReceiver(LocalBroadcastReceiverContainer container) {
        // Unregistering removes the receiver from every filter it was registered with, across all
        // events.
        manager.unregisterReceiver(container.getReceiver());
    }

    public void broadcast(String event, LocalBroadcastCommand command) {
        Log.w(TAG, "Send broadcast: event=" + event + ",command=" + command);
        Intent intent = new Intent(event);
        intent.putExtra("event", event);
        intent.putExtra("command", command);
        // sendBroadcast returns false when no registered receiver matches the action, which is the
        // case logged below.
        boolean send = manager.sendBroadcast(intent);
        if (!send) {
            Log.w(TAG, "Send broadcast failed");
        }
    }

}

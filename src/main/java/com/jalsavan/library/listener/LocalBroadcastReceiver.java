package com.jalsavan.library.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;

import org.apache.http.util.TextUtils;

public abstract class LocalBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = LocalBroadcastReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        if(null == intent) {
            Log.i(TAG,"intent is null");
            return;
        }
        // A null intent, a missing "command" extra or an empty "event" extra is logged and
        // dropped, so onReceiveCommand never gets a null command or empty event.
        Serializable commandObj = intent.getSerializableExtra("command");
        String eventType = intent.getStringExtra("event");
        if(null == commandObj) {
            Log.i(TAG,"command is null");
            return;
        }
        if(TextUtils.isEmpty(eventType)) {
            Log.i(TAG,"event is null");
            return;
        }
        // The cast throws ClassCastException if the command extra is some other Serializable type.
        onReceiveCommand(eventType,(LocalBroadcastCommand) commandObj);
    }

    /**
     * called with the event and command carried by a received intent
     * @param event     the event that receive
     * @param command   the command that receive
     */
    public abstract void onReceiveCommand(String event,LocalBroadcastCommand command);
}

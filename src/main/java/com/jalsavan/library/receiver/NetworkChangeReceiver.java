/*
 * Turns each received broadcast into a NETWORK_CONNECT_CHANGE local event whose command carries an
 * Intent with one int extra naming the connection kind. Checks run in a fixed order: mobile first,
 * then wifi, then a full disconnect, and whatever is left is reported as undetected. The
 * LocalBroadcastHelper is built lazily from the application context and kept in an instance field
 * for later calls on the same object.
 */
package com.jalsavan.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalsavan.library.listener.LocalBroadcastCommand;
import com.jalsavan.library.util.Constant;
import com.jalsavan.library.util.LocalBroadcastHelper;
import com.jalsavan.library.util.Utils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();
    /**
     * 3G
     */
    public static final int NETWORK_3G = 1;
    /**
     * wifi
     */
    public static final int NETWORK_WIFI = 2;
    /**
     * disconnect
     */
    public static final int NETWORK_DISCONNECT = 3;
    /**
     * not recognized
     */
    public static final int NETWORK_UNDETECT = 4;

    /**
     * Created on the first onReceive with a usable context and reused by later calls on the same
     * instance.
     */
    private LocalBroadcastHelper localBroadcastHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(TAG,"onReceive, intent=" + intent + ",context=" + context);
        // Nothing is broadcast when the context or its application context is null.
        if(context!=null && context.getApplicationContext() !=null) {
            if(null == this.localBroadcastHelper)this.localBroadcastHelper = new LocalBroadcastHelper(context.getApplicationContext());
            // Mobile is tested before wifi, so if both report connected the type sent is
            // NETWORK_3G (1).
            if(Utils.isMobileConnected(context)) {
                LocalBroadcastCommand command = new LocalBroadcastCommand();
                Intent customIntent = new Intent();
                // The type travels as an int extra inside the command's data Intent, not as an
                // extra of the broadcast itself.
                customIntent.putExtra(Constant.IntentKey.NETWORK_CONNECTED_TYPE,NETWORK_3G);
                command.setData(customIntent);
                this.localBroadcastHelper.broadcast(Constant.LocalBroadcastEvent.NETWORK_CONNECT_CHANGE,command);
            }
            else if(Utils.isWifiConnected(context)) {
                LocalBroadcastCommand command = new LocalBroadcastCommand();
                Intent customIntent = new Intent();
                customIntent.putExtra(Constant.IntentKey.NETWORK_CONNECTED_TYPE, NETWORK_WIFI);
                command.setData(customIntent);
                this.localBroadcastHelper.broadcast(Constant.LocalBroadcastEvent.NETWORK_CONNECT_CHANGE, command);
            }
            else if (!Utils.isNetworkConnected(context)) {
                LocalBroadcastCommand command = new LocalBroadcastCommand();
                Intent customIntent = new Intent();
                customIntent.putExtra(Constant.IntentKey.NETWORK_CONNECTED_TYPE, NETWORK_DISCONNECT);
                command.setData(customIntent);
                this.localBroadcastHelper.broadcast(Constant.LocalBroadcastEvent.NETWORK_CONNECT_CHANGE, command);
            }
            else {
                // Reached when isNetworkConnected is true yet neither the mobile nor the wifi
                // check passed, giving NETWORK_UNDETECT (4).
                LocalBroadcastCommand command = new LocalBroadcastCommand();
                Intent customIntent = new Intent();
                customIntent.putExtra(Constant.IntentKey.NETWORK_CONNECTED_TYPE, NETWORK_UNDETECT);
                command.setData(customIntent);
                this.localBroadcastHelper.broadcast(Constant.LocalBroadcastEvent.NETWORK_CONNECT_CHANGE, command);
            }
        }
    }
}

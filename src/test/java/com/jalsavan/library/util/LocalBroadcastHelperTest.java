/*
 * Registers one receiver for two events through LocalBroadcastHelper. It then fires a connectivity
 * change through NetworkChangeReceiver and an SMS event with a null command. Only the network
 * event, carrying its connection type, may reach the receiver, and after unregistering nothing
 * reaches it.
 */
package com.jalsavan.library.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalsavan.library.listener.LocalBroadcastCommand;
import com.jalsavan.library.listener.LocalBroadcastReceiver;
import com.jalsavan.library.listener.LocalBroadcastReceiverContainer;
import com.jalsavan.library.receiver.NetworkChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalBroadcastHelperTest {

    @Test
    public void networkChangeReachesRegisteredReceiverAndNullCommandIsDropped() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<String>();
        final LocalBroadcastReceiver receiver = new LocalBroadcastReceiver() {
            @Override
            public void onReceiveCommand(String event, LocalBroadcastCommand command) {
                // A null command would throw on getData() here, so the count check below also
                // proves the null-command broadcast never reached this method; -1 marks a missing
                // connection type.
                received.add(event + "=" + command.getData().getIntExtra(Constant.IntentKey.NETWORK_CONNECTED_TYPE, -1));
            }
        };
        // The container gives the helper a tag and the receiver to call, and the same container
        // object is later handed to unregisterReceiver.
        LocalBroadcastReceiverContainer container = new LocalBroadcastReceiverContainer() {
            @Override
            public String getTag() {
                return "test";
            }

            @Override
            public LocalBroadcastReceiver getReceiver() {
                return receiver;
            }
        };
        LocalBroadcastHelper helper = new LocalBroadcastHelper(context);
        helper.registerReceiver(container, Constant.LocalBroadcastEvent.NETWORK_CONNECT_CHANGE,
                Constant.LocalBroadcastEvent.RECEIVE_SMS);

        // Robolectric's default network is connected mobile data
        new NetworkChangeReceiver().onReceive(context, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // This broadcast has a null command and must be dropped, not delivered.
        helper.broadcast(Constant.LocalBroadcastEvent.RECEIVE_SMS, null);
        // The main looper is drained before counting, so any delivery posted there has already
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // The event name together with NETWORK_3G shows that the network event arrived carrying
        // the mobile-data type.
        assertEquals("NETWORK_CONNECT_CHANGE=" + NetworkChangeReceiver.NETWORK_3G, received.get(0));

        helper.unregisterReceiver(container);
        new NetworkChangeReceiver().onReceive(context, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at one, because the same connectivity change reaches nothing once the
        // container is unregistered.
        assertEquals(1, received.size());
    }
}

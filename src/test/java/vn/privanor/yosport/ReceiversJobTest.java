/*
 * Sends broadcasts through the Robolectric application so the manifest's receivers get them, then
 * checks their effects: referrer codes on later requests, a push notification and its open action,
 * network changes and incoming SMS. broadcast() sends a broadcast and then settles briefly.
 * listen() subscribes to the library's local broadcast events and returns a list that fills as
 * events arrive. pdu() builds the raw SMS bytes the SMS receiver reads.
 */
package vn.privanor.yosport;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.UserHandle;

import com.jalsavan.library.listener.LocalBroadcastCommand;
import com.jalsavan.library.listener.LocalBroadcastReceiver;
import com.jalsavan.library.listener.LocalBroadcastReceiverContainer;
import com.jalsavan.library.receiver.NetworkChangeReceiver;
import com.jalsavan.library.util.Constant;
import com.jalsavan.library.util.LocalBroadcastHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import vn.privanor.yosport.app.BaseApplication;
import vn.privanor.yosport.receiver.MyParsePushBroadcastReceiver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Broadcasts sent through the application reach the receivers the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversJobTest {
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();
    /**
     * The tests cast this application to BaseApplication to read referrer values.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // The 100 ms settle gives the receiver, and any work it posts, time to finish before
        // assertions.
        AppDriver.settle(100);
    }

    /** Every event the library's local broadcasts deliver to a listener of the given events. */
    private List<String> listen(String... events) {
        // The returned list stays empty until later broadcasts fill it, so a caller must subscribe
        // before sending.
        final List<String> received = new ArrayList<String>();
        final LocalBroadcastReceiver receiver = new LocalBroadcastReceiver() {
            @Override
            public void onReceiveCommand(String event, LocalBroadcastCommand command) {
                // Records the bare event name when there is no data intent, otherwise event=type,
                // with -1 when the type extra is missing.
                received.add(command.getData() == null ? event
                        : event + "=" + command.getData().getIntExtra(Constant.IntentKey.NETWORK_CONNECTED_TYPE, -1));
            }
        };
        // The receiver is registered under the tag "test" for just the events passed in.
        new LocalBroadcastHelper(app).registerReceiver(new LocalBroadcastReceiverContainer() {
            @Override
            public String getTag() {
                return "test";
            }

            @Override
            public LocalBroadcastReceiver getReceiver() {
                return receiver;
            }
        }, events);
        return received;
    }

    @Test
    public void installReferrerCodesGoWithTheNextRequests() {
        // setPackage limits delivery to this app's receivers; the same intent is reused, and each
        // putExtra replaces the previous referrer.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        // A campaign referrer without the app's parameters leaves the defaults.
        broadcast(referrer.putExtra("referrer", "utm_source%3Dgoogle%26utm_medium%3Dcpc"));
        assertEquals("YOSPORT", ((BaseApplication) app).getAppCode());
        assertEquals("0", ((BaseApplication) app).getAffiliateId());
        // This referrer sets app_code=VT15 and affiliate_id=42, which must appear as headers on
        // the next device-parameters request.
        broadcast(referrer.putExtra("referrer", "utm_source%3Dads%26app_code%3DVT15%26affiliate_id%3D42"));
        AppDriver.simOperator("45201");
        AppDriver.start(SplashActivity.class, 3000);
        // lastHeaders keeps the last headers the server received for each path.
        com.sun.net.httpserver.Headers headers = api.server.lastHeaders.get("/yosport-api/v1/devices/params");
        assertEquals("VT15", headers.getFirst("app_code"));
        assertEquals("42", headers.getFirst("affiliate_id"));
    }

    @Test
    public void parsePushShowsANotificationThatOpensTheApp() {
        // The notification's title and text come from the JSON in the com.parse.Data extra.
        broadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"title\":\"YoSport\",\"alert\":\"Hà Nội - Hải Phòng sắp bắt đầu\"}"));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("YoSport", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hà Nội - Hải Phòng sắp bắt đầu", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping it sends the open broadcast to the receiver, which starts the launcher screen.
        // Robolectric records no activity started through a task stack, so the receiver gets a
        // context that records them (Android too hands a receiver a wrapped context).
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        final List<Intent> opened = new ArrayList<Intent>();
        // The wrapper records the intents instead of starting them; returning 0 keeps the receiver
        // going.
        new MyParsePushBroadcastReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                opened.addAll(Arrays.asList(intents));
                return 0;
            }
        }, tap);
        assertEquals("com.parse.push.intent.OPEN", tap.getAction());
        // Only the last intent is checked, since a task stack may put other activities before the
        // launcher screen.
        assertEquals(SplashActivity.class.getName(), opened.get(opened.size() - 1).getComponent().getClassName());
    }

    @Test
    public void networkLostAndBackIsBroadcastWithItsType() {
        List<String> received = listen(Constant.LocalBroadcastEvent.NETWORK_CONNECT_CHANGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network must produce the disconnect event.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String event = Constant.LocalBroadcastEvent.NETWORK_CONNECT_CHANGE + "=";
        // The three changes must arrive in order as disconnect, Wi-Fi and mobile, each carrying
        // its type.
        assertEquals(Arrays.asList(event + NetworkChangeReceiver.NETWORK_DISCONNECT, event + NetworkChangeReceiver.NETWORK_WIFI,
                event + NetworkChangeReceiver.NETWORK_3G), received);
    }

    /** A GSM SMS-DELIVER pdu from the number with a 7-bit text. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // The length written here is the number of digits, not bytes.
        out.write(from.length());
        out.write(0x81);
        // An odd digit count is padded with F to an even count, e.g. "123" becomes "123F".
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair of digits is written swapped, low digit first: "9139" gives 0x19, 0x93,
            // and "123F" gives 0x21, 0xF3.
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(new byte[]{0x00, 0x00, 0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00}, 0, 9);
        // The length is counted in characters, each 7 bits wide, not in bytes.
        out.write(text.length());
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            // Each character keeps only its low 7 bits and is packed above the bits still waiting.
            // For "Ch": 'C' (0x43) waits as 7 bits; 'h' (0x68) shifted by 7 makes acc 0x3443, so
            // 0x43 is written and 0x34 is left with 6 bits.
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Leftover bits fill a last byte, so "Ch" ends with 0x34 and packs to 0x43 0x34.
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }

    @Test
    public void smsFromTheServiceNumberIsAnnounced() {
        List<String> received = listen(Constant.LocalBroadcastEvent.RECEIVE_SMS);
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu("0912345678", "Chao ban")}));
        // A message from an ordinary number raises no event.
        assertEquals(0, received.size());
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu("9139", "Ban da dang ky goi ngay")}));
        // A message from 9139 raises one RECEIVE_SMS event with no data intent, so the bare event
        // name is recorded.
        assertEquals(Arrays.asList(Constant.LocalBroadcastEvent.RECEIVE_SMS), received);
    }
}

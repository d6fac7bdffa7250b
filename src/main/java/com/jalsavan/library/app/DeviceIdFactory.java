package com.jalsavan.library.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.http.util.TextUtils;

/**
 * <pre>
 * Unique device identifier to use. It is read from the Device ID XML File if stored there;
 * otherwise it is built from Settings.Secure.ANDROID_ID and the Wifi MacAddress, or, when
 * ANDROID_ID has the known broken value, from the telephony Device ID and the Wifi MacAddress,
 * and then stored in the Device ID XML File
 * </pre>
 */
public class DeviceIdFactory {
    // Shared Preference file for device ID
    protected static final String PREFS_FILE = "device_id.xml";

    // Shared Preference key for device id
    protected static final String PREFS_DEVICE_ID = "device_id";

    // Separator between the combined IDs
    protected static final String SEPARATOR = "_";

    // Device Id
    protected volatile String deviceId;

    // Context
    protected Context context;

    /**
     * Returns Device ID Factory
     *
     * @param context Context
     * @return DeviceIdFactory
     */
    public static DeviceIdFactory instance(Context context) {
        // Each call builds a new factory, but the id is kept in SharedPreferences, so later
        // factories read the stored value.
        return new DeviceIdFactory(context);
    }

    /**
     * Constructor - creates a unique identifier for the given context
     *
     * @param context Context
     */
    public DeviceIdFactory(Context context) {
        // Assign Context
        this.context = context;

        // Check Device ID
        if (deviceId == null) {
            // The class-wide lock serializes reading, generating and storing the id across
            // instances.
            synchronized (DeviceIdFactory.class) {
                // Generate Preference Settings
                final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                deviceId = prefs.getString(PREFS_DEVICE_ID, null);

                if (deviceId == null) {
                    // Generate Device ID Settings
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String macAddress = getWifiMacAddress();
                    // When ANDROID_ID equals this fixed value it is not used, and the telephony
                    // device ID takes its place.
                    if (!"9774d56d682e549c".equals(androidId)) {
                        String uuid = androidId + SEPARATOR + macAddress;
                        // nameUUIDFromBytes is deterministic, so the same inputs always give the
                        // same id. A null part becomes the text "null".
                        deviceId = UUID.nameUUIDFromBytes(uuid.getBytes(Charset.forName("UTF-8"))).toString();
                    } else {
                        final String manufactoryDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        // With no telephony id, the MAC address alone is hashed.
                        deviceId = UUID.nameUUIDFromBytes((TextUtils.isEmpty(manufactoryDeviceId) ? macAddress : manufactoryDeviceId + SEPARATOR + macAddress).getBytes(Charset.forName("UTF-8"))).toString();
                    }
                    // commit() writes synchronously, and the stored value is returned by every
                    // later construction.
                    prefs.edit().putString(PREFS_DEVICE_ID, this.getDeviceId()).commit();
                }
            }
        }
    }

    /**
     * Returns Device Id
     *
     * @return String DeviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Get Wifi Device MacAddress
     *
     * @return String MacAddress
     */
    public String getWifiMacAddress() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        return wInfo.getMacAddress();
    }
}

/*
 * Application object that builds process-wide helpers once in onCreate: image loading, local
 * broadcasts, preferences, the shared request helper, external storage, a device id, persistence
 * and the network operator. isNetworkOnline checks connectivity on each call and uses the
 * lostConnection flag to turn changes into local broadcasts. It sends one broadcast on every
 * offline check, and a single reconnected broadcast on the first online check after that. These
 * helper instances are separate from the ones each base activity builds for itself.
 */
package com.jalsavan.library.app;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jalsavan.library.R;
import com.jalsavan.library.util.DataPersistentHelper;
import com.jalsavan.library.util.ExternalStorageManager;
import com.jalsavan.library.util.GsonUtils;
import com.jalsavan.library.util.ImageLoaderHelper;
import com.jalsavan.library.util.LocalBroadcastHelper;
import com.jalsavan.library.util.NetworkOperator;
import com.jalsavan.library.util.SharedPreferencesHelper;
import com.jalsavan.library.util.Utils;
import com.jalsavan.library.volley.ApiRequestHelper;

public class BaseApplication extends Application {
    private static final String TAG = BaseApplication.class.getSimpleName();
    private ImageLoaderHelper imageLoaderHelper;
    private LocalBroadcastManager localBroadcastManager;
    private boolean lostConnection;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private ExternalStorageManager externalStorageManager;
    private String deviceId;
    private DataPersistentHelper dataPersistentHelper;
    private LocalBroadcastHelper localBroadcastHelper;
    private NetworkOperator networkOperator;
    private DeviceIdFactory deviceIdFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        imageLoaderHelper = new ImageLoaderHelper(this);

        // Starts false, so the first online check sends no reconnected broadcast.
        lostConnection = false;
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        sharedPreferencesHelper = new SharedPreferencesHelper(this);
        // Request setup is done once here for the whole process with the shared Gson instance; its
        // logging is then switched by the print_log boolean resource.
        ApiRequestHelper.init(this, GsonUtils.getGson(), 1);
        ApiRequestHelper.setPrintLog(getResources().getBoolean(R.bool.print_log));
        externalStorageManager = new ExternalStorageManager(this);

        deviceIdFactory = DeviceIdFactory.instance(this);
        // The factory is kept in a field and its id is copied into deviceId, which getDeviceId_2
        // returns.
        setDeviceId(deviceIdFactory.getDeviceId());
        Log.e(TAG, "+++++ deviceID=" + deviceId);
        // Wraps the preference helper created above, so it must be built after it.
        dataPersistentHelper = new DataPersistentHelper(sharedPreferencesHelper);
        localBroadcastHelper = new LocalBroadcastHelper(this);
        setNetworkOperator(Utils.getNetworkOperator(this));
    }

    public boolean isNetworkOnline() {
        boolean result = false;
        // Connectivity is checked fresh on every call; nothing is cached.
        boolean online = Utils.isNetworkConnected(this);
        if (online == false) {
            // Sent on every offline call, not only the first, so receivers can get repeated
            // broadcasts.
            localBroadcastManager.sendBroadcast(new Intent("com.jalsavan.library.network.NETWORK_NOT_CONNECTED"));
            lostConnection = true;
        } else {
            // Example: the checks offline, offline, online, online return false, false, true,
            // true. They send two not-connected broadcasts and one reconnected broadcast, on the
            // third call.
            if (lostConnection == true) {
                localBroadcastManager.sendBroadcast(new Intent("com.jalsavan.library.network.NETWORK_RECONNECTED"));
                lostConnection = false;
            }
            result = true;
        }
        return result;
    }

    public ImageLoaderHelper getImageLoaderHelper() {
        return imageLoaderHelper;
    }

    public void setImageLoaderHelper(ImageLoaderHelper imageLoaderHelper) {
        this.imageLoaderHelper = imageLoaderHelper;
    }

    public boolean isLostConnection() {
        return lostConnection;
    }

    /**
     * Setting this true makes the next online check send a reconnected broadcast.
     */
    public void setLostConnection(boolean lostConnection) {
        this.lostConnection = lostConnection;
    }

    public LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager;
    }

    /**
     * isNetworkOnline sends its broadcasts through whatever manager is held here.
     */
    public void setLocalBroadcastManager(LocalBroadcastManager localBroadcastManager) {
        this.localBroadcastManager = localBroadcastManager;
    }

    public SharedPreferencesHelper getSharedPreferencesHelper() {
        return sharedPreferencesHelper;
    }

    public void setSharedPreferencesHelper(SharedPreferencesHelper sharedPreferencesHelper) {
        this.sharedPreferencesHelper = sharedPreferencesHelper;
    }

    public ExternalStorageManager getExternalStorageManager() {
        return externalStorageManager;
    }

    public void setExternalStorageManager(ExternalStorageManager externalStorageManager) {
        this.externalStorageManager = externalStorageManager;
    }

    /**
     * Returns the id read from the DeviceIdFactory in onCreate, or a later value given to
     * setDeviceId.
     */
    public String getDeviceId_2() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public DataPersistentHelper getDataPersistentHelper() {
        return dataPersistentHelper;
    }

    public void setDataPersistentHelper(DataPersistentHelper dataPersistentHelper) {
        this.dataPersistentHelper = dataPersistentHelper;
    }

    public LocalBroadcastHelper getLocalBroadcastHelper() {
        return localBroadcastHelper;
    }

    public void setLocalBroadcastHelper(LocalBroadcastHelper localBroadcastHelper) {
        this.localBroadcastHelper = localBroadcastHelper;
    }

    public NetworkOperator getNetworkOperator() {
        return networkOperator;
    }

    public void setNetworkOperator(NetworkOperator networkOperator) {
        this.networkOperator = networkOperator;
    }

    public DeviceIdFactory getDeviceIdFactory() {
        return deviceIdFactory;
    }

    public void setDeviceIdFactory(DeviceIdFactory deviceIdFactory) {
        this.deviceIdFactory = deviceIdFactory;
    }
}

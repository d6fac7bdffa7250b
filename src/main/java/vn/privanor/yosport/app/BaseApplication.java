/*
 * Builds the app's shared services once at process start and hands them out through getters.
 * onCreate creates the broadcast manager and preferences helper first, configures ApiRequestHelper
 * statically, reads the device id, and builds DataPersistentHelper on top of the preferences
 * helper. It then sets up Parse, analytics and the network operator. The host, app code and
 * affiliate id getters all read DataPersistentHelper, so they need onCreate to have run first.
 * isNetworkOnline keeps a lostConnection flag so that a reconnect broadcast follows only an
 * observed disconnect.
 */
package vn.privanor.yosport.app;

import android.content.Intent;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jalsavan.library.app.DeviceIdFactory;
import com.jalsavan.library.util.LocalBroadcastHelper;
import com.jalsavan.library.util.NetworkOperator;
import com.jalsavan.library.util.Utils;
import com.parse.Parse;
import com.parse.ParseCrashReporting;
import com.parse.ParseInstallation;

import vn.privanor.yosport.R;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;
import vn.privanor.yosport.util.GsonUtils;
import vn.privanor.yosport.util.SharedPreferencesHelper;
import vn.privanor.yosport.volley.ApiRequestHelper;

public class BaseApplication extends MultiDexApplication {

    private static final String TAG = BaseApplication.class.getSimpleName();

    /**
     * Set when a check finds no network and cleared when a later check finds it again; this is
     * what limits the reconnect broadcast to one per outage.
     */
    private boolean lostConnection;
    private String deviceId;

    private LocalBroadcastManager localBroadcastManager;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private DataPersistentHelper dataPersistentHelper;
    private LocalBroadcastHelper localBroadcastHelper;
    private NetworkOperator networkOperator;
    private DeviceIdFactory deviceIdFactory;
    private GoogleAnalyticsHelper googleAnalyticsHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        lostConnection = false;
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        // api request helper init
        ApiRequestHelper.init(this, GsonUtils.getGson(), 4);
        // ApiRequestHelper is configured statically here, before any activity can issue a request;
        // credentials and the log switch come from resources.
        ApiRequestHelper.setBasicUsername(getResources().getString(R.string.api_basic_auth_username));
        ApiRequestHelper.setBasicPassword(getResources().getString(R.string.api_basic_auth_password));
        ApiRequestHelper.setPrintLog(getResources().getBoolean(R.bool.print_log));

        // device id
        deviceIdFactory = DeviceIdFactory.instance(this);
        // The id from DeviceIdFactory is cached in deviceId and read back through getDeviceId_2.
        setDeviceId(deviceIdFactory.getDeviceId());

        // Wraps the preferences helper, so it must be built after that helper exists.
        dataPersistentHelper = new DataPersistentHelper(sharedPreferencesHelper);
        localBroadcastHelper = new LocalBroadcastHelper(this);

        // setup parse.com
        setupParse();

        // google analytics
        setupGoogleAnalytics();

        // network operator
        setNetworkOperator(Utils.getNetworkOperator(this));
    }

    private void setupGoogleAnalytics() {
        googleAnalyticsHelper = new GoogleAnalyticsHelper(this);
    }

    private void setupParse() {
        try {
            // Crash reporting, when the resource flag allows it, is switched on before
            // Parse.initialize runs.
            if (getResources().getBoolean(R.bool.crash_reporting)) {
                ParseCrashReporting.enable(this);
            }

            Parse.initialize(BaseApplication.this, getResources().getString(R.string.parse_app_id), getResources().getString(R.string.parse_client_key));
            // Saving the current installation runs in the background, so startup does not wait on
            // it.
            ParseInstallation.getCurrentInstallation().saveInBackground();
            Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);

        } catch (Resources.NotFoundException e) {
            // A missing resource or any Parse failure is printed and swallowed, so app startup
            // carries on without Parse.
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every offline check sends NOT_CONNECTED, while RECONNECTED goes out only on the first online
     * check after an offline one. E.g. offline, offline, online, online sends two not-connected
     * broadcasts and then one reconnected broadcast.
     */
    public boolean isNetworkOnline() {

        boolean networkOnline = Utils.isNetworkConnected(this);

        if (!networkOnline) {
            localBroadcastManager.sendBroadcast(new Intent("com.jalsavan.library.network.NETWORK_NOT_CONNECTED"));
            lostConnection = true;

        } else if (lostConnection) {

            localBroadcastManager.sendBroadcast(new Intent("com.jalsavan.library.network.NETWORK_RECONNECTED"));
            lostConnection = false;
        }

        return networkOnline;
    }

    public boolean isLostConnection() {
        return lostConnection;
    }

    /**
     * Changes the flag directly, without sending any broadcast.
     */
    public void setLostConnection(boolean lostConnection) {
        this.lostConnection = lostConnection;
    }

    public LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager;
    }

    public void setLocalBroadcastManager(LocalBroadcastManager localBroadcastManager) {
        this.localBroadcastManager = localBroadcastManager;
    }

    public SharedPreferencesHelper getSharedPreferencesHelper() {
        return sharedPreferencesHelper;
    }

    public void setSharedPreferencesHelper(SharedPreferencesHelper sharedPreferencesHelper) {
        this.sharedPreferencesHelper = sharedPreferencesHelper;
    }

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

    public GoogleAnalyticsHelper getGoogleAnalyticsHelper() {
        return googleAnalyticsHelper;
    }

    public void setGoogleAnalyticsHelper(GoogleAnalyticsHelper googleAnalyticsHelper) {
        this.googleAnalyticsHelper = googleAnalyticsHelper;
    }

    /**
     * Picks the beta or production v1 host from isDevelopingAppVersion; if the matching string
     * resource is empty, the hardcoded URL on that branch is used instead.
     */
    public String getBaseHostV1() {

        if (dataPersistentHelper.isDevelopingAppVersion()) {
            String beta_host = getString(R.string.beta_base_host_v1);

            if (TextUtils.isEmpty(beta_host)) {
                beta_host = "http://m.sportsapp.example/yosport-api-beta/v1";
            }

            return beta_host;

        } else {

            String base_host = getString(R.string.base_host_v1);

            if (TextUtils.isEmpty(base_host)) {
                base_host = "http://sportsapp.example/yosport-api/v1";
            }

            return base_host;
        }
    }

    /**
     * Same choice as getBaseHostV1, but with the base host strings, which lack the version path.
     */
    public String getBaseHost() {

        if (dataPersistentHelper.isDevelopingAppVersion()) {
            String beta_host = getString(R.string.beta_base_host);

            if (TextUtils.isEmpty(beta_host)) {
                beta_host = "http://m.sportsapp.example/yosport-api-beta";
            }

            return beta_host;

        } else {

            String base_host = getString(R.string.base_host);

            if (TextUtils.isEmpty(base_host)) {
                base_host = "http://sportsapp.example/yosport-api";
            }

            return base_host;
        }
    }

    /**
     * A stored app code wins; an empty or null stored value falls back to R.string.app_code.
     * setAppCode writes through to DataPersistentHelper, so the new value is what later calls
     * return.
     */
    public String getAppCode() {
        String code = dataPersistentHelper.getAppCode();

        if (TextUtils.isEmpty(code)) {
            code = getString(R.string.app_code);
        }

        return code;
    }

    public void setAppCode(String code) {
        dataPersistentHelper.setAppCode(code);
    }

    /**
     * Same lookup as getAppCode: the stored affiliate id first, then R.string.affiliate_id when
     * none is stored.
     */
    public String getAffiliateId() {
        String code = dataPersistentHelper.getAffiliateId();

        if (TextUtils.isEmpty(code)) {
            code = getString(R.string.affiliate_id);
        }

        return code;
    }

    public void setAffiliateId(String code) {
        dataPersistentHelper.setAffiliateId(code);
    }
}

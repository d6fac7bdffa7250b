/*
 * Reads and writes two app settings, the connection mode and the first-run flag, through the
 * SharedPreferencesHelper it is given.
 */
package com.jalsavan.library.util;

public class DataPersistentHelper {
    protected SharedPreferencesHelper sharedPreferencesHelper;

    public DataPersistentHelper(SharedPreferencesHelper sharedPreferencesHelper) {
        this.sharedPreferencesHelper = sharedPreferencesHelper;
    }

    public SharedPreferencesHelper getSharedPreferencesHelper() {
        return sharedPreferencesHelper;
    }

    public void setSharedPreferencesHelper(SharedPreferencesHelper sharedPreferencesHelper) {
        this.sharedPreferencesHelper = sharedPreferencesHelper;
    }

    public int getConnectionMode() {
        // Falls back to ONLINE (1) when no mode is stored, so a fresh install counts as online.
        return this.sharedPreferencesHelper.getIntValue(Constant.PreferenceKey.CONNECTION_MODE, Constant.ConnectionMode.ONLINE);
    }

    public boolean setConnectionMode(int connectionMode) {
        // Returns the helper's boolean result for the write.
        return this.sharedPreferencesHelper.putIntValue(Constant.PreferenceKey.CONNECTION_MODE, connectionMode);
    }

    public boolean isOfflineMode() {
        // Only a stored OFFLINE (0) gives true; any other value, even an unknown 5, counts as
        // online.
        if (this.getConnectionMode() == Constant.ConnectionMode.OFFLINE) return true;
        return false;
    }

    public boolean isFirstRun() {
        // Defaults to true, so this stays true until setFirstRun(false) has been stored.
        return this.sharedPreferencesHelper.getBooleanValue(Constant.PreferenceKey.FIRST_RUN, true);
    }

    public boolean setFirstRun(boolean success) {
        return this.sharedPreferencesHelper.putBooleanValue(Constant.PreferenceKey.FIRST_RUN, success);
    }
}

package com.jalsavan.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Typed access to the app's default shared preferences, so helpers built from the Application or
 * from an Activity read and write the same file. The put...Value methods commit and return the
 * result; the put...New methods apply in the background. Objects are stored as Gson JSON strings.
 */
public class SharedPreferencesHelper {
    protected Context context;
    protected SharedPreferences sharedPreferences;
    protected Gson gson = GsonUtils.getGson();

    public SharedPreferencesHelper(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public Context getContext() {
        return context;
    }

    public int getIntValue(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public boolean putIntValue(String key, int value) {
        return sharedPreferences.edit().putInt(key, value).commit();
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public boolean putBooleanValue(String key, boolean value) {
        return sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public void putBooleanValueNew(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public boolean putStringValue(String key, String value) {
        return sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * A null object is stored as JSON "null", which getObject reads back as null.
     */
    public void putObjectNew(String key, Object value) {
        sharedPreferences.edit().putString(key, gson.toJson(value)).apply();
    }

    /**
     * The stored JSON parsed into type, or null when nothing is stored under key.
     */
    public Object getObject(String key, Type type) {
        String json = sharedPreferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }
}

/*
 * Groups shared constants in nested classes: connection mode values, SharedPreferences keys,
 * intent extra keys, local broadcast event names and a back-press interval.
 */
package com.jalsavan.library.util;

public class Constant {
    /**
     * online mode, by default
     * we can override the mode by accessing shared preference
     */
    public static class ConnectionMode {
        /**
         * Stored under PreferenceKey.CONNECTION_MODE; DataPersistentHelper treats a missing value
         * as ONLINE.
         */
        public static final int OFFLINE = 0;
        public static final int ONLINE = 1;
    }

    /**
     * Keys for SharedPreferences; each string equals its field name.
     */
    public static class PreferenceKey {
        public static final String CONNECTION_MODE = "CONNECTION_MODE";
        public static final String USER_IS_LOGIN = "USER_IS_LOGIN";
        /**
         * record user user_id
         */
        public static final String USER_ID = "USER_ID";
        public static final String LOGIN_USER = "LOGIN_USER";
        public static final String FIRST_RUN = "FIRST_RUN";
        /**
         * user's facebook access token
         */
        public static final String KEY_FACEBOOK_ACCESS_TOKEN = "KEY_FACEBOOK_ACCESS_TOKEN";
    }


    public static class IntentKey {

        public static final String NETWORK_NOT_CONNECTED = "com.jalsavan.library.network.NETWORK_NOT_CONNECTED";
        public static final String NETWORK_CONNECTED = "com.jalsavan.library.network.NETWORK_CONNECTED";
        public static final String NETWORK_RECONNECTED = "com.jalsavan.library.network.NETWORK_RECONNECTED";
        /**
         * Extra key for the int connection kind that NetworkChangeReceiver puts in its command's
         * Intent.
         */
        public static final String NETWORK_CONNECTED_TYPE = "NETWORK_CONNECTED_TYPE";
    }

    public static class IntentValue {

    }

    /**
     * Event names handed to LocalBroadcastHelper.broadcast by the receivers,
     * NETWORK_CONNECT_CHANGE and RECEIVE_SMS among them.
     */
    public static class LocalBroadcastEvent {
        public static final String NETWORK_CONNECT_CHANGE = "NETWORK_CONNECT_CHANGE";
        public static final String USER_LOGIN_SUCCESSFUL = "USER_LOGIN_SUCCESSFUL";
        public static final String RECEIVE_SMS = "RECEIVE_SMS";
    }
    public static final long DOUBLE_BACK_PRESSED_INTERVAL = 2000;
}

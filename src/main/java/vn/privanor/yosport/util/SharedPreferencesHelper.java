package vn.privanor.yosport.util;

import android.content.Context;

/**
 * The app's preferences store: the library helper over the app's default preferences.
 */
public class SharedPreferencesHelper extends com.jalsavan.library.util.SharedPreferencesHelper {

    public SharedPreferencesHelper(Context context) {
        super(context);
    }
}

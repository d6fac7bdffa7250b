/*
 * Stand-in (stubs/): Parse's crash reporting add-on (parse-android-crashreporting) is not served by
 * any Maven repository. This replacement keeps the one call the app makes and reports nothing.
 */
package com.parse;

import android.content.Context;
import android.util.Log;

public class ParseCrashReporting {

    private static final String TAG = "ParseCrashReporting";

    /**
     * Called before Parse.initialize. Crashes are not collected by this stand-in.
     */
    public static void enable(Context context) {
        Log.i(TAG, "crash reporting is not available in this build");
    }
}

package com.jalsavan.library.util;

import android.content.Context;

/**
 * Holder for the application's external storage work (files such as taken photos). Created once
 * by BaseApplication; nothing in the project asks it for anything yet.
 */
public class ExternalStorageManager {
    public ExternalStorageManager(Context context) {
    }
}

package com.jalsavan.library.util;

import android.content.Context;

/**
 * Holder for the application's external storage work (files such as taken photos). Created once
 * by BaseApplication.
 */
public class ExternalStorageManager {
    private Context context;

    public ExternalStorageManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

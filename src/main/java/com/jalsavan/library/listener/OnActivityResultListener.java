package com.jalsavan.library.listener;

import android.content.Intent;

/**
 * Lets a parent pass its activity result on to a listener it holds.
 */
public interface OnActivityResultListener {
    /**
     * call this method on the parent if set listener successfully
     * @param requestCode the code of the request
     * @param resultCode the code of the result
     * @param data the data
     */
    public void onActivityResultFromParent(int requestCode,int resultCode,Intent data);
}

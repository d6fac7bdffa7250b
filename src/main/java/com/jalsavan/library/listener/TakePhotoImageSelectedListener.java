/*
 * Callback receiving a selected image as a Uri plus a relative path string.
 */
package com.jalsavan.library.listener;

import android.net.Uri;

public interface TakePhotoImageSelectedListener {
    void onImageSelected(Uri imageUri,String relativePath);
}

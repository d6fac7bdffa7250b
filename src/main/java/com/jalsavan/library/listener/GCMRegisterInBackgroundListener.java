/*
 * Callback pair reporting whether a background registration succeeded or failed with a message.
 */
package com.jalsavan.library.listener;

public interface GCMRegisterInBackgroundListener {

    void onRegisterInBackgroundSuccessfully();
    void onRegisterInBackgroundError(String message);
}

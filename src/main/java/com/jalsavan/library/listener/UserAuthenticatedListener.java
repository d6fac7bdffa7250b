/*
 * Callback reporting, as one boolean, whether a login attempt succeeded.
 */
package com.jalsavan.library.listener;

public interface UserAuthenticatedListener {
    void onUserLoggedIn(boolean success);
}

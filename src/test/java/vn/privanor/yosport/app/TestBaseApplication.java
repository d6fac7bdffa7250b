package vn.privanor.yosport.app;

import com.facebook.FacebookSdk;

/**
 * The application under Robolectric (found by its "Test" name prefix). On a device the Facebook
 * SDK initialises itself from the FacebookInitProvider its AAR merges into the manifest, before
 * Application.onCreate; Robolectric starts no content providers, so this does that step.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate();
    }
}

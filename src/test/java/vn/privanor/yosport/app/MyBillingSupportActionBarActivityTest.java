package vn.privanor.yosport.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import org.junit.After;
import org.junit.Before;

import vn.privanor.yosport.AppDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.LocalApiServer;
import vn.privanor.yosport.app.dialog.BaseAlertDialogFragment2;
import vn.privanor.yosport.model.SysParamConfig;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GsonUtils;

/**
 * In-app purchase as the app sees it with the billing stand-in: the store lists the products, owns
 * none, and a purchase ends unpaid, so no purchase is consumed and no login is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBillingSupportActionBarActivityTest {

    private LocalApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalApiServer().start(LocalApiServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void inAppPurchaseEndsUnpaid() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.getDataPersistentHelper().setAppConfig(
                GsonUtils.getGson().fromJson("{\"viettelInAppPurchaseEnabled\":true}", SysParamConfig.class));

        final MyBillingSupportActionBarActivity activity =
                AppDriver.launch(MyBillingSupportActionBarActivity.class, new android.content.Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isIapQuerySkuDetails());
        assertNotNull(activity.getSkuIap1());
        assertNotNull(activity.getSkuIap4());

        activity.doViettelIapPurchaseItem(activity.getSkuIap1().getSku());
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager()
                        .findFragmentByTag(BaseAlertDialogFragment2.class.getName()) != null;
            }
        });

        DataPersistentHelper dph = activity.getDataPersistentHelper();
        assertNotNull("the failure is shown", activity.getSupportFragmentManager()
                .findFragmentByTag(BaseAlertDialogFragment2.class.getName()));
        assertFalse("a transaction id was fetched first", TextUtils.isEmpty(dph.getCurrentIapPayload()));
        assertNull(dph.getCurrentIapConsumedPurchase());
        assertNull(dph.getAuthToken());
        assertFalse(dph.isUserLogin());
    }
}

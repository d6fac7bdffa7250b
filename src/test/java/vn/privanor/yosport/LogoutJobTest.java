package vn.privanor.yosport;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.api.LocalApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An expired session opens the invalid-token dialog, which leads to login; log out from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /** The HTTP status the server gives when asked whether the token is still valid. */
    private static int checkToken(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + LocalApiServer.PORT
                + "/yosport-api/oauth/check_token").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + token).getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }

    @Test
    public void expiredSessionThenLogout() throws Exception {
        // A Viettel SIM (the dialog's login button is for Viettel numbers) on Wi-Fi, so the
        // Viettel number detection page (mobile data only) does not open.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainDrawerActivity main = LoginJobTest.startApp("45204");
        LoginJobTest.logIn(main, "0900000001", "demo123");

        // The server forgets every session (restart): the next request is answered 401.
        api.server.stop();
        api.restart();
        AppDriver.tap(main, "Tài khoản");
        Activity account = AppDriver.next();
        AppDriver.settle(1500);
        assertTrue(AppDriver.screenTexts(account).contains("Phiên đăng nhập hết hạn"));
        AppDriver.tap(account, "Đăng nhập");
        LoginRegisterActivity login = (LoginRegisterActivity) AppDriver.waitForNext(5000);
        assertTrue(account.isFinishing());
        assertEquals("Đăng nhập thành công", LoginJobTest.enter(login, "0900000001", "demo123"));
        final MainDrawerActivity main2 = (MainDrawerActivity) AppDriver.waitForNext(5000);
        LoginJobTest.openDrawer(main2);
        AppDriver.settle(1000);
        assertTrue(LoginJobTest.drawerTexts(main2).containsAll(Arrays.asList("0900000001", "Đăng xuất")));

        // Log out: confirmed, the token is expired on the server and the drawer shows the guest.
        String token = main2.getDataPersistentHelper().getAuthToken().getAccess_token();
        assertEquals(200, checkToken(token));
        AppDriver.tap(main2, "Đăng xuất");
        assertEquals("Bạn đã đăng xuất thành công", LoginJobTest.tapForToast(main2, "Đăng xuất"));
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginJobTest.drawerTexts(main2).contains("Khách");
            }
        }, 5000));
        assertTrue(LoginJobTest.drawerTexts(main2).contains("Đăng nhập"));
        assertFalse(LoginJobTest.drawerTexts(main2).contains("Đăng xuất"));
        assertEquals(400, checkToken(token));
    }
}

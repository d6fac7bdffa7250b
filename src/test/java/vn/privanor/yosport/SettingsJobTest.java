package vn.privanor.yosport;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's settings button opens Settings; its rows open the asset help pages in
 * HelpActivity, About and Customer care (both show the version).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /** Taps the row of a list (the preference list) that shows the text. */
    private static Activity tapRow(Activity activity, String text) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.texts(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return AppDriver.next();
            }
        }
        throw new AssertionError("no row \"" + text + "\": " + AppDriver.texts(list));
    }

    /** Taps the row; HelpActivity shows the title and loads the asset page of that title. */
    private static void helpPage(Activity settings, String title) throws Exception {
        Activity help = tapRow(settings, title);
        assertTrue(AppDriver.screenTexts(help).contains(title));
        String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        Scanner page = new Scanner(help.getAssets().open(url.substring("file:///android_asset/".length())), "UTF-8");
        assertTrue(url, page.useDelimiter("\\A").next().contains("<title>" + title + "</title>"));
        page.close();
    }

    @Test
    public void settingsOpenHelpPagesAboutAndCustomerCare() throws Exception {
        MainDrawerActivity main = LoginJobTest.startApp("45201");
        AppDriver.tap(main, "Cài đặt");
        Activity settings = AppDriver.next();
        AppDriver.settle(300);
        assertTrue(settings instanceof SettingsActivity);
        assertTrue(AppDriver.screenTexts(settings).containsAll(java.util.Arrays.asList("Cài đặt",
                "Hướng dẫn đăng ký", "Điều khoản sử dụng", "Giới thiệu", "Chăm sóc khách hàng")));

        helpPage(settings, "Hướng dẫn đăng ký");
        helpPage(settings, "Điều khoản sử dụng");
        // The cash guide answers only in a non-mobi product (this build's product code is empty: mobi).
        assertNull(tapRow(settings, "Hướng dẫn nạp tiền"));

        String version = "Phiên bản: " + RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        Activity about = tapRow(settings, "Giới thiệu");
        assertTrue(about instanceof AboutActivity);
        assertTrue(AppDriver.screenTexts(about).containsAll(java.util.Arrays.asList("Giới thiệu", version)));
        Activity care = tapRow(settings, "Chăm sóc khách hàng");
        assertTrue(care instanceof CustomerCareActivity);
        assertTrue(AppDriver.screenTexts(care).containsAll(java.util.Arrays.asList("Chăm sóc khách hàng", version)));

        // Up closes the page.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    /**
     * A Viettel SIM on mobile data, not logged in: after the home tab the drawer opens the Viettel
     * login page; the page comes back with the detected number, which the drawer logs in with over
     * 3G (refused: the number has not paid); a cancelled page returns nothing.
     */
    @Test
    public void viettelLoginPageReturnsTheDetectedNumber() {
        AppDriver.simOperator("45204");
        Activity splash = AppDriver.start(SplashActivity.class, 3000).get(0);
        AppDriver.tap(splash, "Bỏ qua");
        MainDrawerActivity main = (MainDrawerActivity) AppDriver.waitForNext(5000);
        Activity login = AppDriver.waitForNext(5000);
        assertTrue(login instanceof ViettelLoginRegisterActivity);
        WebView web = (WebView) login.findViewById(R.id.webview);
        ShadowWebView shadowWeb = shadowOf(web);
        assertTrue(shadowWeb.getLastLoadedUrl().endsWith("&affiliate_id=0&app_code=YOSPORT"));
        assertEquals("APP", shadowWeb.getLastAdditionalHttpHeaders().get("channel"));

        // The page ends on the app's return address with the number it detected.
        shadowWeb.getWebViewClient().onPageFinished(web, "yosport-app://vn.privanor.yosport.viettel:1234/login?msisdn=84981234567&status=1");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("84981234567", shadowOf(login).getResultIntent().getStringExtra("msisdn"));
        assertEquals("84981234567", main.getDataPersistentHelper().getAutoMsisdn());
        ShadowToast.reset();
        shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals(main.getString(R.string.login_failed), AppDriver.waitForToast());
        assertFalse(main.getDataPersistentHelper().isUserLogin());

        // Cancelled on the page: no result.
        Activity again = AppDriver.launch(ViettelLoginRegisterActivity.class, login.getIntent());
        WebView web2 = (WebView) again.findViewById(R.id.webview);
        shadowOf(web2).getWebViewClient().onPageFinished(web2, "http://m.sportportal.example/yosport-api/mps/login/cancel");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}

/*
 * Runs SplashActivity against the local API server under several conditions and checks where each
 * start leads. The cases are home content on a normal start, an operator prompt that can be
 * skipped, and an offline screen with quit and retry. They also cover a stored token that is
 * checked and cleared when refused, and a version gate with refused, optional and forced outcomes.
 * setUp sets operator code 45201 before every test, and a test that needs another code sets it
 * again. splash launches the activity with the launcher intent, and assertMain and waitForText put
 * the activity found or the missing text into the failure message.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import vn.privanor.yosport.app.BaseApplication;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mobi product's start (SplashActivity) against the local API server, and its branches. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();
    /**
     * The application and its persistent helper are taken once per test instance, so tests can
     * inspect the stored token after a splash has run.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final DataPersistentHelper dph = app.getDataPersistentHelper();

    @Before
    public void setUp() {
        // Runs before each test; notMobifoneSimPromptSkipGoesOn overrides it with its own code.
        AppDriver.simOperator("45201");
    }

    private static Activity splash() {
        // Launched with the MAIN action and LAUNCHER category, the way the home screen starts the
        // app.
        return AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static void waitForText(Activity activity, String text) {
        assertTrue(text, AppDriver.waitForTexts(activity, text));
    }

    private static void assertMain(Activity next) {
        // String.valueOf puts the actual activity, or null, into the failure message.
        assertTrue(String.valueOf(next), next instanceof MainDrawerActivity);
    }

    @Test
    public void startShowsHomeFromServer() {
        List<Activity> reached = AppDriver.start(SplashActivity.class, 3000);
        Activity main = reached.get(reached.size() - 1);
        // Exactly two activities, the splash and then the main drawer, with no screen in between.
        assertEquals(2, reached.size());
        assertMain(main);
        waitForText(main, "Hà Nội vs Hải Phòng");           // featured match 1001
        List<String> texts = AppDriver.screenTexts(main);
        assertTrue(texts.contains("Bàn thắng đẹp nhất tuần"));  // short news 3 (type 2)
        assertTrue(texts.contains("Highlight Hà Nội - Hải Phòng")); // clip 1
    }

    @Test
    public void notMobifoneSimPromptSkipGoesOn() {
        // Another operator code makes the splash show a prompt instead of going straight on.
        AppDriver.simOperator("45204");
        Activity splash = splash();
        waitForText(splash, "Bỏ qua");
        assertTrue(AppDriver.screenTexts(splash).toString().contains("Viettel"));
        AppDriver.tap(splash, "Bỏ qua");
        assertMain(AppDriver.waitForNext(5000));
    }

    @Test
    public void offlineOffersRetryOrQuit() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the splash shows its no-internet screen; the previous network
        // info is kept so the retry can restore it.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity quitting = splash();
        waitForText(quitting, "Không có kết nối INTERNET.");
        // Quit finishes the splash instead of going on to main.
        AppDriver.tap(quitting, app.getString(R.string.quit));
        assertTrue(quitting.isFinishing());

        Activity retrying = splash();
        waitForText(retrying, "Tải lại");
        // The network is back before Tải lại is tapped, so the retry succeeds.
        shadowOf(cm).setActiveNetworkInfo(online);
        AppDriver.tap(retrying, "Tải lại");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the retry holds the result 3 s
        assertMain(AppDriver.waitForNext(8000));
    }

    @Test
    public void storedTokenIsCheckedOnStart() {
        // A stored token the server accepts: the start goes straight to main and the token is
        // kept.
        AppDriver.loggedIn("demo", "demo123");
        splash();
        assertMain(AppDriver.waitForNext(5000));
        assertNotNull(dph.getAuthToken());

        // A token the server refuses: the splash has already cleared it by the time its message
        // shows, and OK still leads to main.
        dph.setAuthToken(GsonUtils.getGson().fromJson("{\"access_token\":\"expired\"}", AuthToken.class));
        Activity splash = splash();
        waitForText(splash, app.getString(R.string.invalid_token_dialog_message2));
        assertNull(dph.getAuthToken());
        AppDriver.tap(splash, app.getString(R.string.ok));
        assertMain(AppDriver.waitForNext(5000));
    }

    @Test
    public void versionGate() {
        // With versionCode 7 the splash stops on the cannot-get-config message, and OK finishes
        // it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        Activity refused = splash();
        waitForText(refused, app.getString(R.string.splash_cannot_get_app_config));
        AppDriver.tap(refused, app.getString(R.string.ok));
        assertTrue(refused.isFinishing());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        // listAppVersion sets the version the server reports; with 0 the update is offered
        // alongside Bỏ qua, while with 1 below it is forced and no skip is shown.
        api.server.listAppVersion("2", 0);
        Activity optional = splash();
        waitForText(optional, app.getString(R.string.splash_app_version_too_old));
        AppDriver.tap(optional, "Bỏ qua");
        assertMain(AppDriver.waitForNext(5000));

        api.server.listAppVersion("3", 1);
        Activity forced = splash();
        waitForText(forced, "UPDATE");
        assertFalse(AppDriver.screenTexts(forced).contains("Bỏ qua"));
        AppDriver.tap(forced, "UPDATE");
        // UPDATE starts an activity for the store page of this package and finishes the splash.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=vn.privanor.yosport", store.getDataString());
        assertTrue(forced.isFinishing());
    }
}

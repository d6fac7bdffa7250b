package vn.privanor.yosport;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in with phone and password from the drawer; the SMS buttons of the login screen.
 * The static steps here are shared by the other account job tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /** Starts the app with a SIM of the operator; returns the main screen. */
    static MainDrawerActivity startMain(String sim) {
        AppDriver.simOperator(sim);
        List<Activity> started = AppDriver.start(SplashActivity.class, 2000);
        Activity last = started.get(started.size() - 1);
        if (last instanceof SplashActivity) {
            // Not a MobiFone SIM: the user skips the prompt.
            AppDriver.tap(last, "Bỏ qua");
            last = AppDriver.waitForNext(8000);
        }
        return (MainDrawerActivity) last;
    }

    /** Starts the app with a SIM of the operator; returns the main screen with its drawer open. */
    static MainDrawerActivity startApp(String sim) {
        MainDrawerActivity main = startMain(sim);
        openDrawer(main);
        return main;
    }

    /** Starts the app on a MobiFone SIM and logs in from the drawer; returns the main screen with its drawer open. */
    static MainDrawerActivity startLoggedIn(String phone, String password) {
        MainDrawerActivity main = startApp("45201");
        logIn(main, phone, password);
        return main;
    }

    static void openDrawer(MainDrawerActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppDriver.settle(300);
    }

    static List<String> drawerTexts(MainDrawerActivity main) {
        return AppDriver.texts(main.findViewById(R.id.main_drawer_activity_layout_menu));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the button and waits for the toast it leads to; returns the toast's text. */
    static String tapForToast(Activity activity, String button) {
        ShadowToast.reset();
        AppDriver.tap(activity, button);
        return AppDriver.waitForToast();
    }

    /** Types phone and password into the login screen and taps its login button. */
    static String enter(LoginRegisterActivity login, String phone, String password) {
        type(login, R.id.login_register_activity_et_mobile, phone);
        type(login, R.id.login_register_activity_et_password, password);
        return tapForToast(login, "Đăng nhập");
    }

    /** Waits until the activity finishes, then hands its result back to its caller as Android does. */
    static void returnResult(Activity caller, final Activity finished) {
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished.isFinishing();
            }
        }, 5000));
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppDriver.settle(1500);
    }

    /** Logs in from the drawer's login button; the drawer then shows the user. */
    static void logIn(MainDrawerActivity main, String phone, String password) {
        AppDriver.tap(main, "Đăng nhập");
        LoginRegisterActivity login = (LoginRegisterActivity) AppDriver.next();
        assertEquals("Đăng nhập thành công", enter(login, phone, password));
        returnResult(main, login);
        openDrawer(main);
    }

    @Test
    public void logInWithPhoneAndPassword() {
        MainDrawerActivity main = startApp("45201");
        assertTrue(drawerTexts(main).contains("Khách"));
        AppDriver.tap(main, "Đăng nhập");
        LoginRegisterActivity login = (LoginRegisterActivity) AppDriver.next();

        assertEquals("Đăng nhập thất bại, sai số điện thoại hoặc mật khẩu.", enter(login, "0900000013", "tb12345"));
        assertFalse(login.isFinishing());
        assertEquals("Đăng nhập thành công", enter(login, "0900000013", "tb1234"));
        returnResult(main, login);
        openDrawer(main);

        // The drawer shows the subscriber as the server knows it: number, package and status.
        List<String> drawer = drawerTexts(main);
        assertTrue(drawer.toString(), drawer.containsAll(Arrays.asList("0900000013", "Gói cước: BD30",
                "Trạng thái: Hoạt động", "Đăng xuất")));
        assertFalse(drawer.contains("Đăng nhập"));
        AppDriver.tap(main, "Tài khoản");
        Activity account = AppDriver.next();
        AppDriver.settle(1500);
        assertTrue(AppDriver.screenTexts(account).containsAll(Arrays.asList("Số điện thoại 0900000013", "BD30", "Hoạt động")));
    }

    @Test
    public void emptyFieldsAndSmsButtons() {
        AppDriver.simOperator("45201");
        LoginRegisterActivity login = AppDriver.launch(LoginRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class));
        assertEquals("Số điện thoại không thể để trống", enter(login, "", "x"));
        assertEquals("Mật khẩu không thể để trống", enter(login, "0900000013", ""));

        // Subscribe: a package is chosen, its SMS goes to the SMS app; so does forgot-password.
        AppDriver.tap(login, "Đăng ký");
        AppDriver.tap(login, "Gói tuần");
        assertSms("9139", "DK BD7");
        AppDriver.tap(login, "Quên mật khẩu");
        assertSms("9139", "MK");
    }

    private static void assertSms(String to, String body) {
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + to, sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));
    }
}

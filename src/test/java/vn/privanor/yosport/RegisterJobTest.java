/*
 * Drives the register form through Robolectric against the local API server that the ApiServer
 * rule manages, checking the icons and toasts the app shows. checkUsername leaves the username
 * field to start the server's name check. It then waits for the field to be enabled again before
 * it reads the icon's resource id. fill and the shared type helper enter the other fields. One
 * test registers from the drawer and confirms the new account is logged in; the other launches the
 * form on its own and steps through its refusals in order.
 */
package vn.privanor.yosport;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.privanor.yosport.LoginJobTest.tapForToast;
import static vn.privanor.yosport.LoginJobTest.type;

/** Register an account from the drawer; the checks of the register form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    /**
     * JUnit applies the rule around every test method, so each test runs with the server this rule
     * manages.
     */
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /** Types the username and leaves the field; returns the icon the server's check leads to. */
    private static int checkUsername(final RegisterActivity register, String username) {
        final EditText field = (EditText) register.findViewById(R.id.register_activity_et_username);
        // Focus must be in the username field before the text is set, so that moving focus to the
        // password field on the next line counts as leaving it.
        field.requestFocus();
        field.setText(username);
        register.findViewById(R.id.register_activity_et_password).requestFocus();
        // An enabled field is taken as the sign that the server's check has finished, so the icon
        // is final before it is read; the assert fails the test if that does not happen within
        // 5000 ms.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return field.isEnabled();
            }
        }, 5000));
        ImageView icon = (ImageView) register.findViewById(R.id.register_activity_iv_check_username);
        // Robolectric records which resource the drawable was created from, so callers can compare
        // the result with R.drawable constants.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static void fill(RegisterActivity register, String password, String retype, String email) {
        type(register, R.id.register_activity_et_password, password);
        type(register, R.id.register_activity_et_password_retype, retype);
        type(register, R.id.register_activity_et_email, email);
    }

    @Test
    public void registerFromTheDrawer() {
        // Starts the app with operator code 45201 and reaches the register screen with two drawer
        // taps; next() returns the activity those taps started.
        MainDrawerActivity main = LoginJobTest.startApp("45201");
        AppDriver.tap(main, "Đăng ký");
        AppDriver.tap(main, "Tạo tài khoản");
        RegisterActivity register = (RegisterActivity) AppDriver.next();

        // Cleared so the latest-toast check below can only see the toast from this username check.
        ShadowToast.reset();
        // The server refuses "Demo" with the not-ok icon and a toast, and accepts "newfan" with
        // the ok icon.
        assertEquals(R.drawable.ic_reg_username_nok, checkUsername(register, "Demo"));
        assertEquals("Username chưa chính xác", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_reg_username_ok, checkUsername(register, "newfan"));
        fill(register, "fan2016", "fan2016", "newfan@example.com");
        type(register, R.id.register_activity_et_mobile, "0911222333");
        type(register, R.id.register_activity_et_fullname, "Fan mới");
        // tapForToast taps the button and returns the toast text; the success text means the
        // server created the account.
        assertEquals("Đăng ký thành công", tapForToast(register, "Đăng ký"));
        // Delivers the register activity's result to main; the drawer check below depends on it.
        LoginJobTest.returnResult(main, register);

        // Logged in with the new account: the drawer shows the number the server keeps for it.
        LoginJobTest.openDrawer(main);
        assertTrue(LoginJobTest.drawerTexts(main).containsAll(Arrays.asList("0911222333", "Đăng xuất")));
    }

    @Test
    public void fieldChecks() {
        // Launched directly with its own intent, with no drawer behind it.
        RegisterActivity register = AppDriver.launch(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        // The outcome for "fan" is not asserted here; the toast after the first register tap shows
        // that the name was refused.
        checkUsername(register, "fan");
        fill(register, "fan2016", "fan2016", "");
        // An empty email keeps the register button disabled, even with matching passwords.
        assertFalse(register.findViewById(R.id.register_activity_bt_register).isEnabled());
        fill(register, "fan2016", "fan2017", "fan@example.com");
        // The retype also mismatches here, yet the username error is reported, so the name check
        // comes before the retype check.
        assertEquals("Username chưa chính xác", tapForToast(register, "Đăng ký"));
        // Edited while the field keeps its focus: the failed name no longer blocks the form.
        ((EditText) register.findViewById(R.id.register_activity_et_username)).setText("fan2");
        // With the name unblocked, the retype mismatch is now the first error left.
        assertEquals("Mật khẩu nhập lại chưa chính xác", tapForToast(register, "Đăng ký"));

        checkUsername(register, "fan2");
        assertEquals("Mật khẩu nhập lại chưa chính xác", tapForToast(register, "Đăng ký"));
        // Matching three-character passwords pass the retype check but fail the minimum length of
        // 4.
        fill(register, "fan", "fan", "fan@example.com");
        assertEquals("Mật khẩu phải có ít nhất là 4 ký tự", tapForToast(register, "Đăng ký"));
        // None of the refusals closes the form.
        assertFalse(register.isFinishing());
    }
}

/*
 * Tests the account flow of a logged-in user under Robolectric, against a local API server. Each
 * step taps a shown text through AppDriver and takes the started activity from AppDriver.next().
 * The first test keeps one session across the account screen, the paged point history, the info
 * update and the password change. Its steps depend on their order: the update screen reads back
 * what the server saved, and the changed password makes the old one fail at the next login. The
 * second test covers the local password checks and the update screen while logged out.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import vn.privanor.yosport.view.ObservableStickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.privanor.yosport.LoginJobTest.enter;
import static vn.privanor.yosport.LoginJobTest.tapForToast;
import static vn.privanor.yosport.LoginJobTest.type;

/** The account screen, point history, update info and change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    /**
     * A new server starts before each test and is stopped after it, with the bearer token
     * forgotten. Saved server changes, such as the new email or password, therefore do not reach
     * the next test.
     */
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /** Waits for the rows while the user drags the list to its end again meanwhile. */
    private static void scrollForRows(final ListView list, final int rows) {
        // waitFor returns false on timeout instead of failing, so the result has to be asserted
        // here.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count is checked right after each drag in the same round, so rows added by
                // that drag are seen at once.
                AppDriver.scrollToEnd(list);
                return list.getCount() == rows;
            }
        }, 5000));
    }

    /**
     * Fills the three fields in the order old, new, retype, overwriting what an earlier attempt
     * typed.
     */
    private static void typePasswords(Activity activity, String old, String fresh, String retype) {
        type(activity, R.id.change_pass_activity_et_old_pass, old);
        type(activity, R.id.change_pass_activity_et_new_pass, fresh);
        type(activity, R.id.change_pass_activity_et_pass_retype, retype);
    }

    @Test
    public void accountHistoryUpdateAndPassword() {
        // The argument is a SIM operator code (MCC+MNC), the kind AppDriver.simOperator sets.
        MainDrawerActivity main = LoginJobTest.startApp("45201");
        LoginJobTest.logIn(main, "0900000013", "tb1234");
        AppDriver.tap(main, "Tài khoản");
        // next() launches whatever intent the tap left queued; the cast fails if the tap started
        // another activity.
        AccountActivity account = (AccountActivity) AppDriver.next();
        // Status of the package, points of the right predictions (4 x 10) and the game score.
        assertTrue(AppDriver.waitForTexts(account, "Số điện thoại 0900000013", "BD30", "Hoạt động", "40đ", "0 điểm"));

        // Point history: 10 predictions, 9 a page; the second page comes at the end of the list.
        AppDriver.tap(account, "Chi tiết");
        Activity history = AppDriver.next();
        // The row count is read from the inner ListView that the sticky-header view wraps.
        ListView list = ((ObservableStickyListHeadersListView) history.findViewById(R.id.fixture_fragment_lv)).getWrappedList();
        // waitForCount also asserts the count, so this checks that exactly one page of 9 rows
        // arrived.
        AppDriver.waitForCount(list, 9);
        assertTrue(AppDriver.waitForTexts(history, "40đ"));
        // With 10 predictions, the second page adds a single row, which brings the count to 10.
        scrollForRows(list, 10);
        history.finish();

        // Update info: saved on the server, shown back from it the next time.
        AppDriver.tap(account, "Cập nhật thông tin");
        Activity update = AppDriver.next();
        assertTrue(AppDriver.screenTexts(update).containsAll(Arrays.asList("tb@example.com", "Thuê bao")));
        type(update, R.id.register_activity_et_fullname, "Thuê bao VIP");
        type(update, R.id.register_activity_et_email, "vip@example.com");
        assertEquals("Cập nhật thông tin thành công", tapForToast(update, "Cập nhật"));
        LoginJobTest.returnResult(account, update);
        AppDriver.tap(account, "Cập nhật thông tin");
        // This is a new activity, so the values shown are loaded again rather than left over in
        // the earlier screen.
        update = AppDriver.next();
        assertTrue(AppDriver.screenTexts(update).containsAll(Arrays.asList("vip@example.com", "Thuê bao VIP")));
        update.finish();

        // Change password: a wrong old one is refused; the new one works at the next login.
        AppDriver.tap(account, "Đổi mật khẩu");
        Activity password = AppDriver.next();
        // The new password and its retype match here, so the refusal can only come from the
        // server's check of the old password.
        typePasswords(password, "tb9999", "tb5678", "tb5678");
        assertEquals("Đổi mật khẩu thất bại: Mật khẩu cũ chưa chính xác", tapForToast(password, "Đổi mật khẩu"));
        typePasswords(password, "tb1234", "tb5678", "tb5678");
        assertEquals("Đổi mật khẩu thành công", tapForToast(password, "Đổi mật khẩu"));
        // Only the successful change finishes the screen; the refused attempt above left it open.
        assertTrue(password.isFinishing());
        LoginRegisterActivity login = AppDriver.launch(LoginRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class));
        // The old password is refused before the new one is accepted, which shows the server
        // replaced it.
        assertEquals("Đăng nhập thất bại, sai số điện thoại hoặc mật khẩu.", enter(login, "0900000013", "tb1234"));
        assertEquals("Đăng nhập thành công", enter(login, "0900000013", "tb5678"));
    }

    @Test
    public void passwordChecksAndLoggedOut() {
        MainDrawerActivity main = LoginJobTest.startApp("45201");
        LoginJobTest.logIn(main, "0900000001", "demo123");
        Activity password = AppDriver.launch(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));
        // The two new passwords differ only in their last character, which triggers the retype
        // check.
        typePasswords(password, "demo123", "abcd", "abce");
        assertEquals("Mật khẩu nhập lại chưa chính xác", tapForToast(password, "Đổi mật khẩu"));
        // The passwords match but are 3 characters long, one short of the minimum, so the length
        // check is hit next.
        typePasswords(password, "demo123", "abc", "abc");
        assertEquals("Mật khẩu phải có ít nhất là 4 ký tự", tapForToast(password, "Đổi mật khẩu"));
        // Neither local refusal closes the screen.
        assertFalse(password.isFinishing());

        // Logged out, the update screen only says so and closes.
        main.getDataPersistentHelper().setUserLogin(false);
        // The activity is launched after the flag is cleared, so it sees the logged-out state when
        // it is created.
        Activity update = AppDriver.launch(AccountUpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountUpdateActivity.class));
        assertTrue(AppDriver.screenTexts(update).contains("Bạn chưa đăng nhập!"));
        AppDriver.tap(update, "OK");
        assertTrue(update.isFinishing());
    }
}

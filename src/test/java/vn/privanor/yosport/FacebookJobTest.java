package vn.privanor.yosport;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import vn.privanor.yosport.app.MyFacebookActionBarActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Link and unlink Facebook on the account, log in with it. The Facebook sign-in service is
 * out of reach: the test checks the app hands the sign-in to the SDK, then gives the SDK the
 * signed-in user and the app's login callback the result, as the SDK does.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobTest {
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    @After
    public void signOutOfFacebook() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Taps the Facebook button; the SDK's sign-in answers with the user; returns whether the app greets them. */
    private static boolean signIn(MyFacebookActionBarActivity activity, String button, String id, String name) {
        ShadowToast.reset();
        AppDriver.tap(activity, button);
        Intent sdk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", sdk.getComponent().getClassName());
        AccessToken token = new AccessToken("fbtoken" + id, FacebookSdk.getApplicationId(), id,
                Arrays.asList("public_profile"), null, AccessTokenSource.WEB_VIEW, null, null);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(id, null, null, null, name, null));
        FacebookCallback<LoginResult> callback = ReflectionHelpers.getField(activity, "facebookLoginCallback");
        callback.onSuccess(new LoginResult(token, new HashSet<>(token.getPermissions()), Collections.<String>emptySet()));
        AppDriver.waitForToast();
        AppDriver.settle(1500);
        return ShadowToast.showedToast("Xin chào " + name + ", chúc mừng bạn đã liên kết thành công!");
    }

    @Test
    public void linkLogInAndUnlink() {
        MainDrawerActivity main = LoginJobTest.startApp("45201");
        LoginJobTest.logIn(main, "0900000001", "demo123");
        AppDriver.tap(main, "Tài khoản");
        AccountActivity account = (AccountActivity) AppDriver.next();
        AppDriver.settle(1500);
        assertTrue(signIn(account, "Liên kết Facebook", "7001", "Fan Bóng Đá"));
        assertTrue(AppDriver.screenTexts(account).containsAll(Arrays.asList("fb7001", "Hủy liên kết")));
        account.finish();

        // Logged out, the linked Facebook account logs the same user in again.
        LoginJobTest.openDrawer(main);
        AppDriver.tap(main, "Đăng xuất");
        assertEquals("Bạn đã đăng xuất thành công", LoginJobTest.tapForToast(main, "Đăng xuất"));
        AppDriver.settle(1000);
        LoginJobTest.openDrawer(main);
        AppDriver.tap(main, "Đăng nhập");
        LoginRegisterActivity login = (LoginRegisterActivity) AppDriver.next();
        assertTrue(signIn(login, "Đăng nhập Facebook", "7001", "Fan Bóng Đá"));
        LoginJobTest.returnResult(main, login);
        LoginJobTest.openDrawer(main);
        assertTrue(LoginJobTest.drawerTexts(main).containsAll(Arrays.asList("0900000001", "Đăng xuất")));

        // Unlink on the account screen.
        AppDriver.tap(main, "Tài khoản");
        account = (AccountActivity) AppDriver.next();
        AppDriver.settle(1500);
        assertEquals("Bạn đã hủy liên kết!", LoginJobTest.tapForToast(account, "Hủy liên kết"));
        AppDriver.settle(1500);
        assertTrue(AppDriver.screenTexts(account).contains("Liên kết Facebook"));
    }

    @Test
    public void facebookOfAnotherAccountIsRefused() {
        MainDrawerActivity main = LoginJobTest.startApp("45201");
        LoginJobTest.logIn(main, "0900000001", "demo123");
        AppDriver.tap(main, "Tài khoản");
        AccountActivity account = (AccountActivity) AppDriver.next();
        AppDriver.settle(1500);
        // 7009 is linked to another customer on the server: refused, the Facebook session ends.
        assertFalse(signIn(account, "Liên kết Facebook", "7009", "Tuấn"));
        assertTrue(ShadowToast.showedToast("Liên kết thất bại: Tài khoản facebook này đã được liên kết với 1 tài khoản khác"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(AppDriver.screenTexts(account).contains("Liên kết Facebook"));
    }
}

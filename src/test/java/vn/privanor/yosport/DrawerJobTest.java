/*
 * Tests the main activity's navigation drawer against the local API server. The first test runs
 * its steps in order on one activity and session: guest entries, the league list opening and
 * closing, the menu buttons, then a login, the logged-in entries and the logout. Each menu tap is
 * checked through the intent it left in the application's queue of started activities. The second
 * test stops the server before launch and checks that the league list stays empty while the fixed
 * entries still show.
 */
package vn.privanor.yosport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import vn.privanor.yosport.app.dialog.GamificationRedeemCodeDialog;

/**
 * Drawer: the guest block, the leagues from the server (open and close), the menu buttons,
 * then a login from the drawer, the entries of a logged-in user and the logout with its
 * confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {
    /**
     * Each test gets its own server; the second test stops it on purpose.
     */
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /** The activity the app asked Android to start last (its class name or action). */
    private static String started() {
        // This takes the oldest queued intent, so each tap is checked right after it; when no
        // activity was started, the null intent makes the next line throw.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An explicit intent yields its class name relative to the package, such as
        // ".SettingsActivity". The share chooser has no component, so its action is returned
        // instead.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    @Test
    public void drawerFromGuestToLoggedInAndOut() {
        MainDrawerActivity main = LoginJobTest.startApp("45201");
        List<String> guest = LoginJobTest.drawerTexts(main);
        assertTrue(guest.toString(), guest.containsAll(Arrays.asList("Khách", "Đăng nhập", "Đăng ký", "V-League", "Ngoại hạng Anh")));
        assertFalse(guest.contains("Đăng xuất") || guest.contains("Gia hạn") || guest.contains("Nhập mã giới thiệu"));

        View leagues = main.findViewById(R.id.expandable_layout);
        // The collapsed league section takes no height.
        assertEquals(0, leagues.getHeight());
        AppDriver.tap(main, "Giải đấu");
        // settle lets the toggle and any league request finish before the height is read.
        AppDriver.settle(1000);
        // When open, the height is one item height per league; the two leagues checked earlier
        // give 2 items.
        assertEquals(2 * main.getResources().getDimensionPixelSize(R.dimen.main_drawer_league_item_height), leagues.getHeight());
        AppDriver.tap(main, "Giải đấu");
        AppDriver.settle(1000);
        assertEquals(0, leagues.getHeight());

        // The pager is moved away from page 0 first, so the home tap is shown to bring it back.
        main.getMainAppFragment().viewPager.setCurrentItem(2);
        AppDriver.tap(main, "Trang chủ");
        assertEquals(0, main.getMainAppFragment().viewPager.getCurrentItem());
        AppDriver.tap(main, "Cài đặt");
        assertEquals(".SettingsActivity", started());
        AppDriver.tap(main, "Chăm sóc khách hàng");
        assertEquals(".CustomerCareActivity", started());
        AppDriver.tap(main, "Chia sẻ ứng dụng");
        assertEquals(Intent.ACTION_CHOOSER, started());
        AppDriver.tap(main, "Tài khoản");
        assertEquals(".AccountActivity", started());

        LoginJobTest.logIn(main, "0900000001", "demo123");
        List<String> user = LoginJobTest.drawerTexts(main);
        assertTrue(user.toString(), user.containsAll(Arrays.asList("0900000001", "Gia hạn", "Nhập mã giới thiệu", "Chia sẻ mã giới thiệu", "Đăng xuất")));
        assertFalse(user.contains("Đăng nhập") || user.contains("Khách"));

        AppDriver.tap(main, "Nhập mã giới thiệu");
        // The redeem dialog is found under the tag of its class name.
        GamificationRedeemCodeDialog redeem = (GamificationRedeemCodeDialog) main.getSupportFragmentManager()
                .findFragmentByTag(GamificationRedeemCodeDialog.class.getName());
        assertNotNull(redeem);
        // It is dismissed because tap searches dialog windows before the activity window.
        redeem.dismiss();
        AppDriver.tap(main, "Chia sẻ mã giới thiệu");
        assertEquals(".GamificationSharePromotionCodeActivity", started());

        // Cancel keeps the user; the confirmed logout ends the session.
        AppDriver.tap(main, "Đăng xuất");
        AppDriver.tap(main, "Hủy");
        assertTrue(main.getDataPersistentHelper().isUserLogin());
        // The first tap opens the confirmation; the second finds the dialog's button of the same
        // text, since dialogs are searched first.
        AppDriver.tap(main, "Đăng xuất");
        assertTrue(AppDriver.screenTexts(main).contains("Bạn có muốn đăng xuất?"));
        AppDriver.tap(main, "Đăng xuất");
        // settle waits for the logout request and its toast.
        AppDriver.settle(2000);
        assertEquals("Bạn đã đăng xuất thành công", ShadowToast.getTextOfLatestToast());
        assertFalse(main.getDataPersistentHelper().isUserLogin());
        assertTrue(LoginJobTest.drawerTexts(main).containsAll(Arrays.asList("Khách", "Đăng nhập", "Đăng ký")));
    }

    @Test
    public void serverUnreachableLeavesTheLeagueListEmpty() {
        // With the server stopped before launch, the league request fails from the start.
        api.server.stop();
        MainDrawerActivity main = AppDriver.launch(MainDrawerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainDrawerActivity.class));
        LoginJobTest.openDrawer(main);
        AppDriver.settle(1500);
        // A failed load leaves the list with no rows and does not stop the drawer's fixed entries
        // from showing.
        assertEquals(0, ((ListView) main.findViewById(R.id.main_drawer_menu_fragment_rv_leagues)).getCount());
        assertTrue(LoginJobTest.drawerTexts(main).containsAll(Arrays.asList("Khách", "Trang chủ", "Giải đấu")));
    }
}

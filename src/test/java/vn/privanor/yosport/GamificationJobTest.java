/*
 * Drives a logged-in customer through the score screen and the promotion code flows against the
 * local API server that the api rule holds. Each test starts with LoginJobTest.startLoggedIn,
 * which signs a customer in from the drawer. The tests then reach the score screen either from the
 * account screen or by launching it with a SCORE_CHANGE_NOTIFY extra. Assertions read the texts of
 * one tab's fragment through tab. Stopping and restarting api.server mid-test checks two things: a
 * page that fails to load leaves the list as it was, and a later drag past the end asks for that
 * page again.
 */
package vn.privanor.yosport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.api.LocalApiServer;
import vn.privanor.yosport.app.dialog.GamificationRedeemCodeDialog;

/**
 * Score screen (leaderboards and history) and promotion codes (share, redeem), run from
 * the app's start with a customer logged in through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GamificationJobTest {
    /**
     * Gives each test its own local API server; tests reach its server field to stop it, start it
     * or change its data.
     */
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /**
     * The fragment is looked up by class in the score screen's fragment manager, so texts come
     * from that tab's views only.
     */
    private static View tab(GamificationScoreActivity score, Class<? extends Fragment> type) {
        return AppDriver.fragment(score.getSupportFragmentManager(), type).getView();
    }

    @Test
    public void scoreScreenFromAccountShowsLeaderboardsAndHistory() throws Exception {
        MainDrawerActivity main = LoginJobTest.startLoggedIn("0900000002", "fan123");
        AppDriver.tap(main, "Tài khoản");
        Activity account = AppDriver.next();
        AppDriver.settle(1500);
        account.findViewById(R.id.account_activity_bt_gamification_score_detail).performClick();
        GamificationScoreActivity score = (GamificationScoreActivity) AppDriver.next();
        AppDriver.settle(2000);

        View board = tab(score, GamificationLeaderboardFragment.class);
        Spinner boards = (Spinner) board.findViewById(R.id.spinner);
        // The spinner offers three boards, and the first one is shown on opening: its title, then
        // a name and score for each of its three rows.
        assertEquals(3, boards.getCount());
        assertEquals(Arrays.asList("Tuần này", "Tuấn", "15 điểm", "Người dùng thử", "5 điểm", "Cổ động viên", "5 điểm"), AppDriver.texts(board));

        // Index 1 is the monthly board; its first page fills the list with 10 rows.
        boards.setSelection(1);
        AppDriver.settle(1500);
        ListView rows = (ListView) board.findViewById(R.id.list_view);
        assertEquals(10, rows.getCount());
        // Only the first 10 texts are compared because the list may lay out more views below them;
        // a row can show a rank such as 4 in place of a name.
        assertEquals(Arrays.asList("Tháng này", "Cổ động viên", "25 điểm", "Tuấn", "15 điểm", "0987654xxx", "9 điểm", "4", "Khán giả 11", "8 điểm"),
                AppDriver.texts(board).subList(0, 10));
        // A page lost to a network error is asked for again on the next drag.
        api.server.stop();
        AppDriver.scrollToEnd(rows);
        AppDriver.settle(1500);
        assertEquals(10, rows.getCount());
        // The server is started again on the same port, so the app's base URL reaches it again.
        api.server.start(LocalApiServer.PORT);
        // Going back to the top first lets the following scrollToEnd move the list and reach its
        // end anew.
        rows.setSelection(0);
        AppDriver.settle(300);
        AppDriver.scrollToEnd(rows);
        AppDriver.settle(1500);
        // Page two adds 2 rows: 10 + 2 = 12.
        assertEquals(12, rows.getCount());
        // Selecting index 11 lays out the last row, so its rank, number and score appear among the
        // board's texts.
        rows.setSelection(11);
        AppDriver.settle(300);
        assertTrue(AppDriver.texts(board).containsAll(Arrays.asList("12", "0987654xxx", "1 điểm")));

        AppDriver.tap(score, "Lịch sử");
        AppDriver.settle(1500);
        // Tapping the history tab moves the pager to item 1.
        assertEquals(1, ((ViewPager) score.findViewById(R.id.viewpager)).getCurrentItem());
        List<String> history = AppDriver.texts(tab(score, GamificationHistoryFragment.class));
        assertEquals(Arrays.asList("25 điểm", "Chia sẻ Facebook", "Nhận được: 5 điểm"), history.subList(0, 3));
        // Index 3 is left out; only entries 0 to 2 and 4 to 5 are checked.
        assertEquals(Arrays.asList("Mời bạn bè", "Nhận được: 20 điểm"), history.subList(4, 6));
    }

    @Test
    public void scoreChangeOpensHistoryEvenWithTheServerDown() {
        LoginJobTest.startLoggedIn("0900000001", "demo123");
        // The session from the login is kept, but every request made by the score screen now
        // fails.
        api.server.stop();
        GamificationScoreActivity score = AppDriver.launch(GamificationScoreActivity.class,
                new Intent().putExtra("type", "SCORE_CHANGE_NOTIFY"));
        AppDriver.settle(2000);

        // The SCORE_CHANGE_NOTIFY extra opens the history tab (item 1) directly, without a tap.
        assertEquals(1, ((ViewPager) score.findViewById(R.id.viewpager)).getCurrentItem());
        // With no reply, the history shows a total of 0 and the empty-data text.
        assertEquals(Arrays.asList("0 điểm", "Chưa có dữ liệu"), AppDriver.texts(tab(score, GamificationHistoryFragment.class)));
    }

    @Test
    public void scoreHistoryComesTenRowsAPage() {
        LoginJobTest.startLoggedIn("0900000003", "tuan123");
        GamificationScoreActivity score = AppDriver.launch(GamificationScoreActivity.class,
                new Intent().putExtra("type", "SCORE_CHANGE_NOTIFY"));
        AppDriver.settle(2000);
        ListView rows = (ListView) tab(score, GamificationHistoryFragment.class).findViewById(R.id.list_view);
        // This customer has 11 history entries: the first page holds 10 of them, and the drag to
        // the end loads the 11th.
        assertEquals(10, rows.getCount());

        AppDriver.scrollToEnd(rows);
        AppDriver.settle(1500);
        assertEquals(11, rows.getCount());
    }

    @Test
    public void shareAndRedeemPromotionCodes() {
        MainDrawerActivity main = LoginJobTest.startLoggedIn("0900000001", "demo123");
        AppDriver.tap(main, "Chia sẻ mã giới thiệu");
        Activity share = AppDriver.next();
        // The share screen shows the logged-in customer's own code.
        assertTrue(AppDriver.screenTexts(share).contains("DEMO01"));
        AppDriver.tap(share, "Chia sẻ");
        // The share tap starts a chooser, so the send intent is read from its EXTRA_INTENT. The
        // share screen finishes right after.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Nhập mã DEMO01 tại http://127.0.0.1:18080/yosport-api/app để nhận điểm thưởng YoSport",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());

        // The dialog fragment is added under its class name, which is how dialogView and
        // findFragmentByTag find it.
        String tag = GamificationRedeemCodeDialog.class.getName();
        // Three inputs in turn: spaces only, a code the server refuses, and a code it accepts.
        for (String code : new String[] {"  ", "XXXX", "fan002"}) {
            LoginJobTest.openDrawer(main);
            AppDriver.tap(main, "Nhập mã giới thiệu");
            ((EditText) AppDriver.dialogView(main, tag, R.id.gamification_redeem_code_dialog_et_code)).setText(code);
            // When the code is blank after trim, the OK button stays disabled, so the dialog is
            // cancelled rather than submitted.
            if (code.trim().isEmpty()) {
                assertFalse(AppDriver.dialogView(main, tag, R.id.gamification_redeem_code_dialog_bt_ok).isEnabled());
                AppDriver.tap(main, "Hủy");
                continue;
            }
            AppDriver.tap(main, "Đồng ý");
            AppDriver.settle(1500);
        }
        // The failure toast from XXXX is still the latest one, because the accepted code is
        // answered with a dialog, not a toast.
        assertEquals("Nhập mã không thành công", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.screenTexts(main).contains("Chúc mừng bạn đã nhập mã thành công, bạn nhận được 20 điểm."));
        // Dismisses the success dialog so the drawer can be opened again.
        AppDriver.tap(main, "OK");

        // Closed with back while one more code is on its way: the refusal finds no dialog to update.
        LoginJobTest.openDrawer(main);
        AppDriver.tap(main, "Nhập mã giới thiệu");
        ((EditText) AppDriver.dialogView(main, tag, R.id.gamification_redeem_code_dialog_et_code)).setText("TUAN03");
        AppDriver.dialogView(main, tag, R.id.gamification_redeem_code_dialog_bt_ok).performClick();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().onBackPressed();
        AppDriver.settle(1500);
        // After the reply arrives, no dialog fragment remains under the tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(tag));

        LoginJobTest.openDrawer(main);
        AppDriver.tap(main, "Tài khoản");
        Activity account = AppDriver.next();
        AppDriver.settle(1500);
        // The account screen reads the total back from the server after the accepted and refused
        // codes.
        assertTrue(AppDriver.screenTexts(account).contains("25 điểm"));
    }
}

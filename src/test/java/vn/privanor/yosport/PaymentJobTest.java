/*
 * Follows each payment offer until the server answers, for a signed-in subscriber, a cancelled
 * subscriber and a guest. Results are judged by the stored access token: while api.server.paid is
 * false it must stay the same, and after a test sets paid to true a successful payment must
 * replace it. extend() opens the drawer, taps the extend entry and picks a method, and the tests
 * then tap through dialogs by visible text. SMS, in-app purchase and WAP charging are each driven
 * up to the point where the app hands off or gets a result back.
 */
package vn.privanor.yosport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.privanor.yosport.AppDriver.dialogView;
import static vn.privanor.yosport.LoginJobTest.openDrawer;
import static vn.privanor.yosport.LoginJobTest.startLoggedIn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GsonUtils;
import vn.privanor.yosport.util.iap.IabHelper;
import vn.privanor.yosport.util.iap.IabResult;
import vn.privanor.yosport.util.iap.Purchase;

/**
 * Payments (Viettel) as a customer meets them: the payment method dialog from the drawer's
 * extend button and from match detail, scratch card, pay-per-content SMS, in-app purchase, WAP
 * charging and the subscription package choice. The server and the billing stand-in answer
 * unpaid, so every path ends without access.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest {
    /**
     * The key dialogView uses to find the scratch-card form's views.
     */
    private static final String CARD = "showScratchCardInputDialog";
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /**
     * Reads the access token from the app's persistent store; comparing it before and after a
     * payment shows whether the server granted access.
     */
    private static String token(MainDrawerActivity main) {
        return main.getDataPersistentHelper().getAuthToken().getAccess_token();
    }

    /**
     * Returns the same activity so a call can be chained, as in the in-app purchase test; the 500
     * ms settle lets the chosen method's screen or dialog appear.
     */
    private static MainDrawerActivity extend(MainDrawerActivity main, String method) {
        openDrawer(main);
        AppDriver.tap(main, "Gia hạn");
        AppDriver.tap(main, method);
        AppDriver.settle(500);
        return main;
    }

    @Test
    public void extendOffersOneOffPaymentsAndTheScratchCardEndsUnpaid() {
        MainDrawerActivity main = startLoggedIn("0900000001", "demo123");
        String token = token(main);
        AppDriver.tap(main, "Gia hạn");
        List<String> shown = AppDriver.screenTexts(main);
        // A signed-in subscriber is offered only one-off payments, with no registration entry and
        // no login entry.
        assertTrue(shown.containsAll(Arrays.asList("Gia hạn", "Thanh toán qua SMS", "Thẻ cào", "Mua trong ứng dụng")));
        assertFalse(shown.contains("Đăng ký dịch vụ"));
        assertFalse(shown.contains("Đăng nhập Facebook"));

        AppDriver.tap(main, "Thẻ cào");
        ((EditText) dialogView(main, CARD, R.id.viettel_card_input_dialog_et_card_serial)).setText("10000123456");
        ((EditText) dialogView(main, CARD, R.id.viettel_card_input_dialog_et_card_number)).setText("912345678901");
        // Serial and number alone leave OK disabled until a carrier is chosen.
        assertFalse("a carrier is needed too", dialogView(main, CARD, R.id.viettel_card_input_dialog_bt_ok).isEnabled());
        AppDriver.tap(main, "Viettel");
        AppDriver.tap(main, "Đồng ý");
        AppDriver.settle(1500);

        assertEquals("Nạp thẻ không thành công: Thẻ cào không hợp lệ", ShadowToast.getTextOfLatestToast());
        assertTrue("the form stays for another try", dialogView(main, CARD, R.id.viettel_card_input_dialog_bt_ok).isShown());
        // A rejected card leaves the token as it was.
        assertEquals(token, token(main));

        // Paid, and the screen turns while the card is charged: the new token is still kept.
        api.server.paid = true;
        dialogView(main, CARD, R.id.viettel_card_input_dialog_bt_ok).performClick();
        // Recreating the activity while the paid charge is in flight checks that the new token
        // still reaches the store.
        main.recreate();
        AppDriver.settle(1500);
        assertFalse(token.equals(token(main)));
    }

    @Test
    public void smsPaymentGoesToTheSmsAppAndThePollingStaysUnpaid() {
        MainDrawerActivity main = startLoggedIn("0900000001", "demo123");
        String token = token(main);
        // The service is built directly and its binder registered, so when the activity binds to
        // ViettelRedeemSmsTokenService it gets this instance.
        ViettelRedeemSmsTokenService service = Robolectric.setupService(ViettelRedeemSmsTokenService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, ViettelRedeemSmsTokenService.class), service.onBind(null));
        extend(main, "Thanh toán qua SMS");

        // The SMS app is started for a result: recipient 8349, body "YS" plus an 8-character code.
        Intent sms = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("smsto:8349", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").matches("YS \\w{8}"));
        // Even a cancelled result shows the wait toast and starts the polling checked below.
        shadowOf(main).receiveResult(sms, Activity.RESULT_CANCELED, null);
        assertEquals("Nếu bạn đã nhắn tin bạn vui lòng chờ đợi trong giây lát!", ShadowToast.getTextOfLatestToast());
        // Each pass moves the main looper on 1 second; three passes should give at least three log
        // lines from the service.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            AppDriver.settle(300);
        }
        assertTrue("checked once a second", ShadowLog.getLogsForTag("ViettelRedeemSmsTokenService").size() >= 3);
        assertEquals(token, token(main));
    }

    @Test
    public void inAppPurchaseEndsUnpaid() {
        MainDrawerActivity main = extend(startLoggedIn("0900000001", "demo123"), "Mua trong ứng dụng");
        assertTrue(AppDriver.screenTexts(main).containsAll(Arrays.asList("iap_1", "iap_2", "iap_3", "iap_4")));
        AppDriver.tap(main, "iap_2");
        AppDriver.settle(1500);

        // The purchase fails with billing response 3 before any payment is made.
        assertTrue(AppDriver.screenTexts(main).contains("Giao dịch không thành công: IabResult: Billing is not available on this device. (response: 3)"));
        DataPersistentHelper dph = main.getDataPersistentHelper();
        // The payload is fetched before the purchase flow starts, so it is stored even on failure,
        // while no consumed purchase is recorded.
        assertNotNull("a transaction id was fetched first", dph.getCurrentIapPayload());
        assertNull(dph.getCurrentIapConsumedPurchase());
    }

    @Test
    public void paidStorePurchaseCountsOnlyOnceTheServerRedeemsIt() {
        final MainDrawerActivity main = startLoggedIn("0900000002", "fan123");
        String token = token(main);
        // Here the store takes the payment (the billing stand-in never does): the server must still redeem it.
        main.setIabHelper(new IabHelper(main, "") {
            @Override
            public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
                listener.onIabPurchaseFinished(new IabResult(0, "paid"), GsonUtils.getGson().fromJson(
                        "{\"orderId\":\"GPA.1\",\"sku\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}", Purchase.class));
            }
        });
        extend(main, "Mua trong ứng dụng");
        AppDriver.tap(main, "iap_1");
        AppDriver.settle(1500);
        // While the server has not redeemed the purchase, the app asks for a retry and keeps the
        // old token.
        assertEquals("Giao dịch chưa hoàn tất, mời bạn thử lại: Giao dịch chưa được thanh toán", ShadowToast.getTextOfLatestToast());
        assertEquals(token, token(main));

        api.server.paid = true;
        extend(main, "Mua trong ứng dụng");
        // After the server turns paid, the retry button redeems the same purchase.
        AppDriver.tap(main, "Thử lại");
        AppDriver.settle(2000);
        assertTrue(AppDriver.screenTexts(main).toString().contains("Giao dịch thành công. Bạn được xem đến "));
        // No progress dialog may be left showing once the redemption succeeds.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        assertFalse(token.equals(token(main)));
        // A redeemed purchase is cleared from the store, so it will not be redeemed again.
        assertNull(main.getDataPersistentHelper().getCurrentIapConsumedPurchase());
    }

    @Test
    public void cancelledSubscriberIsOfferedOnlyToRegisterAgain() {
        MainDrawerActivity main = startLoggedIn("0987654304", "sub123");
        assertFalse(AppDriver.screenTexts(main).contains("Gia hạn"));
        // The drawer menu shows the subscriber's package and a cancelled status.
        assertTrue(AppDriver.texts(main.findViewById(R.id.main_drawer_activity_layout_menu))
                .containsAll(Arrays.asList("Gói cước: BD1", "Trạng thái: Đã hủy")));
        MatchDetailActivity detail = MatchDetailActivityTest.openLiveMatch();
        detail.findViewById(R.id.match_info_fragment_bt_register).performClick();
        AppDriver.settle(300);
        List<String> shown = AppDriver.screenTexts(detail);
        assertTrue(shown.contains("Đăng ký dịch vụ"));
        // The cancelled subscriber is offered registration only, with no one-off payments and no
        // login.
        assertFalse(shown.contains("Thẻ cào") || shown.contains("Thanh toán qua SMS") || shown.contains("Đăng nhập"));
        AppDriver.tap(detail, "Đăng ký dịch vụ");
        AppDriver.tap(detail, "OK");
        assertEquals("Chức năng này chỉ dành cho thuê bao Viettel.", ShadowToast.getTextOfLatestToast());
    }

    /** A guest opens the live match and sends a comment, which needs an account. */
    private static MatchDetailActivity commentAsGuest(String sim) {
        // The SIM operator code is set before the screen opens, since it decides which payment
        // choices are shown.
        AppDriver.simOperator(sim);
        MatchDetailActivity detail = MatchDetailActivityTest.openLiveMatch();
        ((EditText) detail.findViewById(R.id.match_comment_fragment_et_comment)).setText("Hay quá");
        AppDriver.tap(detail, "Gửi");
        return detail;
    }

    @Test
    public void guestOnMatchDetailIsOfferedPaymentsAndWapChargingNeedsTheServer() {
        // With operator code 45201, a guest is offered the one-off payments and the login choices,
        // but not registration.
        MatchDetailActivity detail = commentAsGuest("45201");
        assertTrue(AppDriver.screenTexts(detail).containsAll(Arrays.asList(
                "Thanh toán qua SMS", "Thẻ cào", "Mua trong ứng dụng", "Đăng nhập", "Đăng nhập Facebook", "Tạo tài khoản")));
        assertFalse(AppDriver.screenTexts(detail).contains("Đăng ký dịch vụ"));
        // Finished so the second guest run starts from its own screen.
        detail.finish();

        // With operator code 45204, the offer switches to registration and the scratch card is
        // gone.
        detail = commentAsGuest("45204");
        assertTrue(AppDriver.screenTexts(detail).contains("Đăng ký dịch vụ"));
        assertFalse(AppDriver.screenTexts(detail).contains("Thẻ cào"));
        AppDriver.tap(detail, "Đăng ký dịch vụ");
        ViettelWapChargingActivity wap = (ViettelWapChargingActivity) AppDriver.next();
        // The charging page ends on the app's return URL, here one that says "paid".
        WebView page = (WebView) wap.findViewById(R.id.webview);
        // Calling onPageFinished directly with the return URL stands for the charging page
        // finishing; status=1 carries the paid result.
        shadowOf(page).getWebViewClient().onPageFinished(page, "yosport-app://vn.privanor.yosport.viettel:1234/wap_charging?msisdn=84981234567&status=1");
        // Hands the WAP activity's result back to the match detail screen, which then asks the
        // server to log in.
        LoginJobTest.returnResult(detail, wap);
        assertEquals("the server knows of no payment", "Đăng nhập không thành công", ShadowToast.getTextOfLatestToast());
        // Because the server reports no payment, the guest stays logged out.
        assertFalse(detail.getDataPersistentHelper().isUserLogin());
    }

    @Test
    public void subscriptionPackageChoiceHandsItsSmsOn() {
        MainDrawerActivity main = LoginJobTest.startApp("45201");
        AppDriver.tap(main, "Đăng nhập");
        LoginRegisterActivity login = (LoginRegisterActivity) AppDriver.next();
        AppDriver.tap(login, "Đăng ký");
        assertTrue(AppDriver.screenTexts(login).containsAll(Arrays.asList("Gói ngày", "Gói tuần", "Gói tháng")));
        AppDriver.tap(login, "Gói tháng");

        // The package choice starts the SMS app without asking for a result: the monthly package
        // goes to 9139 with "DK BD30", and the choice list closes.
        Intent sms = shadowOf(login).getNextStartedActivity();
        assertEquals("smsto:9139", sms.getDataString());
        assertEquals("DK BD30", sms.getStringExtra("sms_body"));
        assertFalse(AppDriver.screenTexts(login).contains("Gói tháng"));
    }
}

/*
 * Bound service that clients drive through a Messenger. Clients register a reply Messenger, then
 * send MSG_CHECK_SMS_SYNTAX with an optional serialized syntax under "currentSmsSyntax". The
 * service then polls on its Handler. It takes the token from the syntax message text, fetching the
 * syntax first when no token is present. It asks the server to exchange that token for an auth
 * token, stores the result, and loads the user detail. Each retry waits one second and raises a
 * counter. After 100 retries, or on a terminal error, registered clients get
 * MSG_CHECK_SMS_SYNTAX_RESULT with FAILED in arg1. When the user detail is loaded, they get
 * SUCCESS instead.
 */
package vn.privanor.yosport;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import vn.privanor.yosport.app.BaseApplication;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.dto.ViettelParticularContentSmsSyntaxTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;
import vn.privanor.yosport.util.GsonUtils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;
import vn.privanor.yosport.volley.UserDetailResponseListener;

@SuppressLint("HandlerLeak")
public class ViettelRedeemSmsTokenService extends Service {
    private static final String TAG = ViettelRedeemSmsTokenService.class.getSimpleName();

    /**
     * Registers / unregisters a client that receives the results
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    /**
     * Removes by replyTo; Messenger equality compares binders, so the client must send the same
     * reply Messenger it registered.
     */
    public static final int MSG_UNREGISTER_CLIENT = 2;
    /**
     * Accepted and ignored.
     */
    public static final int MSG_SET_VALUE = 3;

    /**
     * Dùng để request check Sms Syntax
     */
    public static final int MSG_CHECK_SMS_SYNTAX = 4;

    /**
     * Dùng để báo kết quả check Sms Syntax(0 nếu bị lỗi/hết hạn,1 nếu thành công)
     */
    public static final int MSG_CHECK_SMS_SYNTAX_RESULT = 5;


    /**
     * khi xử lý trả về kết quả message MSG_CHECK_SMS_SYNTAX_RESULT thì đối với
     * trường hợp bị lỗi/hết hạn thì gửi giá trị về là 0
     */
    public static final int FAILED = 0;

    /**
     * khi xử lý trả về kết quả message MSG_CHECK_SMS_SYNTAX_RESULT thì đối với
     * trường hợp thành công thì gửi giá trị về là 1
     */
    public static final int SUCCESS = 1;

    /**
     * Second space-separated word of the syntax message. readSmsToken leaves it unchanged when
     * there is no such word, so a token from an earlier syntax can remain.
     */
    private String smsToken = null;

    private DataPersistentHelper dataPersistentHelper;

    private GoogleAnalyticsHelper gaHelper;

    /**
     * Delay in milliseconds before each retry run.
     */
    private static final long checkViettelParticularContentInterval = 1000;
    /**
     * With a 1000 ms interval, polling gives up after about 100 seconds of waiting plus request
     * time.
     */
    private static final int maxCheckViettelParticularContentTryCount = 100;

    /**
     * Reset only when a check is requested; raised only on the retry paths, never when a run goes
     * straight to the token exchange.
     */
    private int checkViettelParticularContentTryCount;

    private boolean running;

    /**
     * Reply Messengers of registered clients. Registering twice adds a second entry, and that
     * client then gets each result twice.
     */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();

    private final Gson gson = GsonUtils.getGson();

    private BaseApplication baseApplication;

    /**
     * Set from the client message and replaced by the stored syntax after a fetch. Cleared after a
     * successful token exchange or a failed fetch, which forces the next run to fetch again.
     */
    private ViettelParticularContentSmsSyntaxTO currentSmsSyntax;

    private Handler handler;

    /**
     * Wraps IncomingHandler; its binder is what onBind gives to every client.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    @Override
    public void onCreate() {
        super.onCreate();
        dataPersistentHelper = ((BaseApplication) getApplicationContext()).getDataPersistentHelper();
        gaHelper = ((BaseApplication) getApplicationContext()).getGoogleAnalyticsHelper();
        baseApplication = (BaseApplication) getApplicationContext();

        handler = new Handler();
        running = false;
        smsToken = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending retries so none runs after the service is gone.
        handler.removeCallbacksAndMessages(null);
        smsToken = null;
        // Every request here is tagged with this class name, so this cancels those still in
        // flight.
        ApiRequestHelper.cancelAll(getClass().getName());
    }

    /**
     * When binding to the service, we return an interface to our messenger for
     * sending messages to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Handler of incoming messages from clients.
     */
    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_SET_VALUE:
                    break;

                case MSG_CHECK_SMS_SYNTAX:

                    // getData creates an empty Bundle when none was set. A message without the key
                    // therefore sets currentSmsSyntax to null and forces a syntax fetch.
                    if (msg.getData() != null) {
                        currentSmsSyntax = (ViettelParticularContentSmsSyntaxTO) msg.getData().getSerializable(
                                "currentSmsSyntax");
                    }
                    prepareCheckParticularSmsSyntax();

                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void prepareCheckParticularSmsSyntax() {

        // A new request restarts polling: any pending retry is removed and the counter starts
        // again at 0.
        handler.removeCallbacks(runnViettelCheckParticularContent);

        checkViettelParticularContentTryCount = 0;
        handler.post(runnViettelCheckParticularContent);
        running = true;
    }

    /**
     * Checks the particular content SMS token, fetching the SMS syntax first
     * when no token is available.
     */
    private final Runnable runnViettelCheckParticularContent = new Runnable() {

        @Override
        public void run() {
            // Refreshes the token from whatever syntax is current before deciding whether a fetch
            // is needed.
            readSmsToken();
            // Example: after 100 retries the counter is 100, so the 101st run reports FAILED
            // without another request.
            if (checkViettelParticularContentTryCount >= maxCheckViettelParticularContentTryCount) {
                publishResult(FAILED);
                stop();
                return;
            }
            if (currentSmsSyntax != null && !TextUtils.isEmpty(smsToken)
                    && checkViettelParticularContentTryCount < maxCheckViettelParticularContentTryCount) {
                onSuccessfullyGetViettelParticularSmsSyntax(currentSmsSyntax);
            } else {
                // The outer instance is named explicitly because getClass inside this Runnable
                // would give the anonymous class name, which onDestroy would not cancel.
                ApiFunctionHelper.getViettelParticularContentSmsSyntax(ViettelRedeemSmsTokenService.this,
                        ViettelRedeemSmsTokenService.this.getClass().getName(),
                        new Response.Listener<ResponseData<ViettelParticularContentSmsSyntaxTO>>() {
                            @Override
                            public void onResponse(ResponseData<ViettelParticularContentSmsSyntaxTO> response) {
                                if (response != null && response.getStatus() == 200
                                        && response.getContent() != null) {
                                    // The syntax is read back from dataPersistentHelper, not from
                                    // the response content, and the token is taken from it before
                                    // the exchange.
                                    currentSmsSyntax = dataPersistentHelper.getViettelParticularContentSmsSyntax();
                                    readSmsToken();
                                    onSuccessfullyGetViettelParticularSmsSyntax(currentSmsSyntax);
                                } else {
                                    onErrorGetViettelParticularSmsSyntax();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onErrorGetViettelParticularSmsSyntax();
                            }
                        });
            }
        }
    };

    /**
     * The token is the second word of the current syntax's message; without one it stays as it was.
     */
    private void readSmsToken() {
        if (currentSmsSyntax != null && !TextUtils.isEmpty(currentSmsSyntax.getMsgContent())) {
            // Example: "ABC 123" gives "123", and "ABC" leaves the token as it was. "ABC  123",
            // with two spaces, splits into "ABC", "" and "123" and gives an empty token.
            String[] arrSmsSyntaxs = currentSmsSyntax.getMsgContent().split(" ");
            if (arrSmsSyntaxs.length >= 2) {
                smsToken = arrSmsSyntaxs[1];
            }
        }
    }

    private void onSuccessfullyGetViettelParticularSmsSyntax(@NonNull ViettelParticularContentSmsSyntaxTO smsSyntax) {
        Log.e(TAG, "runnViettelCheckParticularContent, checkViettelParticularContentTryCount="
                + checkViettelParticularContentTryCount + ",hasSmsToken=" + !TextUtils.isEmpty(smsToken) + ",toNumber="
                + smsSyntax.getToNumber());
        ApiFunctionHelper.checkViettelSmsParticularContentToken(ViettelRedeemSmsTokenService.this, getClass()
                .getName(), smsToken, new Response.Listener<ResponseData<AuthToken>>() {
            @Override
            public void onResponse(ResponseData<AuthToken> response) {
                // Success needs status 200, content, no error text and a non-empty access token.
                if (response != null && response.getStatus() == 200 && response.getContent() != null
                        && TextUtils.isEmpty(response.getContent().getError())
                        && !TextUtils.isEmpty(response.getContent().getAccess_token())) {
                    dataPersistentHelper.setAuthToken(response.getContent());
                    dataPersistentHelper.setUserLogin(TextUtils.isEmpty(response.getContent().getError()));
                    // Fetches a fresh syntax with no listener, so the result of this call is not
                    // awaited.
                    ApiFunctionHelper.getViettelParticularContentSmsSyntax(ViettelRedeemSmsTokenService.this,
                            ViettelRedeemSmsTokenService.this.getClass().getName());
                    // Clearing the syntax makes any later retry fetch it again before exchanging a
                    // token.
                    currentSmsSyntax = null;
                    getUserDetailAfterSmsParticularContent();
                } else {
                    if (response != null && response.getContent() != null
                            && response.getContent().getError() != null) {
                        // SMS-001, SMS-002 and SMS-003 end polling at once; SMS-001 and SMS-003
                        // show the same message.
                        if (response.getContent().getError().equalsIgnoreCase("SMS-001")) {// Token
                            // là
                            // invalid
                            DialogUtils.toast(ViettelRedeemSmsTokenService.this,
                                    R.string.viettel_sms_particular_content_failed_invalid_token);
                            publishResult(FAILED);
                            stop();
                        } else if (response.getContent().getError().equalsIgnoreCase("SMS-002")) {// Device
                            // UiD
                            // is
                            // invalid
                            DialogUtils.toast(ViettelRedeemSmsTokenService.this,
                                    R.string.viettel_sms_particular_content_failed_invalid_device_id);
                            publishResult(FAILED);
                            stop();
                        } else if (response.getContent().getError().equalsIgnoreCase("SMS-003")) {// Token
                            // là
                            // invalid
                            DialogUtils.toast(ViettelRedeemSmsTokenService.this,
                                    R.string.viettel_sms_particular_content_failed_invalid_token);
                            publishResult(FAILED);
                            stop();
                        } else if (response.getContent().getError().equalsIgnoreCase("SMS-004")) {
                            checkViettelParticularContentTryCount++;
                            handler.postDelayed(runnViettelCheckParticularContent,
                                    checkViettelParticularContentInterval);
                        } else {// ERROR
                            checkViettelParticularContentTryCount++;
                            handler.postDelayed(runnViettelCheckParticularContent,
                                    checkViettelParticularContentInterval);
                        }
                    } else {
                        // A response with no error code, or no response at all, is also retried.
                        checkViettelParticularContentTryCount++;
                        handler.postDelayed(runnViettelCheckParticularContent, checkViettelParticularContentInterval);
                    }
                }
            }
        }, new BadRequestResponseErrorListener(ViettelRedeemSmsTokenService.this, null) {

            @Override
            public void onBadRequestResponse(VolleyError error) {
                // A failed request retries after the interval, the same as an error code.
                checkViettelParticularContentTryCount++;
                handler.postDelayed(runnViettelCheckParticularContent, checkViettelParticularContentInterval);
            }
        });
    }

    /**
     * A failed syntax fetch is terminal: no retry, and the syntax is dropped.
     */
    private void onErrorGetViettelParticularSmsSyntax() {
        DialogUtils.toast(ViettelRedeemSmsTokenService.this, R.string.viettel_cannot_get_sms_syntax_particular_content);
        currentSmsSyntax = null;
        publishResult(FAILED);
        stop();
    }

    /**
     * Sau khi get đc particular sms content token thì thao tác cuối cùng là phải
     * get đc user detail
     */
    public void getUserDetailAfterSmsParticularContent() {
        // Reads the token that the exchange has just stored.
        AuthToken at = dataPersistentHelper.getAuthToken();

        if (at == null || TextUtils.isEmpty(at.getAccess_token())) {
            DialogUtils.toast(ViettelRedeemSmsTokenService.this, R.string.empty_access_token);
            publishResult(FAILED);
            stop();
        } else {

            ApiFunctionHelper.getViettelUserDetailByAccessToken(ViettelRedeemSmsTokenService.this,
                    getClass().getName(), new UserDetailResponseListener(null, dataPersistentHelper) {
                        @Override
                        public void onResponse(@Nullable ResponseData<CustomerTO> response) {
                            super.onResponse(response);

                            // Only the status is checked here, not the content.
                            if (response != null && response.getStatus() == 200) { // success
                                if (dataPersistentHelper.getLoginUser() != null && gaHelper != null) {
                                    gaHelper.eventUser(dataPersistentHelper.getLoginUser());
                                }

                                publishResult(SUCCESS);
                                stop();
                            } else {// FAILED

                                // A retry runs the whole check again, and because currentSmsSyntax
                                // is now null it starts by fetching the syntax.
                                checkViettelParticularContentTryCount++;
                                handler.postDelayed(runnViettelCheckParticularContent,
                                        checkViettelParticularContentInterval);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            checkViettelParticularContentTryCount++;
                            handler.postDelayed(runnViettelCheckParticularContent,
                                    checkViettelParticularContentInterval);
                        }
                    });
        }

    }

    /**
     * Only removes pending retries; it does not cancel requests in flight or remove clients.
     */
    private void stop() {
        handler.removeCallbacks(runnViettelCheckParticularContent);
    }


    /**
     * The result goes in arg1 with arg2 set to 0. The loop runs back to front so that removing a
     * dead client skips no one.
     */
    private void publishResult(int success) {
        Log.e(TAG, "publishResult, success=" + success);
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null, MSG_CHECK_SMS_SYNTAX_RESULT, success, 0));
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list; we are going
                // through the list from back to front so this is safe to do
                // inside the loop.
                mClients.remove(i);
            }
        }
    }
}

/*
 * Drives a paid-content SMS purchase and waits for a bound service to confirm it.
 * onSmsParticularContentClick loads the stored SMS syntax, binds ViettelRedeemSmsTokenService,
 * starts sending the SMS through ApiFunctionHelper and logs an analytics event. Once the binding
 * connects, mConnection registers mMessenger with message 1 and passes the syntax with message 4.
 * A reply with what 5 reaches IncomingHandler, which reports to the ResultListener and unbinds.
 * mIsBound and mService are shared by binding, unbinding and the handler, and onDestroy releases a
 * binding that is still open when the owner goes away.
 */
package vn.privanor.yosport.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

import vn.privanor.yosport.R;
import vn.privanor.yosport.ViettelRedeemSmsTokenService;
import vn.privanor.yosport.app.MyBaseActionBarActivity;
import vn.privanor.yosport.model.dto.ViettelParticularContentSmsSyntaxTO;

public class ViettelSmsParticularContentHelper {
    private static final String TAG = ViettelSmsParticularContentHelper.class.getSimpleName();
    private static final int maxCheckViettelParticularContentTryCount = 100;
    private static final long checkViettelParticularContentInterval = 1000;
    private final Gson gson;
    private final DataPersistentHelper dataPersistentHelper;
    private MyBaseActionBarActivity activity;
    private Handler handler;
    boolean mIsBound;
    Messenger mService = null;
    private ViettelParticularContentSmsSyntaxTO currentSmsSyntax;
    private ResultListener resultListener;
    /**
     * Maps the int extra "success" to the listener. A value of 1 calls onSuccess; any other value,
     * including the default 0 when the key is absent, calls onFailed. A missing extras bundle or a
     * null listener produces no call.
     */
    private BroadcastReceiver viettelRedeemSmsTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle b = intent.getExtras();
            if (b != null) {
                int success = b.getInt("success", 0);
                if (resultListener != null) {
                    if (success == 1) {
                        resultListener.onSuccess();
                    } else {
                        resultListener.onFailed();
                    }
                }

            }

        }
    };
    /**
     * Passed as replyTo so the service's answers arrive in IncomingHandler. That Handler uses the
     * looper of the thread that constructs this helper.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Runs asynchronously, after bindService has returned. The registration message goes first so
     * the service knows where to reply before it gets the syntax. currentSmsSyntax is the value
     * loaded by the latest click. A RemoteException is swallowed, which leaves the listener
     * without any result.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mService = new Messenger(service);
            Log.e(TAG, "onServiceConnected, Attached");
            try {
                // register this client for replies, then hand over the SMS syntax to check
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mMessenger;
                mService.send(msg);
                msg = Message.obtain(null, 4, 0, 0);
                Bundle bundle = new Bundle();
                bundle.putSerializable("currentSmsSyntax", currentSmsSyntax);
                msg.setData(bundle);
                mService.send(msg);
            } catch (RemoteException e) {
            }
            Log.e(TAG, "onServiceConnected, Connected");
        }

        public void onServiceDisconnected(ComponentName className) {

            // Clearing mService makes doUnbindService skip the unregister message. mIsBound stays
            // true, so unbindService is still called.
            mService = null;

            Log.e(TAG, "onServiceConnected, Disconnected");
        }
    };

    public ViettelSmsParticularContentHelper(@NonNull MyBaseActionBarActivity activity, ResultListener resultListener) {
        this(activity, null, resultListener);
    }

    /**
     * The two-argument constructor passes null for handler. dataPersistentHelper is taken from the
     * activity once and supplies the SMS syntax on each click.
     */
    public ViettelSmsParticularContentHelper(@NonNull MyBaseActionBarActivity activity, @NonNull Handler handler, ResultListener resultListener) {
        this.activity = activity;
        this.handler = handler;
        this.resultListener = resultListener;
        currentSmsSyntax = null;
        gson = GsonUtils.getGson();
        dataPersistentHelper = activity.getDataPersistentHelper();

    }

    /**
     * Re-reads the syntax on every click. With no stored syntax, an empty message or an empty
     * recipient number it only shows a toast and returns, so there is no binding, no SMS and no
     * analytics event. Binding starts before the SMS is sent, but the connection callback arrives
     * later on the main thread.
     */
    public void onSmsParticularContentClick() {
        currentSmsSyntax = dataPersistentHelper.getViettelParticularContentSmsSyntax();
        if (currentSmsSyntax == null
                || TextUtils.isEmpty(currentSmsSyntax.getMsgContent())
                || TextUtils.isEmpty(currentSmsSyntax.getToNumber())) {
            DialogUtils.toast(activity, activity.getString(R.string.viettel_cannot_get_sms_syntax_particular_content));
            return;
        }
        Log.e(TAG, "onSmsParticularContentClick, currentSmsSyntax=" + currentSmsSyntax);
        startViettelCheckParticularContent();
        ApiFunctionHelper.doViettelSmsParticularContent(activity, currentSmsSyntax.getToNumber(), currentSmsSyntax.getMsgContent());
        activity.getGaHelper().eventRegIndividualPackage("SMS 15K");
    }

    /**
     * Only request code VIETTEL_SMS_PARTICULAR_CONTENT is handled. OK and CANCELED show the same
     * toast, and any other code shows nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult, requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (requestCode == Constant.RequestCode.VIETTEL_SMS_PARTICULAR_CONTENT) {
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                DialogUtils.toast(activity, "Nếu bạn đã nhắn tin bạn vui lòng chờ đợi trong giây lát!");
            }
        }
    }

    public void onDestroy() {
        doUnbindService();
    }

    private void startViettelCheckParticularContent() {
        doBindService();
    }

    /**
     * mIsBound is set without looking at bindService's return value. Each click binds again with
     * the same connection object.
     */
    void doBindService() {
        activity.bindService(new Intent(activity, ViettelRedeemSmsTokenService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
        Log.e(TAG, "onServiceConnected, Binding");
    }

    /**
     * Does nothing when not bound, so calling it twice (after the handler's reply and again from
     * onDestroy) unbinds only once. Message 2 unregisters this client and is sent only while
     * connected.
     */
    void doUnbindService() {
        if (mIsBound) {
            if (mService != null) {
                try {
                    // unregister this client
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                }
            }
            activity.unbindService(mConnection);
            mIsBound = false;
            Log.e(TAG, "onServiceConnected, Unbinding");
        }
    }
    /**
     * Message 3 is accepted and ignored. Message 5 carries the result in arg1. Any other code goes
     * to the default Handler handling.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage, what=" + msg.what + ",arg1=" + msg.arg1);

            switch (msg.what) {

                case 3:
                    break;
                case 5:
                    // result of the check: arg1 == 1 means success
                    if (resultListener != null) {
                        if (msg.arg1 == 1) {
                            DialogUtils.toast(activity, "Bạn đã nhắn tin thành công, mời bạn tiếp tục theo dõi trận đấu");
                            resultListener.onSuccess();
                        } else {
                            resultListener.onFailed();
                        }
                        // Unbinding sits inside the listener check, so with a null listener the
                        // binding stays open until onDestroy.
                        doUnbindService();

                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public interface ResultListener extends Serializable {
        void onSuccess();
        void onFailed();
    }

}

/*
 * Polls connectivity through Utils.isNetworkConnected and reports the result to a NetworkListener.
 * startCheckNetworkConnection resets tryCount and calls checkNetwork. checkNetwork reports
 * connected at once, or posts runCheckNetwork, which re-posts itself every CHECK_NETWORK_INTERVAL
 * until the network appears or tryCount reaches CHECK_NETWORK_MAX_TRY, then reports disconnected.
 * onPause cancels a pending check, onResume checks again without resetting the counter, and stop
 * clears everything queued on the handler.
 */
package vn.privanor.yosport.util;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

public class AutoCheckNetworkHelper {
    private static final String TAG = AutoCheckNetworkHelper.class.getSimpleName();

    private Context context;
    private int tryCount;
    private NetworkListener networkListener;
    private boolean paused;

    @NonNull
    private final Runnable runCheckNetwork = new Runnable() {
        @Override
        public void run() {
            if (!Utils.isNetworkConnected(AutoCheckNetworkHelper.this.context)) {
                tryCount++;
                Log.w(TAG, "try to get network status, tryCount=" + tryCount);
                if (tryCount >= Constant.CHECK_NETWORK_MAX_TRY) {
                    handler.removeCallbacks(runCheckNetwork);
                    Log.w(TAG, "onNetworkDisconnected");
                    if (networkListener != null) {
                        networkListener.onNetworkDisconnected();
                    }
                } else {
                    handler.postDelayed(runCheckNetwork, Constant.CHECK_NETWORK_INTERVAL);
                }
            } else {
                Log.w(TAG, "onNetworkConnected");
                handler.removeCallbacks(runCheckNetwork);
                if (networkListener != null) {
                    networkListener.onNetworkConnected();
                }
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that runs
     * the constructor. That thread must have a Looper, and every check and listener call runs on
     * it.
     */
    @NonNull
    private final Handler handler;

    /**
     * Class constructor
     *
     * @param context      Context
     */
    public AutoCheckNetworkHelper(Context context) {
        this.context = context;
        this.tryCount = 0;
        this.handler = new Handler();
    }

    public void startCheckNetworkConnection() {
        Log.w(TAG, "startCheckNetworkConnection");
        tryCount = 0;
        checkNetwork();
    }

    private void checkNetwork() {
        if (Utils.isNetworkConnected(context)) {
            Log.w(TAG, "onNetworkConnected");
            if (networkListener != null) {
                networkListener.onNetworkConnected();
            }
        } else {
            if (tryCount >= Constant.CHECK_NETWORK_MAX_TRY) {
                Log.w(TAG, "onNetworkDisconnected");
                handler.removeCallbacks(runCheckNetwork);
                if (networkListener != null) {
                    networkListener.onNetworkDisconnected();
                }
            } else {
                // Posted rather than run inline, so the first counted check happens on a later
                // pass of the handler's loop.
                handler.post(runCheckNetwork);
            }
        }
    }

    public void stopCheckNetworkConnection() {
        Log.w(TAG, "stopCheckNetworkConnection");
        handler.removeCallbacksAndMessages(null);
    }

    public void onPause() {
        paused = true;
        handler.removeCallbacks(runCheckNetwork);
    }

    public void onResume() {
        // tryCount is kept across a pause, so if the limit was already reached and the device is
        // still offline, this reports disconnected at once.
        if (paused) {
            checkNetwork();
        }
    }

    public void onStop() {
        stopCheckNetworkConnection();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getTryCount() {
        return tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public NetworkListener getNetworkListener() {
        return networkListener;
    }

    public void setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public interface NetworkListener {
        void onNetworkConnected();

        void onNetworkDisconnected();
    }
}

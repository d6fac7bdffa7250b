/*
 * Base fragment activity that builds its handler, preference, persistence and local broadcast
 * helpers in onCreate. It tracks pause and resume with two flags and shows dialog fragments by tag
 * only while not paused. onStop clears every pending handler task and cancels requests keyed by
 * the runtime class name. Unlike BaseAppCompatActivity it has no double back-press handling, and
 * its fullscreen methods change only the window flag.
 */
package com.jalsavan.library.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.jalsavan.library.listener.MyActivityListener;
import com.jalsavan.library.listener.ShowSupportDialogFragmentListener;
import com.jalsavan.library.util.DataPersistentHelper;
import com.jalsavan.library.util.LocalBroadcastHelper;
import com.jalsavan.library.util.SharedPreferencesHelper;
import com.jalsavan.library.volley.ApiRequestHelper;

/**
 * Base Activity of application.
 */
public class BaseFragmentActivity extends FragmentActivity implements ShowSupportDialogFragmentListener, MyActivityListener {
    protected Handler handler;
    protected boolean paused = false;
    /**
     * True only when the latest onResume came after an onPause; false on the first resume after
     * creation.
     */
    protected boolean resumeRunning = false;
    protected LocalBroadcastHelper localBroadcastHelper;
    protected SharedPreferencesHelper sharedPreferencesHelper;
    protected DataPersistentHelper dataPersistentHelper;

    /**
     * @inheritDoc
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        sharedPreferencesHelper = new SharedPreferencesHelper(getApplicationContext());
        // Depends on the preference helper created on the line before.
        dataPersistentHelper = new DataPersistentHelper(sharedPreferencesHelper);
        localBroadcastHelper = new LocalBroadcastHelper(this);
    }

    /**
     * Override onPause method to mark this activity as paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Override onResume method to mark this activity as not paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Example: the first resume leaves resumeRunning false; pause then resume sets it true.
        // paused is then cleared.
        if (paused) {
            resumeRunning = true;
        } else {
            resumeRunning = false;
        }
        paused = false;
    }

    public SharedPreferencesHelper getSharedPreferencesHelper() {
        return sharedPreferencesHelper;
    }

    public void setSharedPreferencesHelper(SharedPreferencesHelper sharedPreferencesHelper) {
        this.sharedPreferencesHelper = sharedPreferencesHelper;
    }

    @Override
    public void showSupportDialogFragment(DialogFragment dialog, String tag) {
        // While paused the request is dropped, not queued for later.
        if (paused == false) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Any fragment under this tag must be a DialogFragment or the cast throws
            // ClassCastException. An existing one is removed in a committed transaction of its own
            // before the new dialog is shown under the same tag.
            final DialogFragment oldDialog = (DialogFragment) fragmentManager.findFragmentByTag(tag);
            if (oldDialog != null) {
                ft.remove(oldDialog).commit();
            }
            if (dialog != null) {
                dialog.show(fragmentManager, tag);
            }
        }
    }

    /**
     * Show dialog, tagged with its class name
     *
     * @param dialog
     */
    public void showSupportDialogFragment(DialogFragment dialog) {
        // The dialog must not be null, as getClass is called before the null check in the
        // two-argument form. Dialogs of the same class share a tag and replace each other.
        showSupportDialogFragment(dialog, dialog.getClass().getName());
    }

    /**
     * Override onStop method to stop all request with this activity class.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Passing null removes all pending callbacks and messages on this handler.
        handler.removeCallbacksAndMessages(null);
        // Requests are cancelled under the runtime subclass's name.
        ApiRequestHelper.cancelAll(this.getClass().getName());
    }

    @Override
    public void enterFullscreen() {
        // Only the window flag changes; no action bar is hidden.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void exitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public DataPersistentHelper getDataPersistentHelper() {
        return dataPersistentHelper;
    }

    public void setDataPersistentHelper(DataPersistentHelper dataPersistentHelper) {
        this.dataPersistentHelper = dataPersistentHelper;
    }

    public LocalBroadcastHelper getLocalBroadcastHelper() {
        return localBroadcastHelper;
    }

    public void setLocalBroadcastHelper(LocalBroadcastHelper localBroadcastHelper) {
        this.localBroadcastHelper = localBroadcastHelper;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * onStop clears only the handler held at that time; work posted to a replaced handler stays
     * queued.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Writing this directly changes whether showSupportDialogFragment shows dialogs.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isResumeRunning() {
        return resumeRunning;
    }

    public void setResumeRunning(boolean resumeRunning) {
        this.resumeRunning = resumeRunning;
    }
}

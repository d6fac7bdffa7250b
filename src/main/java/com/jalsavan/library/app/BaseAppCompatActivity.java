/*
 * Base activity that gives each subclass its own handler, preference, persistence and local
 * broadcast helpers, all built in onCreate. It tracks pause and resume through two flags and shows
 * dialog fragments by tag only while not paused. onStop clears all pending handler work, resets
 * the back-press flag and cancels requests keyed by the runtime class name. When
 * pressBackTwiceToFinish is set, onBackPressed routes through checkBackPressedTwice, which needs
 * two presses within Constant.DOUBLE_BACK_PRESSED_INTERVAL milliseconds; both the delayed reset
 * task and onStop forget the first press.
 */
package com.jalsavan.library.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.MyActivityListener;
import com.jalsavan.library.listener.ShowSupportDialogFragmentListener;
import com.jalsavan.library.util.Constant;
import com.jalsavan.library.util.DataPersistentHelper;
import com.jalsavan.library.util.LocalBroadcastHelper;
import com.jalsavan.library.util.SharedPreferencesHelper;
import com.jalsavan.library.volley.ApiRequestHelper;

/**
 * Base Activity of application.
 */
public class BaseAppCompatActivity extends AppCompatActivity implements ShowSupportDialogFragmentListener, MyActivityListener {
    protected Handler handler;
    protected boolean paused = false;
    /**
     * True only when the latest onResume followed an onPause, so it is false on the first resume
     * after creation and true on each later one.
     */
    protected boolean resumeRunning = false;
    protected LocalBroadcastHelper localBroadcastHelper;
    protected SharedPreferencesHelper sharedPreferencesHelper;
    protected DataPersistentHelper dataPersistentHelper;
    protected boolean pressBackTwiceToFinish;
    protected boolean backPressOnce = false;

    /**
     * @inheritDoc
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        sharedPreferencesHelper = new SharedPreferencesHelper(getApplicationContext());
        // Built from the preference helper created on the line before, so this order must be kept.
        dataPersistentHelper = new DataPersistentHelper(sharedPreferencesHelper);
        localBroadcastHelper = new LocalBroadcastHelper(this);
        // Reset to false on every creation, so a subclass must set it after calling super.onCreate
        // or its value is overwritten.
        pressBackTwiceToFinish = false;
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
        // Example: create then resume gives paused false and resumeRunning false; pause then
        // resume gives paused true and resumeRunning true. paused is cleared afterwards, so the
        // next pause starts fresh.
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

    /**
     * Show dialog
     */
    @Override
    public void showSupportDialogFragment(DialogFragment dialog, String tag) {
        // Between onPause and the next onResume the request is dropped, not queued for later.
        if (paused == false) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The cast assumes any fragment under this tag is a DialogFragment; another type would
            // throw ClassCastException. The old dialog is removed in its own committed transaction
            // before the new one is shown under the same tag, so one dialog holds the tag at a
            // time.
            final DialogFragment oldDialog = (DialogFragment) fragmentManager.findFragmentByTag(tag);
            if (oldDialog != null) {
                ft.remove(oldDialog).commit();
            }
            if(dialog != null) {
                dialog.show(fragmentManager, tag);
            }
        }
    }

    /**
     * Show dialog, tagged with its class name
     *
     * @param dialog dialog
     */
    public void showSupportDialogFragment(DialogFragment dialog) {
        // The tag is the fully qualified runtime class name, so a second dialog of the same class
        // replaces the first. The dialog must not be null here, because getClass is called before
        // the null check in the two-argument form.
        showSupportDialogFragment(dialog, dialog.getClass().getName());
    }

    /**
     * Override onStop method to stop all request with this activity class.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Passing null removes every pending callback and message, including the back-press reset
        // task, which is why backPressOnce is cleared by hand next.
        handler.removeCallbacksAndMessages(null);
        backPressOnce = false;
        // getClass gives the runtime subclass, so requests are cancelled under the subclass's
        // name, not this base class's.
        ApiRequestHelper.cancelAll(this.getClass().getName());
    }

    @Override
    public void onBackPressed() {
        if (pressBackTwiceToFinish == true) {
            checkBackPressedTwice();
        } else {
            super.onBackPressed();
        }
    }

    protected void checkBackPressedTwice() {
        // A second press while the flag is still set finishes through the normal back handling.
        if (backPressOnce == true) {
            super.onBackPressed();
        } else {
            backPressOnce = true;
            Toast.makeText(this, getString(R.string.press_back_twice_to_quit), Toast.LENGTH_SHORT).show();
            // The delay is in milliseconds; when it expires the first press is forgotten and the
            // user must press twice again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressOnce = false;
                }
            }, Constant.DOUBLE_BACK_PRESSED_INTERVAL);
        }
    }

    @Override
    public void enterFullscreen() {
        // FLAG_FULLSCREEN hides the status bar; the action bar, if this activity has one, is
        // hidden separately.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void exitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    public LocalBroadcastHelper getLocalBroadcastHelper() {
        return localBroadcastHelper;
    }

    public void setLocalBroadcastHelper(LocalBroadcastHelper localBroadcastHelper) {
        this.localBroadcastHelper = localBroadcastHelper;
    }

    public DataPersistentHelper getDataPersistentHelper() {
        return dataPersistentHelper;
    }

    public void setDataPersistentHelper(DataPersistentHelper dataPersistentHelper) {
        this.dataPersistentHelper = dataPersistentHelper;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * onStop clears only the handler held at that time, so callbacks posted to a replaced handler
     * are not removed.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Writing this directly changes whether showSupportDialogFragment shows anything.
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

    public boolean isBackPressOnce() {
        return backPressOnce;
    }

    public void setBackPressOnce(boolean backPressOnce) {
        this.backPressOnce = backPressOnce;
    }

    public boolean isPressBackTwiceToFinish() {
        return pressBackTwiceToFinish;
    }

    /**
     * Takes effect only when called after onCreate, which resets the flag to false.
     */
    public void setPressBackTwiceToFinish(boolean pressBackTwiceToFinish) {
        this.pressBackTwiceToFinish = pressBackTwiceToFinish;
    }
}

/*
 * AppCompat base activity that sets up shared helpers, tracks pause and resume in two flags, and
 * shows dialog fragments through the support fragment manager. onCreate creates the Handler and
 * the preference, persistence and local broadcast helpers, with the persistence helper built on
 * the preferences helper, so subclasses must call super.onCreate before using them. onPause and
 * onResume keep the paused flag, which showSupportDialogFragment checks. onStop clears pending
 * handler work and cancels API requests tagged with the class name, and the fullscreen methods
 * toggle the window flag and the action bar together.
 */
package com.jalsavan.library.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.jalsavan.library.listener.MyActivityListener;
import com.jalsavan.library.listener.ShowSupportDialogFragmentListener;
import com.jalsavan.library.util.DataPersistentHelper;
import com.jalsavan.library.util.LocalBroadcastHelper;
import com.jalsavan.library.util.SharedPreferencesHelper;
import com.jalsavan.library.volley.ApiRequestHelper;

public class BaseActionBarActivity extends AppCompatActivity implements
		ShowSupportDialogFragmentListener, MyActivityListener {

	protected SharedPreferencesHelper sharedPreferencesHelper;

	protected LocalBroadcastHelper localBroadcastHelper;
	protected DataPersistentHelper dataPersistentHelper;

	protected Handler handler;
	/**
	 * True from onPause until the next onResume.
	 */
	protected boolean paused = false;
	/**
	 * Set in each onResume: true when that resume follows a pause.
	 */
	protected boolean resumeRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		sharedPreferencesHelper = new SharedPreferencesHelper(
				getApplicationContext());
		dataPersistentHelper = new DataPersistentHelper(sharedPreferencesHelper);
		localBroadcastHelper = new LocalBroadcastHelper(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: onCreate then onResume gives resumeRunning false, while onPause then onResume
		// gives true.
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

	public void setSharedPreferencesHelper(
			SharedPreferencesHelper sharedPreferencesHelper) {
		this.sharedPreferencesHelper = sharedPreferencesHelper;
	}

	@Override
	public void showSupportDialogFragment(DialogFragment dialog, String tag) {
		// While paused the request is dropped rather than queued, so a dialog requested between
		// onPause and onResume is never shown and no transaction is committed then.
		if (!paused) {
			final FragmentManager fragmentManager = getSupportFragmentManager();
			final FragmentTransaction ft = fragmentManager.beginTransaction();
			final DialogFragment oldDialog = (DialogFragment) fragmentManager
					.findFragmentByTag(tag);
			// The removal and the new dialog share one back-stack transaction, so pressing back
			// reverses both, closing the new dialog and restoring the removed one.
			if (oldDialog != null) {
				ft.remove(oldDialog);
			}
			ft.addToBackStack(null);
			// show() is the only commit, so when dialog is null the transaction, including the
			// removal, is never committed and the old dialog stays.
			if (dialog != null) {
				// show() adds the dialog to this transaction under the given tag and commits it.
				dialog.show(ft, tag);
			}
		}
	}

	public void showSupportDialogFragment(DialogFragment dialog) {
		showSupportDialogFragment(dialog, dialog.getClass().getName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops every callback and message posted to this handler, so delayed work does not run
		// after the activity stops.
		handler.removeCallbacksAndMessages(null);
		ApiRequestHelper.cancelAll(getClass().getName());
	}

	@Override
	public void enterFullscreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// getSupportActionBar returns null under a theme without an action bar, so only the window
		// flag changes then.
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

	public void setLocalBroadcastHelper(
			LocalBroadcastHelper localBroadcastHelper) {
		this.localBroadcastHelper = localBroadcastHelper;
	}

	public DataPersistentHelper getDataPersistentHelper() {
		return dataPersistentHelper;
	}

	public void setDataPersistentHelper(
			DataPersistentHelper dataPersistentHelper) {
		this.dataPersistentHelper = dataPersistentHelper;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isPaused() {
		return paused;
	}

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

/*
 * Base activity for a plain Activity that sets up shared helpers in onCreate, tracks pause and
 * resume, and cleans up in onStop. onCreate creates the Handler and the preference, persistence
 * and local broadcast helpers, with the persistence helper built on the preferences helper, so
 * subclasses must call super.onCreate first. onStop clears pending handler work and cancels API
 * requests tagged with the runtime class name. The fullscreen methods change only the window flag.
 */
package com.jalsavan.library.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.jalsavan.library.listener.MyActivityListener;
import com.jalsavan.library.util.DataPersistentHelper;
import com.jalsavan.library.util.LocalBroadcastHelper;
import com.jalsavan.library.util.SharedPreferencesHelper;
import com.jalsavan.library.volley.ApiRequestHelper;

public class BaseActivity extends Activity implements MyActivityListener {

	protected SharedPreferencesHelper sharedPreferencesHelper;

	protected LocalBroadcastHelper localBroadcastHelper;
	protected DataPersistentHelper dataPersistentHelper;

	protected Handler handler;
	/**
	 * True from onPause until the next onResume.
	 */
	protected boolean paused = false;
	/**
	 * True when the current resume follows a pause, false on the first resume after onCreate.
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

	@Override
	protected void onStop() {
		super.onStop();
		// Drops every callback and message posted to this handler so delayed work does not run
		// after stop. The request tag follows the subclass name.
		handler.removeCallbacksAndMessages(null);
		ApiRequestHelper.cancelAll(getClass().getName());
	}

	@Override
	public void enterFullscreen() {
		// Hides the status bar through the window flag only.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void exitFullscreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public SharedPreferencesHelper getSharedPreferencesHelper() {
		return sharedPreferencesHelper;
	}

	public void setSharedPreferencesHelper(
			SharedPreferencesHelper sharedPreferencesHelper) {
		this.sharedPreferencesHelper = sharedPreferencesHelper;
	}

	public DataPersistentHelper getDataPersistentHelper() {
		return dataPersistentHelper;
	}

	public void setDataPersistentHelper(
			DataPersistentHelper dataPersistentHelper) {
		this.dataPersistentHelper = dataPersistentHelper;
	}

	public LocalBroadcastHelper getLocalBroadcastHelper() {
		return localBroadcastHelper;
	}

	public void setLocalBroadcastHelper(
			LocalBroadcastHelper localBroadcastHelper) {
		this.localBroadcastHelper = localBroadcastHelper;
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

/*
 * Lighter base activity that, on create, builds a DataPersistentHelper over this activity's shared
 * preferences and takes the analytics helper and application object from the BaseApplication. It
 * reports activation and deactivation to Facebook app events on resume and pause, and exposes its
 * helpers through getters and setters.
 */
package vn.privanor.yosport.app;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.jalsavan.library.app.BaseFragmentActivity;

import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;
import vn.privanor.yosport.util.SharedPreferencesHelper;

public class MyBaseFragmentActivity extends BaseFragmentActivity {
	protected DataPersistentHelper dataPersistentHelper;
	protected GoogleAnalyticsHelper gaHelper;
	protected BaseApplication baseApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataPersistentHelper = new DataPersistentHelper(
				new SharedPreferencesHelper(this));
		// Needs the application class to be BaseApplication or a subclass, or onCreate fails with
		// a ClassCastException.
		gaHelper = ((BaseApplication) getApplicationContext())
				.getGoogleAnalyticsHelper();
		baseApplication = (BaseApplication) getApplicationContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public DataPersistentHelper getDataPersistentHelper() {
		return dataPersistentHelper;
	}

	public void setDataPersistentHelper(
			DataPersistentHelper dataPersistentHelper) {
		this.dataPersistentHelper = dataPersistentHelper;
	}

	public GoogleAnalyticsHelper getGaHelper() {
		return gaHelper;
	}

	public void setGaHelper(GoogleAnalyticsHelper gaHelper) {
		this.gaHelper = gaHelper;
	}

	public BaseApplication getBaseApplication() {
		return baseApplication;
	}

	public void setBaseApplication(BaseApplication baseApplication) {
		this.baseApplication = baseApplication;
	}

}

/*
 * Lighter base activity with no layout or broadcast handling. onCreate builds the persistence
 * helper from shared preferences and takes the analytics helper and application from the
 * application context. onResume and onPause turn Facebook app event logging on and off.
 */
package vn.privanor.yosport.app;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.jalsavan.library.app.BaseActivity;

import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;
import vn.privanor.yosport.util.SharedPreferencesHelper;

public class MyBaseActivity extends BaseActivity {
	protected DataPersistentHelper dataPersistentHelper;
	protected GoogleAnalyticsHelper gaHelper;
	protected BaseApplication baseApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataPersistentHelper = new DataPersistentHelper(
				new SharedPreferencesHelper(this));
		// Both casts require the application object to be a BaseApplication. Until onCreate runs,
		// the fields stay null, so the getters return null.
		gaHelper = ((BaseApplication) getApplicationContext()).getGoogleAnalyticsHelper();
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

	public void setDataPersistentHelper(DataPersistentHelper dataPersistentHelper) {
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

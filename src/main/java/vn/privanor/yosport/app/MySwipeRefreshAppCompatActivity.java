/*
 * Activity base that, when created, builds its own DataPersistentHelper over a
 * SharedPreferencesHelper bound to this activity and takes the analytics helper and the
 * application object from the BaseApplication. Subclasses and callers reach all three through the
 * accessors. The application context must be a BaseApplication, or the casts throw
 * ClassCastException.
 */
package vn.privanor.yosport.app;

import android.os.Bundle;

import com.jalsavan.library.app.SwipeRefreshAppCompatActivity;

import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;
import vn.privanor.yosport.util.SharedPreferencesHelper;

public class MySwipeRefreshAppCompatActivity extends SwipeRefreshAppCompatActivity {
	protected DataPersistentHelper dataPersistentHelper;
	protected GoogleAnalyticsHelper gaHelper;
	protected BaseApplication baseApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each activity instance gets a fresh helper, while MySwipeRefreshFragment takes the one
		// the application holds.
		dataPersistentHelper = new DataPersistentHelper(new SharedPreferencesHelper(this));
		gaHelper = ((BaseApplication)getApplicationContext()).getGoogleAnalyticsHelper();
		baseApplication = (BaseApplication)getApplicationContext();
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

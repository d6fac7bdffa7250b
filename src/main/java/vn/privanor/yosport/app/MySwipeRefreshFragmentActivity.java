/*
 * Fragment-activity base that, when created, builds its own DataPersistentHelper over a
 * SharedPreferencesHelper for this activity and takes the analytics helper and the application
 * object from the BaseApplication. All three are exposed through the accessors. The casts throw
 * ClassCastException if the application context is not a BaseApplication.
 */
package vn.privanor.yosport.app;

import android.os.Bundle;

import com.jalsavan.library.app.SwipeRefreshFragmentActivity;

import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;
import vn.privanor.yosport.util.SharedPreferencesHelper;

public class MySwipeRefreshFragmentActivity extends SwipeRefreshFragmentActivity {
	protected DataPersistentHelper dataPersistentHelper;
	protected GoogleAnalyticsHelper gaHelper;
	protected BaseApplication baseApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new helper is made per activity instance rather than taken from the application, as
		// MySwipeRefreshFragment does.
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

/*
 * Fragment base that, when created, pulls three helpers from the BaseApplication: persisted data,
 * local broadcasts and analytics. Every subclass therefore uses the same instances the application
 * holds. The fields stay null until onCreate has run, and the application context must be a
 * BaseApplication.
 */
package vn.privanor.yosport.app;

import android.os.Bundle;

import com.jalsavan.library.app.SwipeRefreshFragment;
import com.jalsavan.library.util.LocalBroadcastHelper;

import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;

public class MySwipeRefreshFragment extends SwipeRefreshFragment {
	protected DataPersistentHelper dataPersistentHelper;
	protected LocalBroadcastHelper localBroadcastHelper;
	protected GoogleAnalyticsHelper gaHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is usable here because a fragment is attached to its activity before
		// onCreate is called.
		dataPersistentHelper = ((BaseApplication)getActivity().getApplicationContext()).getDataPersistentHelper();
		localBroadcastHelper = ((BaseApplication)getActivity().getApplicationContext()).getLocalBroadcastHelper();
		gaHelper = ((BaseApplication)getActivity().getApplicationContext()).getGoogleAnalyticsHelper();
	}
	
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
	
}

/*
 * Progress-bar fragment that, on create, takes the shared DataPersistentHelper,
 * LocalBroadcastHelper and analytics helper from the BaseApplication, instead of building its own
 * DataPersistentHelper as the base activities do.
 */
package vn.privanor.yosport.app;

import android.os.Bundle;

import com.jalsavan.library.app.ProgressBarFragment;
import com.jalsavan.library.util.LocalBroadcastHelper;

import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;

public class MyProgressBarFragment extends ProgressBarFragment {
	protected DataPersistentHelper dataPersistentHelper;
	protected LocalBroadcastHelper localBroadcastHelper;
	protected GoogleAnalyticsHelper gaHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getActivity() is non-null here because onCreate runs after the fragment is attached.
		// Each cast needs the application class to be BaseApplication or a subclass.
		dataPersistentHelper = ((BaseApplication) getActivity()
				.getApplicationContext()).getDataPersistentHelper();
		localBroadcastHelper = ((BaseApplication) getActivity()
				.getApplicationContext()).getLocalBroadcastHelper();
		gaHelper = ((BaseApplication) getActivity().getApplicationContext())
				.getGoogleAnalyticsHelper();
	}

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


}

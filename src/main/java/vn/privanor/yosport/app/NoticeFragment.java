/*
 * Fragment that inflates a notice layout and keeps a handle to its ErrorView so callers can
 * configure the error display. It returns false for every back press.
 */
package vn.privanor.yosport.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsavan.library.app.StableFragment;
import com.jalsavan.library.listener.OnBackPressedListener;

import tr.xip.errorview.ErrorView;

import vn.privanor.yosport.R;

public class NoticeFragment extends StableFragment implements OnBackPressedListener{
	private ErrorView errorView;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.notice_fragment, container, false);
		// Until onCreateView runs, getErrorView returns null, or whatever setErrorView stored.
		errorView = (ErrorView) v.findViewById(R.id.error_view);
		return v;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	public ErrorView getErrorView() {
		return errorView;
	}

	public void setErrorView(ErrorView errorView) {
		this.errorView = errorView;
	}
	
	
}

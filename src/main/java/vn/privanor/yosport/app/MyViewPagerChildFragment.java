/*
 * Child-page fragment that requires a non-empty "tag" string in its arguments and keeps it as its
 * identifier.
 */
package vn.privanor.yosport.app;

import android.os.Bundle;
import android.text.TextUtils;

public class MyViewPagerChildFragment extends MySwipeRefreshFragment {
	protected String fragmentTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			fragmentTag = getArguments().getString("tag");
		}
		// Null arguments, a missing key and an empty string all fail here, after the parent's
		// helpers are set.
		if (TextUtils.isEmpty(fragmentTag)) {
			throw new IllegalArgumentException("You must put \"tag\" into argument in contruction function!");
		}
	}

	public String getFragmentTag() {
		return fragmentTag;
	}

	public void setFragmentTag(String fragmentTag) {
		this.fragmentTag = fragmentTag;
	}

}

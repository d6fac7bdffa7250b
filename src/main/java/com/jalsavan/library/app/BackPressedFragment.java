/*
 * Fragment base that handles back presses by popping its own child back stack, and shows dialog
 * fragments in the child fragment manager, replacing any dialog already shown under the same tag.
 * The handler field it exposes is declared in a superclass.
 */
package com.jalsavan.library.app;

import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalsavan.library.listener.OnBackPressedListener;
import com.jalsavan.library.listener.ShowSupportDialogFragmentListener;

public class BackPressedFragment extends StableFragment implements OnBackPressedListener, ShowSupportDialogFragmentListener {

	@Override
	public boolean onBackPressed() {
		boolean flag = false;
		final FragmentManager fragmentManager = getChildFragmentManager();
		if (fragmentManager != null) {
			if (fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStack();
				flag = true;
			} else if (fragmentManager.getBackStackEntryCount() == 0) {
			}
		}
		return flag;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void showSupportDialogFragment(DialogFragment dialog, String tag) {
		final FragmentManager fragmentManager = getChildFragmentManager();
		final FragmentTransaction ft = fragmentManager.beginTransaction();
		final DialogFragment oldDialog = (DialogFragment) fragmentManager
				.findFragmentByTag(tag);
		if (oldDialog != null) {
			ft.remove(oldDialog).commit();
		}
		if (dialog != null) {
			dialog.show(fragmentManager, tag);
		}
	}

	/**
	 * Uses the class name as the tag, so a second dialog of the same class replaces the first.
	 * dialog must be non-null here.
	 */
	public void showSupportDialogFragment(DialogFragment dialog) {
		showSupportDialogFragment(dialog, dialog.getClass().getName());
	}
}

/*
 * Shows alert and custom dialogs, preferring a dialog fragment handed to a
 * ShowSupportDialogFragmentListener so the host activity controls display. The one- and two-button
 * alert overloads check whether the context implements that listener and otherwise fall back to
 * the inherited plain alertDialog. The three-button overloads skip that check, so their context
 * must implement the listener. The remaining helpers build fragment dialogs for an operator
 * mismatch, scratch-card entry, in-app packages and match reports, and do nothing when the
 * listener they are given is null.
 */
package vn.privanor.yosport.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalsavan.library.listener.OnDialogDismissListener;
import com.jalsavan.library.listener.ShowSupportDialogFragmentListener;
import com.jalsavan.library.util.NetworkOperator;

import vn.privanor.yosport.R;
import vn.privanor.yosport.app.MyBaseActionBarActivity;
import vn.privanor.yosport.app.dialog.BaseAlertDialogFragment;
import vn.privanor.yosport.app.dialog.BaseAlertDialogFragment2;
import vn.privanor.yosport.app.dialog.ReportMatchDialog;
import vn.privanor.yosport.app.dialog.ViettelIabSkusDialog;
import vn.privanor.yosport.app.dialog.ViettelScratchCardInputDialog;
import vn.privanor.yosport.model.SysParamConfig;

public class DialogUtils extends com.jalsavan.library.util.DialogUtils
{
	/**
	 * The fragment path carries only a positive button, with null labels and listeners for the
	 * negative and neutral slots. Every alert overload uses the fragment class name as its tag, so
	 * all these alerts share one tag.
	 */
	public static void alertDialogFragment(@NonNull Context context, String title, String message, boolean cancelable, String positiveLabel, DialogInterface.OnClickListener positiveListener)
	{
		if (!(context instanceof ShowSupportDialogFragmentListener))
		{
			alertDialog(context, title, message, cancelable, positiveLabel, positiveListener);
			return;
		}

		BaseAlertDialogFragment2 alertDialogFragment = BaseAlertDialogFragment2.instance(title, message, cancelable, positiveLabel, null, null, positiveListener, null, null);
		((ShowSupportDialogFragmentListener) context).showSupportDialogFragment(alertDialogFragment, BaseAlertDialogFragment2.class.getName());
	}

	public static void alertDialogFragment(@NonNull Context context, String title, String message, boolean cancelable, String positiveLabel, DialogInterface.OnClickListener positiveListener, String negativeButton, DialogInterface.OnClickListener negativeListener)
	{
		// When the context is not a listener, the fallback passes only the title, message,
		// cancelable flag and positive button to alertDialog, so the negative label and listener
		// are not shown in that case.
		if (!(context instanceof ShowSupportDialogFragmentListener))
		{
			alertDialog(context, title, message, cancelable, positiveLabel, positiveListener);
			return;
		}

		BaseAlertDialogFragment2 alertDialogFragment = BaseAlertDialogFragment2.instance(title, message, cancelable, positiveLabel, negativeButton, null, positiveListener, negativeListener, null);
		((ShowSupportDialogFragmentListener) context).showSupportDialogFragment(alertDialogFragment, BaseAlertDialogFragment2.class.getName());
	}

	public static void alertDialogFragment(@NonNull Context context, String title, String message, boolean cancelable, String positiveLabel, DialogInterface.OnClickListener positiveListener,
	                                       String negativeButton, DialogInterface.OnClickListener negativeListener, String neutralButton, DialogInterface.OnClickListener neutralListener)
	{
		// There is no instanceof guard here, so a context that does not implement
		// ShowSupportDialogFragmentListener makes this cast throw ClassCastException.
		BaseAlertDialogFragment2 alertDialogFragment = BaseAlertDialogFragment2.instance(title, message, cancelable, positiveLabel, negativeButton, neutralButton, positiveListener, negativeListener, neutralListener);
		((ShowSupportDialogFragmentListener) context).showSupportDialogFragment(alertDialogFragment, BaseAlertDialogFragment2.class.getName());
	}

	/* Method for support FragmentManager*/

	public static void alertDialogFragment(@NonNull Context context, @NonNull android.support.v4.app.FragmentManager supportFragmentManager, String title, String message, boolean cancelable, String positiveLabel, DialogInterface.OnClickListener positiveListener)
	{
		// The supplied FragmentManager is not read, and the dialog still goes through the context
		// cast to the listener, so this overload behaves like the version without that parameter.
		if (!(context instanceof ShowSupportDialogFragmentListener))
		{
			alertDialog(context, title, message, cancelable, positiveLabel, positiveListener);
			return;
		}
		BaseAlertDialogFragment2 alertDialogFragment = BaseAlertDialogFragment2.instance(title, message, cancelable, positiveLabel, null, null, positiveListener, null, null);
		((ShowSupportDialogFragmentListener) context).showSupportDialogFragment(alertDialogFragment, BaseAlertDialogFragment2.class.getName());
	}

	public static void alertDialogFragment(@NonNull Context context, @NonNull android.support.v4.app.FragmentManager supportFragmentManager, String title, String message, boolean cancelable, String positiveLabel, DialogInterface.OnClickListener positiveListener,
	                                       String negativeButton, DialogInterface.OnClickListener negativeListener)
	{
		if (!(context instanceof ShowSupportDialogFragmentListener))
		{
			alertDialog(context, title, message, cancelable, positiveLabel, positiveListener);
			return;
		}

		BaseAlertDialogFragment2 alertDialogFragment = BaseAlertDialogFragment2.instance(title, message, cancelable, positiveLabel, negativeButton, null, positiveListener, negativeListener, null);
		((ShowSupportDialogFragmentListener) context).showSupportDialogFragment(alertDialogFragment, BaseAlertDialogFragment2.class.getName());
	}

	public static void alertDialogFragment(@NonNull Context context, @NonNull android.support.v4.app.FragmentManager supportFragmentManager, String title, String message, boolean cancelable, String positiveLabel, DialogInterface.OnClickListener positiveListener,
	                                       String negativeButton, DialogInterface.OnClickListener negativeListener, String neutralButton, DialogInterface.OnClickListener neutralListener)
	{
		// Like the three-button overload above, this casts without checking, so it requires a
		// listener context.
		BaseAlertDialogFragment2 alertDialogFragment = BaseAlertDialogFragment2.instance(title, message, cancelable, positiveLabel, negativeButton, neutralButton, positiveListener, negativeListener, neutralListener);
		((ShowSupportDialogFragmentListener) context).showSupportDialogFragment(alertDialogFragment, BaseAlertDialogFragment2.class.getName());
	}


	/* Dialog in Mobifone App */
	//Not mobifone application
	public static void showNotMobifoneNumberDialog(@Nullable final Context context, @Nullable final ShowSupportDialogFragmentListener showSupportDialogFragmentListener, final NetworkOperator networkOperator, final SysParamConfig appConfig)
	{

		// A null context or listener makes the call a silent no-op; both are needed, one to read
		// string resources and one to show the fragment.
		if (context != null && showSupportDialogFragmentListener != null)
		{
			String message;
			// A known operator other than Other fills the format placeholder with its name; a null
			// operator or Other uses a fixed fallback phrase in the same template.
			if (networkOperator != null && !networkOperator.equals(NetworkOperator.Other))
			{
				message = String.format(context.getString(R.string.not_mobifone_message), networkOperator.getName());
			}
			else
			{
				message = String.format(context.getString(R.string.not_mobifone_message), "khác MobiFone");
			}
			final BaseAlertDialogFragment notMobifoneDialog = new BaseAlertDialogFragment();
			notMobifoneDialog.setMessage(message);
			// Without an app config there is no target app to navigate to, so the confirm button
			// is hidden and only the cancel button remains.
			if (appConfig == null)
			{
				notMobifoneDialog.hidePositiveButton();
			}
			else
			{
				notMobifoneDialog.setPositiveButtonLabel("Đồng ý");
			}

			notMobifoneDialog.setNegativeButtonLabel(context.getResources().getString(R.string.cancel));
			notMobifoneDialog.hideNeutralButton();
			// Only confirm has an effect; reject and cancel simply let the dialog close.
			notMobifoneDialog.setOnDialogDismissListener(new OnDialogDismissListener()
			{
				@Override
				public void onConfirm(Object object)
				{
					// This repeats the null check because the listener is built even when the
					// confirm button is hidden, and it passes the config's app URL and package
					// name to the navigation helper.
					if (appConfig != null)
						NavigationUtils.navNotMobifoneApplication(context, appConfig.getViettelAppUrl(), appConfig.getViettelAppPackageName());
				}

				@Override
				public void onReject(Object object)
				{

				}

				@Override
				public void onCancel()
				{

				}
			});

			showSupportDialogFragmentListener.showSupportDialogFragment(notMobifoneDialog, "showNotMobifoneNumberDialog");
		}
	}

	//Not mobifone application
	public static void showNotMobifoneNumberDialog(@NonNull final MyBaseActionBarActivity context)
	{
		// The activity is both the context and the listener, and the operator and app config are
		// read from it at call time.
		showNotMobifoneNumberDialog(context, context, Utils.getNetworkOperator(context), context.getDataPersistentHelper().getAppConfig());
	}

	public static void showScratchCardInputDialog(@Nullable Context context, @Nullable ShowSupportDialogFragmentListener showSupportDialogFragmentListener, @NonNull final ViettelScratchCardInputDialog.ResultListener resultListener)
	{
		// A null context or listener shows nothing, and the result listener is then never called.
		if (context != null && showSupportDialogFragmentListener != null)
		{
			// The dialog is shown only when Utils.isViettelProduct reports true for this context;
			// in any other case the call returns without any feedback.
			if (Utils.isViettelProduct(context))
			{
				ViettelScratchCardInputDialog viettelScratchCardInputDialog = ViettelScratchCardInputDialog.instance(resultListener);

				showSupportDialogFragmentListener.showSupportDialogFragment(viettelScratchCardInputDialog, "showScratchCardInputDialog");
			}
		}
	}

	public static void showViettelIapPackagesDialog(@Nullable ShowSupportDialogFragmentListener showSupportDialogFragmentListener)
	{
		// The dialog instance is created before the listener check, so a null listener still
		// constructs it and then discards it.
		ViettelIabSkusDialog viettelIabSkusDialog = ViettelIabSkusDialog.instance();
		if (showSupportDialogFragmentListener != null)
			showSupportDialogFragmentListener.showSupportDialogFragment(viettelIabSkusDialog, "showViettelIapPackagesDialog");
	}


	/**
	 * Report match
	 *
	 * @param context                          current activity context
	 * @param showSupportDialogFragmentListener Listener that proceed show Dialog fragment
	 * @param matchId                          id of match,
	 * @param link                             link of match
	 * @param errorObj                         exception happens
	 */
	public static void showReportMatchDialog(@Nullable MyBaseActionBarActivity context, @Nullable ShowSupportDialogFragmentListener showSupportDialogFragmentListener, long matchId, String link, Exception errorObj)
	{
		// The dialog is built from the match id, link and error, and it is shown only through the
		// listener; the activity argument is not used to display it.
		ReportMatchDialog reportMatchDialog = ReportMatchDialog.instance(matchId, link, errorObj);
		if (showSupportDialogFragmentListener != null)
			showSupportDialogFragmentListener.showSupportDialogFragment(reportMatchDialog, "showReportMatchDialog");
	}

}

/*
 * Shows an alert dialog whose buttons are chosen by a type code and whose clicks are reported to
 * an OnDialogDismissListener. Callers build it with instance(), which stores the Context, type,
 * title, message and labels in fields, and then attach a listener with setOnDialogDismissListener
 * before showing it. onCreateDialog fills any null label from string resources, builds the
 * AlertDialog and wires each button to the listener. The dismiss overrides also remove the
 * fragment from its manager, and onStop cancels API requests tagged with the class name. State
 * lives only in fields, so a fragment recreated through the public constructor comes back with
 * null texts and labels and type 0, which takes the three-button branch.
 */
package com.jalsavan.library.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.OnDialogDismissListener;
import com.jalsavan.library.util.Utils;
import com.jalsavan.library.volley.ApiRequestHelper;

/**
 * Instances are built only through instance(), whose private constructor keeps the given Context.
 * The annotation silences the lint check for the constructor that takes arguments.
 */
@SuppressLint("ValidFragment")
public class AlertDialogFragment extends DialogFragment {

	/**
	 * Type codes compared in onCreateDialog: ALERT gives one button and YES_NO gives two. Any
	 * other value, CONFIRM included, gives positive, negative and neutral buttons.
	 */
	public final static int TYPE_DIALOG_ALERT = 1;
	public final static int TYPE_DIALOG_CONFIRM = 2;
	public final static int TYPE_DIALOG_YES_NO = 3;

	/**
	 * Holds the fragment most recently built by instance(); each call replaces it.
	 */
	private static AlertDialogFragment instance;

	/**
	 * Receives onConfirm, onCancel and onReject from button clicks. It may stay null, in which
	 * case a click only closes the dialog.
	 */
	private OnDialogDismissListener onDialogDismissListener;

	private String title;
	private String message;
	private int dialogType;
	private int iconRes;
	private Context mContext;
	private String positiveButtonLabel;
	private String neutralButtonLabel;
	private String negativeButtonLabel;

	/**
	 * Builds a new fragment on every call, and a null label means the resource default is used in
	 * onCreateDialog. Example: instance(ctx, TYPE_DIALOG_YES_NO, "Delete?", null, null, null,
	 * null) gives a titled dialog with no message and buttons labelled with the ok and no strings.
	 */
	public static AlertDialogFragment instance(Context mContext,
			int dialogType, String title, String message,
			String positiveButtonLabel, String neutralButtonLabel,
			String negativeButtonLabel) {
		instance = new AlertDialogFragment(mContext);
		instance.setDialogType(dialogType);
		instance.setTitle(title);
		instance.setMessage(message);
		instance.setPositiveButtonLabel(positiveButtonLabel);
		instance.setNeutralButtonLabel(neutralButtonLabel);
		instance.setNegativeButtonLabel(negativeButtonLabel);
		return instance;
	}

	/**
	 * Used by the framework when it recreates the fragment; mContext then stays null until
	 * onCreateDialog takes the attached activity.
	 */
	public AlertDialogFragment() {
	}

	private AlertDialogFragment(Context mContext) {
		this.mContext = mContext;
	}

	public OnDialogDismissListener getDialogDismissListener() {
		return onDialogDismissListener;
	}

	public void setOnDialogDismissListener(
			OnDialogDismissListener onDialogDismissListener) {
		this.onDialogDismissListener = onDialogDismissListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Defaults come from the Context passed to instance(), or from the attached activity once
		// the fragment is recreated. The neutral button defaults to the cancel string and the
		// negative button to the no string.
		if (mContext == null) {
			mContext = getActivity();
		}
		if (positiveButtonLabel == null) {
			positiveButtonLabel = mContext.getResources().getString(
					R.string.common_msg_ok);
		}

		if (neutralButtonLabel == null) {
			neutralButtonLabel = mContext.getResources().getString(
					R.string.common_msg_cancel);
		}

		if (negativeButtonLabel == null) {
			negativeButtonLabel = mContext.getResources().getString(
					R.string.common_msg_no);
		}
		AlertDialog.Builder builder;
		// Both branches set the alert icon, and each type branch below then sets its own. The
		// title is set only when Utils.isEmpty reports it non-empty, so a null or empty title
		// gives a dialog with no title.
		if (Utils.isEmpty(title)) {
			builder = new AlertDialog.Builder(getActivity()).setIcon(
					android.R.drawable.ic_dialog_alert);
		} else {
			builder = new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title);
		}

		// The single positive button passes null to onConfirm.
		if (dialogType == TYPE_DIALOG_ALERT) {
			builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(positiveButtonLabel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (onDialogDismissListener != null) {
										onDialogDismissListener.onConfirm(null);
									}
								}
							});
		} else if (dialogType == TYPE_DIALOG_YES_NO) {
			// Positive reports onConfirm(null), and negative reports onCancel() and then calls
			// dismiss().
			builder.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(positiveButtonLabel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (onDialogDismissListener != null) {
										onDialogDismissListener.onConfirm(null);
									}
								}
							})
					.setNegativeButton(negativeButtonLabel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (onDialogDismissListener != null) {
										onDialogDismissListener.onCancel();
									}
									dismiss();
								}
							});
		} else {
			// Neutral reports onReject(null). In each handler here the listener runs before
			// dismiss(), so it is called while the fragment is still attached.
			builder.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(positiveButtonLabel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (onDialogDismissListener != null) {
										onDialogDismissListener.onConfirm(null);
									}
									dismiss();
								}
							})
					.setNegativeButton(negativeButtonLabel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (onDialogDismissListener != null) {
										onDialogDismissListener.onCancel();
									}
									dismiss();
								}
							})
					.setNeutralButton(neutralButtonLabel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (onDialogDismissListener != null) {
										onDialogDismissListener.onReject(null);
									}
									dismiss();
								}
							});
		}

		// A null or empty message leaves the dialog with no message text.
		if (message != null && !Utils.isEmpty(message)) {
			builder = builder.setMessage(message);
		}
		return builder.create();
	}

	/**
	 * After the base dismiss, removes the fragment in a separate transaction. The null check skips
	 * this once the fragment has no manager.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	@Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}
	

	/**
	 * The tag is the runtime class name, so a subclass cancels requests under its own name.
	 * Requests are cancelled before super.onStop runs.
	 */
	@Override
	public void onStop() {
		ApiRequestHelper.cancelAll(getClass().getName());
		super.onStop();
	}

	public String getPositiveButtonLabel() {
		return positiveButtonLabel;
	}

	public void setPositiveButtonLabel(String positiveButtonLabel) {
		this.positiveButtonLabel = positiveButtonLabel;
	}

	public String getNeutralButtonLabel() {
		return neutralButtonLabel;
	}

	public void setNeutralButtonLabel(String neutralButtonLabel) {
		this.neutralButtonLabel = neutralButtonLabel;
	}

	public String getNegativeButtonLabel() {
		return negativeButtonLabel;
	}

	public void setNegativeButtonLabel(String negativeButtonLabel) {
		this.negativeButtonLabel = negativeButtonLabel;
	}

	public OnDialogDismissListener getOnDialogDismissListener() {
		return onDialogDismissListener;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String content) {
		this.message = content;
	}

	public int getDialogType() {
		return dialogType;
	}

	public void setDialogType(int dialogType) {
		this.dialogType = dialogType;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}
}

/*
 * Shows an alert dialog whose buttons run caller-supplied DialogInterface.OnClickListener
 * callbacks directly. instance() sets the fields and also copies the type, title, message and
 * labels into the arguments Bundle. When the fragment is recreated, onCreate restores those values
 * and fills null labels from string resources, and onCreateDialog then builds the dialog from the
 * fields. The click listeners are kept only in fields and not in the Bundle, so after recreation
 * the buttons have no listener attached. Dismissing also removes the fragment from its manager,
 * and onStop cancels API requests tagged with the class name.
 */
package com.jalsavan.library.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalsavan.library.R;
import com.jalsavan.library.util.Utils;
import com.jalsavan.library.volley.ApiRequestHelper;

public class AlertDialogFragment2 extends DialogFragment {

	/**
	 * Type codes: ALERT gives one button and YES_NO gives two. Any other value, CONFIRM included,
	 * gives positive, negative and neutral buttons.
	 */
	public final static int TYPE_DIALOG_ALERT = 1;
	public final static int TYPE_DIALOG_CONFIRM = 2;
	public final static int TYPE_DIALOG_YES_NO = 3;

	/**
	 * Keys for the values copied into the arguments Bundle so that they survive recreation.
	 */
	private static final String ARG_DIALOG_TYPE = "dialogType";
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE_LABEL = "positiveButtonLabel";
	private static final String ARG_NEUTRAL_LABEL = "neutralButtonLabel";
	private static final String ARG_NEGATIVE_LABEL = "negativeButtonLabel";

	private String title;
	private String message;
	private int dialogType;
	private int iconRes;
	private Context mContext;
	private String positiveButtonLabel;
	private String neutralButtonLabel;
	private String negativeButtonLabel;
	/**
	 * Caller-supplied click callbacks, each of which may be null. A button with a null listener
	 * still closes the dialog when pressed.
	 */
	private DialogInterface.OnClickListener positiveClickListener;
	private DialogInterface.OnClickListener neutralClickListener;
	private DialogInterface.OnClickListener negativeClickListener;

	/**
	 * cancelable goes to DialogFragment.setCancelable, and onCreateDialog applies it to the
	 * builder as well. A null label is replaced by its resource default in onCreate.
	 */
	public static AlertDialogFragment2 instance(int dialogType, String title,
			String message, boolean cancelable, String positiveButtonLabel,
			String neutralButtonLabel, String negativeButtonLabel,
			DialogInterface.OnClickListener positiveClickListener,
			DialogInterface.OnClickListener neutralClickListener,
			DialogInterface.OnClickListener negativeClickListener) {
		AlertDialogFragment2 df = new AlertDialogFragment2();
		df.setDialogType(dialogType);
		df.setTitle(title);
		df.setMessage(message);
		df.setPositiveButton(positiveButtonLabel, positiveClickListener);
		df.setNeutralButton(neutralButtonLabel, neutralClickListener);
		df.setNegativeButton(negativeButtonLabel, negativeClickListener);
		df.setCancelable(cancelable);
		Bundle args = new Bundle();
		args.putInt(ARG_DIALOG_TYPE, dialogType);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_POSITIVE_LABEL, positiveButtonLabel);
		args.putString(ARG_NEUTRAL_LABEL, neutralButtonLabel);
		args.putString(ARG_NEGATIVE_LABEL, negativeButtonLabel);
		df.setArguments(args);
		return df;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the default labels are read from the attached activity's resources
		mContext = getActivity();
		// a recreated fragment gets its type, texts and labels back from the arguments
		Bundle args = getArguments();
		// On first creation savedInstanceState is null and the fields set by instance() already
		// hold the same values, so the Bundle is read only after recreation. A missing type key
		// keeps the current field value.
		if (savedInstanceState != null && args != null) {
			dialogType = args.getInt(ARG_DIALOG_TYPE, dialogType);
			title = args.getString(ARG_TITLE);
			message = args.getString(ARG_MESSAGE);
			positiveButtonLabel = args.getString(ARG_POSITIVE_LABEL);
			neutralButtonLabel = args.getString(ARG_NEUTRAL_LABEL);
			negativeButtonLabel = args.getString(ARG_NEGATIVE_LABEL);
		}
		// Defaults are filled here, where the activity is attached. Setting a label after onCreate
		// to null leaves it null for the builder.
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
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder;
		if (Utils.isEmpty(title)) {
			builder = new AlertDialog.Builder(getActivity()).setIcon(
					android.R.drawable.ic_dialog_alert);
		} else {
			builder = new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title);
		}

		// Each button is wired straight to its stored listener, with no wrapper and no added
		// dismiss call.
		if (dialogType == TYPE_DIALOG_ALERT) {
			builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(positiveButtonLabel,
							positiveClickListener);
		} else if (dialogType == TYPE_DIALOG_YES_NO) {
			builder.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(positiveButtonLabel,
							positiveClickListener)
					.setNegativeButton(negativeButtonLabel,
							negativeClickListener);
		} else {
			builder.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(positiveButtonLabel,
							positiveClickListener)
					.setNegativeButton(negativeButtonLabel,
							negativeClickListener)
					.setNeutralButton(neutralButtonLabel, neutralClickListener);
		}

		if (message != null && !Utils.isEmpty(message)) {
			builder = builder.setMessage(message);
		}
		// Applies the value set through setCancelable in instance() to the AlertDialog itself.
		builder.setCancelable(isCancelable());
		return builder.create();
	}

	/**
	 * After the base dismiss, removes the fragment in a separate transaction whenever a fragment
	 * manager is still attached.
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
	 * The tag is the runtime class name, and requests are cancelled before super.onStop.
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

	/**
	 * Sets the label and the click listener together. The label default is applied only in
	 * onCreate, so this must run before onCreate for a null label to get the resource default.
	 */
	public void setPositiveButton(String positiveTitle,
			DialogInterface.OnClickListener positiveClick) {
		this.positiveButtonLabel = positiveTitle;
		this.positiveClickListener = positiveClick;
	}

	public void setNeutralButton(String neutralTitle,
			DialogInterface.OnClickListener neutralClick) {
		this.neutralButtonLabel = neutralTitle;
		this.neutralClickListener = neutralClick;
	}

	public void setNegativeButton(String negativeTitle,
			DialogInterface.OnClickListener negativeClick) {
		this.negativeButtonLabel = negativeTitle;
		this.negativeClickListener = negativeClick;
	}
}

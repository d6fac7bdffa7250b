/*
 * Alert dialog like BaseAlertDialogFragment, except that each button carries its own
 * DialogInterface.OnClickListener. It is built through the static instance factory or the paired
 * label-and-listener setters. onCreate hides every button whose label is empty, onCreateView
 * applies text and visibility, and onActivityCreated wires the clicks. A tap calls the matching
 * listener with getDialog() and the tapped view's id, then dismisses. The close icon routes to the
 * negative listener. Configuration must be in place before onCreate for the hide rule to apply.
 */
package vn.privanor.yosport.app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.privanor.yosport.R;

public class BaseAlertDialogFragment2 extends MyBaseNoTitleDialogFragment {

	private TextView tvTitle;
	private TextView tvMessage;
	private Button btPositive;
	private Button btNeutral;
	private Button btNegative;
	private ImageView ivClose;
	private String title;
	private String message;
	private String labelPositive;
	private String labelNeutral;
	private String labelNegative;
	private boolean showPositive = true;
	private boolean showNeutral = true;
	private boolean showNegative = true;
	private DialogInterface.OnClickListener positiveClickListener;
	private DialogInterface.OnClickListener neutralClickListener;
	private DialogInterface.OnClickListener negativeClickListener;

	/**
	 * The factory only assigns instance fields. Nothing is put in the arguments bundle, so all
	 * configuration lives in the fields of the returned object.
	 */
	public static BaseAlertDialogFragment2 instance(String title, String message, boolean cancelable,
												   String positiveButtonLabel,
												   String negativeButtonLabel,
												   String neutralButtonLabel,
												   DialogInterface.OnClickListener positiveClickListener,
												   DialogInterface.OnClickListener negativeClickListener,
												   DialogInterface.OnClickListener neutralClickListener) {

		BaseAlertDialogFragment2 df = new BaseAlertDialogFragment2();
		df.setTitle(title);
		df.setMessage(message);
		df.setPositiveButton(positiveButtonLabel, positiveClickListener);
		df.setNeutralButton(neutralButtonLabel, neutralClickListener);
		df.setNegativeButton(negativeButtonLabel, negativeClickListener);
		// DialogFragment's setCancelable decides whether the back key or an outside touch may
		// cancel the dialog.
		df.setCancelable(cancelable);

		return df;
	}

	/**
	 * Runs before onCreateView, so the hide flags are settled before the view reads them. For
	 * example, labels "OK", null and "" hide the neutral and negative buttons and leave only OK. A
	 * label set after this point shows text but does not unhide its button.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Buttons without a label are hidden
		if(TextUtils.isEmpty(labelPositive)) {
			hidePositiveButton();
		}
		if(TextUtils.isEmpty(labelNeutral)) {
			hideNeutralButton();
		}
		if(TextUtils.isEmpty(labelNegative)) {
			hideNegativeButton();
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.alert_dialog, container, false);
		tvTitle = (TextView) v.findViewById(R.id.alert_dialog_tv_title);
		tvMessage = (TextView) v.findViewById(R.id.alert_dialog_tv_message);
		btPositive = (Button) v.findViewById(R.id.alert_dialog_bt_positive);
		btNeutral = (Button) v.findViewById(R.id.alert_dialog_bt_neutral);
		btNegative = (Button) v.findViewById(R.id.alert_dialog_bt_nagative);
		ivClose = (ImageView) v.findViewById(R.id.alert_dialog_iv_close);
		if(showPositive) {
			btPositive.setVisibility(View.VISIBLE);
		} else {
			btPositive.setVisibility(View.GONE);
		}
		if(showNeutral) {
			btNeutral.setVisibility(View.VISIBLE);
		} else {
			btNeutral.setVisibility(View.GONE);
		}
		// The close icon is made visible in both branches, so it stays available even when the
		// negative button is hidden.
		if(showNegative) {
			btNegative.setVisibility(View.VISIBLE);
			ivClose.setVisibility(View.VISIBLE);
		} else {
			btNegative.setVisibility(View.GONE);
			ivClose.setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
		if(!TextUtils.isEmpty(message)) {
			tvMessage.setText(Html.fromHtml(message));
		}
		if(!TextUtils.isEmpty(labelPositive)) {
			btPositive.setText(labelPositive);
		}
		if(!TextUtils.isEmpty(labelNeutral)) {
			btNeutral.setText(labelNeutral);
		}
		if(!TextUtils.isEmpty(labelNegative)) {
			btNegative.setText(labelNegative);
			
		}
		return v;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The close icon passes its own id, not the negative button's, so the shared negative
		// listener can tell the two taps apart.
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(negativeClickListener != null) {
					// getDialog() is passed as the DialogInterface, so a listener can act on the
					// shown dialog.
					negativeClickListener.onClick(getDialog(), ivClose.getId());
				}
				// The dialog is dismissed after the listener returns, whether or not a listener
				// was set.
				dismiss();
				
			}
		});
		btNegative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(negativeClickListener != null) {
					negativeClickListener.onClick(getDialog(), v.getId());
				}
				dismiss();
			}
		});
		
		btPositive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(positiveClickListener != null) {
					positiveClickListener.onClick(getDialog(), v.getId());
				}
				dismiss();
			}
		});
		
		btNeutral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(neutralClickListener != null) {
					neutralClickListener.onClick(getDialog(), v.getId());
				}
				dismiss();
				
			}
		});
	}


	@Nullable
	public String getTitle() {
		// Returns the shown text rather than the stored field, so the result is null until
		// onCreateView has run.
		return tvTitle == null ? null : tvTitle.getText().toString();
	}

	@Nullable
	public String getMessage() {
		return tvMessage == null ? null : tvMessage.getText().toString();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Changes only the label, not the listener. An empty label set before onCreate still hides the
	 * button.
	 */
	public void setPositiveButtonLabel(String positiveButtonLabel) {
		this.labelPositive = positiveButtonLabel;
	}

	public void setNeutralButtonLabel(String neutralButtonLabel) {
		this.labelNeutral = neutralButtonLabel;
	}

	public void setNegativeButtonLabel(String negativeButtonLabel) {
		this.labelNegative = negativeButtonLabel;
	}
	/**
	 * These flags only ever go from true to false, so a hidden button cannot be shown again on
	 * this instance.
	 */
	public void hidePositiveButton() {
		showPositive = false;

	}

	public void hideNeutralButton() {
		showNeutral = false;

	}

	public void hideNegativeButton() {
		showNegative = false;
	}

	/**
	 * Listener accessors. A null listener makes the matching tap just dismiss the dialog.
	 */
	public DialogInterface.OnClickListener getPositiveClickListener() {
		return positiveClickListener;
	}

	public void setPositiveClickListener(DialogInterface.OnClickListener positiveClickListener) {
		this.positiveClickListener = positiveClickListener;
	}

	public DialogInterface.OnClickListener getNeutralClickListener() {
		return neutralClickListener;
	}

	public void setNeutralClickListener(DialogInterface.OnClickListener neutralClickListener) {
		this.neutralClickListener = neutralClickListener;
	}

	public DialogInterface.OnClickListener getNegativeClickListener() {
		return negativeClickListener;
	}

	public void setNegativeClickListener(DialogInterface.OnClickListener negativeClickListener) {
		this.negativeClickListener = negativeClickListener;
	}

	/**
	 * Sets the label and the listener together. An empty label hides the button when onCreate
	 * runs, whatever listener is given.
	 */
	public void setPositiveButton(String positiveTitle, DialogInterface.OnClickListener positiveClick) {
		labelPositive = positiveTitle;
		positiveClickListener = positiveClick;

	}

	public void setNeutralButton(String neutralTitle, DialogInterface.OnClickListener neutralClick) {
		labelNeutral = neutralTitle;
		neutralClickListener = neutralClick;
	}

	public void setNegativeButton(String negativeTitle, DialogInterface.OnClickListener negativeClick) {
		labelNegative = negativeTitle;
		negativeClickListener = negativeClick;
	}
}

/*
 * Alert dialog with a title, an HTML message, up to three buttons and a close icon. Callers set
 * text, labels and hidden buttons through setters before the view is built. onCreateView copies
 * that state onto the inflated views, and onActivityCreated wires the clicks to the inherited
 * onDialogDismissListener. The close icon and the negative button call onCancel, positive calls
 * onConfirm(null) and neutral calls onReject(null). Each click then dismisses the dialog. Setters
 * called after onCreateView do not change what is shown.
 */
package vn.privanor.yosport.app.dialog;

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

public class BaseAlertDialogFragment extends MyBaseNoTitleDialogFragment {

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
	/**
	 * Every button starts visible. Only the hide methods clear these flags, and nothing sets them
	 * back to true.
	 */
	private boolean showPositive = true;
	private boolean showNeutral = true;
	private boolean showNegative = true;
	private int dialogType;
	
	/**
	 * Values a caller can store with setDialogType.
	 */
	public final static int TYPE_DIALOG_ALERT = 1;
	public final static int TYPE_DIALOG_CONFIRM = 2;
	public final static int TYPE_DIALOG_YES_NO = 3;
	
	
	
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.alert_dialog, container, false);
		tvTitle = (TextView) v.findViewById(R.id.alert_dialog_tv_title);
		tvMessage = (TextView) v.findViewById(R.id.alert_dialog_tv_message);
		btPositive = (Button) v.findViewById(R.id.alert_dialog_bt_positive);
		btNeutral = (Button) v.findViewById(R.id.alert_dialog_bt_neutral);
		btNegative = (Button) v.findViewById(R.id.alert_dialog_bt_nagative);
		ivClose = (ImageView) v.findViewById(R.id.alert_dialog_iv_close);
		// GONE rather than INVISIBLE, so a hidden button also gives up its space in the layout.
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
		if(showNegative) {
			btNegative.setVisibility(View.VISIBLE);
		} else {
			btNegative.setVisibility(View.GONE);
		}
		// A null or empty value leaves the text the layout already has, and the same holds for
		// each label below.
		if(!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
		if(!TextUtils.isEmpty(message)) {
			// The message is parsed as HTML, so "<b>Goal</b>" shows the word in bold, and literal
			// angle brackets may be read as tags.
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
		// Listeners are attached here because the views are assigned in onCreateView, which runs
		// before onActivityCreated.
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, a tap only dismisses the dialog.
				if(onDialogDismissListener != null) {
					onDialogDismissListener.onCancel();
				}
				dismiss();
				
			}
		});
		btNegative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onDialogDismissListener != null) {
					onDialogDismissListener.onCancel();
				}
				dismiss();
			}
		});
		
		btPositive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onDialogDismissListener != null) {
					// No data accompanies the confirm, and the same holds for the neutral button's
					// reject.
					onDialogDismissListener.onConfirm(null);
				}
				dismiss();
			}
		});
		
		btNeutral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onDialogDismissListener != null) {
					onDialogDismissListener.onReject(null);
				}
				dismiss();
				
			}
		});
	}

	

	@Nullable
	public String getTitle() {
		// Reads the shown text, not the stored field. It is null before onCreateView, and after
		// that it is the layout's default text when no title was set.
		return tvTitle == null ? null : tvTitle.getText().toString();
	}

	@Nullable
	public String getMessage() {
		return tvMessage == null ? null : tvMessage.getText().toString();
	}

	/**
	 * Takes effect only when called before onCreateView, and the same holds for the message and
	 * label setters.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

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
	 * Once hidden, a button stays hidden for this instance.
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

	public int getDialogType() {
		return dialogType;
	}

	public void setDialogType(int dialogType) {
		this.dialogType = dialogType;
	}

	
	
	
}

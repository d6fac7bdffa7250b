package com.jalsavan.library.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import org.apache.http.util.TextUtils;

/**
 * Base Alert Dialog Fragment.
 */
public class BaseAlertDialogFragment extends BaseNoTitleDialogFragment {
    /**
     * onCreateDialog does not branch on the type; which buttons appear depends only on which
     * labels are set.
     */
    public static final int TYPE_DIALOG_ALERT = 1;
    public static final int TYPE_DIALOG_CONFIRM = 2;
    public static final int TYPE_DIALOG_YES_NO = 3;
    /**
     * These values live only in fields, not in arguments or saved state, so a fragment the system
     * recreates starts with all of them unset.
     */
    private String title;
    private String message;
    private CharSequence positiveButtonLabel;
    private CharSequence neutralButtonLabel;
    private CharSequence negativeButtonLabel;

    private DialogInterface.OnClickListener positiveClickListener;
    private DialogInterface.OnClickListener neutralClickListener;
    private DialogInterface.OnClickListener negativeClickListener;

    private int dialogType;

    /**
     * @{inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This does not call super, so the no-title layout from the parent class is not applied.
        // Title and message come from the getters, so a subclass overriding them changes what is
        // shown.
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                getActivity()).setCancelable(false).setTitle(getTitle())
                .setMessage(getMessage());

        // A null or empty label leaves the button out, and its listener is then ignored. With a
        // label but a null listener, the button still shows and clicking it just dismisses the
        // dialog.
        if (!TextUtils.isEmpty(positiveButtonLabel)) {
            builder.setPositiveButton(positiveButtonLabel, positiveClickListener);
        }

        if (!TextUtils.isEmpty(neutralButtonLabel)) {
            builder.setNeutralButton(neutralButtonLabel, neutralClickListener);
        }

        if (!TextUtils.isEmpty(negativeButtonLabel)) {
            builder.setNegativeButton(negativeButtonLabel, negativeClickListener);
        }

        final AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * This method gets the title of dialog.
     */
    public String getTitle() {
        return title;
    }

    /**
     * This method gets the message of dialog.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Set title for alert dialog
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set message for alert dialog
     *
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Get the type of dialog
     *
     * @return type of dialog
     */
    public int getDialogType() {
        return dialogType;
    }

    /**
     * Set type for dialog
     *
     * @param dialogType
     */
    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    /**
     * Set positive button for dialog
     *
     * @param positiveButtonLabel   name of the positive button
     * @param positiveClickListener listener for the positive button
     */
    public void setPositiveButton(CharSequence positiveButtonLabel,
                                  DialogInterface.OnClickListener positiveClickListener) {
        // Calling this again replaces both the label and the listener; it only takes effect if
        // called before the dialog is created.
        this.positiveButtonLabel = positiveButtonLabel;
        this.positiveClickListener = positiveClickListener;
    }

    /**
     * Set neutral button for dialog
     *
     * @param neutralButtonLabel   name of the neutral button
     * @param neutralClickListener listener for the neutral button
     */
    public void setNeutralButton(CharSequence neutralButtonLabel,
                                 DialogInterface.OnClickListener neutralClickListener) {
        this.neutralButtonLabel = neutralButtonLabel;
        this.neutralClickListener = neutralClickListener;
    }

    /**
     * Set negative button for dialog
     *
     * @param negativeButtonLabel   name of the negative button
     * @param negativeClickListener listener for negative button
     */
    public void setNegativeButton(CharSequence negativeButtonLabel,
                                  DialogInterface.OnClickListener negativeClickListener) {
        this.negativeButtonLabel = negativeButtonLabel;
        this.negativeClickListener = negativeClickListener;
    }
}

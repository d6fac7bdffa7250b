/*
 * Reports a dialog outcome: confirm or reject with an object, or cancel.
 */
package com.jalsavan.library.listener;

public interface OnDialogDismissListener {
    public void onConfirm(Object reverse);
    public void onReject(Object reverse);
    public void onCancel();
}

/*
 * Base dialog fragment that cancels requests keyed by its runtime class name when it stops, holds
 * a dismiss listener, and offers a click listener that dismisses the dialog it was built with.
 */
package com.jalsavan.library.app;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.jalsavan.library.listener.OnDialogDismissListener;
import com.jalsavan.library.volley.ApiRequestHelper;

/**
 * The base of all dialog.
 */
public class BaseDialogFragment extends DialogFragment {
    protected OnDialogDismissListener onDialogDismissListener;

    public OnDialogDismissListener getDialogDismissListener() {
        return onDialogDismissListener;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    /**
     * Override onStop method to stop all request with this dialog class.
     */
    @Override
    public void onStop() {
        // Cancelling runs before super.onStop and uses the subclass's class name, not this base
        // class's.
        ApiRequestHelper.cancelAll(this.getClass().getName());
        super.onStop();
    }

    /**
     * This is a common listener for all button.
     */
    public static class DialogButtonClickListener implements View.OnClickListener {
        protected BaseDialogFragment dialog;

        public DialogButtonClickListener(BaseDialogFragment dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // A listener built with null does nothing on click.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}

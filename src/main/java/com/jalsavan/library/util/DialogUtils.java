/*
 * Shows messages to the user in three ways: alerts hosted in AlertDialogFragment or
 * AlertDialogFragment2 through a FragmentManager, plain AlertDialog windows built straight on a
 * Context, and Toast or Snackbar notices. Each fragment-based alert first looks for a fragment
 * already registered under the dialog class's simple name and removes it before showing a new one
 * under that same tag. Because the same tag is reused, a repeated call finds and replaces the
 * earlier dialog instead of stacking another copy. The shorter overloads forward to longer ones,
 * passing a null listener or a cancelable value of true.
 */
package com.jalsavan.library.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.jalsavan.library.R;
import com.jalsavan.library.app.AlertDialogFragment;
import com.jalsavan.library.app.AlertDialogFragment2;
import com.jalsavan.library.listener.OnDialogDismissListener;

public class DialogUtils {

    /**
     * Error alert with no title and a single button labelled from R.string.common_msg_ok; the
     * dismiss listener is attached to the fragment, so the caller learns when the dialog closes,
     * not which button was pressed.
     */
    public static void alert(@NonNull Context context, @NonNull FragmentManager fragmentManager, String errMsg, OnDialogDismissListener onDialogDismissListener) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The lookup tag must match the tag passed to show below, otherwise an earlier dialog from
        // this method would not be found and removed.
        AlertDialogFragment mAlertDialogFragment = (AlertDialogFragment) fragmentManager.findFragmentByTag(AlertDialogFragment.class.getSimpleName());
        if (mAlertDialogFragment != null) {
            // The removal commits its own transaction before show, which commits another on the
            // same manager, so the old fragment is queued for removal ahead of the new one being
            // added.
            ft.remove(mAlertDialogFragment).commit();
        }
        mAlertDialogFragment = AlertDialogFragment.instance(context, 1, null, errMsg, context.getResources().getString(R.string.common_msg_ok), null, null);
        mAlertDialogFragment.setOnDialogDismissListener(onDialogDismissListener);
        mAlertDialogFragment.show(fragmentManager, AlertDialogFragment.class.getSimpleName());
    }

    /**
     * Fragment alert with only a positive button; the negative and neutral titles and listeners go
     * to AlertDialogFragment2 as null, and the cancelable flag is passed through as given.
     */
    public static void alert(@NonNull Context context, @NonNull FragmentManager fragmentManager, String title, String message, boolean cancelable, String positiveTitle, DialogInterface.OnClickListener positiveClick) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Uses AlertDialogFragment2's own tag, so it replaces only an earlier dialog of this kind
        // and leaves one shown by the first overload in place.
        AlertDialogFragment2 mAlertDialogFragment = (AlertDialogFragment2) fragmentManager.findFragmentByTag(AlertDialogFragment2.class.getSimpleName());
        if (mAlertDialogFragment != null) {
            ft.remove(mAlertDialogFragment).commit();
        }
        mAlertDialogFragment = AlertDialogFragment2.instance(1, title, message, cancelable, positiveTitle, null, null, positiveClick, null, null);
        mAlertDialogFragment.show(fragmentManager, AlertDialogFragment2.class.getSimpleName());
    }

    /**
     * Same as the positive-only version but also passes a negative button title and listener; only
     * the neutral slot stays null.
     */
    public static void alert(@NonNull Context context, @NonNull FragmentManager fragmentManager, String title, String message, boolean cancelable, String positiveTitle, DialogInterface.OnClickListener positiveClick, String negativeTitle, DialogInterface.OnClickListener negativeClick) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        AlertDialogFragment2 mAlertDialogFragment = (AlertDialogFragment2) fragmentManager.findFragmentByTag(AlertDialogFragment2.class.getSimpleName());
        if (mAlertDialogFragment != null) {
            ft.remove(mAlertDialogFragment).commit();
        }
        mAlertDialogFragment = AlertDialogFragment2.instance(1, title, message, cancelable, positiveTitle, negativeTitle, null, positiveClick, negativeClick, null);
        mAlertDialogFragment.show(fragmentManager, AlertDialogFragment2.class.getSimpleName());
    }

    /**
     * Full version filling all three button slots; the two shorter AlertDialogFragment2 overloads
     * differ from it only by passing null for the missing slots.
     */
    public static void alert(@NonNull Context context, @NonNull FragmentManager fragmentManager, String title, String message, boolean cancelable, String positiveTitle, DialogInterface.OnClickListener positiveClick, String negativeTitle, DialogInterface.OnClickListener negativeClick, String neutralTitle, DialogInterface.OnClickListener neutralClick) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        AlertDialogFragment2 mAlertDialogFragment = (AlertDialogFragment2) fragmentManager.findFragmentByTag(AlertDialogFragment2.class.getSimpleName());
        if (mAlertDialogFragment != null) {
            ft.remove(mAlertDialogFragment).commit();
        }
        mAlertDialogFragment = AlertDialogFragment2.instance(1, title, message, cancelable, positiveTitle, negativeTitle, neutralTitle, positiveClick, negativeClick, neutralClick);
        mAlertDialogFragment.show(fragmentManager, AlertDialogFragment2.class.getSimpleName());
    }

    /**
     * Shortcut for an OK-only error alert when the caller does not need to know that it was
     * dismissed.
     */
    public static void alert(@NonNull Context context, @NonNull FragmentManager fragmentManager, String errMsg) {
        alert(context, fragmentManager, errMsg, null);
    }

    /**
     * Builds the dialog directly rather than as a fragment, so no tag lookup happens and repeated
     * calls can stack several dialogs. The title is always R.string.common_msg_error.
     */
    public static void alertDialog(@NonNull Context context, String errMsg, final OnDialogDismissListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(R.string.common_msg_error);
        dialog.setMessage(errMsg);
        // The only button is labelled from R.string.common_msg_yes, and a click is reported to the
        // listener as onConfirm(null); with a null listener the click just closes the dialog.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.common_msg_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onConfirm(null);
            }
        });
        dialog.show();
    }

    /**
     * Each call builds and shows a new dialog with the system alert icon and up to three buttons,
     * each with its own click listener.
     */
    public static void alertDialog(@NonNull Context context, String title, String message, boolean cancelable, String positiveTitle, DialogInterface.OnClickListener positiveClick, String negativeTitle, DialogInterface.OnClickListener negativeClick, String neutralTitle, DialogInterface.OnClickListener neutralClick) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveTitle, positiveClick)
                .setNegativeButton(negativeTitle, negativeClick)
                .setNeutralButton(neutralTitle, neutralClick)
                .create()
                .show();
    }

    public static void alertDialog(@NonNull Context context, String title, String message, boolean cancelable, String positiveTitle, DialogInterface.OnClickListener positiveClick, String negativeTitle, DialogInterface.OnClickListener negativeClick) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveTitle, positiveClick)
                .setNegativeButton(negativeTitle, negativeClick)
                .create()
                .show();
    }

    public static void alertDialog(@NonNull Context context, String title, String message, boolean cancelable, String positiveTitle, DialogInterface.OnClickListener positiveClick) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveTitle, positiveClick)
                .create()
                .show();
    }

    /**
     * Defaults cancelable to true, so back-press or outside touch can close the dialog without any
     * button listener firing.
     */
    public static void alertDialog(@NonNull Context context, String title, String message, String positiveTitle, DialogInterface.OnClickListener positiveClick, String negativeTitle, DialogInterface.OnClickListener negativeClick, String neutralTitle, DialogInterface.OnClickListener neutralClick) {
        alertDialog(context, title, message, true, positiveTitle, positiveClick, negativeTitle, negativeClick, neutralTitle, neutralClick);
    }

    public static void alertDialog(@NonNull Context context, String title, String message, String positiveTitle, DialogInterface.OnClickListener positiveClick, String negativeTitle, DialogInterface.OnClickListener negativeClick) {
        alertDialog(context, title, message, true, positiveTitle, positiveClick, negativeTitle, negativeClick);
    }

    public static void alertDialog(@NonNull Context context, String title, String message, String positiveTitle, DialogInterface.OnClickListener positiveClick) {
        alertDialog(context, title, message, true, positiveTitle, positiveClick);
    }

    /**
     * Short-duration toast; toast(...) forwards here, so changing this changes the default
     * duration too.
     */
    public static void toastShort(@NonNull Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toast(@NonNull Context context, String message) {
        toastShort(context, message);
    }

    public static void toastLong(@NonNull Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The resource id is resolved through the context's resources, which throws
     * Resources.NotFoundException for an unknown id before any toast appears.
     */
    public static void toastShort(@NonNull Context context, int msgResId) {
        Toast.makeText(context, context.getResources().getString(msgResId), Toast.LENGTH_SHORT).show();
    }

    public static void toast(@NonNull Context context, int msgResId) {
        toastShort(context, context.getResources().getString(msgResId));
    }

    public static void toastLong(@NonNull Context context, int msgResId) {
        Toast.makeText(context, context.getResources().getString(msgResId), Toast.LENGTH_LONG).show();
    }

    /**
     * Snackbar.make walks up from the given view to find a parent to attach to, so any view inside
     * the target layout will do.
     */
    public static void snackbarLong(@NonNull View container, String message) {
        Snackbar snackbar = Snackbar.make(container, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

}

/*
 * Shows a date picker dialog set to a year, zero-based month and day. instance stores these in the
 * fragment's arguments, and onCreateDialog reads them back and passes on whatever listener
 * setListener stored.
 */
package com.jalsavan.library.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * DatePickerDialog in a DialogFragment. The month is zero-based, in and out, as in Calendar.
 */
public class DatePickerDialogFragment extends DialogFragment {
    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY_OF_MONTH = "dayOfMonth";

    private DatePickerDialog.OnDateSetListener listener;

    /**
     * The date goes into arguments rather than fields, so a fragment the framework rebuilds still
     * opens on the same date.
     */
    public static DatePickerDialogFragment instance(int year, int month, int dayOfMonth) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(YEAR, year);
        args.putInt(MONTH, month);
        args.putInt(DAY_OF_MONTH, dayOfMonth);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The listener is read only here, so setListener must run before the dialog is created; it
        // is a plain field and is not part of the arguments.
        return new DatePickerDialog(getActivity(), listener, args.getInt(YEAR), args.getInt(MONTH),
                args.getInt(DAY_OF_MONTH));
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }
}

/*
 * Shows a dialog that cannot be cancelled and offers day, week and month subscription package
 * buttons plus a close icon, with its title and message chosen by an integer origin code. Callers
 * build it with instance(from, msisdn), which stores both values in the fragment arguments.
 * onCreate reads them back, onCreateView picks the texts for that origin, and onActivityCreated
 * wires the clicks. The package buttons only forward taps to listeners set through the setters and
 * leave the dialog open, while the close icon dismisses first and then calls its listener.
 */
package vn.privanor.yosport.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsavan.library.app.BaseDialogFragment;

import vn.privanor.yosport.R;
import vn.privanor.yosport.app.MyBaseActionBarActivity;
import vn.privanor.yosport.util.Utils;

public class ChooseSubsPackageDialog extends MyBaseNoTitleDialogFragment {
    /**
     * Argument keys for the origin code and for the number that some messages show.
     */
    private static final String ARG_FROM = "from";
    private static final String ARG_AUTO_MSISDN = "autoMsisdn";

    /**
     * Origin codes passed to instance(). Each one selects the title and message in onCreateView;
     * any other value keeps the layout's title and blanks the message.
     */
    public static final int FROM_LOGIN_REGISTER = 1;
    public static final int FROM_AUTO_DETECT_MSISDN = 2;
    public static final int FROM_MATCH_DETAIL = 3;
    public static final int FROM_LOGGED_IN_MSISDN = 4;

    /**
     * Filled from the arguments in onCreate. If there are no arguments, from stays 0 and msisdn
     * stays null, so onCreateView takes the default case.
     */
    private int from;
    private String msisdn;

    private MyBaseActionBarActivity actionBarActivity;
    private TextView title;
    private TextView message;
    private LinearLayout btPackageDay;
    private LinearLayout btPackageWeek;
    private LinearLayout btPackageMonth;
    private ImageView ivClose;

    /**
     * Callbacks held only in fields, not in the arguments, so a fresh instance has none until the
     * setters are called on it.
     */
    private BaseDialogFragment.DialogButtonClickListener packageDayClickListener;
    private BaseDialogFragment.DialogButtonClickListener packageWeekClickListener;
    private BaseDialogFragment.DialogButtonClickListener packageMonthClickListener;
    private BaseDialogFragment.DialogButtonClickListener closeClickListener;

    /**
     * Origin and number go into the arguments bundle so they come back in onCreate whenever the
     * framework rebuilds the fragment.
     */
    public static ChooseSubsPackageDialog instance(int from, String autoMsisdn) {
        ChooseSubsPackageDialog dialog = new ChooseSubsPackageDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_FROM, from);
        args.putString(ARG_AUTO_MSISDN, autoMsisdn);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MyBaseActionBarActivity; any other host throws
        // ClassCastException here.
        actionBarActivity = (MyBaseActionBarActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment here and the dialog in onCreateDialog are both made non-cancelable, so
        // neither back presses nor touches outside close it. Closing is left to the close icon or
        // to code that calls dismiss.
        setCancelable(false);
        if (getArguments() != null) {
            this.from = getArguments().getInt(ARG_FROM);
            this.msisdn = getArguments().getString(ARG_AUTO_MSISDN);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Dialog width is 95% of the screen width
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: a 1080 px wide screen gives (int)(1080 * 0.95) = 1026 px; the cast drops any
        // fraction.
        int screenWidth = (int) (metrics.widthPixels * 0.95);
        layoutParams.width = screenWidth;

        // The changed width only takes effect once the attributes are written back to the window.
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.subs_package_dialog, container, false);

        title = (TextView) v.findViewById(R.id.dialog_title);
        message = (TextView) v.findViewById(R.id.dialog_notice);
        btPackageDay = (LinearLayout) v.findViewById(R.id.subs_package_dialog_bt_subs_package_day);
        btPackageWeek = (LinearLayout) v.findViewById(R.id.subs_package_dialog_bt_subs_package_week);
        btPackageMonth = (LinearLayout) v.findViewById(R.id.subs_package_dialog_bt_subs_package_month);
        ivClose = (ImageView) v.findViewById(R.id.dialog_iv_close);

        // Three origins insert the number, passed through Utils.normalizeMsisdnWithZero, into a
        // format string. The login/register origin uses a fixed message with no number.
        switch (from) {
            case FROM_LOGIN_REGISTER:
                title.setText(R.string.choose_subs_package_dialog_title);
                message.setText(getActivity().getResources().getString(R.string.register_choose_subs_package));
                break;

            case FROM_AUTO_DETECT_MSISDN:
                title.setText(R.string.auto_detect_not_register_title);
                message.setText(String.format(getActivity().getResources().getString(R.string.choose_subs_package_auto_detect_msisdn), Utils.normalizeMsisdnWithZero(msisdn)));
                break;

            case FROM_MATCH_DETAIL:
                title.setText(R.string.auto_detect_not_register_title);
                message.setText(String.format(getActivity().getResources().getString(R.string.choose_subs_package_match_view), Utils.normalizeMsisdnWithZero(msisdn)));
                break;

            case FROM_LOGGED_IN_MSISDN:
                title.setText(R.string.auto_detect_not_register_title);
                // Uses the same title and message resources as the auto-detect case.
                message.setText(String.format(getActivity().getResources().getString(R.string.choose_subs_package_auto_detect_msisdn), Utils.normalizeMsisdnWithZero(msisdn)));
                break;

            default:
                message.setText("");
                break;
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The close icon dismisses before it calls the caller's close listener, so that listener
        // runs after the dialog is already going away.
        ivClose.setOnClickListener(new BaseDialogFragment.DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                dismiss();

                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                }
            }
        });

        // A tap on a package button does nothing when no listener is set, and the dialog stays
        // open either way.
        btPackageDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (packageDayClickListener != null) {
                    packageDayClickListener.onClick(v);
                }
            }
        });

        btPackageWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (packageWeekClickListener != null) {
                    packageWeekClickListener.onClick(v);
                }
            }
        });


        btPackageMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (packageMonthClickListener != null) {
                    packageMonthClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Getter and setter pairs for the four callbacks; set them before the user can tap, because
     * each click handler reads the field at the moment of the click.
     */
    public BaseDialogFragment.DialogButtonClickListener getPackageDayClickListener() {
        return packageDayClickListener;
    }

    public void setPackageDayClickListener(BaseDialogFragment.DialogButtonClickListener packageDayClickListener) {
        this.packageDayClickListener = packageDayClickListener;
    }

    public BaseDialogFragment.DialogButtonClickListener getPackageWeekClickListener() {
        return packageWeekClickListener;
    }

    public void setPackageWeekClickListener(BaseDialogFragment.DialogButtonClickListener packageWeekClickListener) {
        this.packageWeekClickListener = packageWeekClickListener;
    }

    public BaseDialogFragment.DialogButtonClickListener getPackageMonthClickListener() {
        return packageMonthClickListener;
    }

    public void setPackageMonthClickListener(BaseDialogFragment.DialogButtonClickListener packageMonthClickListener) {
        this.packageMonthClickListener = packageMonthClickListener;
    }

    public BaseDialogFragment.DialogButtonClickListener getCloseClickListener() {
        return closeClickListener;
    }

    public void setCloseClickListener(BaseDialogFragment.DialogButtonClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }
}

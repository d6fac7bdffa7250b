/*
 * Presents a fixed-width, non-cancelable dialog that offers two ways to register a Viettel
 * subscription: an SMS register action and navigation to an account registration screen. The
 * hosting activity is captured on attach and used by every click path for login state, API calls,
 * analytics and toasts. Views are looked up in onCreateView and wired to listeners in
 * onActivityCreated, which runs afterwards.
 */
package vn.privanor.yosport.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.privanor.yosport.R;
import vn.privanor.yosport.app.MyBaseActionBarActivity;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;

public class ViettelRegisterChooseDialog extends MyBaseNoTitleDialogFragment {
    /**
     * Set in onAttach and cleared in onDetach, so click handlers assume the dialog is still
     * attached when they dereference it.
     */
    private MyBaseActionBarActivity actionBarActivity;

    private TextView title, message;
    private Button btCancel;
    private ImageView ivClose;
    private LinearLayout btRegister, btRegisterAccount;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ViettelRegisterChooseDialog.
     */
    public static ViettelRegisterChooseDialog instance() {
        ViettelRegisterChooseDialog fragment = new ViettelRegisterChooseDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a
        // MyBaseActionBarActivity.
        actionBarActivity = (MyBaseActionBarActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionBarActivity = null;
    }

    public ViettelRegisterChooseDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // With the fragment marked non-cancelable, the back key does not dismiss the dialog; only
        // the close, cancel and register paths do.
        setCancelable(false);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        // Touches outside the window are ignored as well, so the user must pick one of the
        // dialog's own controls.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width is 95% of the screen, truncated to an int; for example 1080 px becomes 1026 px.
        layoutParams.width = (int) (metrics.widthPixels * 0.95);
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viettel_register_choose_dialog, container, false);

        title = (TextView) v.findViewById(R.id.dialog_title);
        message = (TextView) v.findViewById(R.id.dialog_notice);
        btRegister = (LinearLayout) v.findViewById(R.id.payment_method_dialog_bt_register);

        btRegisterAccount = (LinearLayout) v.findViewById(R.id.payment_method_dialog_bt_sms);
        ivClose = (ImageView) v.findViewById(R.id.dialog_iv_close);
        btCancel = (Button) v.findViewById(R.id.payment_method_dialog_bt_cancel);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here rather than in onCreateView, relying on onCreateView having
        // already filled these view fields.
        ivClose.setOnClickListener(closeClick);
        btCancel.setOnClickListener(closeClick);

        btRegister.setOnClickListener(new DialogButtonClickListener(this) {
            @Override
            public void onClick(final View v) {
                super.onClick(v);

                // A logged-in user must first confirm an intro notice; OK dismisses this dialog
                // and then registers, Cancel only dismisses it. A user who is not logged in goes
                // straight to registration.
                if (actionBarActivity.getDataPersistentHelper().isUserLogin() && actionBarActivity
                        .getDataPersistentHelper().getLoginUser() != null) {
                    DialogUtils.alertDialogFragment(actionBarActivity, getString(R.string.notice), actionBarActivity.getString(R.string.viettel_payment_method_sms_intro_intro)
                            , false, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ViettelRegisterChooseDialog.this.dismiss();

                                    doViettelRegisterSubs(v);
                                }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ViettelRegisterChooseDialog.this.dismiss();
                                }
                            });
                } else {
                    doViettelRegisterSubs(v);
                }

            }
        });

        btRegisterAccount.setOnClickListener(new DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                // Registration navigation is allowed only on the Viettel product build; other
                // builds get a fixed toast instead.
                if (Utils.isViettelProduct(actionBarActivity)) {
                    NavigationUtils.navRegisterActivity(actionBarActivity);
                } else {
                    DialogUtils.toast(actionBarActivity, "Bản này không phải là bản dành cho thuê bao Viettel");
                }
            }
        });
    }

    /**
     * Created during construction, so it already exists when onActivityCreated assigns it to the
     * close and cancel controls. It adds nothing beyond the base listener's own click handling.
     */
    private final DialogButtonClickListener closeClick = new DialogButtonClickListener(this) {
        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    };

    private void doViettelRegisterSubs(View v) {

        // The SMS register API call and the analytics event with label "DK" both run only on the
        // Viettel product build; otherwise only a toast is shown.
        if (Utils.isViettelProduct(actionBarActivity)) {
            ApiFunctionHelper.doViettelSmsRegisterDefault(actionBarActivity);

            actionBarActivity.getGaHelper().eventRegSubsSms("DK");

        } else {
            DialogUtils.toast(actionBarActivity, "Bản này không phải là bản dành cho thuê bao Viettel");
        }
    }

    public MyBaseActionBarActivity getActionBarActivity() {
        return actionBarActivity;
    }

    /**
     * A value set here is replaced by the host activity on the next onAttach and cleared on
     * onDetach.
     */
    public void setActionBarActivity(MyBaseActionBarActivity actionBarActivity) {
        this.actionBarActivity = actionBarActivity;
    }
}

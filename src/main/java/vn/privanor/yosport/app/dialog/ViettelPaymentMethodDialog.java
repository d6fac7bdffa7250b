/*
 * Shows a payment-method chooser that back presses and outside taps cannot close. The caller's
 * origin code picks its title and message. The host activity's login state and the device's telco
 * decide which buttons show. instance() packs the origin code and a phone number into the
 * arguments, and onCreate() reads them back. onCreateView() fills the text and sets button
 * visibility. onActivityCreated() wires the clicks and shows the in-app purchase button only while
 * the host reports a SKU detail query. Taps are forwarded to listeners the caller sets through the
 * setters. The host must be a MatchDetailActivity, because onAttach() casts to it and
 * onCreateView() reads its login data.
 */
package vn.privanor.yosport.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.privanor.yosport.MatchDetailActivity;
import vn.privanor.yosport.R;
import vn.privanor.yosport.util.Utils;

public class ViettelPaymentMethodDialog extends MyBaseNoTitleDialogFragment {

    /**
     * Origin codes passed to instance(). onCreateView() switches on them to pick the message. Any
     * other value blanks the message, including the 0 that from keeps when there are no arguments.
     */
    public static final int FROM_LOGIN_REGISTER = 1;
    public static final int FROM_AUTO_DETECT_MSISDN = 2;
    public static final int FROM_MATCH_DETAIL = 3;
    public static final int FROM_LOGGED_IN_MSISDN = 4;
    public static final int FROM_NEW_LOGGED_IN_CUSTOMER = 5;
    private int from;
    /**
     * Phone number formatted by Utils.normalizeMsisdnWithZero and put into the message for the
     * auto-detect, logged-in-msisdn and new-customer origins.
     */
    private String msisdn;
    private Button btCreateAccount;
    private LinearLayout layoutNotLogin;

    /**
     * Host cached in onAttach and cleared in onDetach. onCreateView() uses it without a null
     * check, so views can only be built while the dialog is attached.
     */
    private MatchDetailActivity matchDetailActivity;

    private LinearLayout btRegister;
    private LinearLayout btSms;
    private LinearLayout btScratchCard;
    private LinearLayout btIab;
    private ImageView ivClose;
    private Button btCancel;
    private Button btFacebookLogin, btLogin;
    private TextView title, message;

    /**
     * Caller-supplied callbacks. The register, SMS and scratch-card listeners are read at tap
     * time, so they may be set after the dialog is shown. iapClickListener is bound once in
     * onActivityCreated(), so it must be set before that runs.
     */
    private DialogButtonClickListener registerClickListener;
    private DialogButtonClickListener smsClickListener;
    private DialogButtonClickListener scratchCardClickListener;
    private DialogButtonClickListener closeClickListener;
    private DialogButtonClickListener iapClickListener;
    private DialogButtonClickListener loginClickListener;
    private DialogButtonClickListener facebookLoginClickListener;
    private DialogButtonClickListener createAccountClickListener;

    /**
     * The keys "from" and "autoMsisdn" must match the ones onCreate() reads back.
     */
    public static ViettelPaymentMethodDialog instance(int from, String autoMsisdn) {
        ViettelPaymentMethodDialog dialog = new ViettelPaymentMethodDialog();
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putString("autoMsisdn", autoMsisdn);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws ClassCastException if the dialog is attached to any other activity
        // type.
        matchDetailActivity = (MatchDetailActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        matchDetailActivity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, from stays 0 and msisdn stays null, so onCreateView() takes its
        // default branch.
        if (getArguments() != null) {
            this.from = getArguments().getInt("from");
            this.msisdn = getArguments().getString("autoMsisdn");
        }
        // Together with the dialog-level flags set in onCreateDialog, this stops back presses and
        // outside taps from closing the dialog, leaving only the close icon and the cancel button.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams layoutParams = dialog.getWindow()
                .getAttributes();

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Sets the window to 95% of the screen width. For example, a 1080 px wide screen gives
        // (int) 1026.0 = 1026 px.
        layoutParams.width = (int) (metrics.widthPixels * 0.95);

        dialog.getWindow().setAttributes(layoutParams);

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viettel_payment_method_dialog, container, false);

        title = (TextView) v.findViewById(R.id.dialog_title);
        message = (TextView) v.findViewById(R.id.dialog_notice);

        btRegister = (LinearLayout) v.findViewById(R.id.payment_method_dialog_bt_register);
        btSms = (LinearLayout) v.findViewById(R.id.payment_method_dialog_bt_sms);
        btScratchCard = (LinearLayout) v.findViewById(R.id.payment_method_dialog_bt_card);
        btIab = (LinearLayout) v.findViewById(R.id.payment_method_dialog_bt_iab);
        ivClose = (ImageView) v.findViewById(R.id.dialog_iv_close);
        btCancel = (Button) v.findViewById(R.id.payment_method_dialog_bt_cancel);
        btFacebookLogin = (Button) v.findViewById(R.id.payment_method_dialog_bt_fb_login);
        btLogin = (Button) v.findViewById(R.id.payment_method_dialog_bt_login);
        btCreateAccount = (Button) v.findViewById(R.id.payment_method_dialog_bt_create_account);
        layoutNotLogin = (LinearLayout) v.findViewById(R.id.payment_method_dialog_layout_not_login);

        // Every known origin uses the same title. Auto-detect and logged-in-msisdn share one
        // formatted message. The three phone-number messages go through Html.fromHtml, so markup
        // in the string resource is rendered.
        switch (from) {
            case ViettelPaymentMethodDialog.FROM_AUTO_DETECT_MSISDN:
                title.setText(R.string.choose_payment_method_title);
                message.setText(Html.fromHtml(String.format(getActivity().getResources().getString(
                        R.string.choose_payment_method_auto_detect_msisdn), Utils.normalizeMsisdnWithZero(msisdn))));
                break;
            case ViettelPaymentMethodDialog.FROM_LOGIN_REGISTER:
                title.setText(R.string.choose_payment_method_title);
                message.setText(getActivity().getResources().getString(R.string.register_choose_payment_method));
                break;
            case ViettelPaymentMethodDialog.FROM_MATCH_DETAIL:
                title.setText(R.string.choose_payment_method_title);
                message.setText(getActivity().getResources().getString(R.string.choose_payment_method_package_match_view));
                break;
            case ViettelPaymentMethodDialog.FROM_LOGGED_IN_MSISDN:
                title.setText(R.string.choose_payment_method_title);
                message.setText(Html.fromHtml(String.format(getActivity().getResources().getString(
                        R.string.choose_payment_method_auto_detect_msisdn), Utils.normalizeMsisdnWithZero(msisdn))));
                break;
            case ViettelPaymentMethodDialog.FROM_NEW_LOGGED_IN_CUSTOMER:
                title.setText(R.string.choose_payment_method_title);
                message.setText(Html.fromHtml(String.format(getActivity().getResources().getString(
                        R.string.choose_payment_method_new_logged_in_customer), Utils.normalizeMsisdnWithZero(msisdn))));
                break;

            default:
                // The title keeps whatever text the layout defines.
                message.setText("");
                break;
        }

        // A logged-in user with a stored user object gets no login area and no register button,
        // but is offered SMS, card and in-app purchase. Otherwise the login area shows, plus
        // either the register button alone on a Viettel network or the three other methods on any
        // other network.
        if(matchDetailActivity.getDataPersistentHelper().isUserLogin() && matchDetailActivity.getDataPersistentHelper().getLoginUser() != null){
            layoutNotLogin.setVisibility(View.GONE);
            btRegister.setVisibility(View.GONE);
            btSms.setVisibility(View.VISIBLE);
            btScratchCard.setVisibility(View.VISIBLE);
            btIab.setVisibility(View.VISIBLE);
        }else{
            layoutNotLogin.setVisibility(View.VISIBLE);
            if(Utils.isViettelTelco(getActivity())){
                btRegister.setVisibility(View.VISIBLE);
                btSms.setVisibility(View.GONE);
                btScratchCard.setVisibility(View.GONE);
                btIab.setVisibility(View.GONE);
            }else{
                btRegister.setVisibility(View.GONE);
                btSms.setVisibility(View.VISIBLE);
                btScratchCard.setVisibility(View.VISIBLE);
                btIab.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The close icon and the cancel button share one handler, closeClick.
        ivClose.setOnClickListener(closeClick);
        btCancel.setOnClickListener(closeClick);

        // Each wrapper reads its listener field when the button is tapped and ignores the tap if
        // no listener is set.
        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (registerClickListener != null) {
                    registerClickListener.onClick(v);
                }
            }
        });
        btSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smsClickListener != null) {
                    smsClickListener.onClick(v);
                }
            }
        });
        btScratchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scratchCardClickListener != null) {
                    scratchCardClickListener.onClick(v);
                }
            }
        });

        // This overrides the visibility chosen in onCreateView(): the in-app purchase button stays
        // only while isIapQuerySkuDetails() is true, so even a logged-in user can lose it here.
        // The listener is attached unwrapped, so a null iapClickListener makes the tap do nothing.
        if (matchDetailActivity != null && matchDetailActivity.isIapQuerySkuDetails()) {
            btIab.setVisibility(View.VISIBLE);
            btIab.setOnClickListener(iapClickListener);
        } else {
            btIab.setVisibility(View.GONE);
            btIab.setOnClickListener(null);
        }
    }

    /**
     * Runs super.onClick, dismisses this dialog, then notifies closeClickListener, so the caller's
     * callback runs after dismissal has been requested.
     */
    private final DialogButtonClickListener closeClick = new DialogButtonClickListener(
            this) {

        @Override
        public void onClick(View v) {
            super.onClick(v);

            dismiss();

            if (closeClickListener != null) {
                closeClickListener.onClick(v);
            }
        }

    };

    public DialogButtonClickListener getRegisterClickListener() {
        return registerClickListener;
    }

    public void setRegisterClickListener(DialogButtonClickListener registerClickListener) {
        this.registerClickListener = registerClickListener;
	}

	public DialogButtonClickListener getSmsClickListener() {
        return smsClickListener;
    }

    public void setSmsClickListener(DialogButtonClickListener smsClickListener) {
        this.smsClickListener = smsClickListener;
	}

	public DialogButtonClickListener getScratchCardClickListener() {
        return scratchCardClickListener;
    }

    public void setScratchCardClickListener(DialogButtonClickListener scratchCardClickListener) {
        this.scratchCardClickListener = scratchCardClickListener;
	}

	public DialogButtonClickListener getCloseClickListener() {
        return closeClickListener;
    }

    public void setCloseClickListener(DialogButtonClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
	}

	public DialogButtonClickListener getIapClickListener() {
        return iapClickListener;
    }

    public void setIapClickListener(DialogButtonClickListener iapClickListener) {
        this.iapClickListener = iapClickListener;
    }

    public DialogButtonClickListener getLoginClickListener() {
        return loginClickListener;
    }

    public void setLoginClickListener(DialogButtonClickListener loginClickListener) {
        this.loginClickListener = loginClickListener;
    }

    public DialogButtonClickListener getFacebookLoginClickListener() {
        return facebookLoginClickListener;
    }

    public void setFacebookLoginClickListener(DialogButtonClickListener facebookLoginClickListener) {
        this.facebookLoginClickListener = facebookLoginClickListener;
    }

    public DialogButtonClickListener getCreateAccountClickListener() {
        return createAccountClickListener;
    }

    public void setCreateAccountClickListener(DialogButtonClickListener createAccountClickListener) {
        this.createAccountClickListener = createAccountClickListener;
    }
}

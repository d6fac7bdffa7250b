/*
 * Shows a payment-method chooser that back presses and outside taps cannot close. The caller
 * supplies its title and message. Which buttons show depends on the stored login user, that user's
 * subscriber status and the device's telco. instance() stores the title and message in the
 * arguments, and onCreate() reads them back. onCreateView() only inflates and looks up views, and
 * onActivityCreated() sets visibility, text and every click handler. Each button forwards to a
 * listener set through the setters, and the register button first asks a logged-in user to confirm
 * in a second alert. The host must be a MyBillingSupportActionBarActivity, because onAttach()
 * casts to it and onActivityCreated() reads its login data.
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
import vn.privanor.yosport.app.MyBillingSupportActionBarActivity;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.Utils;

public class ViettelPaymentMethodDialog2 extends MyBaseNoTitleDialogFragment {

    /**
     * Host cached in onAttach and cleared in onDetach. onActivityCreated() and the register
     * handler use it without null checks, so both rely on the dialog being attached.
     */
    private MyBillingSupportActionBarActivity actionBarActivity;
    private LinearLayout btRegister;
    private LinearLayout btSms;
    private LinearLayout btScratchCard;
    private LinearLayout btIab;
    private ImageView ivClose;
    private Button btCancel;
    private Button btFacebookLogin, btLogin;
    private LinearLayout layoutNotLogin;
    private TextView title, message;
    private Button btCreateAccount;


    /**
     * Caller-supplied callbacks, each read when its button is tapped, so the setters may run
     * before or after the dialog is shown. A null listener makes that tap do nothing beyond
     * super.onClick.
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
     * Title and message read from the arguments and applied in onActivityCreated(). Both stay null
     * when the dialog was not created through instance().
     */
    private String strTitle;
    private String strMsg;




    /**
     * The keys "title" and "message" must match the ones onCreate() reads back.
     */
    public static ViettelPaymentMethodDialog2 instance(String title,
                                                       String message) {
        ViettelPaymentMethodDialog2 dialog = new ViettelPaymentMethodDialog2();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws ClassCastException if the dialog is attached to any other activity
        // type.
        actionBarActivity = (MyBillingSupportActionBarActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionBarActivity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.strMsg = getArguments().getString("message");
            this.strTitle = getArguments().getString("title");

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

        // Sets the window to 95% of the screen width. For example, a 720 px wide screen gives
        // (int) 684.0 = 684 px.
        layoutParams.width = (int) (metrics.widthPixels * 0.95);

        dialog.getWindow().setAttributes(layoutParams);

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only inflates and binds views here. Visibility, text and handlers are set later in
        // onActivityCreated(), which reads the host's login data.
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

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A logged-in user with a stored user object never sees the login area.
        if(actionBarActivity.getDataPersistentHelper().isUserLogin() && actionBarActivity.getDataPersistentHelper().getLoginUser() != null){
            layoutNotLogin.setVisibility(View.GONE);
            final CustomerTO customer = actionBarActivity.getDataPersistentHelper().getLoginUser();
            // Subscriber customers get no SMS, card or in-app option. The register button stays
            // only when the customer is neither active nor blocked, so an active subscriber sees
            // none of the four payment buttons.
            if(actionBarActivity.getDataPersistentHelper().isSubscriberCustomer(customer)){
                btSms.setVisibility(View.GONE);
                btScratchCard.setVisibility(View.GONE);
                btIab.setVisibility(View.GONE);
                if (actionBarActivity.getDataPersistentHelper().isActiveCustomer(customer)) {
                    btRegister.setVisibility(View.GONE);
                } else if (actionBarActivity.getDataPersistentHelper().isBlockedCustomer(customer)) {
                    btRegister.setVisibility(View.GONE);
                } else {
                    btRegister.setVisibility(View.VISIBLE);
                }
            }else{
                // Logged-in non-subscribers are offered SMS, card and in-app purchase, but not
                // register.
                btRegister.setVisibility(View.GONE);
                btSms.setVisibility(View.VISIBLE);
                btScratchCard.setVisibility(View.VISIBLE);
                btIab.setVisibility(View.VISIBLE);
            }
        }else{
            // Without a logged-in user, the login area shows, plus either register alone on a
            // Viettel network or the three other methods on any other network.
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

        // A null title or message is shown as empty text by TextView.
        title.setText(strTitle);
        message.setText(strMsg);

        ivClose.setOnClickListener(closeClick);
        btCancel.setOnClickListener(closeClick);

        // Login state is checked again at tap time, since it may have changed after the buttons
        // were laid out. A logged-in user must first confirm in an alert: OK dismisses and then
        // forwards to registerClickListener, while cancel only dismisses. A logged-out user is
        // forwarded at once.
        btRegister.setOnClickListener(new DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                if(actionBarActivity.getDataPersistentHelper().isUserLogin() && actionBarActivity.getDataPersistentHelper().getLoginUser() != null){
                    DialogUtils.alertDialogFragment(actionBarActivity, getString(R.string.notice)
                            , actionBarActivity.getString(R.string.viettel_payment_method_sms_intro_intro), false,
                            "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // dismiss() is requested before forwarding, so the register
                                    // callback runs after dismissal has begun.
                                    dismiss();
                                    doViettelRegisterSubs(v);
                                }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                }
                            });
                }else{
                    doViettelRegisterSubs(v);
                }


            }
        });
        // Each of these wrappers calls super.onClick first and then forwards to its listener, if
        // one is set.
        btSms.setOnClickListener(new DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (smsClickListener != null) {
                    smsClickListener.onClick(v);
                }
            }
        });
        btScratchCard.setOnClickListener(new DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (scratchCardClickListener != null) {
                    scratchCardClickListener.onClick(v);
                }
            }
        });

        // The Facebook login, login and create-account buttons forward in the same way as the SMS
        // and card buttons.
        btFacebookLogin.setOnClickListener(new DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (facebookLoginClickListener != null) {
                    facebookLoginClickListener.onClick(v);
                }
            }
        });

        btLogin.setOnClickListener(new DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (loginClickListener != null) {
                    loginClickListener.onClick(v);
                }
            }
        });
        btCreateAccount.setOnClickListener(new DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (createAccountClickListener != null) {
                    createAccountClickListener.onClick(v);
                }
            }
        });

        // The handler is bound whatever the button's visibility; while the button is GONE it
        // cannot be tapped.
        btIab.setOnClickListener(new DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (iapClickListener != null) {
                    iapClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Runs super.onClick, then notifies closeClickListener; this handler calls no dismiss() of its
     * own.
     */
    private final DialogButtonClickListener closeClick = new DialogButtonClickListener(
            this) {

        @Override
        public void onClick(View v) {
            super.onClick(v);

            if (closeClickListener != null) {
                closeClickListener.onClick(v);
            }
        }

    };

    /**
     * Both register paths, direct and after confirmation, share this method, so the null check and
     * the forward to registerClickListener live in one place.
     */
    private void doViettelRegisterSubs(View v) {
        if (registerClickListener != null) {
            registerClickListener.onClick(v);
        }
    }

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

/*
 * Shows a dialog that cannot be cancelled by back press or outside touch and fills the screen
 * width. The user picks one of three card groups and enters a card serial and number, then submits
 * them to charge the account. OK stays disabled until all three are filled. A good charge reply
 * stores the returned token, requests content SMS syntax, then fetches user details and shows a
 * success alert whose close also closes this dialog. Failures show a toast and call the
 * ResultListener from the fragment arguments. Helpers taken from the host in onAttach are cleared
 * in onDetach, so late network callbacks test baseActionBarActivity to learn whether the dialog is
 * still attached.
 */
package vn.privanor.yosport.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalsavan.library.app.BaseDialogFragment;
import com.jalsavan.library.listener.OnDialogDismissListener;
import com.jalsavan.library.util.DialogUtils;

import java.io.Serializable;

import vn.privanor.yosport.R;
import vn.privanor.yosport.app.MyBaseActionBarActivity;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.CustomerAccount;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;
import vn.privanor.yosport.volley.UserDetailResponseListener;

public class ViettelScratchCardInputDialog extends MyBaseNoTitleDialogFragment {
    private final static String TAG = ViettelScratchCardInputDialog.class.getSimpleName();

    private MyBaseActionBarActivity baseActionBarActivity;
    private DataPersistentHelper dataPersistentHelper;
    private GoogleAnalyticsHelper gaHelper;

    private ResultListener resultListener;

    private TextView message;
    private EditText etCardSerial;
    private EditText etCardNumber;
    private Button btOk;
    private Button btCancel;
    private RadioButton rbViettel;
    private RadioButton rbVina;
    private RadioButton rbMobi;
    private RadioGroup rgCardGroup;

    /**
     * cardGroupCodes is loaded in onCreate. selectedCardGroupCode stays null until a radio button
     * is checked, and while it is null OK cannot be enabled.
     */
    private String[] cardGroupCodes;
    private String selectedCardGroupCode;

    private ImageView ivInfo;



    /**
     * The listener travels in the argument bundle under "resultListener" and is read back in
     * onCreate, so a fragment recreated from its arguments gets the same listener back.
     */
    public static ViettelScratchCardInputDialog instance(ResultListener resultListener) {

        ViettelScratchCardInputDialog dialog = new ViettelScratchCardInputDialog();
        Bundle args = new Bundle();
        args.putSerializable("resultListener", resultListener);
        dialog.setArguments(args);
        return dialog;
    }



    /**
     * Only a MyBaseActionBarActivity host supplies the helpers. Any other host leaves all three
     * null, and then the OK handler does nothing because it checks dataPersistentHelper first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() instanceof MyBaseActionBarActivity) {
            this.baseActionBarActivity = (MyBaseActionBarActivity) getActivity();
            this.dataPersistentHelper = ((MyBaseActionBarActivity) getActivity()).getDataPersistentHelper();
            this.gaHelper = ((MyBaseActionBarActivity) getActivity()).getGaHelper();

        } else {
            this.baseActionBarActivity = null;
            this.dataPersistentHelper = null;
            this.gaHelper = null;
        }
    }



    /**
     * Clearing these fields is the signal that response callbacks check; a reply that comes after
     * detach sees a null baseActionBarActivity and returns early.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        baseActionBarActivity = null;
        dataPersistentHelper = null;
        gaHelper = null;
    }



    /**
     * setCancelable(false) means back press cannot close the dialog. Only Cancel, the info icon,
     * or one of the result paths dismiss it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            resultListener = (ResultListener) getArguments().getSerializable("resultListener");
        }

        cardGroupCodes = getActivity().getResources()
                                      .getStringArray(R.array.scratch_card_group_codes);
        selectedCardGroupCode = null;

        setCancelable(false);
    }



    /**
     * The width is widthPixels times 1.0, so a 1080-pixel-wide screen gives a 1080-pixel dialog.
     * The transparent window background lets the inflated layout draw its own frame.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams layoutParams = dialog.getWindow()
                                                        .getAttributes();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        layoutParams.width = (int) (displayMetrics.widthPixels * 1.0F);
        dialog.getWindow()
              .setAttributes(layoutParams);
        dialog.getWindow()
              .setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }



    /**
     * Only finds the views here; all listeners and the starting OK state are set in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viettel_scratch_card_input_dialog, container, false);

        message = (TextView) v.findViewById(R.id.dialog_notice);
        etCardSerial = (EditText) v.findViewById(R.id.viettel_card_input_dialog_et_card_serial);
        etCardNumber = (EditText) v.findViewById(R.id.viettel_card_input_dialog_et_card_number);
        btOk = (Button) v.findViewById(R.id.viettel_card_input_dialog_bt_ok);
        btCancel = (Button) v.findViewById(R.id.viettel_card_input_dialog_bt_cancel);
        rbViettel = (RadioButton) v.findViewById(R.id.viettel_card_input_dialog_rb_viettel);
        rbMobi = (RadioButton) v.findViewById(R.id.viettel_card_input_dialog_rb_mobi);
        rbVina = (RadioButton) v.findViewById(R.id.viettel_card_input_dialog_rb_vina);
        rgCardGroup = (RadioGroup) v.findViewById(R.id.radio_group);
        ivInfo = (ImageView) v.findViewById(R.id.viettel_card_input_dialog_iv_info);

        return v;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The info icon closes the dialog and then opens the help screen, using the host activity
        // captured in onAttach.
        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                NavigationUtils.navHelpCashActivity(baseActionBarActivity);
            }
        });
        // The base DialogButtonClickListener's own onClick runs before dismiss.
        btCancel.setOnClickListener(new BaseDialogFragment.DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                dismiss();
            }
        });

        rgCardGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button maps to a fixed code. An id that matches none of them keeps
                // the previous code.
                if (checkedId == R.id.viettel_card_input_dialog_rb_viettel) {
                    selectedCardGroupCode = "VTE";

                } else if (checkedId == R.id.viettel_card_input_dialog_rb_mobi) {
                    selectedCardGroupCode = "VMS";

                } else if (checkedId == R.id.viettel_card_input_dialog_rb_vina) {
                    selectedCardGroupCode = "VNP";
                }

                Log.e(TAG, "onCheckedChanged, selectedCardGroupCode=" + selectedCardGroupCode);
                checkButtonOkEnabled();
            }
        });

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when the host supplied helpers. The serial and number
                // are trimmed before sending. Controls are disabled until a reply or error
                // arrives.
                if (dataPersistentHelper != null) {
                    // Kept for the reply, which may come after onDetach has cleared the field.
                    final DataPersistentHelper persistentHelper = dataPersistentHelper;
                    gaHelper.screenPayment(Constant.ViettelGaConversionScreen.CardSubmitCardInfo);
                    startRefreshing();

                    ApiFunctionHelper.doViettelPostChargeScratchCard(getActivity(),
                        getClass().getName(),
                            selectedCardGroupCode,
                            etCardSerial.getText()
                                        .toString()
                                        .trim(),
                            etCardNumber.getText()
                                        .toString()
                                        .trim(),

                            new Response.Listener<ResponseData<AuthToken>>() {
                                @Override
                                public void onResponse(ResponseData<AuthToken> response) {
                                    stopRefreshing();

                                    // Success needs all of these: HTTP 200, non-null content, and
                                    // an empty error field. For example, status 200 with a
                                    // non-empty error goes to the failure branch, and the toast
                                    // shows its error_description.
                                    if (response != null && response.getStatus() == 200 && response.getContent() != null &&
                                        TextUtils.isEmpty(response.getContent()
                                                                  .getError())) {

                                        persistentHelper.setAuthToken(response.getContent());
                                        // The error was already checked as empty above, so this
                                        // always stores true.
                                        persistentHelper.setUserLogin(TextUtils.isEmpty(response.getContent().getError()));
                                        // A dialog closed before the reply (the screen turned) keeps
                                        // the charged token but has nothing left to go on in.
                                        if (baseActionBarActivity == null) {
                                            return;
                                        }
                                        // The user-detail fetch that follows reads the token saved
                                        // just above.
                                        ApiFunctionHelper.getViettelParticularContentSmsSyntax(baseActionBarActivity, getClass().getName());

                                        if (gaHelper != null) {
                                            gaHelper.eventRegIndividualPackage("Scratch Card");
                                            gaHelper.screenPayment(Constant.ViettelGaConversionScreen.CardSuccessful);
                                        }

                                        getUserDetailAfterChargeScratchCard();

                                    } else if (baseActionBarActivity != null) {
                                        if (response != null && response.getContent() != null &&
                                            !TextUtils.isEmpty(response.getContent().getError())) {
                                            // The toast is the fixed failure text, then ": ", then
                                            // the server's error_description.
                                            DialogUtils.toast(getActivity(), getString(R.string.viettel_charge_scratch_card_failed) + ": " +
                                                                             response.getContent().getError_description());

                                        } else {
                                            DialogUtils.toast(getActivity(), getString(R.string.viettel_charge_scratch_card_failed));
                                        }

                                        if (resultListener != null) {
                                            resultListener.onFailed();
                                        }
                                    }
                                }
                            },

                            new BadRequestResponseErrorListener(getActivity(), null) {
                                @Override
                                public void onErrorResponse(@Nullable VolleyError error) {
                                    // Without an activity nothing is done, not even re-enabling
                                    // the controls.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Re-enabling is posted to the UI thread, then the base class
                                    // handles the error.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopRefreshing();
                                        }
                                    });
                                    super.onErrorResponse(error);
                                }
                                @Override
                                public void onBadRequestResponse(VolleyError error) {
                                    // Unlike a failure reported in a 200 response body, a
                                    // bad-request error closes the dialog after the toast and
                                    // reports onFailed.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.toast(getActivity(), R.string.viettel_charge_scratch_card_failed);
                                            dismiss();
                                            if (resultListener != null) {
                                                resultListener.onFailed();
                                            }
                                        }
                                    });
                                }
                            }
                    );
                }
            }
        });

        // OK starts disabled. After this it changes only through checkButtonOkEnabled and
        // setAllControlsEnabled.
        btOk.setEnabled(false);
        // Each field gets its own watcher, and both re-check the OK rule on every edit.
        etCardSerial.addTextChangedListener(new MyTextWatcher());
        etCardNumber.addTextChangedListener(new MyTextWatcher());

        if (gaHelper != null) {
            gaHelper.screenPayment(Constant.ViettelGaConversionScreen.CardCardInputForm);
        }
    }



    /**
     * Works from the token saved by the charge reply. If the token or its access token is missing,
     * it shows a toast and calls onEmptyAccessToken, and the dialog stays open.
     */
    public void getUserDetailAfterChargeScratchCard() {

        AuthToken authToken = dataPersistentHelper.getAuthToken();
        if (authToken != null && !TextUtils.isEmpty(authToken.getAccess_token())) {
            startRefreshing();

            ApiFunctionHelper.getViettelUserDetailByAccessToken(getActivity(), getClass().getName(),
                new UserDetailResponseListener(null, dataPersistentHelper) {
                    @Override
                    public void onResponse(@Nullable ResponseData<CustomerTO> responseData) {
                        stopRefreshing();
                        super.onResponse(responseData);
                        if (baseActionBarActivity == null) {
                            return;
                        }

                        if (responseData != null && responseData.getStatus() == 200) {
                            // The alert text depends on the stored login user. The expiry is added
                            // only for an "other customer" with accounts whose unique cash account
                            // has an expiry date. Every other 200 reply gets the plain success
                            // text.
                            CustomerTO customer = dataPersistentHelper.getLoginUser();
                            if (customer != null && dataPersistentHelper.isOtherCustomer(customer) &&
                                customer.getAccounts() != null) {

                                CustomerAccount ca = customer.getUniqueCashCustomerAccount();
                                if (ca != null && ca.getExpiredDate() != null) {
                                    // The alert is shown with the child fragment manager, so it
                                    // belongs to this dialog. Closing it in any way runs
                                    // successOnDialogDismissListener.
                                    DialogUtils.alert(getActivity(), getChildFragmentManager(),
                                            getResources().getString(R.string.viettel_charge_scratch_card_successful) +
                                                String.format(". Bạn được xem đến %s", Utils.formatViettelExpireTime(ca.getExpiredDate())), successOnDialogDismissListener);

                                } else {
                                    DialogUtils.alert(getActivity(), getChildFragmentManager(),
                                          getResources().getString(R.string.viettel_charge_scratch_card_successful), successOnDialogDismissListener);
                                }
                            } else {
                                DialogUtils.alert(getActivity(), getChildFragmentManager(),
                                       getResources().getString(R.string.viettel_charge_scratch_card_successful), successOnDialogDismissListener);
                            }

                            // onSuccess fires right after the alert is shown; it does not wait for
                            // the alert to close.
                            if (resultListener != null) {
                                resultListener.onSuccess();
                            }

                            if (dataPersistentHelper.getLoginUser() != null && gaHelper != null) {
                                gaHelper.eventUser(dataPersistentHelper.getLoginUser());
                            }

                        } else {
                            // A non-200 user-detail reply counts as a failure even though the
                            // charge itself succeeded: toast, dismiss, onFailed.
                            DialogUtils.toast(getActivity(), R.string.viettel_charge_scratch_card_failed);
                            dismiss();
                            if (resultListener != null) {
                                resultListener.onFailed();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Controls are re-enabled before the attach check, then the same failure
                        // path as a non-200 reply runs.
                        stopRefreshing();
                        if (baseActionBarActivity == null) {
                            return;
                        }
                        DialogUtils.toast(getActivity(), R.string.viettel_charge_scratch_card_failed);
                        dismiss();
                        if (resultListener != null) {
                            resultListener.onFailed();
                        }
                    }
                }
            );

        } else {
            DialogUtils.toast(getActivity(), R.string.empty_access_token);
            if (resultListener != null) {
                resultListener.onEmptyAccessToken();
            }
        }
    }



    /**
     * Confirm, reject and cancel all close this dialog, so the success alert always ends it.
     */
    private OnDialogDismissListener successOnDialogDismissListener = new OnDialogDismissListener() {
        @Override
        public void onConfirm(Object data) {
            dismiss();
        }

        @Override
        public void onReject(Object data) {
            dismiss();
        }

        @Override
        public void onCancel() {
            dismiss();
        }
    };



    /**
     * Disables every input while a request is in flight, so a second submit cannot be sent.
     */
    private void startRefreshing() {
        setAllControlsEnabled(false);
    }



    /**
     * Enabling goes through the OK rule instead of forcing OK on, so empty fields keep it disabled
     * after a reply.
     */
    private void stopRefreshing() {
        setAllControlsEnabled(true);
    }



    /**
     * OK is enabled only if isEnabled is true and the trimmed serial, trimmed number and group
     * code are all non-empty. For example, a serial of "  " trims to "" and keeps OK disabled.
     */
    private void setAllControlsEnabled(boolean isEnabled) {
        rbViettel.setEnabled(isEnabled);
        rbMobi.setEnabled(isEnabled);
        rbVina.setEnabled(isEnabled);
        etCardSerial.setEnabled(isEnabled);
        etCardNumber.setEnabled(isEnabled);
        btOk.setEnabled(isEnabled &&
            !TextUtils.isEmpty(etCardSerial.getText()
                                                                            .toString()
                                                                            .trim())
                               && !TextUtils.isEmpty(etCardNumber.getText()
                                                                 .toString()
                                                                 .trim())
                               && !TextUtils.isEmpty(selectedCardGroupCode));
        btCancel.setEnabled(isEnabled);
    }



    /**
     * Same rule as setAllControlsEnabled but without the isEnabled flag. It is called from the
     * text watchers and from the radio group change.
     */
    private void checkButtonOkEnabled() {
        btOk.setEnabled(!TextUtils.isEmpty(etCardSerial.getText()
                                                                                       .toString()
                                                                                       .trim())
                               && !TextUtils.isEmpty(etCardNumber.getText()
                                                                 .toString()
                .trim())
                                && !TextUtils.isEmpty(selectedCardGroupCode));
    }



    public ResultListener getResultListener() {
        return resultListener;
    }



    /**
     * Replaces only the field. The arguments still hold the listener from instance(), and onCreate
     * restores that one if the fragment is recreated.
     */
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }



    /**
     * Extends Serializable because instance() stores it in a Bundle. An implementation, and
     * whatever it captures, must serialize when the arguments are saved.
     */
    public interface ResultListener extends Serializable {
        public void onSuccess();
        public void onFailed();
        public void onEmptyAccessToken();
    }



    /**
     * Only onTextChanged acts; it re-evaluates OK after each edit to either card field.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkButtonOkEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}

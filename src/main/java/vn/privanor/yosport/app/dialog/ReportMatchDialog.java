/*
 * Collects a playback problem report for one match and sends it to the server through
 * ApiFunctionHelper.doReportMatch. The report holds a phone number or e-mail, a problem category
 * and, for the last category, free text. The factory packs the match id, link and playback
 * exception into the arguments, onCreate unpacks them, onCreateView binds the views, and
 * onActivityCreated attaches the listeners to those views. The radio listener sets errMsg, and
 * every radio or text change reruns isValidInput to enable or disable submit. If the host activity
 * already has a stored phone number, that number replaces the phone field, whose row is hidden.
 * Once the server answers, whether with success or failure, the dialog shows a toast and closes.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalsavan.library.app.BaseDialogFragment;

import vn.privanor.yosport.R;
import vn.privanor.yosport.app.MyBaseActionBarActivity;
import vn.privanor.yosport.model.CustomerComplaint;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DialogUtils;

public class ReportMatchDialog extends MyBaseNoTitleDialogFragment {

    /**
     * The first three strings are sent to the server as the error text as they are. ERROR4 is only
     * a marker that the text typed in etOtherErr is sent instead.
     */
    public static final String ERROR1 = "no video, no sound";
    public static final String ERROR2 = "have video, no sound";
    public static final String ERROR3 = "no video, have sound";
    public static final String ERROR4 = "other";

    /**
     * The host activity is set in onAttach and cleared in onDetach. The success callback tests it
     * for null and skips its work once the dialog has been detached, and the error callback checks
     * it the same way.
     */
    private MyBaseActionBarActivity baseActionBarActivity;
    private ImageView ivClose;
    private EditText etMsisdn;
    private EditText etEmail;
    private RadioButton rbError1;
    private RadioButton rbError2;
    private RadioButton rbError3;
    private RadioButton rbError4;
    private RadioGroup radioGroup;
    private EditText etOtherErr;
    private Button btSubmit;
    private Button btCancel;
    private TextView tvMessage;
    private LinearLayout layoutInputMsisdn;

    private long matchId;
    private String matchLink;
    /**
     * Holds the chosen category and stays null until a radio button is checked. isValidInput
     * treats null as not valid, so submit stays disabled until a category is picked.
     */
    private String errMsg;
    /**
     * Stored in the arguments with putSerializable and read back with getSerializable, then
     * forwarded with the report.
     */
    private Exception playingException;

    /**
     * The inputs go into the arguments Bundle rather than plain fields, so the framework restores
     * them with the fragment when it is recreated.
     */
    public static ReportMatchDialog instance(long matchId, String matchLink, Exception playingException) {
        ReportMatchDialog fragment = new ReportMatchDialog();
        Bundle args = new Bundle();
        args.putLong("matchId", matchId);
        args.putString("matchLink", matchLink);
        args.putSerializable("playingException", playingException);
        fragment.setArguments(args);
        return fragment;
    }

    public ReportMatchDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a MyBaseActionBarActivity, so this
        // dialog can only be shown from such activities.
        baseActionBarActivity = (MyBaseActionBarActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        baseActionBarActivity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, matchId stays 0 and matchLink stays null. isValidInput then returns
        // false, so submit can never be enabled.
        if (getArguments() != null) {
            matchId = getArguments().getLong("matchId");
            matchLink = getArguments().getString("matchLink");
            playingException = (Exception) getArguments().getSerializable("playingException");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and taps outside the dialog cannot close it. Only the close icon, the
        // cancel button or a finished request dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Widens the window to 95% of the screen width; for example, a screen 1080 pixels wide
        // gives (int) 1026.0 = 1026 pixels.
        lp.width = (int) (metrics.widthPixels * 0.95);
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.report_match_dialog, container, false);
        ivClose = (ImageView) v.findViewById(R.id.dialog_iv_close);
        etMsisdn = (EditText) v.findViewById(R.id.report_match_dialog_et_msisdn);
        etEmail = (EditText) v.findViewById(R.id.report_match_dialog_et_email);
        rbError1 = (RadioButton) v.findViewById(R.id.report_match_dialog_rb_error1);
        rbError2 = (RadioButton) v.findViewById(R.id.report_match_dialog_rb_error2);
        rbError3 = (RadioButton) v.findViewById(R.id.report_match_dialog_rb_error3);
        rbError4 = (RadioButton) v.findViewById(R.id.report_match_dialog_rb_error4);
        radioGroup = (RadioGroup) v.findViewById(R.id.radio_group);
        etOtherErr = (EditText) v.findViewById(R.id.report_match_dialog_et_other_err);
        btSubmit = (Button) v.findViewById(R.id.report_match_dialog_bt_submit);
        btCancel = (Button) v.findViewById(R.id.report_match_dialog_bt_cancel);
        tvMessage = (TextView) v.findViewById(R.id.dialog_notice);
        layoutInputMsisdn = (LinearLayout) v.findViewById(R.id.report_match_dialog_layout_msisdn);
        setCancelable(false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ivClose.setOnClickListener(new BaseDialogFragment.DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                ReportMatchDialog.this.dismiss();
            }
        });
        btCancel.setOnClickListener(new BaseDialogFragment.DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                ReportMatchDialog.this.dismiss();
            }
        });

        // Starts with no category and the free-text box hidden. The box becomes visible only while
        // the fourth radio button is checked.
        etOtherErr.setVisibility(View.GONE);
        errMsg = null;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each branch records its category and shows or hides the free-text box. Any other
                // id, such as -1 after the group's check is cleared, resets errMsg to null. Submit
                // is then re-evaluated so it follows the selection.
                if (checkedId == R.id.report_match_dialog_rb_error1) {
                    errMsg = ERROR1;
                    etOtherErr.setVisibility(View.GONE);
                } else if (checkedId == R.id.report_match_dialog_rb_error2) {
                    errMsg = ERROR2;
                    etOtherErr.setVisibility(View.GONE);
                } else if (checkedId == R.id.report_match_dialog_rb_error3) {
                    errMsg = ERROR3;
                    etOtherErr.setVisibility(View.GONE);
                } else if (checkedId == R.id.report_match_dialog_rb_error4) {
                    etOtherErr.setVisibility(View.VISIBLE);
                    errMsg = ERROR4;
                } else {
                    errMsg = null;
                }
                checkButtonOkEnabled();
            }
        });
        // All three fields get a watcher of the same type, so each keystroke re-evaluates the
        // submit button.
        etMsisdn.addTextChangedListener(new ReportTextWatcher());
        etEmail.addTextChangedListener(new ReportTextWatcher());
        etOtherErr.addTextChangedListener(new ReportTextWatcher());
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks the inputs before the check so the form cannot change while the request is
                // running.
                setAllControlsEnabled(false);
                if (!isValidInput()) {
                    // Only a missing phone number and e-mail gets a toast and focus on the phone
                    // field. Other invalid states show no message.
                    if (TextUtils.isEmpty(etMsisdn.getText().toString().trim())
                            && TextUtils.isEmpty(etEmail.getText().toString().trim())) {
                        DialogUtils.toast(getActivity(), "Mời bạn nhập số điện thoại hoặc địa chỉ e-mail để tiếp tục!");
                        etMsisdn.requestFocus();
                    }
                } else {
                    final String msisdn;

                    // A stored number takes priority over the typed one. The phone row is hidden
                    // when a number is stored, so normally only one source is filled.
                    if (!TextUtils.isEmpty(baseActionBarActivity.getDataPersistentHelper().getMsisdn())) {
                        msisdn = baseActionBarActivity.getDataPersistentHelper().getMsisdn();
                    } else {
                        msisdn = etMsisdn.getText().toString().trim();
                    }

                    // errMsg is not null here, because isValidInput returns false when it is null.
                    // For ERROR4, the trimmed free text is sent in place of the category string.
                    ApiFunctionHelper.doReportMatch(baseActionBarActivity, this.getClass().getName(),
                            matchId,
                            matchLink,
                            msisdn,
                            etEmail.getText().toString().trim(),
                            errMsg.equals(ERROR4) ? etOtherErr.getText().toString().trim() : errMsg,
                            playingException,
                            new Response.Listener<ResponseData<CustomerComplaint>>() {
                                @Override
                                public void onResponse(ResponseData<CustomerComplaint> customerComplaintResponseData) {
                                    if (baseActionBarActivity == null) {
                                        return;
                                    }
                                    setAllControlsEnabled(true);
                                    // Success requires a non-null response whose status is 200.
                                    // Anything else, including a null response, shows the failure
                                    // toast. The dialog is dismissed in both cases.
                                    if (customerComplaintResponseData != null && customerComplaintResponseData.getStatus() == 200) {
                                        com.jalsavan.library.util.DialogUtils.toast(getActivity(), baseActionBarActivity.getString(R.string.report_match_successful));
                                    } else {
                                        com.jalsavan.library.util.DialogUtils.toast(getActivity(), baseActionBarActivity.getString(R.string.report_match_failed));
                                    }
                                    ReportMatchDialog.this.dismiss();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // The failure UI work is posted to the activity's UI thread.
                                    // A dialog closed before the error arrives has nothing left
                                    // to update.
                                    if (getActivity() == null || baseActionBarActivity == null) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setAllControlsEnabled(true);
                                            com.jalsavan.library.util.DialogUtils.toast(getActivity(), baseActionBarActivity.getString(R.string.report_match_failed));
                                            ReportMatchDialog.this.dismiss();
                                        }
                                    });
                                }
                            }
                    );
                }
            }
        });

        // With a stored number the user only has to choose a category. Otherwise the phone row is
        // shown and a phone number or e-mail is also required.
        if (!TextUtils.isEmpty(baseActionBarActivity.getDataPersistentHelper().getMsisdn())) {
            layoutInputMsisdn.setVisibility(View.GONE);
            tvMessage.setText(R.string.report_match_have_msisdn);
        } else {
            layoutInputMsisdn.setVisibility(View.VISIBLE);
            tvMessage.setText(R.string.report_match_choose_msisdn);
        }

        // Sets the first state of submit after all listeners are attached, because no change event
        // has fired yet.
        checkButtonOkEnabled();

    }

    /**
     * Returns true only when all of these hold: some contact exists (stored number, typed phone or
     * typed e-mail), a category is chosen (with non-blank free text if it is ERROR4), matchId is
     * positive and matchLink is not empty. Example: stored number present, ERROR4 chosen, free
     * text "   " trims to empty, so the result is false.
     */
    private boolean isValidInput() {
        return (!TextUtils.isEmpty(baseActionBarActivity.getDataPersistentHelper().getMsisdn())
                || !TextUtils.isEmpty(etMsisdn.getText().toString().trim())
                || !TextUtils.isEmpty(etEmail.getText().toString().trim()))
                && (errMsg != null && errMsg.equals(ERROR4) ? !TextUtils.isEmpty(etOtherErr.getText().toString().trim()) : !TextUtils.isEmpty(errMsg))
                && matchId > 0
                && !TextUtils.isEmpty(matchLink);
    }

    private void checkButtonOkEnabled() {
        btSubmit.setEnabled(isValidInput());
    }

    /**
     * Only onTextChanged does work: it revalidates after every edit. The before and after hooks
     * are left empty.
     */
    private class ReportTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            checkButtonOkEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Submit is also gated on isValidInput, so passing true after a response never enables submit
     * on an invalid form. The close icon and cancel button are not touched, so the user can still
     * close the dialog while a request runs.
     */
    private void setAllControlsEnabled(boolean enabled) {
        rbError1.setEnabled(enabled);
        rbError2.setEnabled(enabled);
        rbError3.setEnabled(enabled);
        rbError4.setEnabled(enabled);
        etOtherErr.setEnabled(enabled);
        etMsisdn.setEnabled(enabled);
        etEmail.setEnabled(enabled);
        btSubmit.setEnabled(isValidInput() && enabled);
    }
}

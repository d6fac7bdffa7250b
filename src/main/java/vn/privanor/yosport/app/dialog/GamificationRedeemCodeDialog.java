/*
 * Lets a logged-in user type a code, sends it to the server with
 * ApiFunctionHelper.postGamificationRedeemCode, then reports the outcome and closes itself.
 * onAttach takes the persistence and analytics helpers from the host activity; they are null for
 * other hosts and cleared again in onDetach. onActivityCreated wires Cancel, OK and a text
 * watcher. While a request runs, startRefreshing disables every control, and the response or error
 * callbacks turn them back on through stopRefreshing. OK is enabled only while the trimmed text is
 * not empty.
 */
package vn.privanor.yosport.app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalsavan.library.app.BaseDialogFragment;
import com.jalsavan.library.listener.OnDialogDismissListener;

import vn.privanor.yosport.R;
import vn.privanor.yosport.app.MyBaseActionBarActivity;
import vn.privanor.yosport.model.gamification.dto.CodeSharesTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;

public class GamificationRedeemCodeDialog extends MyBaseNoTitleDialogFragment {

    private static final String TAG = GamificationRedeemCodeDialog.class.getSimpleName();

    /**
     * Set in onAttach only when the host is a MyBaseActionBarActivity. They are null otherwise and
     * after detach, and a null dataPersistentHelper makes the OK handler do nothing.
     */
    private MyBaseActionBarActivity baseActionBarActivity;
    private DataPersistentHelper dataPersistentHelper;
    private GoogleAnalyticsHelper gaHelper;

    private EditText etCode;
    private Button btOk;
    private Button btCancel;

    /**
     * Each of the three callbacks dismisses this dialog, whichever way the user answers.
     */
    private OnDialogDismissListener successOnDialogDismissListener = new OnDialogDismissListener() {
        @Override
        public void onConfirm(Object object) {
            dismiss();
        }

        @Override
        public void onReject(Object object) {
            dismiss();
        }

        @Override
        public void onCancel() {
            dismiss();
        }
    };

    /**
     * Takes no parameters and stores an empty arguments bundle.
     */
    public static GamificationRedeemCodeDialog instance() {
        GamificationRedeemCodeDialog dialog = new GamificationRedeemCodeDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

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

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, an OK tap finds a null helper and sends nothing.
        this.baseActionBarActivity = null;
        this.dataPersistentHelper = null;
        this.gaHelper = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gamification_redeem_code_dialog, container, false);

        etCode = (EditText) v.findViewById(R.id.gamification_redeem_code_dialog_et_code);
        btOk = (Button) v.findViewById(R.id.gamification_redeem_code_dialog_bt_ok);
        btCancel = (Button) v.findViewById(R.id.gamification_redeem_code_dialog_bt_cancel);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cancel closes the dialog without sending any request.
        btCancel.setOnClickListener(new BaseDialogFragment.DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                dismiss();
            }
        });

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dataPersistentHelper != null) {
                    // Both the login flag and a non-null user are required; otherwise the user
                    // gets the login alert and nothing is sent.
                    if (dataPersistentHelper.isUserLogin() && dataPersistentHelper.getLoginUser() != null) {
                        startRefreshing();
                        // Controls are disabled first, then the field is cleared. Clearing fires
                        // the watcher, which sees empty text and keeps OK off. When stopRefreshing
                        // runs later, OK stays disabled because the field is still empty.
                        final String code = etCode.getText().toString().trim();
                        etCode.setText("");

                        ApiFunctionHelper.postGamificationRedeemCode(getActivity(), this.getClass().getName(), code,
                            new Response.Listener<ResponseData<CodeSharesTO>>() {
                                @Override
                                public void onResponse(ResponseData<CodeSharesTO> response) {
                                    // A dialog closed before the reply arrives has nothing left to
                                    // show it in.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    stopRefreshing();

                                    // The redeem counts as done only when the response is not
                                    // null, its status is 200 and its content is not null. Any
                                    // other reply gives a failure toast and closes the dialog.
                                    if (response != null && response.getStatus() == 200 && response.getContent() != null) {

                                        CodeSharesTO share = response.getContent();
                                        // A positive score is inserted through %s, so a score of
                                        // 50 puts "50" into the message; zero or less shows the
                                        // message without a number. The alert is shown through the
                                        // child fragment manager, and its OK button also dismisses
                                        // this dialog.
                                        if (share.getScores() > 0) {
                                            DialogUtils.alertDialogFragment(getActivity(), getChildFragmentManager(),
                                                    "Thành công", String.format("Chúc mừng bạn đã nhập mã thành công, bạn nhận được %s điểm. ", share.getScores()),
                                                    false, "OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dismiss();
                                                        }
                                                    });
                                        } else {
                                            DialogUtils.alertDialogFragment(getActivity(), getChildFragmentManager(),
                                                    "Thành công", "Chúc mừng bạn đã nhập mã thành công.",
                                                    false, "OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dismiss();
                                                        }
                                                    });
                                        }
                                    } else {
                                        DialogUtils.toast(getActivity(), getString(R.string.gamification_redeem_code_failed));
                                        dismiss();
                                    }
                                }
                            },
                            new BadRequestResponseErrorListener(getActivity(), null) {
                                @Override
                                public void onErrorResponse(@Nullable VolleyError error) {
                                    if (getActivity() == null) {
                                        return;
                                    }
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
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.toast(getActivity(), R.string.gamification_redeem_code_failed);
                                            dismiss();
                                        }
                                    });
                                }
                            }
                        );
                    } else {
                        // When the user is not logged in, an alert is shown, and its OK button
                        // closes this dialog without sending the code.
                        DialogUtils.alertDialogFragment(getActivity(), getChildFragmentManager(),
                                "Đăng nhập", "Bạn chưa đăng nhập, mời bạn đăng nhập hoặc đăng ký để nhập mã và nhận thưởng!",
                                false, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismiss();
                                    }
                                });
                    }
                }
            }
        });

        // OK starts disabled; the watcher added next keeps it in step with the typed text.
        btOk.setEnabled(false);
        etCode.addTextChangedListener(new MyTextWatcher());
    }

    private void startRefreshing() {
        setAllControlsEnabled(false);
    }

    private void stopRefreshing() {
        setAllControlsEnabled(true);
    }

    private void setAllControlsEnabled(boolean enabled) {
        etCode.setEnabled(enabled);
        // OK needs both the enabled flag and non-blank text. For example, "  " trims to empty and
        // keeps OK off even when enabled is true.
        btOk.setEnabled(enabled && !TextUtils.isEmpty(etCode.getText().toString().trim()));
        btCancel.setEnabled(enabled);
    }

    private void checkButtonOkEnabled() {
        btOk.setEnabled(!TextUtils.isEmpty(etCode.getText().toString().trim()));
    }

    /**
     * Only onTextChanged acts, so OK is re-checked after every edit, including the programmatic
     * clear before a request.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkButtonOkEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }
}

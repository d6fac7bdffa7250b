/*
 * Tells the user that their session token is no longer valid and offers close, change-password and
 * log-in actions. Each action is reported to an optional InvalidTokenListener. Every button
 * dismisses the dialog first and then calls the matching listener method if one is set. Which
 * actions are visible depends on two Utils checks made when the view is built.
 */
package vn.privanor.yosport.app.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jalsavan.library.app.BaseDialogFragment;

import vn.privanor.yosport.R;
import vn.privanor.yosport.listener.InvalidTokenListener;
import vn.privanor.yosport.util.Utils;

public class InvalidTokenDialog extends MyBaseNoTitleDialogFragment {

    private Button btLogin;
    private Button btChangePassword;
    private Button btClose;
    private ImageView ivClose;

    private InvalidTokenListener listener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.invalid_token_dialog, container, false);

        btLogin = (Button) v.findViewById(R.id.invalid_token_dialog_bt_login);
        btChangePassword = (Button) v.findViewById(R.id.invalid_token_dialog_bt_change_pass);
        btClose = (Button) v.findViewById(R.id.invalid_token_dialog_bt_close);
        ivClose = (ImageView) v.findViewById(R.id.dialog_iv_close);

        // When the first check passes, the second check decides whether log-in and change-password
        // are shown or removed with GONE. When the first check fails, the layout's own visibility
        // stays.
        if (Utils.isViettelProduct(getActivity())) {
            if (Utils.isViettelTelco(getActivity())) {
                btLogin.setVisibility(View.VISIBLE);
                btChangePassword.setVisibility(View.VISIBLE);
            }
            else {
                btLogin.setVisibility(View.GONE);
                btChangePassword.setVisibility(View.GONE);
            }
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The close icon and the Close button behave the same: dismiss, then call onClose.
        ivClose.setOnClickListener(new BaseDialogFragment.DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                dismiss();

                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        btClose.setOnClickListener(new BaseDialogFragment.DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                dismiss();

                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        btChangePassword.setOnClickListener(new BaseDialogFragment.DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                dismiss();

                if (listener != null) {
                    listener.onChangePassword();
                }
            }
        });

        btLogin.setOnClickListener(new BaseDialogFragment.DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                dismiss();

                if (listener != null) {
                    listener.onRelogin();
                }
            }
        });

    }

    public InvalidTokenListener getListener() {
        return listener;
    }

    /**
     * The listener lives only in this field, so it must be set again on any newly created
     * instance.
     */
    public void setListener(InvalidTokenListener listener) {
        this.listener = listener;
    }
}

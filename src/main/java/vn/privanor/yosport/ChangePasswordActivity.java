/*
 * Lets a user change their password: the three text fields are checked, then the old and new
 * passwords are posted to the customers change-password endpoint. Every edit to any field
 * recomputes whether the submit button is enabled, and a click runs stricter checks before
 * sending. While the request runs, the swipe-refresh spinner shows and every control in views is
 * disabled; both the response and bad-request handlers turn them back on. A successful change
 * finishes the activity with RESULT_OK, and so does dismissing the alert shown when the login
 * checks in onCreate fail.
 */
package vn.privanor.yosport;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.view.MultiSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.privanor.yosport.app.MySwipeRefreshActionBarActivity;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;

public class ChangePasswordActivity extends MySwipeRefreshActionBarActivity {

    private static final String TAG = ChangePasswordActivity.class.getSimpleName();

    private EditText etOldPass;
    private EditText etNewPass;
    private EditText etNewPassRetype;
    private Button btSumbit;
    private Toolbar toolbar;

    /**
     * Holds the three fields and the submit button, filled in onCreate, so setControlsEnabled can
     * lock or unlock the whole form in one loop.
     */
    private ArrayList<View> views = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pass_activity);

        // The swipe layout serves only as a progress indicator: pulling is disabled below, and the
        // spinner is driven by setRefreshing around the request.
        setSwipeRefreshLayout((MultiSwipeRefreshLayout) findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout)getSwipeRefreshLayout()).setSwipeableChildren(R.id.scroll_view);
        getSwipeRefreshLayout().setEnabled(false);

        etOldPass = (EditText) findViewById(R.id.change_pass_activity_et_old_pass);
        views.add(etOldPass);

        etNewPass = (EditText) findViewById(R.id.change_pass_activity_et_new_pass);
        views.add(etNewPass);

        etNewPassRetype = (EditText) findViewById(R.id.change_pass_activity_et_pass_retype);
        views.add(etNewPassRetype);

        btSumbit = (Button) findViewById(R.id.change_pass_activity_bt_submit);
        views.add(btSumbit);

        // ToolBar init
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("ĐỔI MẬT KHẨU");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        btSumbit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ChangePasswordActivity.this.checkValidRegister()) {
                    doChangePass();
                }
            }
        });
        // Each field gets its own watcher instance, and any edit calls checkButtonRegister so the
        // button tracks whether all three fields are filled.
        etOldPass.addTextChangedListener(new MyTextWatcher());
        etNewPass.addTextChangedListener(new MyTextWatcher());
        etNewPassRetype.addTextChangedListener(new MyTextWatcher());

        // Failing any one check shows an alert whose OK button calls afterGetUserDetail and closes
        // the screen: not a product Utils accepts, no login flag, no stored user, or no auth
        // token. The form is already wired at this point.
        if (!Utils.isViettelProduct(this) || !dataPersistentHelper.isUserLogin() || dataPersistentHelper.getLoginUser() == null
            || dataPersistentHelper.getAuthToken() == null) {
            DialogUtils.alertDialogFragment(this, "LỖI", "Bạn chưa đăng nhập!", false,
                    "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    afterGetUserDetail();
                }
            });
        }

    }

    /**
     * Finishes with RESULT_OK; within this class it is the exit path taken from the not-logged-in
     * alert.
     */
    @Override
    public void afterGetUserDetail() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and focuses the
     * offending field: empty old password (trimmed), empty new password (not trimmed, so spaces
     * count), retype mismatch, then new password shorter than 4. For example, new "abc" retyped
     * "abc" passes the match and fails the length check, since 3 < 4. The locals named username
     * and password hold the old and new passwords.
     */
    protected boolean checkValidRegister() {
        boolean valid = false;

        String username = etOldPass.getText().toString().trim();
        String password = etNewPass.getText().toString();
        if (TextUtils.isEmpty(username)) {
            com.jalsavan.library.util.DialogUtils.toast(this, "Mật khẩu cũ không thể để trống");
            etOldPass.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            com.jalsavan.library.util.DialogUtils.toast(this, "Mật khẩu mới không thể để trống");
            etNewPass.requestFocus();
        } else {
            String passwordRetype = etNewPassRetype.getText().toString();
            // Mismatch is tested before length, so a short password that is also mistyped reports
            // the mismatch first.
            if (!passwordRetype.equals(password)) {
                com.jalsavan.library.util.DialogUtils.toast(this, "Mật khẩu nhập lại chưa chính xác");
                etNewPassRetype.requestFocus();
            } else if (password.length() < 4) {
                com.jalsavan.library.util.DialogUtils.toast(this, "Mật khẩu phải có ít nhất là 4 ký tự");
                etNewPass.requestFocus();
            } else {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Looser than checkValidRegister: it only requires all three fields to be non-empty, trimming
     * only the old password, and leaves length and matching to the click handler.
     */
    private void checkButtonRegister() {
        String username = etOldPass.getText().toString().trim();
        String password = etNewPass.getText().toString();
        String passwordRetype = etNewPassRetype.getText().toString();

        btSumbit.setEnabled(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(passwordRetype));
    }

    public void setControlsEnabled(boolean enabled) {
        for (View v : views) {
            v.setEnabled(enabled);
        }
    }

    private void afterRegisterSuccessfully() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sends the raw field text, untrimmed, although the old password was trimmed for the empty
     * check. Params are captured before the new-password fields are cleared, so a failed attempt
     * needs those two retyped while the old password stays.
     */
    protected void doChangePass() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("old_password", etOldPass.getText().toString());
        params.put("new_password", etNewPass.getText().toString());

        setRefreshing(true);
        setControlsEnabled(false);
        // Clearing these fields fires their watchers, which rerun checkButtonRegister.
        etNewPass.setText("");
        etNewPassRetype.setText("");

        // The class name is passed as the request tag, the URL is the V1 base host plus the path,
        // and the body is parsed as ResponseData<AuthToken>.
        ApiRequestHelper.doPost(this,
                getClass().getName(),
                baseApplication.getBaseHostV1()+"/customers/changepassword",
                new TypeToken<ResponseData<AuthToken>>() {}.getType(),
                params,
                new SwipeRefreshLayoutResponseListener<ResponseData<AuthToken>>(
                        this) {

                    @Override
                    public void onResponse(@Nullable ResponseData<AuthToken> entity) {
                        super.onResponse(entity);

                        setRefreshing(false);
                        setControlsEnabled(true);

                        // Fails when there is no entity, no content, or Utils flags the content as
                        // a token error. The reason is appended only when content has a non-empty
                        // error, mapped through Utils.getCustomerErrorMessage; for an error "x"
                        // the toast is the failure text, ": ", and the mapped message for "x".
                        if (entity == null || entity.getContent() == null || Utils.isAuthTokenError(entity.getContent())) {
                            com.jalsavan.library.util.DialogUtils.toast(ChangePasswordActivity.this, "Đổi mật khẩu thất bại"
                                    + (entity != null && entity.getContent() != null && !TextUtils.isEmpty(entity.getContent().getError()) ? ": " + Utils.getCustomerErrorMessage(ChangePasswordActivity.this, entity.getContent().getError()) : ""));
                        } else {
                            com.jalsavan.library.util.DialogUtils.toast(ChangePasswordActivity.this, "Đổi mật khẩu thành công");
                            afterRegisterSuccessfully();
                        }
                    }
                }, new BadRequestResponseErrorListener(this, null) {
                    @Override
                    public void onBadRequestResponse(final VolleyError error) {
                        // View updates are posted to the main thread through runOnUiThread.
                        ChangePasswordActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setRefreshing(false);
                                setControlsEnabled(true);

                                com.jalsavan.library.util.DialogUtils.toast(ChangePasswordActivity.this, "Đổi mật khẩu thất bại.");
                            }
                        });
                    }
                }, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The up arrow finishes without setting a result, unlike the success and not-logged-in paths.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only onTextChanged acts; the other two callbacks are empty.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            checkButtonRegister();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}

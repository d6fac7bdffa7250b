/*
 * Collects sign-up details, checks the username with the server, and sends a registration request,
 * finishing with RESULT_OK once the server returns a token. Text watchers on the username,
 * password, retype and email fields reveal the optional fields and toggle the register button as
 * the user types. Losing focus on the username field starts a server check that records any
 * failure message in usernameFailed. checkValidRegister then blocks registration while that
 * message is set. During a request the swipe layout's spinner shows progress and the form controls
 * are disabled, and they are re-enabled on every response or bad-request error.
 */
package vn.privanor.yosport;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.app.DatePickerDialogFragment;
import com.jalsavan.library.util.Utils;
import com.jalsavan.library.view.AAExpandableRelativeLayout;
import com.jalsavan.library.view.MultiSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import vn.privanor.yosport.app.MySwipeRefreshActionBarActivity;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;

public class RegisterActivity extends MySwipeRefreshActionBarActivity {

    /**
     * Tag for the focus-change log line in onCreate.
     */
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private EditText etUsername;
    private EditText etEmail;
    private EditText etMobile;
    private EditText etFullname;
    private TextView etBirthday;
    private Button btRegister;
    private EditText etPassword;
    private EditText etPasswordRetype;
    private TextView tvLogin;
    private TextView tvForgotPassword;
    private AAExpandableRelativeLayout expandableLayout;
    private LinearLayout layoutForm;
    private ScrollView scrollView;
    private TextView tvNote;
    private ImageView ivCheckUsername;

    /**
     * Views that setControlsEnabled toggles as a group during registration; the check icon, note
     * text and layout containers are not in it.
     */
    private ArrayList<View> views = new ArrayList<View>();

    /**
     * Shares the Calendar held by Utils rather than owning one, so the clear and setTime in the
     * birthday picker change that shared instance.
     */
    private final Calendar calendar = Utils.calendar;
    /**
     * Birthday text format sent as the "bod" parameter, e.g. 15 April 1990 becomes "1990-04-15".
     */
    final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        setSwipeRefreshLayout((MultiSwipeRefreshLayout) findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) getSwipeRefreshLayout()).setSwipeableChildren(R.id.scroll_view);
        swipeRefreshLayout.setEnabled(false);

        // Each control is added to views in the same step it is looked up, so setControlsEnabled
        // reaches every form input and both text links.
        etUsername = (EditText) findViewById(R.id.register_activity_et_username);
        views.add(etUsername);
        etPassword = (EditText) findViewById(R.id.register_activity_et_password);
        views.add(etPassword);
        etPasswordRetype = (EditText) findViewById(R.id.register_activity_et_password_retype);
        views.add(etPasswordRetype);
        etEmail = (EditText) findViewById(R.id.register_activity_et_email);
        views.add(etEmail);
        etMobile = (EditText) findViewById(R.id.register_activity_et_mobile);
        views.add(etMobile);
        etFullname = (EditText) findViewById(R.id.register_activity_et_fullname);
        views.add(etFullname);
        etBirthday = (TextView) findViewById(R.id.register_activity_et_birthday);
        views.add(etBirthday);
        btRegister = (Button) findViewById(R.id.register_activity_bt_register);
        views.add(btRegister);
        tvLogin = (TextView) findViewById(R.id.register_activity_tv_login);
        views.add(tvLogin);
        tvForgotPassword = (TextView) findViewById(R.id.register_activity_tv_forgot_password);
        views.add(tvForgotPassword);


        expandableLayout = (AAExpandableRelativeLayout) findViewById(R.id.expandable_layout);
        layoutForm = (LinearLayout) findViewById(R.id.layout);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        tvNote = (TextView) findViewById(R.id.register_activity_tv_note);
        // The note resource holds HTML markup, so it is rendered through Html.fromHtml rather than
        // shown as raw text.
        tvNote.setText(Html.fromHtml(getString(R.string.register_note)));

        ivCheckUsername = (ImageView) findViewById(R.id.register_activity_iv_check_username);



        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("ĐĂNG KÝ TÀI KHOẢN");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs first and shows its own toast and focus on failure, so
                // doRegister only runs with a complete, consistent form.
                if (checkValidRegister()) {
                    doRegister();
                }
            }
        });
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        etBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calendar is reset to today so the picker always opens on the current date,
                // not on a previously picked one.
                calendar.clear();
                calendar.setTime(new Date());
                DatePickerDialogFragment mDatePickerDialogFragment = DatePickerDialogFragment
                        .instance(
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)
                        );
                mDatePickerDialogFragment
                        .setListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                                // The picker's month is passed on unchanged to Utils.createDate
                                // before formatting with df.
                                etBirthday.setText(df.format(Utils.createDate(year, month, day)));
                            }
                        });
                showSupportDialogFragment(mDatePickerDialogFragment, "DatePickerDialogFragment");
            }
        });

        // Two watchers are registered on the username: the shared one that updates the form state,
        // and one that clears usernameFailed.
        etUsername.addTextChangedListener(new MyTextWatcher());
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An edited username is no longer the one that failed the check.
                usernameFailed = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etPassword.addTextChangedListener(new MyTextWatcher());
        etPasswordRetype.addTextChangedListener(new MyTextWatcher());
        etEmail.addTextChangedListener(new MyTextWatcher());

        // The check icon stays hidden until the first server answer, and no check is in flight at
        // start.
        ivCheckUsername.setVisibility(View.GONE);
        runCheckUsername = false;
        etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e(TAG, "onFocusChange, v=" + v + ",hasFocus=" + hasFocus);
                // The server check runs only when focus leaves the field, not on every keystroke.
                if (!hasFocus) {
                    // Username Loses Focus
                    doCheckUsername();
                }
            }
        });

        // Starts disabled; checkButtonRegister enables it once the four required fields have text.
        btRegister.setEnabled(false);
    }

    /**
     * True while a username check request is in flight; set and cleared only by doCheckUsername
     * and its two listeners.
     */
    private boolean runCheckUsername;
    /**
     * Error message from the last failed username check, or "" when none is pending; a non-empty
     * value makes checkValidRegister refuse to register.
     */
    private String usernameFailed = "";

    private void doCheckUsername() {
        // Drops a second check while one is running, e.g. when focus toggles twice before the
        // first answer arrives.
        if (runCheckUsername) {
            return;
        }
        String username = etUsername.getText().toString().trim();
        if (TextUtils.isEmpty(username))
            return;

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        // Hides the old result and locks the field, so the answer always matches the text that was
        // sent.
        ivCheckUsername.setVisibility(View.GONE);
        etUsername.setEnabled(false);
        runCheckUsername = true;
        usernameFailed = "";
        ApiRequestHelper.doPost(this, getClass().getName(),
                baseApplication.getBaseHostV1() + "/customers/checkusername",
                new TypeToken<ResponseData<AuthToken>>() {
                }.getType(),
                params,
                new SwipeRefreshLayoutResponseListener<ResponseData<AuthToken>>(this) {
                    @Override
                    public void onResponse(@Nullable ResponseData<AuthToken> entity) {
                        super.onResponse(entity);
                        etUsername.setEnabled(true);
                        runCheckUsername = false;
                        // A null entity, null content, or content flagged by the util's auth-token
                        // error test all count as a rejected username.
                        if (entity == null || entity.getContent() == null || vn.privanor.yosport.util.Utils.isAuthTokenError(entity.getContent())) {
                            ivCheckUsername.setVisibility(View.VISIBLE);
                            ivCheckUsername.setImageResource(R.drawable.ic_reg_username_nok);
                            // The failure message is stored only when the server gave an error
                            // code; with no code, usernameFailed stays "" and registration is not
                            // blocked, though the rejected icon still shows.
                            usernameFailed = entity != null && entity.getContent() != null && !TextUtils.isEmpty(entity.getContent().getError()) ? vn.privanor.yosport.util.Utils.getCustomerErrorMessage(RegisterActivity.this, entity.getContent().getError()) : "";
                            if (entity != null && entity.getContent() != null && !TextUtils.isEmpty(entity.getContent().getError())) {
                                DialogUtils.toast(RegisterActivity.this, entity.getContent() == null || TextUtils.isEmpty(entity.getContent().getError()) ? "" : vn.privanor.yosport.util.Utils.getCustomerErrorMessage(RegisterActivity.this, entity.getContent().getError()));
                            }
                        } else {
                            ivCheckUsername.setVisibility(View.VISIBLE);
                            ivCheckUsername.setImageResource(R.drawable.ic_reg_username_ok);
                            usernameFailed = "";
                        }
                    }
                },
                new BadRequestResponseErrorListener(RegisterActivity.this, null) {
                    @Override
                    public void onBadRequestResponse(final VolleyError error) {
                        // Restores the field and flag on the UI thread but leaves the icon hidden,
                        // and usernameFailed stays "" from the reset before sending.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                etUsername.setEnabled(true);
                                runCheckUsername = false;
                            }
                        });
                    }
                },
                this);
    }

    /**
     * Re-evaluates form state on every edit of the username, password, retype and email fields.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            checkHiddenViewDoShow();
            checkButtonRegister();

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Expands the hidden section once all four required fields are non-empty; nothing here
     * collapses it again if a field is later cleared.
     */
    private void checkHiddenViewDoShow() {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        String passwordRetype = etPasswordRetype.getText().toString();
        String email = etEmail.getText().toString().trim();
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordRetype) && !TextUtils.isEmpty(email)) {
            if (!expandableLayout.isExpanded()) {
                expandableLayout.expand();
                // Invalidating the form and scroll view redraws them after the expansion changes
                // their content height.
                layoutForm.invalidate();
                scrollView.invalidate();
            }
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, which gets a toast and focus.
     * Example: username "bob", password and retype "abc", email "x@y" passes every check until the
     * length test (3 < 4), so the password field gets focus. Returns true only when every check
     * passes.
     */
    protected boolean checkValidRegister() {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        boolean b = false;
        if (TextUtils.isEmpty(username)) {
            com.jalsavan.library.util.DialogUtils.toast(this, "Tên đăng nhập không thể để trống");
            etUsername.requestFocus();
        } else if (!TextUtils.isEmpty(usernameFailed)) {
            com.jalsavan.library.util.DialogUtils.toast(this, usernameFailed);
            etUsername.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            com.jalsavan.library.util.DialogUtils.toast(this, "Mật khẩu không thể để trống");
            etPassword.requestFocus();
        } else {
            String passwordRetype = etPasswordRetype.getText().toString();
            // Both strings come from toString() and cannot be null here, so only the equals test
            // decides; the comparison is exact, with no trimming.
            if (passwordRetype == null || password == null || !passwordRetype.equals(password)) {
                com.jalsavan.library.util.DialogUtils.toast(this, "Mật khẩu nhập lại chưa chính xác");
                etPasswordRetype.requestFocus();
            } else {
                String email = etEmail.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    com.jalsavan.library.util.DialogUtils.toast(this, "E-mail không thể để trống");
                    etEmail.requestFocus();
                } else if (password.length() < 4) {
                    com.jalsavan.library.util.DialogUtils.toast(this, "Mật khẩu phải có ít nhất là 4 ký tự");
                    etPassword.requestFocus();
                } else {
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * Called on each keystroke; unlike checkHiddenViewDoShow, the email is not trimmed here, so an
     * email of only spaces still enables the button.
     */
    private void checkButtonRegister() {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        String passwordRetype = etPasswordRetype.getText().toString();
        String email = etEmail.getText().toString();
        boolean enabled = !TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(passwordRetype)
                && !TextUtils.isEmpty(email);
        btRegister.setEnabled(enabled);
    }

    public void setControlsEnabled(boolean enabled) {
        for (View v : views) {
            v.setEnabled(enabled);
        }
    }

    protected void doRegister() {
        // The username is trimmed and lowercased before sending, so "Bob " registers as "bob".
        String username = etUsername.getText().toString().trim().toLowerCase();
        String password = etPassword.getText().toString();
        String email = etEmail.getText().toString();
        String birthday = etBirthday.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        String fullname = etFullname.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("device_token", baseApplication.getDeviceId_2());
        params.put("email", email);
        // Birthday is sent as the picker-formatted text, or "" if no date was picked.
        params.put("bod", birthday);
        params.put("mobile", mobile);
        params.put("display_name", fullname);
        setRefreshing(true);
        setControlsEnabled(false);
        // The password fields are cleared after params already holds the password, so the request
        // is unaffected; after any outcome the user must re-enter both.
        etPassword.setText("");
        etPasswordRetype.setText("");
        ApiRequestHelper.doPost(this, getClass().getName(),
                baseApplication.getBaseHostV1() + "/customers/register",
                new TypeToken<ResponseData<AuthToken>>() {
                }.getType(),
                params,
                new SwipeRefreshLayoutResponseListener<ResponseData<AuthToken>>(this) {
                    @Override
                    public void onResponse(@Nullable ResponseData<AuthToken> entity) {
                        super.onResponse(entity);
                        setRefreshing(false);
                        setControlsEnabled(true);
                        // Success means content is present and carries no error string;
                        // setUserLogin's argument is therefore always true in this branch.
                        if (entity != null && entity.getContent() != null && TextUtils.isEmpty(entity.getContent().getError())) {
                            dataPersistentHelper.setAuthToken(entity.getContent());
                            dataPersistentHelper.setUserLogin(entity.getContent() != null);
                            // Issues a follow-up request through ApiFunctionHelper before the
                            // activity finishes.
                            ApiFunctionHelper.getViettelParticularContentSmsSyntax(RegisterActivity.this, getClass().getName());
                            com.jalsavan.library.util.DialogUtils.toast(RegisterActivity.this, "Đăng ký thành công");
                            afterRegisterSuccessfully();
                        } else {
                            // The failure toast gets ": " and the mapped server message only when
                            // an error code came back; otherwise it is the bare prefix.
                            com.jalsavan.library.util.DialogUtils.toast(RegisterActivity.this, "Đăng ký thất bại" + (entity == null || entity.getContent() == null || TextUtils.isEmpty(entity.getContent().getError()) ? "" : ": " + vn.privanor.yosport.util.Utils.getCustomerErrorMessage(RegisterActivity.this, entity.getContent().getError())));
                        }
                    }
                },
                new BadRequestResponseErrorListener(RegisterActivity.this, null) {
                    @Override
                    public void onBadRequestResponse(VolleyError error) {
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setRefreshing(false);
                                setControlsEnabled(true);
                                com.jalsavan.library.util.DialogUtils.toast(RegisterActivity.this, "Đăng ký thất bại.");
                            }
                        });
                    }
                },
                this);
    }

    /**
     * Reports success to the launching activity and closes the screen.
     */
    private void afterRegisterSuccessfully() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            // The toolbar's up button closes the screen directly, without the confirmation that
            // the back key goes through.
            case android.R.id.home:
                finish();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        // The back key always asks first; the screen closes only when the OK button in confirmQuit
        // is chosen.
        confirmQuit();
    }

    private void confirmQuit() {
        DialogUtils.alertDialogFragment(this, "THOÁT", "Bạn có muốn thoát?", false, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls the superclass back handling, because calling onBackPressed here would
                // reopen this dialog.
                RegisterActivity.super.onBackPressed();
            }
        }, "Hủy", null);
    }

}

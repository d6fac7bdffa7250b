/*
 * Drives the sign-in screen: phone-number and password login, carrier-specific registration and
 * password recovery, and an optional Facebook login. A password login posts an OAuth password
 * grant and, on a usable token, stores the session and phone number and then fetches the user's
 * details. afterGetUserDetail then closes the screen, either opening MainDrawerActivity or
 * returning RESULT_OK, depending on the CLEAR_TOP extra read at creation. While a request or
 * Facebook login is running, the swipe layout's spinner shows and the inputs are disabled; each
 * outcome turns the spinner off and re-enables them.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.util.NetworkOperator;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;

import java.util.HashMap;
import java.util.Map;

import vn.privanor.yosport.app.MyFacebookActionBarActivity;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.FacebookHelper;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;

public class LoginRegisterActivity extends MyFacebookActionBarActivity {
    private static final String TAG = LoginRegisterActivity.class.getSimpleName();

    /**
     * Set from the CLEAR_TOP intent extra and false when it is absent. It is read only in
     * afterGetUserDetail to choose between opening the main screen and returning a result to the
     * caller.
     */
    private boolean clearTop;

    private TextView btRegister;
    private EditText etMobileNumber;
    private EditText etPassword;
    private Button btLogin;
    private Button btLoginFb;
    private TextView tvForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            clearTop = getIntent().getBooleanExtra("CLEAR_TOP", false);
        }

        setContentView(R.layout.login_register_activity);

        setSwipeRefreshLayout((SwipeRefreshLayout) findViewById(R.id.swipe));
        // The swipe layout serves only as a progress spinner driven by setRefreshing, so
        // pull-to-refresh is turned off.
        swipeRefreshLayout.setEnabled(false);

        btRegister = (TextView) findViewById(R.id.login_register_activity_bt_register);
        etMobileNumber = (EditText) findViewById(R.id.login_register_activity_et_mobile);
        etPassword = (EditText) findViewById(R.id.login_register_activity_et_password);
        btLogin = (Button) findViewById(R.id.login_register_activity_bt_log_in);
        tvForgotPassword = (TextView) findViewById(R.id.login_register_activity_tv_forgot_password);

        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on the product and carrier. In the first product, only a SIM
                // whose operator matches the compared NetworkOperator constant gets the package
                // dialog, and a null operator gets the warning dialog. Otherwise, the second
                // carrier check starts SMS registration, and any other case just shows a toast.
                if (Utils.isMobiProduct(LoginRegisterActivity.this)) {
                    NetworkOperator no = com.jalsavan.library.util.Utils.getNetworkOperator(LoginRegisterActivity.this);
                    if (no != null && no.equals(NetworkOperator.MobiFone)) {
                        showChooseSubsPackageDialog();
                    } else {
                        DialogUtils.showNotMobifoneNumberDialog(LoginRegisterActivity.this, LoginRegisterActivity.this, no, dataPersistentHelper.getAppConfig());
                    }
                } else if (Utils.isViettelTelco(LoginRegisterActivity.this)) {
                    ApiFunctionHelper.doViettelSmsRegisterDefault(LoginRegisterActivity.this);
                    gaHelper.eventRegSubs3G("DK");
                } else {
                    DialogUtils.toast(LoginRegisterActivity.this, R.string.not_viettel_message);
                }
            }
        });

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidLogin()) {
                    doLogin();
                }
            }
        });

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same product and carrier branching as the register button, but
                // it starts the matching SMS password-recovery flow instead.
                if (Utils.isMobiProduct(LoginRegisterActivity.this)) {
                    NetworkOperator no = com.jalsavan.library.util.Utils.getNetworkOperator(LoginRegisterActivity.this);
                    if (no != null && no.equals(NetworkOperator.MobiFone)) {
                        ApiFunctionHelper.doSmsForgotPassword(LoginRegisterActivity.this);
                    } else {
                        DialogUtils.showNotMobifoneNumberDialog(LoginRegisterActivity.this, LoginRegisterActivity.this, no, dataPersistentHelper.getAppConfig());
                    }
                } else if (Utils.isViettelTelco(LoginRegisterActivity.this)) {
                    ApiFunctionHelper.doViettelSmsForgotPasswordDay(LoginRegisterActivity.this);
                } else {
                    DialogUtils.toast(LoginRegisterActivity.this, R.string.not_viettel_message);
                }
            }
        });

        // The button is looked up before the product check so that disableAllControls and
        // enableAllControls can always reference it, even when it is hidden.
        btLoginFb = (Button) findViewById(R.id.login_register_activity_bt_fb_login);

        if (Utils.isViettelProduct(this)) {
            btLoginFb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRefreshing(true);
                    disableAllControls();
                    // An existing Facebook session is logged out first, so the login that follows
                    // always starts a fresh authorization.
                    if (isFacebookLogin()) {
                        logOutFacebook();
                    }
                    logInFacebook();
                }
            });
        } else {
            btLoginFb.setVisibility(View.GONE);
        }

    }

    protected void doLogin() {
        // The number is trimmed and normalized before sending. It is final because the success
        // listener later stores this same normalized value.
        final String msisdn = com.jalsavan.library.util.Utils.normalizeMsisdn(etMobileNumber.getText().toString().trim());
        String password = etPassword.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", msisdn);
        params.put("password", password);
        // These form an OAuth2 resource-owner password grant posted to /oauth/token.
        params.put("grant_type", "password");
        params.put("scope", "read");

        setRefreshing(true);
        disableAllControls();

        // The password field is cleared as soon as the request is built, so it stays empty after
        // both success and failure.
        etPassword.setText("");

        ApiRequestHelper.doPost(this,
                getClass().getName(),
                baseApplication.getBaseHost() + "/oauth/token",
                new TypeToken<AuthToken>() {
                }.getType(), 2,
                params,
                new SwipeRefreshLayoutResponseListener<AuthToken>(this) {
                    @Override
                    public void onResponse(@Nullable AuthToken entity) {
                        super.onResponse(entity);
                        LoginRegisterActivity.this.setRefreshing(false);
                        enableAllControls();

                        // A response counts as a success only when it is non-null and its error
                        // field is empty. Any other token goes to the failure toast and leaves the
                        // user signed out.
                        if (entity != null && TextUtils.isEmpty(entity.getError())) {
                            dataPersistentHelper.setAuthToken(entity);
                            dataPersistentHelper.setUserLogin(true);

                            ApiFunctionHelper.getViettelParticularContentSmsSyntax(LoginRegisterActivity.this, getClass().getName());

                            dataPersistentHelper.setMsisdn(msisdn);

                            com.jalsavan.library.util.DialogUtils.toast(LoginRegisterActivity.this, "Đăng nhập thành công");

                            Log.e(TAG, "access_token received");

                            // Once the token and phone number are stored, the user's details are
                            // fetched. This screen finishes in the afterGetUserDetail override
                            // below, not here.
                            getUserDetail();
                        } else {
                            enableAllControls();
                            com.jalsavan.library.util.DialogUtils.toast(LoginRegisterActivity.this, "Đăng nhập thất bại");
                        }
                    }
                },
                new BadRequestResponseErrorListener(this, this) {
                    @Override
                    public void onBadRequestResponse(final VolleyError error) {
                        // The UI changes are posted to the main thread before the spinner and
                        // controls are reset, and then the wrong-credentials toast is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginRegisterActivity.this.setRefreshing(false);
                                enableAllControls();

                                com.jalsavan.library.util.DialogUtils.toast(LoginRegisterActivity.this, "Đăng nhập thất bại, sai số điện thoại hoặc mật khẩu.");
                            }
                        });
                    }
                }, this);
    }

    @Override
    public void afterGetUserDetail() {
        super.afterGetUserDetail();

        CustomerTO customerTO = dataPersistentHelper.getLoginUser();

        // For a subscriber customer, the phone number the server reports replaces the one typed at
        // login. For other customers, the normalized input saved in doLogin is kept.
        if (customerTO != null && dataPersistentHelper.isSubscriberCustomer(customerTO)) {
            dataPersistentHelper.setMsisdn(customerTO.getMsisdn());
        }

        // With CLEAR_TOP, the main drawer screen is opened. Without it, the caller receives
        // RESULT_OK. In both cases this screen finishes.
        if (clearTop) {
            Intent intent = new Intent(LoginRegisterActivity.this, MainDrawerActivity.class);
            startActivity(intent);

            finish();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The phone number is checked before the password, so at most one toast appears and focus
     * moves to the first empty field. The phone number is trimmed, so whitespace alone counts as
     * empty, but the password is not trimmed.
     */
    protected boolean isValidLogin() {
        boolean res = false;

        String strMobileNumber = etMobileNumber.getText().toString().trim();
        String strPassword = etPassword.getText().toString();

        if (TextUtils.isEmpty(strMobileNumber)) {
            com.jalsavan.library.util.DialogUtils.toast(this, "Số điện thoại không thể để trống");
            etMobileNumber.requestFocus();
        } else if (TextUtils.isEmpty(strPassword)) {
            com.jalsavan.library.util.DialogUtils.toast(this, "Mật khẩu không thể để trống");
            etPassword.requestFocus();
        } else {
            res = true;
        }

        return res;
    }

    protected void showChooseSubsPackageDialog() {
        // This is the overload used by the register button, passing fixed arguments to the
        // two-argument version.
        showChooseSubsPackageDialog(1, null);
    }

    /**
     * This disables the inputs and buttons while a request or Facebook login is pending, to
     * prevent duplicate submissions. It must be paired with enableAllControls on every outcome
     * path.
     */
    public void disableAllControls() {
        btRegister.setEnabled(false);
        btLogin.setEnabled(false);
        etMobileNumber.setEnabled(false);
        etPassword.setEnabled(false);
        btLoginFb.setEnabled(false);

    }

    public void enableAllControls() {
        btRegister.setEnabled(true);
        btLogin.setEnabled(true);
        etMobileNumber.setEnabled(true);
        etPassword.setEnabled(true);
        btLoginFb.setEnabled(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public FacebookCallback<LoginResult> initFacebookLoginCallback() {
        // Every callback outcome resets the spinner and controls that the Facebook button click
        // set.
        return new FacebookHelper.MyFacebookLoginCallback(facebookHelper) {
            @Override
            public void onSuccess(LoginResult loginResult) {
                super.onSuccess(loginResult);

                setRefreshing(false);
                enableAllControls();

                Log.e(TAG, "onSuccess, hasCurrentAccessToken=" + (AccessToken.getCurrentAccessToken() != null));

                // The account is linked only if a Facebook session actually exists after the
                // successful callback.
                if (isFacebookLogin()) {
                    doLinkFacebook();
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();

                setRefreshing(false);
                enableAllControls();

                Log.e(TAG, "onCancel, hasCurrentAccessToken=" + (AccessToken.getCurrentAccessToken() != null));

                // A cancelled login is logged out, so no partial Facebook session remains for the
                // next attempt.
                logOutFacebook();
            }

            @Override
            public void onError(FacebookException error) {
                super.onError(error);

                setRefreshing(false);
                enableAllControls();

                Log.e(TAG, "onError, hasCurrentAccessToken=" + (AccessToken.getCurrentAccessToken() != null));

                // On error the session is dropped in the same way as on cancel, so the next click
                // starts clean.
                logOutFacebook();
            }
        };
    }

    @Override
    public ProfileTracker initFacebookProfileTracker() {
        // Profile changes are only logged here, on top of the helper's own handling, and do not
        // affect the login flow.
        return new FacebookHelper.MyProfileTracker(facebookHelper) {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                super.onCurrentProfileChanged(oldProfile, currentProfile);

                Log.e(TAG, "onCurrentProfileChanged, hasCurrentAccessToken=" + (AccessToken.getCurrentAccessToken() != null) + ",oldProfile=" + oldProfile + ",currentProfile=" + currentProfile);
            }
        };
    }
}

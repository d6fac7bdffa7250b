/*
 * Profile edit screen for the signed-in customer. onCreate fills the email, mobile, name and
 * birthday fields from the stored login user and wires the save button and the date picker. This
 * happens only when the product check passes and a login flag, a user and an auth token are all
 * present; otherwise an alert leads to afterGetUserDetail, which closes the screen with RESULT_OK.
 * Saving posts the fields to the updateprofile endpoint, and on success the user detail is fetched
 * again before the screen finishes.
 */
package vn.privanor.yosport;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.app.DatePickerDialogFragment;
import com.jalsavan.library.util.Utils;
import com.jalsavan.library.view.MultiSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import vn.privanor.yosport.app.MySwipeRefreshActionBarActivity;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;
import vn.privanor.yosport.volley.UserDetailResponseListener;

public class AccountUpdateActivity extends MySwipeRefreshActionBarActivity {
    private final static String TAG = AccountUpdateActivity.class.getSimpleName();
    private Toolbar toolbar;
    private EditText etEmail;
    private EditText etMobile;
    private EditText etFullname;
    private TextView etBirthday;
    private Button btRegister;
    private LinearLayout layoutForm;
    private ScrollView scrollView;

    /**
     * Holds every input and the button, so setControlsEnabled can lock the whole form while a
     * request runs.
     */
    private ArrayList<View> views = new ArrayList<View>();
    /**
     * This is a shared instance, so it is cleared and reset before each read below.
     */
    private final Calendar calendar = Utils.calendar;
    /**
     * Birthday format used both to parse the stored value and to write the picked date, e.g.
     * 1990-03-07.
     */
    final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_update_activity);

        // The refresh layout serves only as a busy indicator: swiping is switched off below, and
        // setRefreshing is driven by the save call.
        setSwipeRefreshLayout((MultiSwipeRefreshLayout) findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) getSwipeRefreshLayout()).setSwipeableChildren(R.id.scroll_view);
        swipeRefreshLayout.setEnabled(false);

        etEmail = findViewById(R.id.register_activity_et_email);
        views.add(etEmail);
        etMobile = findViewById(R.id.register_activity_et_mobile);
        views.add(etMobile);
        etFullname = findViewById(R.id.register_activity_et_fullname);
        views.add(etFullname);
        etBirthday = findViewById(R.id.register_activity_et_birthday);
        views.add(etBirthday);
        btRegister = findViewById(R.id.register_activity_bt_register);
        views.add(btRegister);

        layoutForm = findViewById(R.id.layout);
        scrollView = findViewById(R.id.scroll_view);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("CẬP NHẬT THÔNG TIN");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // THÔNG TIN KHÁCH HÀNG
        if (vn.privanor.yosport.util.Utils.isViettelProduct(this) && dataPersistentHelper.isUserLogin() && dataPersistentHelper.getLoginUser() != null
                && dataPersistentHelper.getAuthToken() != null) {
            // Declared final so the click listeners below can read it later.
            final CustomerTO customer = dataPersistentHelper.getLoginUser();

            // An empty value leaves the field with its layout text instead of setting an empty
            // string.
            if (!TextUtils.isEmpty(customer.getEmail())) {
                etEmail.setText(customer.getEmail());
            }

            if (!TextUtils.isEmpty(customer.getMobile())) {
                etMobile.setText(customer.getMobile());
            }

            if (!TextUtils.isEmpty(customer.getDisplayName())) {
                etFullname.setText(customer.getDisplayName());
            }

            if (!TextUtils.isEmpty(customer.getBod())) {
                etBirthday.setText(customer.getBod());
            }

            // The click handlers are attached only in this branch, so without a login the form has
            // no save or picker action.
            btRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // checkValidRegister returns true for every input, so each click starts an
                    // update.
                    if (checkValidRegister()) {
                        doUpdateProfile();
                    }
                }
            });

            etBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Date dob = null;
                    // The picker starts from the stored birthday of the login user, not from the
                    // text currently in the field; a value that fails to parse counts as absent.
                    if (!TextUtils.isEmpty(customer.getBod())) {
                        try {
                            dob = df.parse(customer.getBod());
                        } catch (ParseException e) {
                            e.printStackTrace();
                            dob = null;
                        }
                    }

                    DatePickerDialogFragment mDatePickerDialogFragment = null;
                    // With no usable birthday the picker opens on today's date. A stored
                    // 1990-03-07 opens it at year 1990, month index 2 and day 7, since Calendar
                    // months count from zero.
                    if (dob == null) {
                        calendar.clear();
                        calendar.setTime(new Date());
                        mDatePickerDialogFragment = DatePickerDialogFragment.instance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                    } else {
                        calendar.clear();
                        calendar.setTime(dob);
                        mDatePickerDialogFragment = DatePickerDialogFragment.instance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                    }

                    mDatePickerDialogFragment.setListener(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // The picker's year, month and day go to Utils.createDate as received,
                            // and the result is written back in the same yyyy-MM-dd form.
                            etBirthday.setText(df.format(Utils.createDate(year, month, day)));
                        }
                    });
                    showSupportDialogFragment(mDatePickerDialogFragment, "DatePickerDialogFragment");
                }
            });
        } else {
            // Without a login the only way on is this alert; its OK button calls
            // afterGetUserDetail, which finishes with RESULT_OK.
            DialogUtils.alertDialogFragment(AccountUpdateActivity.this, "LỖI", "Bạn chưa đăng nhập!", false, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    afterGetUserDetail();
                }
            });
        }
    }

    protected boolean checkValidRegister() {
        return true;
    }

    public void setControlsEnabled(boolean enabled) {
        for (View v : views)
            v.setEnabled(enabled);
    }

    /**
     * Sends the four fields as form parameters and expects a ResponseData wrapping an AuthToken.
     * The email is sent as typed, while the other fields are trimmed.
     */
    protected void doUpdateProfile() {
        final String email = etEmail.getText().toString();
        final String birthday = etBirthday.getText().toString().trim();
        final String mobile = etMobile.getText().toString().trim();
        final String fullname = etFullname.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("bod", birthday);
        params.put("mobile", mobile);
        params.put("display_name", fullname);

        // Both listeners below undo the spinner and the locked form, so the screen does not stay
        // busy after a reply.
        setRefreshing(true);
        setControlsEnabled(false);

        // The type token keeps the generic AuthToken parameter at runtime for Gson.
        ApiRequestHelper.doPost(AccountUpdateActivity.this, this.getClass().getName(), baseApplication.getBaseHostV1() + "/customers/updateprofile",
                new TypeToken<ResponseData<AuthToken>>() {
                }.getType(), params, new SwipeRefreshLayoutResponseListener<ResponseData<AuthToken>>(AccountUpdateActivity.this) {
                    @Override
                    public void onResponse(@Nullable ResponseData<AuthToken> entity) {
                        // super stops the refresh indicator through the listener given to the
                        // constructor, which here is this activity.
                        super.onResponse(entity);

                        AccountUpdateActivity.this.setRefreshing(false);
                        AccountUpdateActivity.this.setControlsEnabled(true);

                        // Success needs a non-null wrapper, non-null content and no token error in
                        // that content; the stored user is then refreshed.
                        if(entity != null && entity.getContent() != null && !vn.privanor.yosport.util.Utils.isAuthTokenError(entity.getContent())) {
                            com.jalsavan.library.util.DialogUtils.toast(AccountUpdateActivity.this, "Cập nhật thông tin thành công");
                            AccountUpdateActivity.this.getUserDetails();
                        } else {
                            // A reason is appended only when the content carries a non-empty error
                            // code, mapped through getCustomerErrorMessage; otherwise the bare
                            // message is shown.
                            com.jalsavan.library.util.DialogUtils.toast(AccountUpdateActivity.this, "Cập nhật thông tin thất bại" +
                                    (entity != null && entity.getContent() != null && !TextUtils.isEmpty(entity.getContent().getError()) ? ": " + vn.privanor.yosport.util.Utils.getCustomerErrorMessage(AccountUpdateActivity.this, entity.getContent().getError()) : ""));
                        }
                    }
                }, new BadRequestResponseErrorListener(this, null){
                    @Override
                    public void onBadRequestResponse(VolleyError error) {
                        // Posted to the UI thread so that the view changes happen there, whatever
                        // thread calls this.
                        AccountUpdateActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AccountUpdateActivity.this.setRefreshing(false);
                                AccountUpdateActivity.this.setControlsEnabled(true);
                                com.jalsavan.library.util.DialogUtils.toast(AccountUpdateActivity.this, "Cập nhật thông tin thất bại.");
                            }
                        });
                    }
                }, this);
    }

    /**
     * Refreshes the stored customer after a successful update. With an access token it calls the
     * user-detail API, passing the persistence helper to UserDetailResponseListener. The screen
     * finishes only on status 200; any other reply shows a failure toast and leaves it open.
     * Without a token it finishes at once.
     */
    private void getUserDetails() {
        final AuthToken authToken = dataPersistentHelper.getAuthToken();
        if (authToken != null && !TextUtils.isEmpty(authToken.getAccess_token())) {
            ApiFunctionHelper.getViettelUserDetailByAccessToken(AccountUpdateActivity.this, AccountUpdateActivity.this.getClass().getName(), new UserDetailResponseListener(null, dataPersistentHelper) {
                @Override
                public void onResponse(@Nullable ResponseData<CustomerTO> responseData) {
                    super.onResponse(responseData);
                    if (responseData != null && responseData.getStatus() == 200) {
                        AccountUpdateActivity.this.afterGetUserDetail();
                    } else {
                        DialogUtils.toast(AccountUpdateActivity.this, R.string.get_user_detail_failed);
                    }
                }
            }, null);
        } else {
            afterGetUserDetail();
        }
    }

    /**
     * Reports RESULT_OK and closes. It is reached after a refreshed profile, after a missing
     * token, or from the not-logged-in alert.
     */
    @Override
    public void afterGetUserDetail() {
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
        // Up closes without setting a result, so the caller gets RESULT_CANCELED; other ids go to
        // the superclass.
        boolean result = true;
        int id = item.getItemId();
        // Handle action bar item clicks here.
        if (id == android.R.id.home) {
            finish();
        } else result = super.onOptionsItemSelected(item);
        return result;
    }
}

/*
 * Hosts the main screen: a navigation drawer holding the menu fragment next to the content
 * fragment, tied to the toolbar by a drawer toggle. The fragments call the public methods here to
 * close the drawer, open screens, show dialogs and start logins. A number detected over mobile
 * data goes from checkNetworkConnectionAndStartViettelAutoDetectNumber, through the detect
 * screen's result in onActivityResult, into a 3G login. doAutoLogin3G and the package dialog use
 * the number and IP address kept in dataPersistentHelper. Successful logins, purchases and SMS
 * content results end in a user reload or in afterGetUserDetail, which refreshes the menu, while
 * the logout and autoDetectStarted flags decide whether detection and the detected number are
 * offered again.
 */
package vn.privanor.yosport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalsavan.library.app.BaseDialogFragment;

import vn.privanor.yosport.app.MyBillingSupportActionBarActivity;
import vn.privanor.yosport.app.dialog.ChooseSubsPackageDialog;
import vn.privanor.yosport.app.dialog.GamificationRedeemCodeDialog;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.Clip;
import vn.privanor.yosport.model.League;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.model.respone.RestMessage;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.AutoCheckNetworkHelper;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.InvalidTokenHelper;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.util.ViettelSmsParticularContentHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * Main screen: a drawer with the menu (MainDrawerMenuFragment) over the tabbed content
 * (MainAppFragment). It loads the user detail for the drawer and opens the detail screens.
 */
public class MainDrawerActivity extends MyBillingSupportActionBarActivity {
    /**
     * The tags let onCreate find both fragments again after the activity is recreated.
     */
    private static final String TAG_MENU = "TAG_MENU";
    private static final String TAG_CONTENT = "TAG_CONTENT";

    private DrawerLayout drawerLayout;
    private TextView tvNotificationCount;
    private MainDrawerMenuFragment menuFragment;
    private MainAppFragment mainAppFragment;
    private InvalidTokenHelper invalidTokenHelper;
    private AutoCheckNetworkHelper autoCheckNetworkHelper;

    /**
     * Set after the drawer's logout, so the number detected over 3G is not offered again.
     */
    private boolean logout = false;
    /**
     * Set when detection starts and never cleared by the code here, so the network listener is
     * installed at most once per activity instance.
     */
    private boolean autoDetectStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fragments use the helper as soon as they are attached.
        invalidTokenHelper = new InvalidTokenHelper(this, dataPersistentHelper);
        autoCheckNetworkHelper = new AutoCheckNetworkHelper(this);

        setContentView(R.layout.main_drawer_activity);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setLogo(R.drawable.iclogo);
        tvNotificationCount = (TextView) toolbar.findViewById(R.id.main_drawer_activity_tv_notification_count);
        setSupportActionBar(toolbar);

        // The toggle makes the toolbar's navigation icon open and close the drawer, and syncState
        // sets the icon to match the drawer's current state, for example after recreation.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // On first creation both fragments are added. After recreation the fragment manager has
        // already restored them, so adding them again would make duplicates, and they are looked
        // up by tag instead.
        if (savedInstanceState == null) {
            menuFragment = new MainDrawerMenuFragment();
            mainAppFragment = new MainAppFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_drawer_activity_layout_menu, menuFragment, TAG_MENU)
                    .add(R.id.main_drawer_activity_layout_content, mainAppFragment, TAG_CONTENT)
                    .commit();
        } else {
            menuFragment = (MainDrawerMenuFragment) getSupportFragmentManager().findFragmentByTag(TAG_MENU);
            mainAppFragment = (MainAppFragment) getSupportFragmentManager().findFragmentByTag(TAG_CONTENT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from another screen: the tabs reload, since the login or the data may have changed.
        if (resumeRunning && mainAppFragment != null) {
            mainAppFragment.onRequestReload();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes the stop on to the network helper that the number detection uses.
        autoCheckNetworkHelper.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Login or register finished: reload the user for the drawer.
            case Constant.RequestCode.LOGIN_REGISTER_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // Clearing the flag lets isAutoDetectNumber offer the detected number again
                    // after a new login.
                    logout = false;
                    getUserDetail();
                }
                break;

            // Number detected by the Viettel web page: log in with it over 3G.
            case Constant.RequestCode.VIETTEL_AUTO_DETECT_NUMBER_WEB_CALL:
                // Needs an OK result, a non-null intent and a non-empty "msisdn" extra; the IP
                // address comes from the stored value, not from the result.
                if (resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("msisdn"))) {
                    doViettelAutoLogin3G(data.getStringExtra("msisdn"), dataPersistentHelper.getAutoIpAddress());
                }
                break;
        }
    }

    /**
     * The drawer shows the user just loaded (or the guest when there is none).
     */
    @Override
    public void afterGetUserDetail() {
        // The menu fragment may have no view yet when the user data arrives, so the refresh is
        // skipped rather than touching a missing view.
        if (menuFragment != null && menuFragment.getView() != null) {
            menuFragment.updateUserInfo();
        }
    }

    @Override
    public void afterIapQuerySkuDetails(boolean success) {
        super.afterIapQuerySkuDetails(success);
        // The in-app purchase entry is offered only once the packages are known.
        if (menuFragment != null && menuFragment.getView() != null) {
            menuFragment.updateViettelButtonIap(success);
        }
    }

    @Override
    public void afterIapTransactionSuccessfull(boolean success) {
        // A failed purchase leaves the drawer as it is.
        if (success) {
            afterGetUserDetail();
        }
    }

    @Override
    public ViettelSmsParticularContentHelper.ResultListener getViettelSmsParticularContentResultListener() {
        return new ViettelSmsParticularContentHelper.ResultListener() {

            @Override
            public void onSuccess() {
                // A successful SMS content result refreshes the menu the same way a user reload
                // does, and a failure leaves it unchanged.
                afterGetUserDetail();
            }

            @Override
            public void onFailed() {
            }
        };
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public MainAppFragment getMainAppFragment() {
        return mainAppFragment;
    }

    public InvalidTokenHelper getInvalidTokenHelper() {
        return invalidTokenHelper;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    /**
     * True when a number was detected over 3G and the user has not logged out since.
     */
    public boolean isAutoDetectNumber() {
        // For example, after setLogout(true) this returns false even though the detected number is
        // still stored, until a login clears the flag.
        return !logout && dataPersistentHelper.isAutoDetectMsisdn()
                && !TextUtils.isEmpty(dataPersistentHelper.getAutoMsisdn());
    }

    /**
     * Logs in with the number and IP address detected over 3G.
     */
    public void doAutoLogin3G() {
        final String msisdn = dataPersistentHelper.getAutoMsisdn();
        // With no stored number, no request is sent and only the toast appears.
        if (TextUtils.isEmpty(msisdn)) {
            DialogUtils.toast(this, R.string.auto_login_msisdn_not_existed);
            return;
        }
        ApiFunctionHelper.doAutoLogin3G(this, getClass().getName(), msisdn, dataPersistentHelper.getAutoIpAddress(),
                new Response.Listener<AuthToken>() {
                    @Override
                    public void onResponse(@Nullable AuthToken entity) {
                        // A login counts only with a non-null token, an empty error and a
                        // non-empty access token. The token, the login flag and the number are
                        // then stored, the SMS syntax is fetched, logout is cleared, a greeting
                        // with the normalized number is shown and the user is reloaded. Any other
                        // response shows the same toast as a missing number.
                        if (entity != null && TextUtils.isEmpty(entity.getError()) && !TextUtils.isEmpty(entity.getAccess_token())) {
                            dataPersistentHelper.setAuthToken(entity);
                            dataPersistentHelper.setUserLogin(true);
                            dataPersistentHelper.setMsisdn(msisdn);
                            ApiFunctionHelper.getViettelParticularContentSmsSyntax(MainDrawerActivity.this, getClass().getName());
                            logout = false;
                            DialogUtils.toast(MainDrawerActivity.this, "Xin chào thuê bao "
                                    + Utils.normalizeMsisdnWithZero(msisdn) + ". Bạn đã đăng nhập thành công");
                            getUserDetail();
                        } else {
                            DialogUtils.toast(MainDrawerActivity.this, R.string.auto_login_msisdn_not_existed);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtils.toast(MainDrawerActivity.this, R.string.login_failed);
                    }
                }, this);
    }

    /**
     * Offers the detected number the day, week and month packages, registered over 3G.
     */
    public void showAutoSuggestWapSubs() {
        ChooseSubsPackageDialog subsDialog = ChooseSubsPackageDialog.instance(ChooseSubsPackageDialog.FROM_AUTO_DETECT_MSISDN,
                dataPersistentHelper.getAutoMsisdn());
        // Each button gets its own listener carrying its package code, so a single listener class
        // serves all three packages.
        subsDialog.setPackageDayClickListener(new WapSubsClickListener(subsDialog, "BD1"));
        subsDialog.setPackageWeekClickListener(new WapSubsClickListener(subsDialog, "BD7"));
        subsDialog.setPackageMonthClickListener(new WapSubsClickListener(subsDialog, "BD30"));
        showSupportDialogFragment(subsDialog, "showAutoSuggestWapSubs");
    }

    /**
     * Registers one package for the detected number, then logs that number in.
     */
    private class WapSubsClickListener extends BaseDialogFragment.DialogButtonClickListener {
        private final String subsPackageCode;

        public WapSubsClickListener(BaseDialogFragment dialog, String subsPackageCode) {
            super(dialog);
            this.subsPackageCode = subsPackageCode;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            ApiFunctionHelper.doPostWapRegisterSubs(MainDrawerActivity.this, MainDrawerActivity.class.getName(),
                    dataPersistentHelper.getAutoMsisdn(), dataPersistentHelper.getAutoIpAddress(), subsPackageCode,
                    new Response.Listener<RestMessage>() {
                        @Override
                        public void onResponse(RestMessage response) {
                            // Any response counts as success here: the event is logged and the
                            // login runs, and doAutoLogin3G then decides from the token whether
                            // the login worked.
                            gaHelper.eventRegSubs3G(subsPackageCode);
                            doAutoLogin3G();
                        }
                    }, new InvalidTokenResponseErrorListener(MainDrawerActivity.this, dataPersistentHelper, invalidTokenHelper) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The base listener handles the invalid token case first, and then the
                            // failure toast is shown.
                            super.onErrorResponse(error);
                            DialogUtils.toast(MainDrawerActivity.this, R.string.billing_subs_failed);
                        }
                    }, MainDrawerActivity.this);
        }
    }

    /**
     * Once the network is up, a Viettel subscriber on mobile data who is not logged in has the
     * number detected by the Viettel web page (once per screen).
     */
    public void checkNetworkConnectionAndStartViettelAutoDetectNumber() {
        // Returns early when detection has already started, after a logout, outside the Viettel
        // product, or when a user is already logged in. Because the flag is set before the
        // listener is installed, repeated calls do nothing.
        if (autoDetectStarted || logout || !Utils.isViettelProduct(this) || dataPersistentHelper.isUserLogin()) {
            return;
        }
        autoDetectStarted = true;
        autoCheckNetworkHelper.setNetworkListener(new AutoCheckNetworkHelper.NetworkListener() {
            @Override
            public void onNetworkConnected() {
                // The detect screen opens only on a mobile data connection through the Viettel
                // network; on Wi-Fi the connected callback does nothing.
                if (Utils.isMobileConnected(MainDrawerActivity.this) && Utils.isViettelTelco(MainDrawerActivity.this)) {
                    startActivityForResult(new Intent(MainDrawerActivity.this, ViettelLoginRegisterActivity.class),
                            Constant.RequestCode.VIETTEL_AUTO_DETECT_NUMBER_WEB_CALL);
                }
            }

            @Override
            public void onNetworkDisconnected() {
                DialogUtils.toast(MainDrawerActivity.this, R.string.no_api_connect);
            }
        });
        autoCheckNetworkHelper.startCheckNetworkConnection();
    }

    /**
     * Shows the logged-in user's unread message count in the toolbar.
     */
    public void doGetNotificationCount() {
        // For a guest the badge is hidden and no request is sent.
        if (!dataPersistentHelper.isUserLogin()) {
            tvNotificationCount.setVisibility(View.GONE);
            return;
        }
        ApiFunctionHelper.getUserNotificationCount(this, getClass().getName(), new Response.Listener<ResponseData<Integer>>() {
            @Override
            public void onResponse(ResponseData<Integer> response) {
                // For example, status 200 with content 3 shows "3". Another status, a null
                // response or null content gives 0, and the badge is hidden.
                int count = response != null && response.getStatus() == 200 && response.getContent() != null ? response.getContent() : 0;
                tvNotificationCount.setText("" + count);
                tvNotificationCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        }, new InvalidTokenResponseErrorListener(this, dataPersistentHelper, invalidTokenHelper), null);
    }

    public void showRedeemCodeDialog() {
        showSupportDialogFragment(GamificationRedeemCodeDialog.instance());
    }

    public void navAccountDetail() {
        NavigationUtils.navAccountDetail(this);
    }

    public void navLeagueDetail(League league) {
        Intent intent = new Intent(this, LeagueDetailActivity.class);
        intent.putExtra("league", league);
        startActivity(intent);
    }

    public void navMatchDetail(Match match) {
        NavigationUtils.navMatchDetail(this, match);
    }

    public void navVideo(Clip video) {
        NavigationUtils.navVideoDetail(this, video);
    }
}

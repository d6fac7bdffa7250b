/*
 * Builds the account screen by reading the logged-in customer from dataPersistentHelper and
 * showing the phone number or display name, package or account status, vote points, gamification
 * score, Facebook link controls and the extend button. Which parts appear depends on both the
 * customer type and the product checks in Utils (Viettel or Mobi). Points and score are fetched
 * over Volley, and their listeners write straight into the views. Facebook login results,
 * scratch-card and SMS payment results, and user-detail reloads all end by calling updateUserInfo.
 * That way the screen is always redrawn from the stored customer, and each long action is framed
 * by setRefreshing and setControlsEnabled.
 */
package vn.privanor.yosport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.util.DialogUtils;
import com.jalsavan.library.view.CircleImageView;
import com.jalsavan.library.view.MultiSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;
import com.squareup.picasso.Picasso;

import vn.privanor.yosport.app.MyBillingSupportActionBarActivity;
import vn.privanor.yosport.app.dialog.ViettelScratchCardInputDialog;
import vn.privanor.yosport.model.CustomerAccount;
import vn.privanor.yosport.model.SysParamConfig;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.dto.SocialCustomerTO;
import vn.privanor.yosport.model.dto.SubscriberVasPackageTO;
import vn.privanor.yosport.model.gamification.dto.CustomerScoresTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.FacebookHelper;
import vn.privanor.yosport.util.InvalidTokenHelper;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.util.ViettelSmsParticularContentHelper;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

public class AccountActivity extends MyBillingSupportActionBarActivity {
    private static final String TAG = AccountActivity.class.getSimpleName();

    private CircleImageView ivAvatar;
    private TextView tvFullname;
    private TextView tvSubsInfo;
    private TextView tvSubsExpire;
    private LinearLayout layoutSubsInfo;
    private Button btUpdateInfo;

    private Button btChangePassword;

    private LinearLayout layoutInfo;

    private LinearLayout layoutStatus;
    private TextView tvStatus;
    private LinearLayout layoutPoint;
    private TextView tvPoint;
    private Button btPointDetail;

    private LinearLayout layoutGamificationScore;
    private TextView tvGamificationTotalScore;
    private Button btGamificationScoreDetail;

    private Button btLinkFacebook;
    private Button btUnlinkFacebook;

    private LinearLayout layoutSocialButton;
    private Button btExtendAccount;
    private InvalidTokenHelper invalidTokenHelper;

    private Toolbar toolbar;

    /**
     * Snapshot of the stored login user, re-read at the start of every updateUserInfo call and
     * then read by the button handlers it wires up.
     */
    private CustomerTO customer;

    private boolean change = false;

    @Override
    public int getContentLayout() {
        return R.layout.account_activity;
    }

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        super.onBeforeCreate(savedInstanceState);

        // Created before onAfterCreate because that method ends in updateUserInfo, which can start
        // the point and score requests whose error listeners need this helper.
        invalidTokenHelper = new InvalidTokenHelper(this, dataPersistentHelper);
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        ivAvatar = (CircleImageView)findViewById(R.id.account_activity_iv_avatar);
        tvFullname = (TextView)findViewById(R.id.account_activity_tv_username);
        tvSubsInfo = (TextView)findViewById(R.id.account_activity_tv_subs_info);
        tvSubsExpire = (TextView)findViewById(R.id.account_activity_tv_subs_expire);
        layoutSubsInfo = (LinearLayout) findViewById(R.id.account_activity_layout_subs_info);

        layoutInfo = (LinearLayout) findViewById(R.id.account_activity_layout_info);

        // The base class keeps this as swipeRefreshLayout; the swipe gesture is tied to the
        // scroll_view child so pulling works while that content is scrolled.
        setSwipeRefreshLayout((MultiSwipeRefreshLayout) findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout)swipeRefreshLayout).setSwipeableChildren(R.id.scroll_view);

        tvStatus = (TextView)findViewById(R.id.account_activity_tv_status);
        layoutStatus = (LinearLayout)findViewById(R.id.account_activity_layout_status);

        layoutPoint = (LinearLayout)findViewById(R.id.account_activity_layout_point);
        tvPoint = (TextView)findViewById(R.id.account_activity_tv_point);
        btPointDetail = (Button)findViewById(R.id.account_activity_bt_point_detail);
        // Hidden until updateUserInfo finds the app config flag that allows points in the profile.
        layoutPoint.setVisibility(View.GONE);

        layoutGamificationScore = (LinearLayout)findViewById(R.id.account_activity_layout_gamification_score);
        tvGamificationTotalScore = (TextView)findViewById(R.id.account_activity_tv_gamification_total_score);
        btGamificationScoreDetail = (Button)findViewById(R.id.account_activity_bt_gamification_score_detail);

        // Initial visibility only; updateUserInfo decides it again by checking isViettelProduct
        // once a customer is loaded.
        if (Utils.isMobiProduct(this)) {
            layoutGamificationScore.setVisibility(View.GONE);
        } else {
            layoutGamificationScore.setVisibility(View.VISIBLE);
        }

        btLinkFacebook = (Button)findViewById(R.id.account_activity_bt_facebook_link);
        btUpdateInfo = (Button) findViewById(R.id.account_activity_bt_update_info);
        btChangePassword = (Button) findViewById(R.id.account_activity_bt_change_pass);

        layoutSocialButton = (LinearLayout)findViewById(R.id.account_activity_layout_social_button);
        btUnlinkFacebook = (Button)findViewById(R.id.account_activity_bt_unlink_fb);

        btExtendAccount = (Button) findViewById(R.id.account_activity_bt_extend_account);

        if (Utils.isViettelProduct(this)) {
            layoutSocialButton.setVisibility(View.VISIBLE);
        } else {
            layoutSocialButton.setVisibility(View.GONE);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Thông tin tài khoản");
        toolbar.setLogo(R.drawable.iclogo);
        setSupportActionBar(toolbar);

        /*Support home button*/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // First render from stored data, before any fresh user detail has been fetched.
        updateUserInfo();
    }

    @Override
    protected void updateUserInfo() {
        // Reading from storage on every call means any callback that updates the stored user only
        // needs to call this method to refresh the screen.
        customer = dataPersistentHelper.getLoginUser();

        if (customer != null) {

            // Subscribers, and every customer on the Mobi product, are shown by phone number with
            // VAS package details; other customers fall through to the account-based branch below.
            if (dataPersistentHelper.isSubscriberCustomer(customer) || Utils.isMobiProduct(this)) {
                layoutInfo.setVisibility(View.VISIBLE);
                tvFullname.setText(Html.fromHtml(String.format("Số điện thoại <b>%s</b>",customer.getMsisdnWithZero())));

                if (customer.getSubscriberVasPackage() != null) {
                    layoutSubsInfo.setVisibility(View.VISIBLE);
                    tvSubsInfo.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvSubsExpire.setVisibility(View.VISIBLE);

                    SubscriberVasPackageTO svp = customer.getSubscriberVasPackage();
                    tvSubsInfo.setText(svp.getVasPackageCode());

                    // A null end date gets the unlimited label; otherwise both start and end are
                    // formatted into a "start - end" range.
                    if (svp.getEndDate() == null) {
                        tvSubsExpire.setText("Vô hạn");
                        tvSubsExpire.setTextColor(getResources().getColor(R.color.main_text_color));
                    } else {
                        tvSubsExpire.setTextColor(getResources().getColor(R.color.main_text_color));
                        tvSubsExpire.setText(Html.fromHtml(String.format("%s - %s", Utils.formatShortDate(svp.getStartDate()), Utils.formatShortDate(svp.getEndDate()))));
                    }

                    // Status mapping: CANCELED, INACTIVE, SUSPEND and BLOCK are shown in red.
                    // ACTIVE gets the normal colour only when isExpiredCustomer is false, and
                    // becomes the red expired label otherwise. Any other value gets the red
                    // unknown label.
                    if (svp.getStatus().equals("CANCELED")) {
                        tvStatus.setText("Đã hủy");
                        tvStatus.setTextColor(getResources().getColor(R.color.red));
                    } else if (svp.getStatus().equals("INACTIVE") || svp.getStatus().equals("SUSPEND") || svp.getStatus().equals("BLOCK")) {
                        tvStatus.setText("Không hoạt động");
                        tvStatus.setTextColor(getResources().getColor(R.color.red));
                    } else if (svp.getStatus().equals("ACTIVE")) {
                        if (dataPersistentHelper.isExpiredCustomer(customer)) {
                            tvStatus.setText("Hết hạn");
                            tvStatus.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            tvStatus.setTextColor(getResources().getColor(R.color.main_text_color));
                            tvStatus.setText("Hoạt động");
                        }
                    } else {
                        tvStatus.setText("Không xác định");
                        tvStatus.setTextColor(getResources().getColor(R.color.red));
                    }

                } else {
                    tvSubsInfo.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.GONE);
                    tvSubsExpire.setVisibility(View.GONE);
                }



                // The point row and its detail button are shown only when a config exists and
                // allows it. Otherwise the listener is cleared, so the hidden button cannot
                // navigate.
                SysParamConfig appConfig = dataPersistentHelper.getAppConfig();
                if (appConfig != null && appConfig.isShowScoreInProfile()) {
                    layoutPoint.setVisibility(View.VISIBLE);

                    btPointDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NavigationUtils.navPointDetail(AccountActivity.this);
                        }
                    });
                } else {
                    layoutPoint.setVisibility(View.GONE);

                    btPointDetail.setOnClickListener(null);
                }

                // Runs whatever the config flag says, so the point text is filled in even while
                // its row is hidden.
                getTotalPoint();

            } else if (dataPersistentHelper.isOtherCustomer(customer)) {
                layoutInfo.setVisibility(View.VISIBLE);
                layoutSubsInfo.setVisibility(View.GONE);

                tvFullname.setText(Html.fromHtml(String.format("<b>%s</b>", customer.getDisplayName())));

                // The loop has no break, so the last account with type 0 wins; for accounts of
                // types [0, 1, 0] the third one is used.
                if (customer.getAccounts() != null) {
                    CustomerAccount ca = null;
                    for (CustomerAccount mCa : customer.getAccounts()) {
                        if (mCa.getAccountType() == 0) {
                            ca = mCa;
                        }
                    }

                    if (ca != null) {
                        tvStatus.setVisibility(View.VISIBLE);
                        tvSubsExpire.setVisibility(View.VISIBLE);

                        // Same rule as the package branch: a null expiry shows the unlimited
                        // label, otherwise the open and expiry dates form a range.
                        if (ca.getExpiredDate() == null) {
                            tvSubsExpire.setText("Vô hạn");
                            tvSubsExpire.setTextColor(getResources().getColor(R.color.main_text_color));
                        } else {
                            tvSubsExpire.setTextColor(getResources().getColor(R.color.main_text_color));
                            tvSubsExpire.setText(Html.fromHtml(String.format("%s - %s", Utils.formatShortDate(ca.getOpenDate()), Utils.formatShortDate(ca.getExpiredDate()))));
                        }

                        // Status 1 is active unless isViettelExpiredCustomerAccount reports
                        // expiry, status 0 is inactive, and any other code shows unknown in red.
                        if (ca.getStatus() == 1) {
                            if (dataPersistentHelper.isViettelExpiredCustomerAccount(customer)) {
                                tvStatus.setText("Hết hạn");
                                tvStatus.setTextColor(getResources().getColor(R.color.red));
                            } else {
                                tvStatus.setTextColor(getResources().getColor(R.color.main_text_color));
                                tvStatus.setText("Hoạt động");
                            }
                        } else if (ca.getStatus() == 0) {
                            tvStatus.setText("Không hoạt động");
                            tvStatus.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            tvStatus.setText("Không xác định");
                            tvStatus.setTextColor(getResources().getColor(R.color.red));
                        }
                    } else {
                        tvSubsInfo.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.GONE);
                        tvSubsExpire.setVisibility(View.GONE);
                    }
                } else {
                    tvSubsInfo.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.GONE);
                    tvSubsExpire.setVisibility(View.GONE);
                }



                // A Facebook customer with a non-empty social id gets the Graph API profile
                // picture loaded into the avatar. If that id is missing, the avatar is left as it
                // was; non-Facebook customers get the empty-avatar drawable.
                if (dataPersistentHelper.isFacebookCustomer(customer)) {
                    SocialCustomerTO sc = dataPersistentHelper.getFacebookCustomer(customer);
                    if (sc != null && !TextUtils.isEmpty(sc.getSocialId())) {
                        Picasso.with(this).load(String.format("https://graph.facebook.com/%s/picture?type=large", sc.getSocialId())).into(ivAvatar);
                    }
                } else {
                    Picasso.with(this).load(R.drawable.img_empty_avatar).into(ivAvatar);
                }
            }
            // Gamification is shown only for the Viettel product, and its score is fetched again
            // on every redraw.
            if (Utils.isViettelProduct(this)) {
                layoutGamificationScore.setVisibility(View.VISIBLE);
                getGamificationTotalScore();

                btGamificationScoreDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigationUtils.navGamificationScoreActivity(AccountActivity.this);
                    }
                });
            } else {
                layoutGamificationScore.setVisibility(View.GONE);
                btGamificationScoreDetail.setOnClickListener(null);
            }

            if (Utils.isViettelProduct(this)) {
                layoutSocialButton.setVisibility(View.VISIBLE);
                // Customers without a username are sent to registration, while those with one go
                // to the account update screen.
                if (!dataPersistentHelper.isOtherCustomerHasUsername(customer)) {
                    btUpdateInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NavigationUtils.navRegisterActivity(AccountActivity.this);
                        }
                    });
                } else {
                    btUpdateInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NavigationUtils.navAccountUpdateActivity(AccountActivity.this);
                        }
                    });
                }

                // Changing the password is offered only when the customer has a non-empty
                // username.
                if (!TextUtils.isEmpty(customer.getUsername())) {
                    btChangePassword.setVisibility(View.VISIBLE);
                    btChangePassword.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NavigationUtils.navChangePasswordActivity(AccountActivity.this);
                        }
                    });
                } else {
                    btChangePassword.setVisibility(View.GONE);
                    btChangePassword.setOnClickListener(null);
                }

                // Counts as linked only when the stored customer is a Facebook customer and the
                // SDK's current profile id equals the stored social id. The link button then shows
                // the social username and does nothing on tap.
                if (dataPersistentHelper.isFacebookCustomer(customer) && Profile.getCurrentProfile() != null && Profile.getCurrentProfile().getId().equals(dataPersistentHelper.getFacebookSocialId(customer))) {
                    btLinkFacebook.setVisibility(View.VISIBLE);
                    btLinkFacebook.setText(dataPersistentHelper.getFacebookCustomer().getSocialUsername());
                    btLinkFacebook.setOnClickListener(null);

                    // Unlinking is offered only while isOtherCustomerHasUsername holds for this
                    // customer.
                    if (dataPersistentHelper.isOtherCustomerHasUsername(customer)) {
                        btUnlinkFacebook.setVisibility(View.VISIBLE);
                        btUnlinkFacebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Refresh indicator and disabled controls stay on until a later
                                // callback turns them off.
                                setRefreshing(true);
                                setControlsEnabled(false);
                                doUnlinkFacebook();
                            }
                        });
                    } else {
                        btUnlinkFacebook.setVisibility(View.GONE);
                        btUnlinkFacebook.setOnClickListener(null);
                    }
                } else {
                    btLinkFacebook.setVisibility(View.VISIBLE);
                    btLinkFacebook.setText(R.string.account_link_fb);
                    btLinkFacebook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // These are undone in each branch of the Facebook login callback from
                            // initFacebookLoginCallback.
                            setRefreshing(true);
                            setControlsEnabled(false);

                            // Any existing SDK session is logged out first, so the login that
                            // follows starts a new session instead of reusing the old profile.
                            if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                                logOutFacebook();
                            }
                            logInFacebook();
                        }
                    });

                    btUnlinkFacebook.setVisibility(View.GONE);
                    btUnlinkFacebook.setOnClickListener(null);
                }
            } else {
                layoutSocialButton.setVisibility(View.GONE);
            }

            // Extend button rules: hidden for Mobi; for a logged-in subscriber, hidden while
            // active and shown otherwise; shown for logged-in non-subscribers, and also when
            // isUserLogin is false but a customer was still found.
            if (Utils.isMobiProduct(this)) {
                btExtendAccount.setVisibility(View.GONE);
            } else if (dataPersistentHelper.isUserLogin() && dataPersistentHelper.getLoginUser() != null) {
                if (dataPersistentHelper.isSubscriberCustomer(customer)) {
                    if (dataPersistentHelper.isActiveCustomer(customer)) {
                        btExtendAccount.setVisibility(View.GONE);
                    } else {
                        btExtendAccount.setVisibility(View.VISIBLE);
                        btExtendAccount.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onViettelExtendAccountClick();
                            }
                        });
                    }
                } else {
                    btExtendAccount.setVisibility(View.VISIBLE);
                    btExtendAccount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onViettelExtendAccountClick();
                        }
                    });
                }
            } else {
                btExtendAccount.setVisibility(View.VISIBLE);
                btExtendAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onViettelExtendAccountClick();
                    }
                });
            }

        } else {
            // INVISIBLE keeps the info block's space in the layout, unlike GONE, so the guest
            // layout does not collapse.
            layoutInfo.setVisibility(View.INVISIBLE);
            tvFullname.setText("Khách");

            btPointDetail.setOnClickListener(null);

            layoutGamificationScore.setVisibility(View.GONE);
            layoutSocialButton.setVisibility(View.GONE);
            btExtendAccount.setVisibility(View.GONE);

            Picasso.with(this).load(R.drawable.img_empty_avatar).into(ivAvatar);
        }
    }

    /**
     * Fetches the gamification score history and shows its total score. A reply counts as success
     * only with status 200 and non-null content; anything else is shown in a toast with the server
     * message, or with an empty message when the entity is null.
     */
    private void getGamificationTotalScore() {
        // The class name serves as the request tag and this activity is passed as the final
        // argument; both go to the helper together with the two listeners.
        ApiFunctionHelper.getGamificationScoreHistory(this, getClass().getName(), new SwipeRefreshLayoutResponseListener<ResponseData<CustomerScoresTO>>(this) {
            @Override
            public void onResponse(ResponseData<CustomerScoresTO> entity) {
                super.onResponse(entity);
                if (entity != null && entity.getStatus() == 200 && entity.getContent() != null) {
                    tvGamificationTotalScore.setText(entity.getContent().getTotalScores() + " điểm");
                } else {
                    DialogUtils.toast(AccountActivity.this, "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                }
            }
        }, new InvalidTokenResponseErrorListener(this, dataPersistentHelper, invalidTokenHelper) {
            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                // Token-related handling is left to InvalidTokenResponseErrorListener, using the
                // invalidTokenHelper created in onBeforeCreate.
                super.onErrorResponse(error);
            }
        }, this);
    }

    /**
     * Gets the vote point total as a bare Integer from the v1 host and shows it with a "đ" suffix;
     * a content of 150 becomes "150đ".
     */
    private void getTotalPoint() {
        // The anonymous TypeToken subclass captures the generic type ResponseData<Integer>, so the
        // JSON is parsed with the Integer content type.
        ApiRequestHelper.doGetJson(this, getClass().getName(), baseApplication.getBaseHostV1() + "/matchs/votes/points", new TypeToken<ResponseData<Integer>>() {}.getType(), new SwipeRefreshLayoutResponseListener<ResponseData<Integer>>(this) {
            @Override
            public void onResponse(ResponseData<Integer> entity) {
                super.onResponse(entity);
                // Like the score request, success here checks both the status and the content.
                if (entity != null && entity.getStatus() == 200 && entity.getContent() != null) {
                    tvPoint.setText(String.valueOf(entity.getContent()) + "đ");
                } else {
                    DialogUtils.toast(AccountActivity.this, "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                }
            }
        }, new InvalidTokenResponseErrorListener(this, this, getDataPersistentHelper(), invalidTokenHelper) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }, this);
    }

    @Override
    public FacebookCallback<LoginResult> initFacebookLoginCallback() {
        // Every outcome first stops refreshing and re-enables the controls disabled by the link
        // button.
        return new FacebookHelper.MyFacebookLoginCallback(facebookHelper) {
            @Override
            public void onSuccess(LoginResult loginResult) {
                super.onSuccess(loginResult);
                setRefreshing(false);
                setControlsEnabled(true);

                // Only whether a token exists is logged: "[hidden]" when present, an empty string
                // when absent. The token value is never printed.
                Log.e(TAG, "onSuccess, AccessToken.getCurrentAccessToken()=" + (AccessToken.getCurrentAccessToken() != null ? "[hidden]" : ""));

                CustomerTO loggedInUser = dataPersistentHelper.getLoginUser();
                // link only when the logged-in user is not already this Facebook account
                if (loggedInUser == null || !dataPersistentHelper.isFacebookCustomer(loggedInUser) || Profile.getCurrentProfile() == null || !Profile.getCurrentProfile().getId().equals(dataPersistentHelper.getFacebookSocialId(loggedInUser))) {
                    doLinkFacebook();
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                setRefreshing(false);
                setControlsEnabled(true);

                Log.e(TAG, "onCancel, AccessToken.getCurrentAccessToken()=" + (AccessToken.getCurrentAccessToken() != null ? "[hidden]" : ""));
                // Logs out after a cancelled login so that no partial SDK session is left to
                // affect the linked-state check in updateUserInfo.
                logOutFacebook();
            }

            @Override
            public void onError(FacebookException exception) {
                super.onError(exception);
                setRefreshing(false);
                setControlsEnabled(true);

                Log.e(TAG, "onError, AccessToken.getCurrentAccessToken()=" + (AccessToken.getCurrentAccessToken() != null ? "[hidden]" : ""));
                // Same cleanup as onCancel, run when the SDK reports a login error.
                logOutFacebook();
            }
        };
    }

    @Override
    public ProfileTracker initFacebookProfileTracker() {
        // Adds only logging of the old and new profile on top of the helper's tracker; the token
        // is again reduced to "[hidden]" or empty.
        return new FacebookHelper.MyProfileTracker(facebookHelper) {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                super.onCurrentProfileChanged(oldProfile, currentProfile);
                Log.e(TAG, "onCurrentProfileChanged, AccessToken.getCurrentAccessToken()=" + (AccessToken.getCurrentAccessToken() != null ? "[hidden]" : "") + ",oldProfile=" + oldProfile + ",currentProfile=" + currentProfile);
            }
        };
    }

    /**
     * Ends the refresh started by the user-detail request and redraws from the newly stored
     * customer.
     */
    @Override
    public void afterGetUserDetail() {
        super.afterGetUserDetail();

        setRefreshing(false);
        setControlsEnabled(true);

        updateUserInfo();
    }

    /**
     * Only success resets the refresh state and redraws; the failure and empty-token callbacks
     * leave the screen unchanged.
     */
    @Override
    public ViettelScratchCardInputDialog.ResultListener getViettelPaymentMethodScratchCardResultListener() {
        //embedded onSuccess callback
        return new ViettelScratchCardInputDialog.ResultListener() {
            @Override
            public void onSuccess() {
                setRefreshing(false);
                setControlsEnabled(true);

                updateUserInfo();
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onEmptyAccessToken() {

            }
        };
    }

    @Override
    public ViettelSmsParticularContentHelper.ResultListener getViettelSmsParticularContentResultListener() {
        // Same pattern as the scratch-card listener: a successful SMS payment ends the refresh and
        // redraws from stored data.
        return new ViettelSmsParticularContentHelper.ResultListener() {
            @Override
            public void onSuccess() {
                setRefreshing(false);
                setControlsEnabled(true);

                updateUserInfo();
            }

            @Override
            public void onFailed() {

            }
        };
    }

    /**
     * Toggles the update, change-password, score-detail, Facebook link and unlink, and
     * point-detail buttons together, so no second action can start while one is running.
     */
    private void setControlsEnabled(boolean enabled) {
        btUpdateInfo.setEnabled(enabled);
        btChangePassword.setEnabled(enabled);
        btGamificationScoreDetail.setEnabled(enabled);
        btLinkFacebook.setEnabled(enabled);
        btPointDetail.setEnabled(enabled);
        btUnlinkFacebook.setEnabled(enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fires for either request code whatever the result code is, so returning from update or
        // login/register always reloads the user detail.
        if (requestCode == Constant.RequestCode.ACCOUNT_UPDATE_ACTIVITY || requestCode == Constant.RequestCode.LOGIN_REGISTER_ACTIVITY) {
            getUserDetail();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account, menu);
        return true;
    }

    /**
     * Up/home closes this screen; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
        }

        if (!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }
}

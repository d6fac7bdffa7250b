/*
 * Builds and drives a navigation drawer menu. The host activity's persistence helper supplies the
 * logged-in customer: updateUserInfo fills the header (number or name, package, status, expiry,
 * avatar) from it, then calls updateLoginButton, which chooses which login, register, extend,
 * logout and gamification controls appear. Click handlers close the drawer through the host and
 * then navigate or hand the action to the host. onActivityCreated fetches the league list once and
 * shows it in a collapsible list. LeagueAdapter calls the fragment's requestLayout on every data
 * change, which sets the list height to row height times row count. mainDrawerActivity is set in
 * onAttach and cleared in onDetach. The customer field written by updateUserInfo is read by
 * updateLoginButton, so the header must be refreshed before the buttons.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.app.BackPressedFragment;
import com.jalsavan.library.listener.OnDialogDismissListener;
import com.jalsavan.library.view.AAExpandableLayoutListener;
import com.jalsavan.library.view.AAExpandableRelativeLayout;
import com.jalsavan.library.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.privanor.yosport.app.dialog.BaseAlertDialogFragment;
import vn.privanor.yosport.app.dialog.ViettelScratchCardInputDialog;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.CustomerAccount;
import vn.privanor.yosport.model.League;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.dto.SocialCustomerTO;
import vn.privanor.yosport.model.dto.SubscriberVasPackageTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * Drawer menu fragment that can only be hosted by MainDrawerActivity, because onAttach casts the
 * activity to that type. Most of its work goes through the host: navigation, dialogs, persisted
 * login state and the product checks in Utils.
 */
public class MainDrawerMenuFragment extends BackPressedFragment {
    private static final String TAG = MainDrawerMenuFragment.class.getSimpleName();

    /**
     * Header label for the user: a phone number with a leading zero, a display name or a guest
     * label, depending on the customer kind found by updateUserInfo. The field can be replaced
     * through setTvUsername.
     */
    private TextView tvMsisdn;
    private Button btLogin;
    private Button btLogout;
    private LinearLayout layoutLogout;
    private LinearLayout layoutLogin;
    private FrameLayout layoutButtonLogin;
    private CircleImageView ivAvatar;
    private TextView tvStatus;
    private TextView tvExpireTime;
    private TextView tvSubsPackage;
    private Button btAccountInfo;
    private LinearLayout layoutAccountInfo;
    private LinearLayout layoutAccount;
    private Button btHelp;
    private Button btHome;
    private Button btSetting;
    private Button btShare;
    private LinearLayout layoutInfo;
    private Button welcomeBtLogin;
    private Button welcomeBtRegister;
    private LinearLayout welcomeLayoutLogin;
    private ListView lvLeagues;
    private LeagueAdapter leagueAdapter;
    /**
     * Pixel height of one league row, read from a dimension resource in onCreate.
     * LeagueAdapter.getSize multiplies it by the row count to get the full list height.
     */
    private int dfLeagueItemHeight;

    /**
     * Collapsible container around the league list. Tapping the league title toggles it, and
     * requestLayout gives it the same height as the list.
     */
    private AAExpandableRelativeLayout layoutExpandableLeagues;
    private TextView tvLeagueTitle;
    private ImageView ivLeagueTitleExpand;

    private TextView tvVersion;

    /**
     * Typed reference to the host, valid only between onAttach and onDetach. Most listeners here
     * check it for null before use, so clicks that arrive after detach do nothing.
     */
    private MainDrawerActivity mainDrawerActivity;

    /**
     * Outer scroll container. The expandable listener scrolls it back to the top after each open
     * and each close.
     */
    private ScrollView scrollView;

    /**
     * Parent layout whose requestLayout is called after the list and container heights change, so
     * the new heights are measured.
     */
    private LinearLayout layoutContent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity() returns the activity just attached. The cast throws ClassCastException if
        // any other activity hosts this fragment.
        mainDrawerActivity = (MainDrawerActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes the null-guarded listeners stop acting once the fragment is
        // detached, and the fragment no longer holds the activity.
        this.mainDrawerActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before any league data arrives, so the value is ready when
        // LeagueAdapter.getSize and requestLayout first run. getActivity() is non-null during
        // onCreate because attach has already happened.
        this.dfLeagueItemHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.main_drawer_league_item_height);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.main_drawer_menu_fragment, container, false);
        scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
        layoutContent = (LinearLayout) v.findViewById(R.id.layout);
        lvLeagues = (ListView) v.findViewById(R.id.main_drawer_menu_fragment_rv_leagues);
        tvMsisdn = (TextView) v.findViewById(R.id.main_drawer_menu_fragment_tv_msisdn);
        btLogin = (Button) v.findViewById(R.id.main_drawer_menu_fragment_bt_login);
        ivAvatar = (CircleImageView) v.findViewById(R.id.main_drawer_menu_fragment_iv_avatar);
        btLogout = (Button) v.findViewById(R.id.main_drawer_menu_fragment_bt_log_out);
        layoutLogout = (LinearLayout) v.findViewById(R.id.main_drawer_menu_fragment_layout_log_out);
        layoutLogin = (LinearLayout) v.findViewById(R.id.main_drawer_menu_fragment_layout_login);
        layoutButtonLogin = (FrameLayout) v.findViewById(R.id.main_drawer_menu_fragment_layout_login_button);
        tvStatus = (TextView) v.findViewById(R.id.main_drawer_menu_fragment_tv_status);
        tvExpireTime = (TextView) v.findViewById(R.id.main_drawer_menu_fragment_tv_expire_time);
        tvSubsPackage = (TextView) v.findViewById(R.id.main_drawer_menu_fragment_tv_subs_package);
        btAccountInfo = (Button) v.findViewById(R.id.main_drawer_menu_fragment_bt_account_info);
        layoutAccountInfo = (LinearLayout) v.findViewById(R.id.main_drawer_menu_fragment_layout_account_info);
        layoutAccount = (LinearLayout) v.findViewById(R.id.main_drawer_menu_fragment_layout_account);
        btHelp = (Button) v.findViewById(R.id.main_drawer_menu_fragment_bt_help);
        btHome = (Button) v.findViewById(R.id.main_drawer_menu_fragment_home);
        btSetting = (Button) v.findViewById(R.id.main_drawer_menu_fragment_bt_setting);
        btShare = (Button) v.findViewById(R.id.main_drawer_menu_fragment_fb_share);
        layoutInfo = (LinearLayout) v.findViewById(R.id.main_drawer_menu_fragment_layout_info);
        welcomeBtLogin = (Button) v.findViewById(R.id.welcome_mobile_popup_bt_login);
        welcomeBtRegister = (Button) v.findViewById(R.id.welcome_mobile_popup_bt_register);
        welcomeLayoutLogin = (LinearLayout) v.findViewById(R.id.main_drawer_menu_fragment_layout_3g_login);
        // The auto-login welcome block starts hidden. updateLoginButton decides later whether it
        // should appear.
        welcomeLayoutLogin.setVisibility(View.GONE);
        tvVersion = (TextView) v.findViewById(R.id.main_drawer_menu_fragment_tv_version);
        // The views with the viettel prefix are declared further down in the class but are bound
        // here with the rest. Their visibility and listeners are then managed by
        // updateLoginButton.
        viettelLayoutLogin = (LinearLayout) v.findViewById(R.id.main_drawer_menu_fragment_layout_viettel_login);
        viettelBtLogin = (Button) v.findViewById(R.id.welcome_mobile_popup_bt_viettel_login);
        viettelBtRegister = (Button) v.findViewById(R.id.welcome_mobile_popup_bt_viettel_register);
        viettelLayoutOnlyButton = (LinearLayout) v.findViewById(R.id.main_drawer_menu_fragment_layout_viettel_only_button);
        viettelLayoutOtherButton = (LinearLayout) v.findViewById(R.id.main_drawer_menu_fragment_layout_viettel_other_button);
        viettelBtOtherSms = (LinearLayout) v.findViewById(R.id.main_drawer_menu_fragment_bt_viettel_sms);
        viettelBtOtherCard = (LinearLayout) v.findViewById(R.id.main_drawer_menu_fragment_bt_viettel_scratch_card);
        viettelTvIap = (TextView) v.findViewById(R.id.main_drawer_menu_fragment_tv_viettel_iab);
        // The in-app purchase entry stays hidden until updateViettelButtonIap(true) is called.
        viettelTvIap.setVisibility(View.GONE);
        viettelBtExtendAccount = (Button) v.findViewById(R.id.welcome_mobile_popup_bt_viettel_extend);

        btGamificationRedeemCode = (Button) v.findViewById(R.id.main_drawer_menu_fragment_bt_gami_redeem_code);
        btGamificationSharePromotionCode = (Button) v.findViewById(R.id.main_drawer_menu_fragment_bt_gami_share_redeem_code);
        // Both gamification buttons start hidden. updateLoginButton shows them only on the
        // isViettelProduct branch and only when a user is logged in.
        btGamificationSharePromotionCode.setVisibility(View.GONE);
        btGamificationRedeemCode.setVisibility(View.GONE);

        layoutExpandableLeagues = (AAExpandableRelativeLayout) v.findViewById(R.id.expandable_layout);
        tvLeagueTitle = (TextView) v.findViewById(R.id.main_drawer_menu_fragment_tv_league_title);
        ivLeagueTitleExpand = (ImageView) v.findViewById(R.id.main_drawer_menu_fragment_iv_league_title_expand);

        // Only the opened and closed callbacks act. They swap the indicator icon between collapse
        // and expand, then scroll the outer view to the top because the drawer content has changed
        // height.
        layoutExpandableLeagues.setListener(new AAExpandableLayoutListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {

            }

            @Override
            public void onPreOpen() {

            }

            @Override
            public void onPreClose() {

            }

            @Override
            public void onOpened() {
                ivLeagueTitleExpand.setImageResource(R.drawable.ic_collapse);
                scrollView.scrollTo(0, 0);
            }

            @Override
            public void onClosed() {
                ivLeagueTitleExpand.setImageResource(R.drawable.ic_expand);
                scrollView.scrollTo(0, 0);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Click listeners are attached here, after the view exists. Each one closes the drawer
        // through the host before it navigates or starts a flow.
        btLogin.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDrawerActivity != null) {
                    mainDrawerActivity.closeDrawer();
                    NavigationUtils.navLoginRegister(mainDrawerActivity);
                }
            }
        });
        btLogout.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDrawerActivity != null) {
                    mainDrawerActivity.closeDrawer();
                    // Logout goes through a confirmation dialog first. The server request is sent
                    // only from its confirm callback.
                    confirmLogout();
                }
            }
        });
        btHelp.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDrawerActivity != null) {
                    mainDrawerActivity.closeDrawer();

                    Intent intent = new Intent(mainDrawerActivity, CustomerCareActivity.class);
                    mainDrawerActivity.startActivity(intent);
                }
            }
        });
        btHome.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDrawerActivity != null) {
                    mainDrawerActivity.closeDrawer();
                    // Home switches the main fragment's pager to page 0, but only when the main
                    // fragment and its viewPager both exist. Otherwise the click just closes the
                    // drawer.
                    if (mainDrawerActivity != null && mainDrawerActivity.getMainAppFragment() != null && mainDrawerActivity.getMainAppFragment().viewPager != null) {
                        mainDrawerActivity.getMainAppFragment().viewPager.setCurrentItem(0);
                    }
                }
            }
        });
        btSetting.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDrawerActivity != null) {
                    mainDrawerActivity.closeDrawer();
                    Intent intent = new Intent(mainDrawerActivity, SettingsActivity.class);
                    mainDrawerActivity.startActivity(intent);
                }
            }
        });

        welcomeBtLogin.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDrawerActivity != null) {
                    mainDrawerActivity.closeDrawer();
                    // Starts the host's automatic mobile-network login. The welcome block holding
                    // this button is shown only in the states chosen by updateLoginButton.
                    mainDrawerActivity.doAutoLogin3G();
                }
            }
        });

        welcomeBtRegister.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDrawerActivity != null) {
                    mainDrawerActivity.closeDrawer();
                    // Hands subscription registration to the host's suggestion flow.
                    mainDrawerActivity.showAutoSuggestWapSubs();
                }
            }
        });
        btShare.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDrawerActivity != null) {
                    mainDrawerActivity.closeDrawer();

                    // Builds a plain-text ACTION_SEND intent whose text is an address made from
                    // the app's package name. The chooser uses a title from resources, so the user
                    // picks the target app.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + mainDrawerActivity.getPackageName());
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.main_drawer_menu_share_title)));
                }
            }
        });

        // Status and expiry lines stay hidden until updateUserInfo finds a subscription package or
        // a cash account to describe.
        tvStatus.setVisibility(View.GONE);
        tvExpireTime.setVisibility(View.GONE);

        // The adapter is installed with an empty list, so the ListView has an adapter before the
        // network answer arrives. The response later replaces this list.
        leagueAdapter = new LeagueAdapter(this, new ArrayList<>());
        lvLeagues.setAdapter(leagueAdapter);

        tvLeagueTitle.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutExpandableLeagues.toggle();
            }
        });

        // Requests page 0 with size 1000 of leagues from the v1 host. Gson parses the response
        // through the TypeToken into ResponseData holding an ArrayList of League. The class name
        // is passed as the request's tag argument.
        ApiRequestHelper.doGetJson(getActivity(), getClass().getName(), mainDrawerActivity.getBaseApplication().getBaseHostV1() + "/leagues?page=0&size=1000", new TypeToken<ResponseData<ArrayList<League>>>() {
        }.getType(), new Response.Listener<ResponseData<ArrayList<League>>>() {

            @Override
            public void onResponse(ResponseData<ArrayList<League>> entity) {
                // Only a non-null entity with status 200 replaces the list. A null content becomes
                // an empty list, so getCount never dereferences null. notifyDataSetChanged
                // refreshes the rows and, through the adapter override, resizes the list. Any
                // other answer shows an error toast followed by the server message, or by an empty
                // string when the entity is null.
                if (entity != null && entity.getStatus() == 200) {
                    ArrayList<League> leagues = entity.getContent() == null ? new ArrayList<League>() : entity.getContent();
                    leagueAdapter.leagues = leagues;
                    leagueAdapter.notifyDataSetChanged();
                } else {
                    DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                }
            }
        },
                new InvalidTokenResponseErrorListener(mainDrawerActivity, mainDrawerActivity.getDataPersistentHelper(), mainDrawerActivity.getInvalidTokenHelper()) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                },
                null);


        // One AccountInfoClick instance serves the account row, the account button and the avatar,
        // so all three open account detail.
        layoutAccount.setOnClickListener(mAccountInfoClick);
        btAccountInfo.setOnClickListener(mAccountInfoClick);
        ivAvatar.setOnClickListener(mAccountInfoClick);

        try {
            // The version label shows versionName from PackageManager for the app's own package.
            // If NameNotFoundException is thrown, the stack trace is printed and the label keeps
            // its layout text.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tvVersion.setText("PHIÊN BẢN: " + (packageInfo == null ? "" : packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Finishes by asking the host for the user detail; both branches of the product check make
        // the same call.
        if (Utils.isMobiProduct(mainDrawerActivity)) {
            mainDrawerActivity.getUserDetail();
        } else {
            mainDrawerActivity.getUserDetail();
        }
    }

    /**
     * Builds a confirmation dialog with a positive and a neutral button and no negative button.
     * Only onConfirm acts, by calling doLogout; reject and cancel leave the session as it is. The
     * dialog is shown through showSupportDialogFragment under a fixed tag.
     */
    protected void confirmLogout() {
        BaseAlertDialogFragment confirmQuitDialog = new BaseAlertDialogFragment();
        confirmQuitDialog.setTitle("ĐĂNG XUẤT");
        confirmQuitDialog.setMessage("Bạn có muốn đăng xuất?");
        confirmQuitDialog.setPositiveButtonLabel("Đăng xuất");
        confirmQuitDialog.setNeutralButtonLabel("Hủy");
        confirmQuitDialog.hideNegativeButton();
        confirmQuitDialog.setOnDialogDismissListener(new OnDialogDismissListener() {
            @Override
            public void onReject(Object result) {
            }

            @Override
            public void onConfirm(Object result) {
                doLogout();
            }

            @Override
            public void onCancel() {
            }
        });
        showSupportDialogFragment(confirmQuitDialog, "confirmQuitDialog");
    }

    /**
     * Returns silently if the host or its persistence helper is missing. If no auth token is
     * stored, it shows a toast and sends nothing.
     */
    protected void doLogout() {
        if (mainDrawerActivity == null || mainDrawerActivity.getDataPersistentHelper() == null) {
            return;
        }
        AuthToken authToken = mainDrawerActivity.getDataPersistentHelper().getAuthToken();
        if (authToken == null) {
            DialogUtils.toast(mainDrawerActivity, "Auth token trống");
            return;
        }
        // The stored access token is posted as the token parameter to the oauth expire endpoint on
        // the base host, not the v1 host. Utils.nvl turns a null token into an empty string.
        Map<String, String> params = new HashMap<>();
        params.put("token", Utils.nvl(authToken.getAccess_token(), ""));
        ApiRequestHelper.doPost(mainDrawerActivity, getClass().getName(), mainDrawerActivity.getBaseApplication().getBaseHost() + "/oauth/expire", new TypeToken<ResponseData>() {
        }.getType(), 2, params, new Response.Listener<ResponseData>() {
            @Override
            public void onResponse(@Nullable
                                           ResponseData responseData) {
                // Every answer that reaches this listener logs the user out locally. The logout
                // flag and the success toast come before the status check. Both status branches
                // clear the token, user, number and both login flags, refresh the SMS syntax and
                // hide the welcome mobile layout. So a non-200 answer still ends the local
                // session.
                mainDrawerActivity.setLogout(true);
                DialogUtils.toast(mainDrawerActivity, "Bạn đã đăng xuất thành công");
                if (responseData != null && responseData.getStatus() == 200) {
                    mainDrawerActivity.getDataPersistentHelper().setAuthToken(null);
                    mainDrawerActivity.getDataPersistentHelper().setLoginUser(null);
                    mainDrawerActivity.getDataPersistentHelper().setMsisdn(null);
                    mainDrawerActivity.getDataPersistentHelper().setUserLogin(false);
                    mainDrawerActivity.getDataPersistentHelper().setCheckAuthToken(false);
                    ApiFunctionHelper.getViettelParticularContentSmsSyntax(mainDrawerActivity, getClass().getName());
                    if (mainDrawerActivity.getMainAppFragment() != null) {
                        mainDrawerActivity.getMainAppFragment().hideWelcomeMobileLayout();
                    }
                } else {
                    mainDrawerActivity.getDataPersistentHelper().setAuthToken(null);
                    mainDrawerActivity.getDataPersistentHelper().setLoginUser(null);
                    mainDrawerActivity.getDataPersistentHelper().setMsisdn(null);
                    mainDrawerActivity.getDataPersistentHelper().setUserLogin(false);
                    mainDrawerActivity.getDataPersistentHelper().setCheckAuthToken(false);
                    ApiFunctionHelper.getViettelParticularContentSmsSyntax(mainDrawerActivity, getClass().getName());
                    if (mainDrawerActivity.getMainAppFragment() != null) {
                        mainDrawerActivity.getMainAppFragment().hideWelcomeMobileLayout();
                    }
                }
                // After local state is cleared, the user detail is fetched again on both branches
                // of the product check.
                if (Utils.isMobiProduct(mainDrawerActivity)) {
                    mainDrawerActivity.getUserDetail();
                } else {
                    mainDrawerActivity.getUserDetail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport error only the user detail is fetched again. The stored token and
                // login flags are left unchanged here.
                if (Utils.isMobiProduct(mainDrawerActivity)) {
                    mainDrawerActivity.getUserDetail();
                } else {
                    mainDrawerActivity.getUserDetail();
                }
            }
        }, null);
    }

    /**
     * Chooses one of four header states from the stored login user. With no user, the header shows
     * a guest. A subscriber, or any user when isMobiProduct holds, gets number, package and
     * status. Other customers get display name, cash account status and avatar. Anything else
     * falls back to guest. The method also stores the user in the customer field, which
     * updateLoginButton reads at the end.
     */
    protected void updateUserInfo() {
        if (mainDrawerActivity == null || mainDrawerActivity.getDataPersistentHelper() == null) {
            return;
        }
        customer = mainDrawerActivity.getDataPersistentHelper().getLoginUser();
        if (customer == null) {
            tvMsisdn.setText("Khách");
            tvSubsPackage.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            tvExpireTime.setVisibility(View.GONE);
            btLogout.setVisibility(View.GONE);
            layoutLogout.setVisibility(View.GONE);
            layoutInfo.setVisibility(View.GONE);
            Picasso.with(mainDrawerActivity).load(R.drawable.img_empty_avatar).into(ivAvatar);
        } else if (mainDrawerActivity.getDataPersistentHelper().isSubscriberCustomer(customer) || Utils.isMobiProduct(mainDrawerActivity)) {
            // Prefers the customer's own number with a leading zero. If that is empty, it
            // normalizes the number kept in persistence.
            String msisdn = customer.getMsisdnWithZero();
            tvMsisdn.setText(TextUtils.isEmpty(msisdn) ? Utils.normalizeMsisdnWithZero(mainDrawerActivity
                    .getDataPersistentHelper().getMsisdn()) : msisdn);
            if (customer.getSubscriberVasPackage() != null) {
                tvStatus.setVisibility(View.VISIBLE);
                tvExpireTime.setVisibility(View.VISIBLE);
                tvSubsPackage.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the bolded expiry date, formatted by Utils.formatShortDate
                // from the package end date.
                tvExpireTime.setText(Html.fromHtml(String.format("Hạn sử dụng: <b>%s</b>",
                        Utils.formatShortDate(customer.getSubscriberVasPackage().getEndDate()))));


                SubscriberVasPackageTO svp = customer.getSubscriberVasPackage();
                tvSubsPackage.setText(Html.fromHtml(String.format("Gói cước: <b>%s</b>",
                        svp.getVasPackageCode())));

                // Maps the package status string to a label. CANCELED gives a red canceled label;
                // INACTIVE, SUSPEND or BLOCK give a red inactive label; ACTIVE splits on
                // isExpiredCustomer into a red expired label or a plain active one; any other
                // value gives a red unknown label. For example, ACTIVE with isExpiredCustomer true
                // shows expired.
                if (svp.getStatus().equals("CANCELED")) {
                    tvStatus.setText(Html.fromHtml(String.format("Trạng thái: <b><font color=\"#ff0000\">Đã hủy</font></b>")));
                } else if ((svp.getStatus().equals("INACTIVE")) ||
                        (svp.getStatus().equals("SUSPEND")) ||
                        (svp.getStatus().equals("BLOCK"))) {
                    tvStatus.setText(Html.fromHtml(String.format("Trạng thái: <b><font color=\"#ff0000\">Không hoạt động</font></b>")));
                } else if ((svp.getStatus().equals("ACTIVE"))) {
                    if (mainDrawerActivity.getDataPersistentHelper().isExpiredCustomer(customer)) {
                        tvStatus.setText(Html.fromHtml("Trạng thái: <b><font color=\"#ff0000\">Hết hạn</font></b>"));
                    } else {
                        tvStatus.setText(Html.fromHtml("Trạng thái: <b>Hoạt động</b>"));
                    }
                } else {
                    tvStatus.setText(Html.fromHtml(String.format("Trạng thái: <b><font color=\"#ff0000\">Không xác định</font></b>")));
                }

            } else {
                // Without a package, the status and expiry lines are hidden.
                tvStatus.setVisibility(View.GONE);
                tvExpireTime.setVisibility(View.GONE);
            }

            // In this branch, logout visibility depends only on the persisted login flag, not on
            // the package state.
            if (mainDrawerActivity.getDataPersistentHelper().isUserLogin()) {
                btLogout.setVisibility(View.VISIBLE);
                layoutLogout.setVisibility(View.VISIBLE);
            } else {
                btLogout.setVisibility(View.GONE);
                layoutLogout.setVisibility(View.GONE);
            }

            // The info block is shown only when the helper reports an active customer.
            if (mainDrawerActivity.getDataPersistentHelper().isActiveCustomer(customer)) {
                layoutInfo.setVisibility(View.VISIBLE);
            } else {
                layoutInfo.setVisibility(View.GONE);
            }
        } else if (mainDrawerActivity.getDataPersistentHelper().isOtherCustomer(customer)) {
            // Other customers are shown by display name. In this branch the info block is always
            // visible.
            tvMsisdn.setText(customer.getDisplayName());
            layoutInfo.setVisibility(View.VISIBLE);


            // Status comes from the customer's unique cash account. Code 1 means active, unless
            // isViettelExpiredCustomerAccount reports expired. Code 0 means inactive. Any other
            // code means unknown. This kind has no subscription package, so the package line is
            // hidden.
            CustomerAccount ca = customer.getUniqueCashCustomerAccount();
            if (ca != null) {
                tvStatus.setVisibility(View.VISIBLE);
                tvExpireTime.setVisibility(View.VISIBLE);
                tvSubsPackage.setVisibility(View.GONE);
                tvExpireTime.setText(Html.fromHtml(String.format("Hạn sử dụng: <b>%s</b>",
                        Utils.formatShortDate(ca.getExpiredDate()))));
                if (ca.getStatus() == 1) {
                    if (mainDrawerActivity.getDataPersistentHelper().isViettelExpiredCustomerAccount(customer)) {
                        tvStatus.setText(Html.fromHtml("Trạng thái: <b><font color=\"#ff0000\">Hết hạn</font></b>"));
                    } else {
                        tvStatus.setText(Html.fromHtml("Trạng thái: <b>Hoạt động</b>"));
                    }
                } else if (ca.getStatus() == 0) {
                    tvStatus.setText(Html.fromHtml("Trạng thái: <b><font color=\"#ff0000\">Không hoạt động</font></b>"));
                } else {
                    tvStatus.setText(Html.fromHtml("Trạng thái: <b><font color=\"#ff0000\">Không xác định</font></b>"));
                }
            } else {
                tvStatus.setVisibility(View.GONE);
                tvExpireTime.setVisibility(View.GONE);
                tvSubsPackage.setVisibility(View.GONE);
            }

            // A social customer with a non-empty social id gets its profile picture, loaded
            // through Picasso from the social graph by id. A social customer with an empty id
            // leaves ivAvatar untouched. Every other customer gets the empty avatar.
            if (mainDrawerActivity.getDataPersistentHelper().isFacebookCustomer(customer)) {
                SocialCustomerTO sc = mainDrawerActivity.getDataPersistentHelper().getFacebookCustomer(customer);
                if (sc != null && !TextUtils.isEmpty(sc.getSocialId())) {
                    Picasso.with(mainDrawerActivity).load(String.format("https://graph.facebook.com/%s/picture?type=large", sc.getSocialId())).into(ivAvatar);
                }
            } else {
                Picasso.with(mainDrawerActivity).load(R.drawable.img_empty_avatar).into(ivAvatar);
            }
        } else {
            tvMsisdn.setText("Khách");
            tvSubsPackage.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            tvExpireTime.setVisibility(View.GONE);
            btLogout.setVisibility(View.GONE);
            layoutLogout.setVisibility(View.GONE);
            layoutInfo.setVisibility(View.GONE);
            Picasso.with(mainDrawerActivity).load(R.drawable.img_empty_avatar).into(ivAvatar);
        }


        // The notification count is refreshed only when isViettelProduct holds.
        if (Utils.isViettelProduct(mainDrawerActivity)) {
            mainDrawerActivity.doGetNotificationCount();
        }

        // Runs last because updateLoginButton reads the customer field assigned above.
        updateLoginButton();
    }

    /**
     * Login controls used only when isViettelProduct holds. They are bound in onCreateView, and
     * updateLoginButton decides their visibility and listeners.
     */
    private LinearLayout viettelLayoutLogin;
    private LinearLayout viettelLayoutOnlyButton;
    private LinearLayout viettelLayoutOtherButton;
    private Button viettelBtLogin;
    private Button viettelBtRegister;
    private LinearLayout viettelBtOtherSms;
    private LinearLayout viettelBtOtherCard;
    private TextView viettelTvIap;
    private Button viettelBtExtendAccount;

    /**
     * Last login user read by updateUserInfo; null when nobody is stored. updateLoginButton passes
     * it to the helper's customer-kind checks.
     */
    private CustomerTO customer;

    private Button btGamificationRedeemCode;
    private Button btGamificationSharePromotionCode;

    /**
     * Splits first on isViettelProduct. On that branch the generic login and welcome blocks are
     * hidden, the product login block is shown, and the buttons depend on isViettelTelco and the
     * login state; the gamification buttons are then set. On the other branch the product blocks
     * are hidden, and login, account and welcome buttons follow the login flag and
     * isAutoDetectNumber. Both branches end by calling updateLayoutLoginButton.
     */
    private void updateLoginButton() {
        if (mainDrawerActivity == null || mainDrawerActivity.getDataPersistentHelper() == null) {
            return;
        }
        if (Utils.isViettelProduct(mainDrawerActivity)) {
            layoutLogin.setVisibility(View.GONE);
            welcomeLayoutLogin.setVisibility(View.GONE);

            viettelLayoutLogin.setVisibility(View.VISIBLE);
            viettelBtLogin.setOnClickListener(viettelLogInClick);
            viettelBtRegister.setOnClickListener(viettelRegisterClick);
            viettelBtExtendAccount.setOnClickListener(viettelExtendClick);
            // With isViettelTelco true, the alternative SMS and card block is hidden and its
            // listeners are removed, so those controls have no effect.
            if (Utils.isViettelTelco(mainDrawerActivity)) {
                viettelLayoutOnlyButton.setVisibility(View.VISIBLE);
                viettelLayoutOtherButton.setVisibility(View.GONE);

                viettelBtLogin.setVisibility(View.VISIBLE);
                viettelBtOtherSms.setOnClickListener(null);
                viettelBtOtherCard.setOnClickListener(null);
                // Logged in means both a stored user and the login flag. A subscriber never sees
                // login or extend. If the subscriber is active or blocked, the whole button block
                // is hidden. Otherwise the block stays visible with register hidden. In every
                // subscriber case logout is shown.
                if (mainDrawerActivity.getDataPersistentHelper().getLoginUser() != null &&
                        mainDrawerActivity.getDataPersistentHelper().isUserLogin()) {
                    if (mainDrawerActivity.getDataPersistentHelper().isSubscriberCustomer(customer)) {
                        viettelBtLogin.setVisibility(View.GONE);
                        viettelBtExtendAccount.setVisibility(View.GONE);
                        if (mainDrawerActivity.getDataPersistentHelper().isActiveCustomer(customer) ||
                                mainDrawerActivity.getDataPersistentHelper().isBlockedCustomer(customer)) {
                            viettelBtRegister.setVisibility(View.GONE);
                            viettelLayoutOnlyButton.setVisibility(View.GONE);
                        } else if (mainDrawerActivity.getDataPersistentHelper().isCancelCustomer(customer) ||
                                mainDrawerActivity.getDataPersistentHelper().isExpiredCustomer(customer)) {
                            viettelBtRegister.setVisibility(View.GONE);
                        } else {
                            viettelLayoutOnlyButton.setVisibility(View.VISIBLE);
                            viettelBtRegister.setVisibility(View.GONE);
                        }
                        btLogout.setVisibility(View.VISIBLE);
                        layoutLogout.setVisibility(View.VISIBLE);
                    } else if (mainDrawerActivity.getDataPersistentHelper().isOtherCustomer(customer)) {
                        viettelLayoutOnlyButton.setVisibility(View.VISIBLE);
                        viettelBtLogin.setVisibility(View.GONE);
                        viettelBtRegister.setVisibility(View.GONE);
                        viettelBtExtendAccount.setVisibility(View.VISIBLE);

                        if (!mainDrawerActivity.getDataPersistentHelper().isOtherDeviceCustomer(customer)) {
                            btLogout.setVisibility(View.VISIBLE);
                            layoutLogout.setVisibility(View.VISIBLE);
                        } else if (mainDrawerActivity.getDataPersistentHelper().isViettelActiveCustomerAccount(customer)) {
                            btLogout.setVisibility(View.GONE);
                            layoutLogout.setVisibility(View.GONE);
                        } else {
                            btLogout.setVisibility(View.VISIBLE);
                            layoutLogout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any remaining customer kind keeps logout and hides the whole product
                        // button block.
                        btLogout.setVisibility(View.VISIBLE);
                        layoutLogout.setVisibility(View.VISIBLE);

                        viettelLayoutOnlyButton.setVisibility(View.GONE);
                        viettelBtLogin.setVisibility(View.GONE);
                        viettelBtRegister.setVisibility(View.GONE);
                        viettelBtExtendAccount.setVisibility(View.GONE);
                    }
                } else {
                    // Logged out: login and register are offered, and extend and logout are
                    // hidden.
                    btLogout.setVisibility(View.GONE);
                    layoutLogout.setVisibility(View.GONE);
                    viettelLayoutOnlyButton.setVisibility(View.VISIBLE);

                    viettelBtLogin.setVisibility(View.VISIBLE);
                    viettelBtRegister.setVisibility(View.VISIBLE);
                    viettelBtExtendAccount.setVisibility(View.GONE);
                }
            } else {
                viettelLayoutLogin.setVisibility(View.VISIBLE);
                // Without isViettelTelco, the SMS and scratch card entries get their listeners.
                // The defaults below show login and register and hide extend and the alternative
                // block; the login state then narrows these.
                viettelBtOtherSms.setOnClickListener(viettelOtherSmsOnClickListener);
                viettelBtOtherCard.setOnClickListener(viettelOtherCardOnClickListener);
                viettelBtLogin.setOnClickListener(viettelLogInClick);
                viettelBtRegister.setOnClickListener(viettelRegisterClick);
                viettelBtExtendAccount.setOnClickListener(viettelExtendClick);

                viettelLayoutOnlyButton.setVisibility(View.VISIBLE);
                viettelBtLogin.setVisibility(View.VISIBLE);
                viettelBtRegister.setVisibility(View.VISIBLE);
                viettelBtExtendAccount.setVisibility(View.GONE);
                viettelLayoutOtherButton.setVisibility(View.GONE);

                // Uses the same subscriber and other-customer rules as the telco branch. Remaining
                // kinds show logout and extend. Register is hidden for every logged-in kind by the
                // line after this block.
                if (mainDrawerActivity.getDataPersistentHelper().isUserLogin() &&
                        mainDrawerActivity.getDataPersistentHelper().getLoginUser() != null) {
                    if (mainDrawerActivity.getDataPersistentHelper().isSubscriberCustomer(customer)) {
                        viettelBtLogin.setVisibility(View.GONE);
                        viettelBtExtendAccount.setVisibility(View.GONE);
                        if (mainDrawerActivity.getDataPersistentHelper().isActiveCustomer(customer) ||
                                mainDrawerActivity.getDataPersistentHelper().isBlockedCustomer(customer)) {
                            viettelBtRegister.setVisibility(View.GONE);
                            viettelLayoutOnlyButton.setVisibility(View.GONE);
                        } else if (mainDrawerActivity.getDataPersistentHelper().isCancelCustomer(customer) ||
                                mainDrawerActivity.getDataPersistentHelper().isExpiredCustomer(customer)) {
                            viettelBtRegister.setVisibility(View.GONE);
                        } else {
                            viettelLayoutOnlyButton.setVisibility(View.VISIBLE);
                            viettelBtRegister.setVisibility(View.GONE);
                        }
                        btLogout.setVisibility(View.VISIBLE);
                        layoutLogout.setVisibility(View.VISIBLE);
                    } else if (mainDrawerActivity.getDataPersistentHelper().isOtherCustomer(customer)) {
                        viettelBtLogin.setVisibility(View.GONE);
                        viettelBtRegister.setVisibility(View.GONE);
                        viettelBtExtendAccount.setVisibility(View.VISIBLE);

                        if (!mainDrawerActivity.getDataPersistentHelper().isOtherDeviceCustomer(customer)) {
                            btLogout.setVisibility(View.VISIBLE);
                            layoutLogout.setVisibility(View.VISIBLE);
                        } else if (mainDrawerActivity.getDataPersistentHelper().isViettelActiveCustomerAccount(customer)) {
                            btLogout.setVisibility(View.GONE);
                            layoutLogout.setVisibility(View.GONE);
                        } else {
                            btLogout.setVisibility(View.VISIBLE);
                            layoutLogout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        btLogout.setVisibility(View.VISIBLE);
                        layoutLogout.setVisibility(View.VISIBLE);
                        viettelBtExtendAccount.setVisibility(View.VISIBLE);
                    }
                    viettelBtRegister.setVisibility(View.GONE);
                } else {
                    btLogout.setVisibility(View.GONE);
                    layoutLogout.setVisibility(View.GONE);

                    viettelBtExtendAccount.setVisibility(View.GONE);
                }
            }

            // The share-code button appears only when a logged-in customer has a non-empty share
            // code, and redeem appears for any logged-in user. Each hidden button also loses its
            // listener. The local customer is read again from persistence, so it does not depend
            // on the field.
            if (mainDrawerActivity.getDataPersistentHelper().getLoginUser() != null &&
                    mainDrawerActivity.getDataPersistentHelper().isUserLogin()) {
                CustomerTO customer = mainDrawerActivity.getDataPersistentHelper().getLoginUser();
                layoutAccountInfo.setVisibility(View.VISIBLE);
                if (customer != null && !TextUtils.isEmpty(customer.getShareCode())) {
                    btGamificationSharePromotionCode.setVisibility(View.VISIBLE);
                    btGamificationSharePromotionCode.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mainDrawerActivity != null) {
                                mainDrawerActivity.closeDrawer();
                                NavigationUtils.navGamificationSharePromotionCodeActivity(mainDrawerActivity);
                            }
                        }
                    });
                } else {
                    btGamificationSharePromotionCode.setVisibility(View.GONE);
                    btGamificationSharePromotionCode.setOnClickListener(null);
                }
                btGamificationRedeemCode.setVisibility(View.VISIBLE);
                btGamificationRedeemCode.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mainDrawerActivity != null) {
                            mainDrawerActivity.closeDrawer();
                            mainDrawerActivity.showRedeemCodeDialog();
                        }
                    }
                });
            } else {
                layoutAccountInfo.setVisibility(View.GONE);

                btGamificationSharePromotionCode.setVisibility(View.GONE);
                btGamificationSharePromotionCode.setOnClickListener(null);
                btGamificationRedeemCode.setVisibility(View.GONE);
                btGamificationRedeemCode.setOnClickListener(null);
            }
        } else {
            // Outside the isViettelProduct branch, the product blocks are hidden. A logged-in user
            // sees the account button instead of the login block.
            viettelLayoutLogin.setVisibility(View.GONE);
            viettelLayoutOnlyButton.setVisibility(View.GONE);
            viettelLayoutOtherButton.setVisibility(View.GONE);

            if (mainDrawerActivity.getDataPersistentHelper().isUserLogin()) {
                layoutLogin.setVisibility(View.GONE);
                btAccountInfo.setVisibility(View.VISIBLE);
                layoutAccountInfo.setVisibility(View.GONE);
            } else {
                layoutLogin.setVisibility(View.VISIBLE);
                btAccountInfo.setVisibility(View.GONE);
                layoutAccountInfo.setVisibility(View.GONE);
            }

            // With number auto-detection, the welcome block replaces the login block. Its login
            // button shows only when no user is logged in. Its register button is hidden when the
            // helper's no-argument active check holds.
            if (mainDrawerActivity.isAutoDetectNumber()) {
                welcomeLayoutLogin.setVisibility(View.VISIBLE);
                layoutLogin.setVisibility(View.GONE);
                btLogin.setVisibility(View.GONE);
                if (mainDrawerActivity.getDataPersistentHelper().getLoginUser() != null
                        && mainDrawerActivity.getDataPersistentHelper().isUserLogin()) {
                    welcomeBtLogin.setVisibility(View.GONE);
                } else {
                    welcomeBtLogin.setVisibility(View.VISIBLE);
                }

                if (mainDrawerActivity.getDataPersistentHelper().isActiveCustomer()) {
                    welcomeBtRegister.setVisibility(View.GONE);
                } else {
                    welcomeBtRegister.setVisibility(View.VISIBLE);
                }
            } else {
                // Without auto-detection, a logged-in user sees the welcome block only when
                // canceled or expired, so it can offer register. A logged-out user gets the
                // ordinary login block instead.
                if (mainDrawerActivity.getDataPersistentHelper().isUserLogin()) {
                    btLogin.setVisibility(View.GONE);
                    layoutLogin.setVisibility(View.GONE);

                    welcomeBtLogin.setVisibility(View.GONE);
                    if (mainDrawerActivity.getDataPersistentHelper().isCancelCustomer()
                            || mainDrawerActivity.getDataPersistentHelper().isExpiredCustomer()) {
                        welcomeLayoutLogin.setVisibility(View.VISIBLE);
                        welcomeBtRegister.setVisibility(View.VISIBLE);
                    } else {
                        welcomeLayoutLogin.setVisibility(View.GONE);
                    }
                } else {
                    btLogin.setVisibility(View.VISIBLE);
                    layoutLogin.setVisibility(View.VISIBLE);

                    welcomeLayoutLogin.setVisibility(View.GONE);
                }
            }
        }

        updateLayoutLoginButton();
    }

    private void updateLayoutLoginButton() {
    }

    /**
     * Opens login and registration only when isViettelProduct holds. Otherwise the click just
     * closes the drawer.
     */
    private View.OnClickListener viettelLogInClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mainDrawerActivity != null) {
                mainDrawerActivity.closeDrawer();
                if (Utils.isViettelProduct(mainDrawerActivity)) {
                    NavigationUtils.navLoginRegister(mainDrawerActivity);
                }
            }
        }
    };

    /**
     * On a mobile data connection with isViettelTelco true, the host posts the wap charge
     * directly. Otherwise the host's register click handler takes over. Nothing happens without
     * isViettelProduct.
     */
    private View.OnClickListener viettelRegisterClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mainDrawerActivity != null) {
                mainDrawerActivity.closeDrawer();
                if (Utils.isViettelProduct(mainDrawerActivity)) {
                    if (Utils.isMobileConnected(mainDrawerActivity) && Utils.isViettelTelco(mainDrawerActivity)) {
                        if (mainDrawerActivity != null) {
                            mainDrawerActivity.doPostViettelWapCharge();
                        }
                    } else {
                        if (mainDrawerActivity != null) {
                            mainDrawerActivity.onViettelButtonRegisterClick();
                        }
                    }
                }
            }
        }
    };

    /**
     * Hands account extension to the host after closing the drawer.
     */
    private View.OnClickListener viettelExtendClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mainDrawerActivity != null) {
                mainDrawerActivity.closeDrawer();
                mainDrawerActivity.onViettelExtendAccountClick();
            }
        }
    };

    /**
     * Starts the SMS content flow through the host's helper. The listener is attached only on the
     * non-telco path.
     */
    private final View.OnClickListener viettelOtherSmsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mainDrawerActivity != null) {
                mainDrawerActivity.closeDrawer();
                mainDrawerActivity.getViettelSmsParticularContentHelper().onSmsParticularContentClick();
            }
        }
    };

    /**
     * Opens the scratch card dialog. On success, updateUserInfo runs and refreshes the header and
     * buttons. An empty access token and a failure are both ignored.
     */
    private final View.OnClickListener viettelOtherCardOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mainDrawerActivity != null) {
                mainDrawerActivity.closeDrawer();
                DialogUtils.showScratchCardInputDialog(mainDrawerActivity, mainDrawerActivity,
                        new ViettelScratchCardInputDialog.ResultListener() {
                            @Override
                            public void onEmptyAccessToken() {

                            }

                            @Override
                            public void onSuccess() {
                                updateUserInfo();
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
            }
        }
    };

    /**
     * Visibility to restore in showViettelLoginButtonLayout. hideViettelLoginButtonLayout records
     * it only when the layout is VISIBLE, so the field only ever holds VISIBLE.
     */
    private int oldViettelLayoutLoginVisibility = View.VISIBLE;

    /**
     * Uses INVISIBLE rather than GONE, so the block keeps its space while hidden. It acts only
     * when the host and helper exist, isViettelProduct holds, and the block is currently visible.
     */
    public void hideViettelLoginButtonLayout() {
        if (mainDrawerActivity != null && mainDrawerActivity.getDataPersistentHelper() != null && Utils.isViettelProduct(mainDrawerActivity) && (viettelLayoutLogin.getVisibility() == View.VISIBLE)) {
            oldViettelLayoutLoginVisibility = viettelLayoutLogin.getVisibility();
            viettelLayoutLogin.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the recorded visibility under the same host, helper and product checks.
     */
    public void showViettelLoginButtonLayout() {
        if (mainDrawerActivity != null && mainDrawerActivity.getDataPersistentHelper() != null && Utils.isViettelProduct(mainDrawerActivity) && (oldViettelLayoutLoginVisibility == View.VISIBLE)) {
            viettelLayoutLogin.setVisibility(oldViettelLayoutLoginVisibility);
        }
    }


    /**
     * Sizes the league list and its expandable container to the full height of their rows, so
     * every row fits inside the outer ScrollView without scrolling the list. Both heights come
     * from getSize, which multiplies row count by row height. For example, 12 leagues at 48 px
     * give 576 px. In the non-empty case the parent is laid out again only when the list height
     * has changed.
     */
    public void requestLayout() {
        if (leagueAdapter != null && lvLeagues != null && layoutContent != null) {
            int mSize = leagueAdapter.getSize();
            if (mSize == 0) {
                leagueAdapter.size = dfLeagueItemHeight;
                lvLeagues.getLayoutParams().height = leagueAdapter.getSize();
                layoutExpandableLeagues.getLayoutParams().height = leagueAdapter.getSize();
                layoutContent.requestLayout();
            } else if (mSize > 0) {
                if (lvLeagues.getLayoutParams().height != mSize) {
                    lvLeagues.getLayoutParams().height = mSize;
                    layoutExpandableLeagues.getLayoutParams().height = leagueAdapter.getSize();
                    layoutContent.requestLayout();
                }
            }
        }
    }

    /**
     * Shows or hides the in-app purchase entry. Showing it adds a listener that opens the packages
     * dialog; hiding it removes the listener.
     */
    public void updateViettelButtonIap(boolean show) {
        if (show) {
            viettelTvIap.setVisibility(View.VISIBLE);
            viettelTvIap.setOnClickListener(new TextView.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.showViettelIapPackagesDialog(mainDrawerActivity);
                }
            });
        } else {
            viettelTvIap.setVisibility(View.GONE);
            viettelTvIap.setOnClickListener(null);
        }
    }

    /**
     * Returns the header label that updateUserInfo writes into.
     */
    public TextView getTvUsername() {
        return tvMsisdn;
    }

    /**
     * Replaces only the reference. Later header updates write to the view passed in.
     */
    public void setTvUsername(TextView tvUsername) {
        this.tvMsisdn = tvUsername;
    }

    /**
     * Returns the avatar view that Picasso loads into and that opens account detail.
     */
    public CircleImageView getIvAvatar() {
        return ivAvatar;
    }

    public void setIvAvatar(CircleImageView ivAvatar) {
        this.ivAvatar = ivAvatar;
    }


    /**
     * Closes the drawer, then asks the host to open account detail.
     */
    private class AccountInfoClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mainDrawerActivity != null) {
                mainDrawerActivity.closeDrawer();
                mainDrawerActivity.navAccountDetail();
            }
        }
    }

    /**
     * One shared instance, attached to three views in onActivityCreated.
     */
    @NonNull
    final AccountInfoClick mAccountInfoClick = new AccountInfoClick();

    /**
     * Static nested adapter with an explicit owner, through which it reads the row height and the
     * host activity.
     */
    private static class LeagueAdapter
            extends BaseAdapter {

        private int previousSize;
        /**
         * Total list height in pixels. It is rewritten by getSize and also assigned directly by
         * the owner's requestLayout.
         */
        private int size;
        /**
         * Replaced as a whole by the league response. It must not be null, because getCount calls
         * size on it.
         */
        private List<League> leagues;
        private final MainDrawerMenuFragment owner;

        public LeagueAdapter(MainDrawerMenuFragment owner, List<League> leagues) {
            this.owner = owner;
            this.leagues = leagues;
            this.size = 0;
            this.previousSize = this.size;
        }

        @Override
        public int getCount() {
            return this.leagues.size();
        }

        @Override
        public Object getItem(int position) {
            return this.leagues.get(position);
        }

        /**
         * Uses the league id, or 0 for a null entry. hasStableIds returns true, which relies on
         * each id staying tied to the same league.
         */
        @Override
        public long getItemId(int position) {
            League league = (League) getItem(position);
            return league == null ? 0 : league.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }


        @Nullable
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LeagueViewHolder viewHolder;
            final League league = (League) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_drawer_menu_fragment_recyclerview_item, parent, false);
                viewHolder = new LeagueViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LeagueViewHolder) convertView.getTag();
            }

            if (league != null) {
                viewHolder.tvName.setText(league.getName());

                // A development app version shows a fixed gray icon. Otherwise the logo URL passes
                // through replaceRepoUrl and then replaceSpace, with a small placeholder shown
                // while loading.
                if (owner.mainDrawerActivity != null && owner.mainDrawerActivity.getDataPersistentHelper().isDevelopingAppVersion()) {
                    Picasso.with(owner.mainDrawerActivity).load(R.drawable.ic_league_gray).into(viewHolder.iv);
                } else {
                    Picasso.with(owner.mainDrawerActivity)
                            .load(ApiRequestHelper.replaceSpace(Utils.replaceRepoUrl(league.getLogo())))
                            .placeholder(R.drawable.ic_placeholder_small).into(viewHolder.iv);
                }

                // The listener is set again on every bind and captures this position's league. A
                // recycled row therefore opens the league it currently shows.
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        owner.mainDrawerActivity.navLeagueDetail(league);
                    }
                });
            }

            return convertView;
        }

        /**
         * After the list is notified, the owner recomputes the list and container heights for the
         * new row count.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            owner.requestLayout();
        }

        /**
         * Saves the old total in previousSize, then returns row count times row height. For
         * example, 5 leagues at 60 px give 300.
         */
        public int getSize() {
            previousSize = size;
            size = getCount() * owner.dfLeagueItemHeight;
            return size;
        }

        /**
         * Holds the icon, name and clickable row views found once per inflated row.
         */
        public class LeagueViewHolder {
            private final ImageView iv;
            private final TextView tvName;
            private final LinearLayout layout;

            public LeagueViewHolder(@NonNull
                                            View v) {
                this.tvName = (TextView) v.findViewById(R.id.main_drawer_menu_fragment_recyclerview_item_tv);
                this.layout = (LinearLayout) v.findViewById(R.id.main_drawer_menu_fragment_recyclerview_item_layout);
                this.iv = (ImageView) v.findViewById(R.id.main_drawer_menu_fragment_recyclerview_item_iv);
            }
        }
    }
}

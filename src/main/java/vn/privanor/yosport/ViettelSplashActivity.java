/*
 * Runs the splash screen's startup checks as a chain of steps, then either launches
 * MainDrawerActivity or shows a blocking message and finishes. The actions in pendingActions run
 * in array order. handlePendingAction runs one action and advances currActionIndex; most steps
 * record their outcome in checkResult through setStartupValidateResult and then call nextStep,
 * either at once or from a network or dialog callback. When the index passes the last action,
 * displayActionResult opens the main screen if every entry passed and none of the delay,
 * waitResponse and showConfirmDialog flags is set. Otherwise it shows the message of the first
 * failed entry. onCreate also copies app_code and affiliate_id from a Facebook app link, direct or
 * deferred, into the application object.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import bolts.AppLinks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.applinks.AppLinkData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.util.NetworkOperator;
import com.jalsavan.library.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.privanor.yosport.app.MyBaseFragmentActivity;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.CheckToken;
import vn.privanor.yosport.model.SysParam;
import vn.privanor.yosport.model.SysParamConfig;
import vn.privanor.yosport.model.dto.MobileAppVersionDTO;
import vn.privanor.yosport.model.dto.ViettelParticularContentSmsSyntaxTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.GsonUtils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;

public class ViettelSplashActivity extends MyBaseFragmentActivity {

    private static final String TAG = ViettelSplashActivity.class.getSimpleName();

    /**
     * The actions run in this order, so GET_AUTH_TOKEN_BY_DEVICEID comes before CHECK_AUTH_TOKEN
     * and a token fetched in this launch is the one that gets verified. The array length also sets
     * the progress bar maximum and the number of result entries.
     */
    @NonNull
    public final PendingAction[] pendingActions = {PendingAction.CHECK_NETWORK, PendingAction.CHECK_APP_CONFIG, PendingAction.GET_AUTH_TOKEN_BY_DEVICEID, PendingAction.CHECK_AUTH_TOKEN, PendingAction.GET_VIETTEL_SMS_SYNTAX};

    /**
     * Holds the index of the next action to run. It is -1 before validation starts, and
     * runnStartingValidate sets it to 0. Once it equals pendingActions.length, nextStep stops
     * dispatching and evaluates the results instead.
     */
    public int currActionIndex = -1;

    /**
     * Holds one entry per pending action, rebuilt by initResult. Entries start as failed and
     * unchecked, so the startup is valid only after every action has explicitly reported success.
     */
    @NonNull
    List<StartupValidateResult> checkResult = new ArrayList<>();

    /**
     * Guards openMain so that the main screen is started and this activity finished at most once,
     * whichever logDevice callback arrives.
     */
    private boolean mainOpened;
    private ImageView ivLogo;
    private ProgressBar progressBar;

    /**
     * Counts the actions that reported success. It is pushed to progressBar, whose maximum is the
     * number of actions, so with five actions the bar is full after five successes.
     */
    private int progressBarProgress;

    /**
     * Starts, or restarts, the chain at the first action. It is posted to the handler rather than
     * run inline so that the call from onCreate returns before any check begins.
     */
    private Runnable runnStartingValidate = new Runnable() {
        @Override
        public void run() {
            currActionIndex = 0;
            nextStep();
        }
    };

    /**
     * Ends the hold-back window set after an offline retry and re-evaluates the results. If the
     * chain finished during the window, its own displayActionResult call did nothing because delay
     * was still true, so this call is the one that opens the main screen or shows the error.
     */
    private Runnable runnDelay = new Runnable() {
        @Override
        public void run() {
            delay = false;
            displayActionResult();
        }
    };

    /**
     * While true, displayActionResult neither opens the main screen nor shows an error dialog.
     */
    private boolean delay = false;
    /**
     * Set just before a network request and cleared first thing in each of its callbacks, so
     * results are not shown while a request is in flight.
     */
    private boolean waitResponse = false;
    /**
     * True while one of this screen's dialogs is up. It blocks both opening the main screen and
     * showing another error dialog, so only one dialog is shown at a time.
     */
    private boolean showConfirmDialog = false;

    private final Gson gson = GsonUtils.getGson();

    /**
     * Sorts version lists newest first: package names in descending order, then version codes in
     * descending numeric order within a package.
     */
    private final Comparator<MobileAppVersionDTO> newestAppVersionComparator = new Comparator<MobileAppVersionDTO>() {
        @Override
        public int compare(MobileAppVersionDTO lhs, MobileAppVersionDTO rhs) {
            // The operands are swapped (rhs against lhs) to get descending order; for example,
            // package "b" sorts before "a".
            int pck = rhs.getPackageName().compareTo(lhs.getPackageName());
            if (pck == 0) {
                try {
                    // For the same package with codes "12" and "9", compare(12, 9) gives 9 - 12 =
                    // -3, so 12 comes first. If either code is not an integer, pck stays 0 and the
                    // pair is treated as equal.
                    pck = Integer.parseInt(rhs.getVersionCode()) - Integer.parseInt(lhs.getVersionCode());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return pck;
        }
    };

    /**
     * Shared handler for the dialogs that offer no way forward: it clears the dialog flag and
     * closes the splash screen.
     */
    private final DialogInterface.OnClickListener finishOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            showConfirmDialog = false;
            finish();
        }
    };

    /**
     * Sets up the views, resets the persisted connection state, starts the validation chain, and
     * reads any app link parameters. The app link work does not gate the chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gaHelper.eventStatsStartApp();

        setContentView(R.layout.viettel_splash_activity);

        ivLogo = (ImageView) findViewById(R.id.splash_activity_iv_logo);
        ivLogo.setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Gives one progress unit to each pending action; setStartupValidateResult adds a unit for
        // each success.
        progressBar.setMax(pendingActions.length);
        progressBarProgress = 0;

        // The logo stays invisible until its reveal animation starts, 500 ms after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation anim1 = AnimationUtils.loadAnimation(ViettelSplashActivity.this, R.anim.splash_title_reveal);
                        anim1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                ivLogo.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        ivLogo.startAnimation(anim1);

                    }
                });
            }
        }, 500);


        showConfirmDialog = false;
        waitResponse = false;

        Log.e(TAG, "+++++ deviceID=" + baseApplication.getDeviceId_2());
        Log.e(TAG, "+++++ affiliate_id=" + baseApplication.getAffiliateId());
        Log.e(TAG, "+++++ app_code=" + baseApplication.getAppCode());

        NetworkOperator no = Utils.getNetworkOperator(getApplicationContext());
        if (no != null) {
            Log.e(TAG, "detect network: code=" + no.getCode() + ", name=" + no.getName());
        }

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        Log.e(TAG, "+++++ screen size: [" + point.x + ","+point.y + "]");

        // Clears auto-detected connection data and the stored app config, so later steps see only
        // the config fetched during this launch. For example, checkAppVersion reads it back
        // through getAppConfig.
        dataPersistentHelper.setConnectionMode(1);
        dataPersistentHelper.setAutoDetectMsisdn(false);
        dataPersistentHelper.setAutoMsisdn(null);
        dataPersistentHelper.setAutoIpAddress(null);
        dataPersistentHelper.setAppConfig(null);

        // Result entries must exist before the first action runs, because setStartupValidateResult
        // only updates entries that are already present.
        initResult();
        handler.post(runnStartingValidate);

        //check intent app link

        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        Log.e(TAG, "Facebook app link, targetUrl=" + targetUrl);
        // A link that opened this launch takes priority; the deferred lookup runs only when there
        // is no inbound target URL.
        if (targetUrl != null) {
            //just simply handle inbound event
            Log.e(TAG, "App Link Target URL: " + targetUrl.toString());
            // Empty or absent parameters leave the application's current app code and affiliate id
            // unchanged; only non-empty values override them.
            String appCode = targetUrl.getQueryParameter("app_code");
            String affiliateId = targetUrl.getQueryParameter("affiliate_id");
            Log.e(TAG, "App Link Target URL, appCode=" + appCode + ",affiliateId=" + affiliateId);
            if (!TextUtils.isEmpty(appCode)) {
                baseApplication.setAppCode(appCode);
            }
            if (!TextUtils.isEmpty(affiliateId)) {
                baseApplication.setAffiliateId(affiliateId);
            }
            Log.e(TAG, "+++++ Facebook app link, affiliate_id=" + baseApplication.getAffiliateId());
            Log.e(TAG, "+++++ Facebook app link, app_code=" + baseApplication.getAppCode());
        } else {
            //check user first time install app from Facebook app link
            AppLinkData.fetchDeferredAppLinkData(this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            // Runs asynchronously once the deferred link lookup completes. It can
                            // arrive while the checks are still running or after they finish, and
                            // it applies the same non-empty override rule as an inbound link.
                            Log.e(TAG, "onDeferredAppLinkDataFetched, appLinkData=" + appLinkData);
                            //handle app link data
                            if (appLinkData != null) {
                                Uri deferredTargetUrl = appLinkData.getTargetUri();
                                if (deferredTargetUrl != null) {
                                    Log.e(TAG, "onDeferredAppLinkDataFetched, Target URL: " + deferredTargetUrl.toString());
                                    String appCode = deferredTargetUrl.getQueryParameter("app_code");
                                    String affiliateId = deferredTargetUrl.getQueryParameter("affiliate_id");
                                    Log.e(TAG, "onDeferredAppLinkDataFetched, appCode=" + appCode + ",affiliateId=" + affiliateId);
                                    if (!TextUtils.isEmpty(appCode)) {
                                        baseApplication.setAppCode(appCode);
                                    }
                                    if (!TextUtils.isEmpty(affiliateId)) {
                                        baseApplication.setAffiliateId(affiliateId);
                                    }
                                    Log.e(TAG, "+++++ onDeferredAppLinkDataFetched, affiliate_id=" + baseApplication.getAffiliateId());
                                    Log.e(TAG, "+++++ onDeferredAppLinkDataFetched, app_code=" + baseApplication.getAppCode());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Combines the all-passed check with the three gating flags. All four must allow it before the
     * main screen is opened.
     */
    private boolean canOpenMain() {
        boolean result = isValidStartup();

        return !delay
                && result
                && !showConfirmDialog
                && !waitResponse;
    }

    /**
     * Returns false at the first entry whose result is false. Every entry starts false, so an
     * action that never ran also makes the startup invalid.
     */
    private boolean isValidStartup() {
        boolean result = true;

        for (StartupValidateResult r : checkResult) {
            if (!r.result) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Replaces the list rather than clearing it, giving one fresh failed, unchecked entry per
     * pending action in array order. It does not reset progressBarProgress.
     */
    private void initResult() {
        //reset
        checkResult = new ArrayList<>();

        for (PendingAction act : pendingActions) {
            StartupValidateResult r = new StartupValidateResult();
            r.result = false;
            r.action = act;
            r.check = false;

            checkResult.add(r);
        }
    }

    /**
     * A successful result for request code 0 restarts the chain from the first action. The
     * existing entries in checkResult are reused.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, String.format("OnActivityResult requestCode=%s, resultCode=%s, data=%s", requestCode, resultCode, data));

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    currActionIndex = -1;
                    handler.post(runnStartingValidate);
                    break;
                }
            }
        }

    }

    /**
     * Reads the action at the current index and advances the index before dispatching. A step that
     * calls nextStep synchronously therefore moves straight on to the following action.
     */
    private void handlePendingAction() {
        PendingAction currPA = pendingActions[currActionIndex];
        currActionIndex++;

        if (currPA == PendingAction.CHECK_NETWORK) {
            checkNetworkConnection();
        } else if (currPA == PendingAction.CHECK_API) {
            checkApiConnection();
        } else if (currPA == PendingAction.CHECK_AUTH_TOKEN) {
            checkAuthToken();
        } else if (currPA == PendingAction.CHECK_APP_CONFIG) {
            checkAppConfig();
        } else if (currPA == PendingAction.GET_VIETTEL_SMS_SYNTAX) {
            getViettelParticularContentSmsSyntax();
        } else if (currPA == PendingAction.GET_AUTH_TOKEN_BY_DEVICEID) {
            getAuthTokenByDeviceId();
        } else {
            nextStep();
        }

    }

    /**
     * Called at the end of the chain, after the hold-back delay, and nowhere else. It either opens
     * the main screen or shows the error for the earliest failed action.
     */
    private void displayActionResult() {
        if (canOpenMain()) {
            openMain();
        } else {
            // If a flag is set, nothing is shown now; whichever callback clears the flag later is
            // responsible for moving things along.
            if (!delay
                    && !showConfirmDialog
                    && !waitResponse) {

                // Scans in pendingActions order and stops at the first dialog shown, so only the
                // earliest failure is reported.
                for (int idx = 0; checkResult != null
                        && idx < checkResult.size()
                        && !showConfirmDialog
                        && !waitResponse
                        ; idx++) {
                    StartupValidateResult r = checkResult.get(idx);

                    // Only entries that were actually run (check is true) and failed are reported.
                    // A failed entry that never ran blocks the main screen but produces no
                    // message.
                    if (!r.result && r.check) {
                        showConfirmDialog = true;
                        DialogUtils.alertDialogFragment(this, getSupportFragmentManager(), getResources().getString(R.string.notice), r.message, false, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showConfirmDialog = false;
                                finish();
                            }
                        });
                        break;
                    }
                }

            }
        }
    }

    /**
     * In both branches the network entry is marked as passed. When offline, the chain pauses on
     * the retry dialog instead of calling nextStep.
     */
    private void checkNetworkConnection() {
        getStartupValidateResult(PendingAction.CHECK_NETWORK);
        if (!vn.privanor.yosport.util.Utils.isNetworkConnected(ViettelSplashActivity.this)) {
            setStartupValidateResult(PendingAction.CHECK_NETWORK, true, "");
            confirmOfflineMode();
        } else {
            setStartupValidateResult(PendingAction.CHECK_NETWORK, true, "");
            dataPersistentHelper.setConnectionMode(1);
            nextStep();
        }
    }

    private void checkApiConnection() {
        waitResponse = true;

        TypeToken<ResponseData<String>> token = new TypeToken<ResponseData<String>>() {
        };
        String url = baseApplication.getBaseHostV1() + "/pings";

        ApiRequestHelper.doGetJson(ViettelSplashActivity.this, getClass().getName(), url,
                token.getType(), 2, new Response.Listener<ResponseData<String>>() {
                    @Override
                    public void onResponse(@Nullable ResponseData<String> responseData) {
                        waitResponse = false;
                        if (responseData != null && responseData.getStatus() == 200) {
                            setStartupValidateResult(PendingAction.CHECK_API, true, "");

                        } else {
                            setStartupValidateResult(PendingAction.CHECK_API, false, getResources().getString(R.string.no_api_connect));
                        }

                        nextStep();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse, error=" + error);
                        waitResponse = false;
                        setStartupValidateResult(PendingAction.CHECK_API, false, getResources().getString(R.string.no_api_connect));
                        nextStep();
                    }
                }, null);
    }

    /**
     * A token already stored skips the request. Otherwise a token is requested for this device,
     * and the step passes whether or not one is obtained, so a device without a token still
     * reaches the main screen.
     */
    private void getAuthTokenByDeviceId() {
        if (dataPersistentHelper.getAuthToken() != null) {
            setStartupValidateResult(PendingAction.GET_AUTH_TOKEN_BY_DEVICEID, true, "");
            nextStep();
        } else {
            String devId = baseApplication.getDeviceId_2();
            // The request is signed with an MD5 digest of the device id, the platform string, and
            // a fixed suffix, in that order.
            String sign = vn.privanor.yosport.util.Utils.md5(devId + "android" + "YOUR_SIGN_SECRET");
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", vn.privanor.yosport.util.Utils.nvl(devId, ""));
            params.put("app", "android");
            params.put("sign", vn.privanor.yosport.util.Utils.nvl(sign, ""));

            waitResponse = true;
            ApiRequestHelper.doPost(ViettelSplashActivity.this, getClass().getName(), baseApplication.getBaseHostV1() + "/devices/token",
                    new TypeToken<ResponseData<AuthToken>>() {
                    }.getType(), params, new Response.Listener<ResponseData<AuthToken>>() {
                        @Override
                        public void onResponse(@Nullable ResponseData<AuthToken> response) {
                            waitResponse = false;
                            // A token is stored only when the status is 200 and the content has a
                            // non-empty access token; storing it also marks the user as logged in.
                            if (response != null && response.getStatus() == 200 && response.getContent() != null && !TextUtils.isEmpty(response.getContent().getAccess_token())) {
                                dataPersistentHelper.setAuthToken(response.getContent());
                                dataPersistentHelper.setUserLogin(true);
                            }
                            // The step is marked as passed even when no token was stored, so the
                            // following CHECK_AUTH_TOKEN step sees no token and takes its clearing
                            // branch.
                            setStartupValidateResult(PendingAction.GET_AUTH_TOKEN_BY_DEVICEID, true, "");
                            nextStep();

                        }
                    }, new BadRequestResponseErrorListener(ViettelSplashActivity.this, null) {
                        @Override
                        public void onBadRequestResponse(VolleyError error) {
                            waitResponse = false;
                            // A failed request through this listener also passes the step and
                            // continues the chain.
                            setStartupValidateResult(PendingAction.GET_AUTH_TOKEN_BY_DEVICEID, true, "");
                            nextStep();
                        }
                    }, null);
        }
    }

    /**
     * Verifies the stored access token against the non-versioned host. Every outcome marks the
     * step as passed; only the handling of local login state differs.
     */
    private void checkAuthToken() {
        // With no token, the related persisted login data is cleared so no leftover user, phone
        // number or SMS syntax outlives the token.
        if (dataPersistentHelper.getAuthToken() == null) {
            setStartupValidateResult(PendingAction.CHECK_AUTH_TOKEN, true, "");
            dataPersistentHelper.setAuthToken(null);
            dataPersistentHelper.setLoginUser(null);
            dataPersistentHelper.setMsisdn(null);
            dataPersistentHelper.setUserLogin(false);
            dataPersistentHelper.setCheckAuthToken(false);
            dataPersistentHelper.setViettelParticularContentSmsSyntax(null);

            nextStep();
        } else {
            String accessToken = dataPersistentHelper.getAuthToken().getAccess_token();
            Map<String, String> params = new HashMap<>();
            params.put("token", vn.privanor.yosport.util.Utils.nvl(accessToken, ""));

            waitResponse = true;
            // Uses getBaseHost rather than getBaseHostV1 like the other requests, and the response
            // is parsed directly as CheckToken, not wrapped in ResponseData.
            ApiRequestHelper.doPost(ViettelSplashActivity.this, getClass().getName(), baseApplication.getBaseHost() + "/oauth/check_token",
                    new TypeToken<CheckToken>() {
                    }.getType(), params, new Response.Listener<CheckToken>() {
                        @Override
                        public void onResponse(@Nullable CheckToken checkToken) {
                            waitResponse = false;
                            // An empty error field means the token is accepted.
                            if (checkToken != null && TextUtils.isEmpty(checkToken.getError())) {
                                setStartupValidateResult(PendingAction.CHECK_AUTH_TOKEN, true, "");
                                nextStep();
                            } else {
                                setStartupValidateResult(PendingAction.CHECK_AUTH_TOKEN, true, "");
                                // Only an "invalid_token" error clears the login data and pauses
                                // on the alert. Other errors keep the stored token and go straight
                                // on.
                                if (checkToken != null && checkToken.getError() != null && checkToken.getError().equalsIgnoreCase("invalid_token")) {

                                    dataPersistentHelper.setAuthToken(null);
                                    dataPersistentHelper.setLoginUser(null);
                                    dataPersistentHelper.setMsisdn(null);
                                    dataPersistentHelper.setUserLogin(false);
                                    dataPersistentHelper.setCheckAuthToken(false);
                                    dataPersistentHelper.setViettelParticularContentSmsSyntax(null);

                                    alertInvalidToken();
                                } else {
                                    nextStep();
                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            waitResponse = false;
                            setStartupValidateResult(PendingAction.CHECK_AUTH_TOKEN, true, "");
                            // An HTTP 400 is handled like an "invalid_token" response. Other
                            // failures, including those without a network response, keep the token
                            // and continue.
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 400) {
                                dataPersistentHelper.setAuthToken(null);
                                dataPersistentHelper.setLoginUser(null);
                                dataPersistentHelper.setMsisdn(null);
                                dataPersistentHelper.setUserLogin(false);
                                dataPersistentHelper.setCheckAuthToken(false);
                                dataPersistentHelper.setViettelParticularContentSmsSyntax(null);

                                alertInvalidToken();
                            } else {
                                nextStep();
                            }
                        }
                    }, null);
        }
    }

    /**
     * Fetches the app configuration parameter. On success it stores the parsed config and hands
     * control to the operator prompt or the version check instead of calling nextStep directly.
     * Any failure marks the step as failed, which blocks the main screen and later shows the
     * config error.
     */
    private void checkAppConfig() {
        waitResponse = true;
        ApiRequestHelper.doGetJson(ViettelSplashActivity.this, getClass().getName(), String.format("%s/devices/params?namespace=%s&key=%s", baseApplication.getBaseHostV1(), getResources().getString(R.string.APP_CONFIG_NAMESPACE), getResources().getString(R.string.APP_CONFIG_KEY)),
                new TypeToken<ResponseData<SysParam>>() {
                }.getType(), new Response.Listener<ResponseData<SysParam>>() {
                    @Override
                    public void onResponse(@Nullable ResponseData<SysParam> responseData) {
                        waitResponse = false;
                        // Requires status 200 and non-null content; anything else is reported the
                        // same way as a network error.
                        if (responseData != null && responseData.getStatus() == 200 && responseData.getContent() != null) {
                            SysParam sysParam = responseData.getContent();

                            SysParamConfig config = null;
                            try {
                                // The parameter value is itself a JSON string. Invalid JSON leaves
                                // config null and falls through to the failure branch.
                                config = gson.fromJson(sysParam.getValue(), new TypeToken<SysParamConfig>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (config != null) {
                                if (config.getVersions() != null) {
                                    // Both lists are sorted newest first, in place, before the
                                    // config is stored.
                                    Collections.sort(config.getVersions(), newestAppVersionComparator);
                                }

                                if (config.getDevelopingVersions() != null) {
                                    Collections.sort(config.getDevelopingVersions(), newestAppVersionComparator);
                                }

                                setStartupValidateResult(PendingAction.CHECK_APP_CONFIG, true, "");

                                Log.e(TAG, "sysParam.getConfig().getKmCopaAmerica2015Banner()=" + config.getKmCopaAmerica2015Banner());
                                Log.e(TAG, "sysParam.getConfig().getViettelAppUrl()=" + config.getViettelAppUrl());


                                dataPersistentHelper.setAppConfig(config);

                                // Once the user has chosen not to be asked again, the operator
                                // prompt is skipped and the version check runs straight away.
                                if (dataPersistentHelper.isViettelStartupDontShowNotViettelDialog()) {
                                    checkAppVersion(config);
                                } else {

                                    // The prompt appears only when both Utils checks hold. If the
                                    // operator cannot be detected, NetworkOperator.Other supplies
                                    // the name used in the message.
                                    if (vn.privanor.yosport.util.Utils.isViettelProduct(ViettelSplashActivity.this) && vn.privanor.yosport.util.Utils.isMobifoneTelco(ViettelSplashActivity.this)) {
                                        NetworkOperator no = vn.privanor.yosport.util.Utils.getNetworkOperator(getApplicationContext());
                                        confirmMobifone(config.getViettelMobifoneAppUrl(), config.getViettelMobifoneAppPackageName(), no != null ? no : NetworkOperator.Other, config.getViettelMobifoneAppName());
                                    } else {
                                        checkAppVersion(config);
                                    }
                                }
                            } else {
                                // The response came back but its value could not be parsed, so the
                                // step fails with the same message as an unreachable server.
                                setStartupValidateResult(PendingAction.CHECK_APP_CONFIG, false, getString(R.string.splash_cannot_get_app_config));

                                nextStep();
                            }

                        } else {
                            setStartupValidateResult(PendingAction.CHECK_APP_CONFIG, false, getString(R.string.splash_cannot_get_app_config));

                            nextStep();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        waitResponse = false;
                        setStartupValidateResult(PendingAction.CHECK_APP_CONFIG, false, getResources().getString(R.string.splash_cannot_get_app_config));

                        nextStep();
                    }
                }, null);
    }

    /**
     * Fetches the SMS syntax for this app's package and stores it when present. The step is marked
     * as passed even on failure, so a missing syntax never blocks startup.
     */
    private void getViettelParticularContentSmsSyntax() {
        waitResponse = true;
        ApiRequestHelper.doGetJson(ViettelSplashActivity.this, getClass().getName(), String.format("%s/payments/sms/syntax?package=%s", baseApplication.getBaseHostV1(), getApplicationContext().getPackageName()),
                new TypeToken<ResponseData<ViettelParticularContentSmsSyntaxTO>>() {
                }.getType(), new Response.Listener<ResponseData<ViettelParticularContentSmsSyntaxTO>>() {
                    @Override
                    public void onResponse(ResponseData<ViettelParticularContentSmsSyntaxTO> responseData) {
                        waitResponse = false;
                        if (responseData != null && responseData.getStatus() == 200 && responseData.getContent() != null) {

                            ViettelParticularContentSmsSyntaxTO smsSyntax = responseData.getContent();
                            Log.e(TAG, "getViettelParticularContentSmsSyntax, smsSyntax=" + smsSyntax);
                            setStartupValidateResult(PendingAction.GET_VIETTEL_SMS_SYNTAX, true, "");
                            dataPersistentHelper.setViettelParticularContentSmsSyntax(smsSyntax);

                            nextStep();

                        } else {
                            // The failure message is recorded, but displayActionResult only shows
                            // messages of failed entries, so it is not displayed.
                            setStartupValidateResult(PendingAction.GET_VIETTEL_SMS_SYNTAX, true, getString(R.string.splash_cannot_get_viettel_sms_syntax));
                            nextStep();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        waitResponse = false;
                        setStartupValidateResult(PendingAction.GET_VIETTEL_SMS_SYNTAX, true, getString(R.string.splash_cannot_get_viettel_sms_syntax));
                        nextStep();
                    }
                }, null);
    }

    /**
     * Decides whether the installed version may continue. A missing config or stored app version
     * ends with a close-only dialog. A developing version or the newest version continues the
     * chain. An older version asks for an update, and skipping is offered only when the update is
     * not mandatory.
     */
    protected void checkAppVersion(final SysParamConfig config) {
        if (config == null) {
            showConfirmDialog = true;

            DialogUtils.alertDialogFragment(this, getSupportFragmentManager(), getResources().getString(R.string.notice),
                    getString(R.string.splash_cannot_get_app_config),
                    false, getResources().getString(R.string.ok), finishOnClickListener);
        } else {
            final MobileAppVersionDTO appVersion = dataPersistentHelper.getAppVersion();

            if (appVersion == null) {
                showConfirmDialog = true;

                DialogUtils.alertDialogFragment(this, getSupportFragmentManager(), getResources().getString(R.string.notice),
                        getString(R.string.splash_cannot_get_app_config),
                        false, getResources().getString(R.string.ok), finishOnClickListener);
            } else {
                dataPersistentHelper.setAppVersion(appVersion);

                // Developing versions skip the newest-version check altogether.
                if (dataPersistentHelper.isDevelopingAppVersion()) {

                    //dev version
                    nextStep();
                } else {
                    // Update type 1 marks a mandatory update: its dialog offers only updating or
                    // quitting, and neither option resumes the chain.
                    if (!dataPersistentHelper.isNewestAppVersion()) {
                        // not newest version
                        if (dataPersistentHelper.getNewestAppVersion().getUpdateType() == 1) {
                            // bắt buộc : version cũ quá, ko cho mở
                            showConfirmDialog = true;

                            DialogUtils.alertDialogFragment(ViettelSplashActivity.this, getSupportFragmentManager(), getResources().getString(R.string.notice),
                                    getString(R.string.splash_app_version_too_old),
                                    false, "UPDATE", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showConfirmDialog = false;

                                            if (!TextUtils.isEmpty(appVersion.getLink())) {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(appVersion.getLink()));
                                                ViettelSplashActivity.this.startActivity(i);

                                                ViettelSplashActivity.this.finish();
                                            } else {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                                ViettelSplashActivity.this.startActivity(i);

                                                ViettelSplashActivity.this.finish();
                                            }
                                        }
                                    }, getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(@NonNull DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showConfirmDialog = false;

                                            finish();
                                        }
                                    });
                        } else {
                            // optional update: the user may skip it and go on
                            showConfirmDialog = true;

                            // This optional-update dialog differs from the mandatory one only in
                            // its second button, which resumes the chain instead of quitting.
                            DialogUtils.alertDialogFragment(ViettelSplashActivity.this, getSupportFragmentManager(), getResources().getString(R.string.notice),
                                    getString(R.string.splash_app_version_too_old),
                                    false, "UPDATE", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showConfirmDialog = false;

                                            if (!TextUtils.isEmpty(appVersion.getLink())) {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(appVersion.getLink()));
                                                ViettelSplashActivity.this.startActivity(i);

                                                ViettelSplashActivity.this.finish();
                                            } else {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                                ViettelSplashActivity.this.startActivity(i);

                                                ViettelSplashActivity.this.finish();
                                            }
                                        }
                                    }, "Bỏ qua", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(@NonNull DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showConfirmDialog = false;

                                            // Skipping resumes with the action after
                                            // CHECK_APP_CONFIG, whose entry was already marked as
                                            // passed.
                                            nextStep();
                                        }
                                    });
                        }

                    } else {
                        nextStep();
                    }
                }

            }
        }

    }

    /**
     * Offers a retry or quit when there is no connection. Retry resets the persisted connection
     * state and the results, restarts the chain from the first action, and holds back the final
     * result display for 3 s.
     */
    private void confirmOfflineMode() {
        showConfirmDialog = true;

        DialogUtils.alertDialogFragment(ViettelSplashActivity.this, getSupportFragmentManager(), getResources().getString(R.string.notice),
                "Không có kết nối INTERNET.",
                false,
                "Tải lại", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showConfirmDialog = false;

                        //drop pending callbacks before restarting validation
                        handler.removeCallbacksAndMessages(null);


                        // Repeats the reset done in onCreate, except for the app config, which the
                        // restarted CHECK_APP_CONFIG step overwrites on success.
                        dataPersistentHelper.setConnectionMode(1);
                        dataPersistentHelper.setAutoDetectMsisdn(false);
                        dataPersistentHelper.setAutoMsisdn(null);
                        dataPersistentHelper.setAutoIpAddress(null);

                        // Results are rebuilt before the restart is posted, so nothing from the
                        // earlier run counts toward canOpenMain.
                        initResult();
                        handler.post(runnStartingValidate);

                        // hold back the result display for 3s
                        delay = true;
                        // Because delay is set before the posted restart runs, a chain that
                        // finishes within the 3 s waits for runnDelay to evaluate it.
                        handler.postDelayed(runnDelay, 3000);

                    }
                }
                , getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showConfirmDialog = false;

                        finish();
                    }
                });
    }

    /**
     * Shown when the app runs on the operator reported by isMobifoneTelco. Accepting leaves for
     * the other app, launching it if installed or opening mobiAppUrl otherwise, and finishes this
     * screen. Both other buttons continue with checkAppVersion using the stored config.
     */
    private void confirmMobifone(final String mobiAppUrl, final String mobiAppPackageName, final NetworkOperator no, final String mobiAppName) {
        showConfirmDialog = true;

        // Falls back to a built-in app name when the config gives none; the operator name and this
        // app name fill the two slots of the message format.
        String s = TextUtils.isEmpty(mobiAppName) ? "Xem bóng đá" : mobiAppName;
        String message = String.format(getResources().getString(R.string.splash_viettel_mobifone), no.getName(), s);
        DialogUtils.alertDialogFragment(this, getSupportFragmentManager(), getResources().getString(R.string.notice),
                message,
                false, "Đồng ý", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showConfirmDialog = false;

                        // Launches the package directly when it is installed; otherwise opens the
                        // configured URL.
                        if (vn.privanor.yosport.util.Utils.isAppInstalled(ViettelSplashActivity.this, mobiAppPackageName)) {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(mobiAppPackageName);
                            startActivity(launchIntent);
                            ViettelSplashActivity.this.finish();
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mobiAppUrl)));
                            ViettelSplashActivity.this.finish();

                        }
                    }
                }, "Bỏ qua", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showConfirmDialog = false;

                        // Reads the config back from persistence; checkAppConfig stored it before
                        // showing this dialog.
                        checkAppVersion(dataPersistentHelper.getAppConfig());
                    }
                }, "Không hiện", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showConfirmDialog = false;

                        //Don't show again
                        dataPersistentHelper.setViettelStartupDontShowNotViettelDialog(true);
                        // The flag makes checkAppConfig go straight to checkAppVersion on later
                        // launches.
                        checkAppVersion(dataPersistentHelper.getAppConfig());
                    }
                }
        );
    }

    /**
     * Informs the user that the stored token was rejected. The login data is already cleared at
     * this point, and OK resumes the chain rather than ending it.
     */
    private void alertInvalidToken() {
        showConfirmDialog = true;

        DialogUtils.alertDialogFragment(ViettelSplashActivity.this, getSupportFragmentManager(), getResources().getString(R.string.notice),
                getResources().getString(R.string.invalid_token_dialog_message2), false, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showConfirmDialog = false;

                        nextStep();
                    }
                });
    }

    /**
     * Advances the chain: it runs the action at currActionIndex, or evaluates the results once the
     * index has passed the last action.
     */
    private void nextStep() {
        if (currActionIndex < -1) {
            currActionIndex = -1;
        }

        // For example, with five actions the fifth dispatch leaves the index at 5, so the next
        // call evaluates the results.
        if (currActionIndex >= pendingActions.length) {
            displayActionResult();
        } else {
            handlePendingAction();
        }
    }

    /**
     * Lists the startup actions that handlePendingAction can dispatch. NONE and any action without
     * a handler simply advance to the next step.
     */
    public enum PendingAction {
        NONE, CHECK_NETWORK, CHECK_API, CHECK_AUTH_TOKEN, CHECK_APP_CONFIG, GET_VIETTEL_SMS_SYNTAX, GET_AUTH_TOKEN_BY_DEVICEID
    }

    /**
     * Records the outcome of one action. check shows whether the action reported at all, result
     * whether it passed, and message the text shown when a checked action failed.
     */
    public static class StartupValidateResult {
        public boolean result;
        public PendingAction action;
        public String message;
        public boolean check;
    }

    /**
     * Logs the device, then opens the main screen whether the log call succeeds or fails.
     */
    private void openMain() {
        mainOpened = false;

        ApiFunctionHelper.logDevice(this, getClass().getName(), new Response.Listener<ResponseData>() {
            @Override
            public void onResponse(ResponseData response) {
                // Both callbacks are guarded by the same flag, so the main screen is started and
                // this activity finished at most once.
                if (!mainOpened) {
                    Intent intent = new Intent(ViettelSplashActivity.this, MainDrawerActivity.class);

                    startActivity(intent);
                    ViettelSplashActivity.this.finish();

                    mainOpened = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mainOpened) {
                    Intent intent = new Intent(ViettelSplashActivity.this, MainDrawerActivity.class);

                    startActivity(intent);
                    ViettelSplashActivity.this.finish();

                    mainOpened = true;
                }
            }
        });

    }

    /**
     * Linear search by action, returning the first match, or null when no entry exists.
     */
    private StartupValidateResult getStartupValidateResult(PendingAction act) {
        if (checkResult != null) {
            for (StartupValidateResult result : checkResult) {
                if (result.action.equals(act)) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Updates every entry for the action and marks it as checked. The progress bar advances only
     * on success, so a failure leaves the bar short of full.
     */
    private void setStartupValidateResult(PendingAction act, boolean result, String message) {
        if (checkResult != null) {
            for (StartupValidateResult r : checkResult) {
                if (r.action.equals(act)) {
                    r.result = result;
                    r.message = message;
                    r.check = true;
                }
            }

        }

        if (result) {
            progressBarProgress ++;
            progressBar.setProgress(progressBarProgress);
        }
    }
}

/*
 * Runs a fixed sequence of startup checks behind a splash screen and opens the main drawer
 * activity only when every recorded check has passed. A posted runnable sets currActionIndex to 0
 * and calls nextStep, which dispatches pendingActions one at a time through handlePendingAction.
 * Each check records its outcome in checkResult through setStartupValidateResult, then either
 * calls nextStep again or shows a dialog whose buttons resume, restart or finish. Once the index
 * passes the last action, displayActionResult opens the main screen or shows the first recorded
 * failure. The flags delay, waitResponse and showConfirmDialog hold that final step back while a
 * timer, a request or a dialog is pending.
 */
package vn.privanor.yosport;

import android.content.DialogInterface;
import android.content.Intent;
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
import vn.privanor.yosport.model.CheckToken;
import vn.privanor.yosport.model.SysParam;
import vn.privanor.yosport.model.SysParamConfig;
import vn.privanor.yosport.model.dto.MobileAppVersionDTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.GsonUtils;
import vn.privanor.yosport.volley.ApiRequestHelper;

/**
 * Uses handler, dataPersistentHelper, baseApplication and gaHelper without declaring them, so they
 * come from MyBaseFragmentActivity.
 */
public class SplashActivity extends MyBaseFragmentActivity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	private ImageView ivLogo;

	/**
	 * Steps the startup sequence can dispatch; in handlePendingAction, NONE and any unmatched
	 * value fall through to nextStep without running a check.
	 */
	public enum PendingAction {
		NONE, CHECK_NETWORK, CHECK_API, CHECK_AUTH_TOKEN, CHECK_APP_CONFIG
	}

	/**
	 * Outcome of one startup step: result says whether it passed, check marks that it has been
	 * evaluated, and message is the text displayActionResult shows for a step that was evaluated
	 * and failed.
	 */
	public static class StartupValidateResult {
		public boolean result;
		public boolean check;
		public String message;
		public PendingAction action;
	}

	/**
	 * Fixed order of steps: network first, then app config, then auth token. Its length also sets
	 * the progress bar maximum, so with three steps each pass fills one third of the bar.
	 */
	@NonNull
	public final PendingAction[] pendingActions = { PendingAction.CHECK_NETWORK, PendingAction.CHECK_APP_CONFIG, PendingAction.CHECK_AUTH_TOKEN };

	/**
	 * Index of the next step to dispatch; -1 before validation starts. handlePendingAction
	 * advances it before running the check, so the check's own call to nextStep moves on to the
	 * following step.
	 */
	public int currActionIndex = -1;

	/**
	 * Holds one entry per element of pendingActions, rebuilt by initResult. An entry that is never
	 * evaluated keeps result false and so blocks startup.
	 */
	@NonNull
	List<StartupValidateResult> checkResult = new ArrayList<StartupValidateResult>();
	private ProgressBar progressBar;
	private int progressBarProgress;
	private boolean mainOpened;

	/**
	 * Entry point of the check chain, always posted to the handler. Resetting the index here is
	 * what makes every start or restart begin at the network step.
	 */
	private Runnable runnStartingValidate = new Runnable() {
		@Override
		public void run() {
			currActionIndex = 0;
			nextStep();
		}
	};

	/**
	 * Ends the three-second pause started by the retry button in confirmOfflineMode and
	 * re-evaluates, because displayActionResult does nothing while delay is set.
	 */
	private Runnable runnDelay = new Runnable() {
		@Override
		public void run() {
			delay = false;
			displayActionResult();
		}
	};

	/**
	 * Gate flags read by canOpenMain and displayActionResult: delay during the retry pause,
	 * waitResponse while a request is outstanding, showConfirmDialog while a dialog is open.
	 */
	private boolean delay = false;
	private boolean waitResponse = false;
	private boolean showConfirmDialog = false;
	private final Gson gson = GsonUtils.getGson();

	/**
	 * Sorts newest first: package names descending, then version codes descending. Example: codes
	 * "12" and "15" in the same package give 15 - 12 = 3, so the "15" entry sorts before the "12"
	 * entry.
	 */
	private final Comparator<MobileAppVersionDTO> newestAppVersionComparator = new Comparator<MobileAppVersionDTO>() {

		@Override
		public int compare(MobileAppVersionDTO lhs, MobileAppVersionDTO rhs) {
			int pck = rhs.getPackageName().compareTo(lhs.getPackageName());
			if (pck == 0) {
				try {
					pck = Integer.parseInt(rhs.getVersionCode()) - Integer.parseInt(lhs.getVersionCode());
				} catch (NumberFormatException e) {
					// If either code is not an integer the exception is only logged and pck stays
					// 0, so the two entries compare as equal.
					e.printStackTrace();
				}
			}
			return pck;
		}
	};

	/**
	 * Builds the splash UI, clears persisted connection and config values, queues the check chain
	 * and, when the launch intent carries no app link, fetches deferred link data alongside the
	 * checks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gaHelper.eventStatsStartApp();
		setContentView(R.layout.splash_activity);
		ivLogo = (ImageView) findViewById(R.id.splash_activity_iv_logo);
		ivLogo.setVisibility(View.INVISIBLE);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// The maximum equals the number of steps, matching the one-per-pass increments made in
		// setStartupValidateResult.
		progressBar.setMax(pendingActions.length);
		progressBarProgress = 0;

		// Reveals the logo after 500 ms. It stays invisible until onAnimationStart, so it does not
		// appear before the reveal animation runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Animation anim1 = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_title_reveal);
						anim1.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								ivLogo.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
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
		Log.e(TAG, "+++++ has access_token=" + (baseApplication.getDataPersistentHelper().getAuthToken() != null));

		NetworkOperator no = Utils.getNetworkOperator(getApplicationContext());
		if (no != null) {
			Log.e(TAG, "detect network: code=" + no.getCode() + ", name=" + no.getName());
		}

		// Reset before the checks run; checkAppConfig stores a fresh config, which the second and
		// third buttons of confirmNotMobifone later read back through getAppConfig.
		dataPersistentHelper.setConnectionMode(1);
		dataPersistentHelper.setAutoDetectMsisdn(false);
		dataPersistentHelper.setAutoMsisdn(null);
		dataPersistentHelper.setAutoIpAddress(null);
		dataPersistentHelper.setAppConfig(null);

		// initResult must run before the chain starts, since setStartupValidateResult only updates
		// entries already present in checkResult.
		initResult();
		handler.post(runnStartingValidate);

		// Inspect the App Link target URL of the inbound intent.
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
		// An app link on the inbound intent is only logged; the deferred fetch runs only when
		// there is none.
		if (targetUrl != null) {
			Log.e(TAG, "App Link Target URL: " + targetUrl.toString());
		} else {
			// Fetch deferred app link data to pick up app_code and affiliate_id.
			AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
						@Override
						public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
							Log.e(TAG, "onDeferredAppLinkDataFetched, appLinkData=" + appLinkData);
							if (appLinkData != null) {
								Uri deferredTargetUrl = appLinkData.getTargetUri();
								if (deferredTargetUrl != null) {
									Log.e(TAG, "onDeferredAppLinkDataFetched, Target URL: " + deferredTargetUrl.toString());
									// Only non-empty app_code and affiliate_id values replace the
									// ones held by the application; absent or empty parameters
									// leave them as they were. The fetch completes through a
									// callback, so the startup checks do not wait for it.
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
					}
			);
		}
	}

	/**
	 * True only when every entry has passed and no pause, request or dialog is pending.
	 */
	private boolean canOpenMain() {
		boolean result = isValidStartup();
		return !delay && result && !showConfirmDialog && !waitResponse;
	}

	/**
	 * Returns true on an empty list; after initResult, each of the three steps must have recorded
	 * result true.
	 */
	private boolean isValidStartup() {
		for (StartupValidateResult r : checkResult) {
			if (!r.result) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Builds a fresh list with every entry unchecked and failing, so a restart cannot reuse passes
	 * from the previous run.
	 */
	private void initResult() {
		checkResult = new ArrayList<StartupValidateResult>();
		for (PendingAction act : pendingActions) {
			StartupValidateResult r = new StartupValidateResult();
			r.result = false;
			r.action = act;
			r.check = false;
			checkResult.add(r);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e(TAG, String.format("OnActivityResult requestCode=%s, resultCode=%s, data=%s", requestCode, resultCode, data));

		// A RESULT_OK return for request code 0 restarts the chain from the first step; other
		// request codes and result codes are ignored.
		if (resultCode == RESULT_OK) {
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
	 * Reads the current step and advances the index before dispatching. Example: index 1 runs
	 * CHECK_APP_CONFIG and leaves 2, the next call runs CHECK_AUTH_TOKEN and leaves 3, and the
	 * call after that makes nextStep go to displayActionResult.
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
		} else {
			nextStep();
		}
	}

	/**
	 * Final step of the chain. It opens the main screen when allowed; otherwise, if nothing is
	 * pending, it shows the message of the first entry that was checked and failed, and the
	 * dialog's OK button finishes the activity. Entries that were never checked produce no dialog.
	 */
	private void displayActionResult() {
		if (canOpenMain()) {
			openMain();
		} else if (!delay && !showConfirmDialog && !waitResponse) {
			for (int idx = 0; checkResult != null && idx < checkResult.size(); idx++) {
				// Stops after the first dialog, since the flag set below is read on the next pass.
				if (showConfirmDialog || waitResponse) {
					break;
				}

				StartupValidateResult r = checkResult.get(idx);
				if (!r.result && r.check) {
					showConfirmDialog = true;
					DialogUtils.alertDialogFragment(SplashActivity.this, getSupportFragmentManager(), getResources().getString(R.string.notice), r.message, false, getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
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

	/**
	 * Records a pass even when offline. The offline case is handled by the retry dialog rather
	 * than by the failure dialog in displayActionResult.
	 */
	private void checkNetworkConnection() {
		StartupValidateResult r = getStartupValidateResult(PendingAction.CHECK_NETWORK);
		if (!vn.privanor.yosport.util.Utils.isNetworkConnected(this)) {
			setStartupValidateResult(PendingAction.CHECK_NETWORK, true, "");
			confirmOfflineMode();
		} else {
			setStartupValidateResult(PendingAction.CHECK_NETWORK, true, "");
			dataPersistentHelper.setConnectionMode(1);
			nextStep();
		}
	}

	private void checkApiConnection() {
		// Set before the request so displayActionResult cannot open the main screen while the ping
		// is outstanding.
		waitResponse = true;

		ApiRequestHelper.doGetJson(
				this, this.getClass().getName(),
				baseApplication.getBaseHostV1() + "/pings",
				new TypeToken<ResponseData<String>>() {
				}.getType(), 2,
				new Response.Listener<ResponseData<String>>() {
					@Override
					public void onResponse(@Nullable ResponseData<String> responseData) {
						waitResponse = false;
						// A pass needs a parsed body whose status is 200; any other body, or a
						// request error, records a failure with the no-API message.
						if (responseData != null && responseData.getStatus() == 200) {
							setStartupValidateResult(PendingAction.CHECK_API, true, "");
						} else {
							setStartupValidateResult(PendingAction.CHECK_API, false, getResources().getString(R.string.no_api_connect));
						}
						nextStep();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						waitResponse = false;
						setStartupValidateResult(PendingAction.CHECK_API, false, getResources().getString(R.string.no_api_connect));
						nextStep();
					}
				},
				null
		);
	}

	/**
	 * Validates the stored access token. Every outcome records a pass, so this step never blocks
	 * startup; the session is cleared only when no token exists or the server rejects it.
	 */
	private void checkAuthToken() {
		if (dataPersistentHelper.getAuthToken() == null) {
			setStartupValidateResult(PendingAction.CHECK_AUTH_TOKEN, true, "");
			// Clears every session value together, so no partial login state remains after the
			// token is gone.
			dataPersistentHelper.setAuthToken(null);
			dataPersistentHelper.setLoginUser(null);
			dataPersistentHelper.setMsisdn(null);
			dataPersistentHelper.setUserLogin(false);
			dataPersistentHelper.setCheckAuthToken(false);
			dataPersistentHelper.setViettelParticularContentSmsSyntax(null);

			nextStep();
		} else {

			Map<String, String> params = new HashMap<String, String>();
			params.put("token", vn.privanor.yosport.util.Utils.nvl(dataPersistentHelper.getAuthToken().getAccess_token(), ""));

			// Blocks the final step until one of the two callbacks below clears the flag.
			waitResponse = true;

			ApiRequestHelper.doPost(
					SplashActivity.this,
					this.getClass().getName(),
					baseApplication.getBaseHost() + "/oauth/check_token",
					new TypeToken<CheckToken>() {
					}.getType(),
					params, new Response.Listener<CheckToken>() {
						@Override
						public void onResponse(@Nullable CheckToken checkToken) {
							waitResponse = false;

							// A response whose error field is empty means the token is valid.
							if (checkToken != null && TextUtils.isEmpty(checkToken.getError())) {
								Log.e(TAG, "access_token is valid");
								setStartupValidateResult(PendingAction.CHECK_AUTH_TOKEN, true, "");
								nextStep();
							} else {
								setStartupValidateResult(PendingAction.CHECK_AUTH_TOKEN, true, "");
								// Only an error of "invalid_token", compared ignoring case, clears
								// the session and shows the alert; any other error keeps the
								// session and continues.
								if (checkToken != null && (checkToken.getError() != null) && checkToken.getError().equalsIgnoreCase("invalid_token")) {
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
							// An HTTP 400 status is handled like an invalid token; errors that
							// carry no network response, and other status codes, keep the session
							// and continue.
							if ((error != null) && (error.networkResponse != null)) {
								if (error.networkResponse.statusCode == 400) {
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
							} else {
								nextStep();
							}
						}
					}, null);
		}
	}

	/**
	 * Fetches the app config parameter, whose value is JSON text. The URL takes the form of the v1
	 * host followed by /devices/params?namespace=N&key=K, with N and K read from string resources.
	 */
	private void checkAppConfig() {
		waitResponse = true;

		ApiRequestHelper.doGetJson(
				this, this.getClass().getName(),
				String.format("%s/devices/params?namespace=%s&key=%s", baseApplication.getBaseHostV1(),
						this.getResources().getString(R.string.APP_CONFIG_NAMESPACE),
						this.getResources().getString(R.string.APP_CONFIG_KEY)),
				new TypeToken<ResponseData<SysParam>>() {
				}.getType(),
				new Response.Listener<ResponseData<SysParam>>() {
					@Override
					public void onResponse(@Nullable ResponseData<SysParam> responseData) {
						waitResponse = false;
						// Requires status 200 and a non-null content; otherwise the step fails
						// with the cannot-get-config message.
						if (responseData != null && responseData.getStatus() == 200 && responseData.getContent() != null) {
							SysParam sysParam = responseData.getContent();
							SysParamConfig config = null;
							try {
								// The parameter value is parsed a second time into SysParamConfig;
								// a syntax error leaves config null, which falls into the failure
								// branch below.
								config = gson.fromJson(sysParam.getValue(), new TypeToken<SysParamConfig>() {
								}.getType());
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}

							if (config != null) {
								// Both version lists are put newest first by
								// newestAppVersionComparator before the config is stored.
								if (config.getVersions() != null) {
									Collections.sort(config.getVersions(), newestAppVersionComparator);
								}

								if (config.getDevelopingVersions() != null) {
									Collections.sort(config.getDevelopingVersions(), newestAppVersionComparator);
								}

								// The pass is recorded before any version or operator dialog, so
								// the progress bar advances even if a dialog follows.
								setStartupValidateResult(PendingAction.CHECK_APP_CONFIG, true, "");
								Log.e(TAG, "sysParam.getConfig().getKmCopaAmerica2015Banner()=" + config.getKmCopaAmerica2015Banner());
								Log.e(TAG, "sysParam.getConfig().getViettelAppUrl()=" + config.getViettelAppUrl());

								dataPersistentHelper.setAppConfig(config);

								// The operator prompt is skipped for good once the user picks the
								// third button in confirmNotMobifone. Otherwise it appears only
								// when isMobiProduct holds and the detected operator is missing or
								// has a different code from the constant compared here; a missing
								// operator is passed on as NetworkOperator.Other.
								if (dataPersistentHelper.isStartupDontShowNotMobiDialog()) {
									checkAppVersion(config);
								} else {
									if (vn.privanor.yosport.util.Utils.isMobiProduct(SplashActivity.this)) {
										NetworkOperator no = vn.privanor.yosport.util.Utils.getNetworkOperator(getApplicationContext());
										if (no != null && no.getCode().equals(NetworkOperator.MobiFone.getCode())) {
											checkAppVersion(config);
										} else {
											confirmNotMobifone(config.getViettelAppUrl(), config.getViettelAppPackageName(), no != null ? no : NetworkOperator.Other, config.getViettelAppName());
										}
									} else {
										checkAppVersion(config);
									}
								}
							} else {
								// A failed parse still continues the chain; because the entry is
								// checked and failing, displayActionResult later shows this
								// message and finishes.
								setStartupValidateResult(PendingAction.CHECK_APP_CONFIG, false, getString(R.string.splash_cannot_get_app_config));
								nextStep();
							}
						} else {
							setStartupValidateResult(PendingAction.CHECK_APP_CONFIG, false, getString(R.string.splash_cannot_get_app_config));
							nextStep();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Request errors fail the step in the same way as a bad response.
						waitResponse = false;
						setStartupValidateResult(PendingAction.CHECK_APP_CONFIG, false, getResources().getString(R.string.splash_cannot_get_app_config));
						nextStep();
					}
				},
				null
		);
	}

	/**
	 * Either advances the chain or shows a dialog. A missing config or stored app version ends
	 * startup through finishOnClickListener; a developing or newest version continues; an older
	 * version gets an update prompt.
	 */
	protected void checkAppVersion(SysParamConfig config) {
		if (config == null) {
			showConfirmDialog = true;
			DialogUtils.alertDialogFragment(SplashActivity.this, getSupportFragmentManager(), getResources().getString(R.string.notice),
					getResources().getString(R.string.splash_cannot_get_app_config), false, getResources().getString(R.string.ok), finishOnClickListener);
		} else {
			final MobileAppVersionDTO appVersion = dataPersistentHelper.getAppVersion();
			if (appVersion == null) {
				showConfirmDialog = true;
				DialogUtils.alertDialogFragment(SplashActivity.this, getSupportFragmentManager(), getResources().getString(R.string.notice),
						getResources().getString(R.string.splash_cannot_get_app_config), false, getResources().getString(R.string.ok), finishOnClickListener);
			} else {
				dataPersistentHelper.setAppVersion(appVersion);
				if (dataPersistentHelper.isDevelopingAppVersion()) {
					nextStep();
				} else if (dataPersistentHelper.isNewestAppVersion()) {
					nextStep();
				} else {
					// Update type 1: the update is required, the user can only update or quit
					if (dataPersistentHelper.getNewestAppVersion().getUpdateType() == 1) {
						showConfirmDialog = true;
						// Update type 1 offers only update or quit, so an outdated install can
						// never reach the main screen.
						DialogUtils.alertDialogFragment(SplashActivity.this, getSupportFragmentManager(), getResources().getString(R.string.notice), getString(R.string.splash_app_version_too_old), false,
								"UPDATE", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										showConfirmDialog = false;
										// Opens the link stored on appVersion when present,
										// otherwise the store page for this package name; either
										// way the activity finishes.
										if (!TextUtils.isEmpty(appVersion.getLink())) {
											Intent i = new Intent(Intent.ACTION_VIEW);
											i.setData(Uri.parse(appVersion.getLink()));
											startActivity(i);
											finish();
										} else {
											Intent i = new Intent(Intent.ACTION_VIEW);
											i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
											startActivity(i);
											finish();
										}
									}
								}, getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										showConfirmDialog = false;
										finish();
									}
								});
					} else {
						// Any other update type adds a second button that calls nextStep, so the
						// outdated version may continue.
						showConfirmDialog = true;
						DialogUtils.alertDialogFragment(SplashActivity.this, getSupportFragmentManager(), getResources().getString(R.string.notice), getString(R.string.splash_app_version_too_old), false, "UPDATE", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										showConfirmDialog = false;
										if (!TextUtils.isEmpty(appVersion.getLink())) {
											Intent i = new Intent(Intent.ACTION_VIEW);
											i.setData(Uri.parse(appVersion.getLink()));
											startActivity(i);
											finish();
										} else {
											Intent i = new Intent(Intent.ACTION_VIEW);
											i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
											startActivity(i);
											finish();
										}
									}
								}, "Bỏ qua", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										showConfirmDialog = false;
										nextStep();
									}
								}
						);
					}
				}
			}
		}
	}

	/**
	 * The retry button resets the connection values, clears the results, restarts the chain and
	 * begins a 3000 ms pause; the quit button finishes.
	 */
	private void confirmOfflineMode() {
		showConfirmDialog = true;
		DialogUtils.alertDialogFragment(SplashActivity.this, getSupportFragmentManager(), getResources().getString(R.string.notice),
				"Không có kết nối INTERNET.", false, "Tải lại", new DialogInterface.OnClickListener() {
					public void onClick(@NonNull DialogInterface dialog, int which) {
						dialog.dismiss();
						showConfirmDialog = false;

						// Drops every pending runnable and message on the handler, including an
						// earlier runnDelay or the logo reveal, before the new run is queued.
						handler.removeCallbacksAndMessages(null);

						dataPersistentHelper.setConnectionMode(1);
						dataPersistentHelper.setAutoDetectMsisdn(false);
						dataPersistentHelper.setAutoMsisdn(null);
						dataPersistentHelper.setAutoIpAddress(null);

						initResult();
						handler.post(runnStartingValidate);

						// Example: if the new run passes every step within 1 s,
						// displayActionResult sees delay set and returns; at 3 s runnDelay clears
						// delay and opens the main screen. If a step is still pending at 3 s, its
						// own callback reaches displayActionResult later.
						delay = true;
						handler.postDelayed(runnDelay, 3000);
					}
				}, getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
					public void onClick(@NonNull DialogInterface dialog, int which) {
						dialog.dismiss();
						showConfirmDialog = false;
						finish();
					}
				});
	}

	/**
	 * Chooses the message by operator: NetworkOperator.Other uses a format with only the app name,
	 * any other operator a format with the operator name and the app name. A default app name is
	 * used when the config gives none.
	 */
	private void confirmNotMobifone(final String otherAppUrl, final String viettelAppPackageName, NetworkOperator no, String viettelAppName) {
		showConfirmDialog = true;
		if (TextUtils.isEmpty(viettelAppName)) {
			viettelAppName = "Xem bóng đá";
		}
		String message;

		if (no.equals(NetworkOperator.Other)) {
			message = String.format(getResources().getString(R.string.splash_not_mobifone_other), viettelAppName);
		} else {
			message = String.format(getResources().getString(R.string.splash_not_mobifone), no.getName(), viettelAppName);
		}

		DialogUtils.alertDialogFragment(SplashActivity.this, getSupportFragmentManager(), getResources().getString(R.string.notice),
				message,
				false,
				"Đồng ý",
				new DialogInterface.OnClickListener() {
					public void onClick(@NonNull DialogInterface dialog, int which) {
						dialog.dismiss();
						showConfirmDialog = false;

						// Launches the other app if it is installed, otherwise opens otherAppUrl;
						// startup ends here in both cases.
						if (vn.privanor.yosport.util.Utils.isAppInstalled(SplashActivity.this, viettelAppPackageName)) {
							Intent launchIntent = getPackageManager().getLaunchIntentForPackage(viettelAppPackageName);
							startActivity(launchIntent);
							finish();
						} else {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(otherAppUrl)));
							finish();
						}
					}
				},
				"Bỏ qua",
				new DialogInterface.OnClickListener() {
					public void onClick(@NonNull DialogInterface dialog, int which) {
						dialog.dismiss();
						showConfirmDialog = false;
						// Continues to the version check with the config that checkAppConfig
						// stored.
						checkAppVersion(dataPersistentHelper.getAppConfig());
					}
				},
				"Không hiện",
				new DialogInterface.OnClickListener() {
					public void onClick(@NonNull DialogInterface dialog, int which) {
						dialog.dismiss();
						showConfirmDialog = false;
						// Persists the opt-out, so on later launches checkAppConfig goes straight
						// to checkAppVersion.
						dataPersistentHelper.setStartupDontShowNotMobiDialog(true);
						checkAppVersion(dataPersistentHelper.getAppConfig());
					}
				});
	}

	/**
	 * Shared button handler for dialogs that end startup: it clears the dialog flag and finishes
	 * the activity.
	 */
	private final DialogInterface.OnClickListener finishOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			showConfirmDialog = false;
			finish();
		}
	};

	/**
	 * The caller has already cleared the session; OK only resumes the chain, so startup continues
	 * signed out.
	 */
	private void alertInvalidToken() {
		showConfirmDialog = true;
		DialogUtils.alertDialogFragment(SplashActivity.this,
				getSupportFragmentManager(),
				getResources().getString(R.string.notice),
				getResources().getString(R.string.invalid_token_dialog_message2),
				false,
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(@NonNull DialogInterface dialog, int which) {
						dialog.dismiss();
						showConfirmDialog = false;
						nextStep();
					}
				}
		);
	}

	/**
	 * Central dispatcher called by every step and every continuing dialog. Indexes below -1 are
	 * raised to -1, and an index at or past the end hands over to displayActionResult.
	 */
	final void nextStep() {
		if (currActionIndex < -1) {
			currActionIndex = -1;
		}

		if (currActionIndex >= pendingActions.length) {
			displayActionResult();
		} else {
			handlePendingAction();
		}
	}

	/**
	 * Logs the device before opening the main screen. Either callback opens MainDrawerActivity,
	 * and mainOpened lets only the first one do it.
	 */
	private void openMain() {
		mainOpened = false;

		ApiFunctionHelper.logDevice(
				this, this.getClass().getName(),
				new Response.Listener<ResponseData>() {
					@Override
					public void onResponse(ResponseData response) {
						if (!mainOpened) {
							Intent intent = new Intent(SplashActivity.this, MainDrawerActivity.class);
							startActivity(intent);
							finish();
							mainOpened = true;
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!mainOpened) {
							Intent intent = new Intent(SplashActivity.this, MainDrawerActivity.class);
							startActivity(intent);
							finish();
							mainOpened = true;
						}
					}
				});
	}

	/**
	 * Linear lookup by action; returns null when the list is null or no entry matches.
	 */
	private StartupValidateResult getStartupValidateResult(PendingAction act) {
		if (checkResult != null) {
			for (StartupValidateResult s : checkResult) {
				if (s.action.equals(act)) {
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * Updates every entry with a matching action and marks it checked. Progress advances only on a
	 * pass: with all three steps passing, the bar reaches 3, its maximum.
	 */
	private void setStartupValidateResult(PendingAction act, boolean result, String message) {
		if (checkResult != null) {
			for (StartupValidateResult s : checkResult) {
				if (s.action.equals(act)) {
					s.result = result;
					s.message = message;
					s.check = true;
				}
			}
		}
		if (result) {
			progressBarProgress++;
			progressBar.setProgress(progressBarProgress);
		}
	}
}

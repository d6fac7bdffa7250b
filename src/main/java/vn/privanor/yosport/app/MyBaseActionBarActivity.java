/*
 * Base activity that wraps each subclass's content layout in a shared container next to an
 * ErrorView notice, listens for the SMS-token redeem broadcast while resumed, and runs the 3G
 * charge, auto-login and user-detail flow. onCreate builds the helpers, calls onBeforeCreate,
 * inflates the layout from getContentLayout into content_container, then calls onAfterCreate and
 * hides the notice. Subclasses plug in through the empty hook methods. The auto-login success path
 * stores the token, login flag and msisdn in dataPersistentHelper and then calls getUserDetail,
 * which reads those values back to pick which user-detail request to send.
 */
package vn.privanor.yosport.app;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.jalsavan.library.app.BaseActionBarActivity;
import com.jalsavan.library.app.BaseDialogFragment;

import tr.xip.errorview.ErrorView;

import vn.privanor.yosport.R;
import vn.privanor.yosport.app.dialog.ChooseSubsPackageDialog;
import vn.privanor.yosport.listener.MyBaseActivityListener;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.CustomerAccount;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.receiver.ViettelRedeemSmsTokenReceiver;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.SharedPreferencesHelper;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;
import vn.privanor.yosport.volley.UserDetailResponseListener;

public class MyBaseActionBarActivity extends BaseActionBarActivity implements MyBaseActivityListener {

	private static final String TAG = MyBaseActionBarActivity.class.getSimpleName();
	protected DataPersistentHelper dataPersistentHelper;
	protected GoogleAnalyticsHelper gaHelper;
	protected BaseApplication baseApplication;
	/**
	 * onResume registers and onPause unregisters whatever this field holds, so it must hold the
	 * same instance across that pair.
	 */
	protected ViettelRedeemSmsTokenReceiver viettelRedeemSmsTokenReceiver;

	protected View mainView;

	/**
	 * Filled from getContentLayout during onCreate; 0 means nothing is inflated into the
	 * container.
	 */
	@LayoutRes
	protected int contentResId;
	protected FrameLayout contentContainer;
	protected ErrorView errorView;
	protected View contentLayout;
	/**
	 * Starts true so the hideNoticeFragment call at the end of onCreate passes the noticeShown
	 * half of its guard and can hide the error view.
	 */
	protected boolean noticeShown = true;
	
	public MyBaseActionBarActivity() {
		super();
		// On success it shows the result dialog and then runs the
		// afterViettelRedeemSmsTokenSuccess hook; on failure it only logs.
		viettelRedeemSmsTokenReceiver = new ViettelRedeemSmsTokenReceiver() {
			
			@Override
			public void onSuccess() {
				Log.e(TAG, "viettelRedeemSmsTokenReceiver.onSuccess");
				showViettelRedeemSmsTokenResultDialog();
				afterViettelRedeemSmsTokenSuccess();
			}

			@Override
			public void onFailed() {
				Log.e(TAG, "viettelRedeemSmsTokenReceiver.onFailed");
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataPersistentHelper = new DataPersistentHelper(
				new SharedPreferencesHelper(this));
		// Both casts require the application object to be a BaseApplication, otherwise onCreate
		// throws ClassCastException here.
		gaHelper = ((BaseApplication) getApplicationContext())
				.getGoogleAnalyticsHelper();
		baseApplication = (BaseApplication) getApplicationContext();
		// Runs before setContentView, so contentContainer, errorView and contentLayout are not yet
		// assigned by this onCreate when the hook runs.
		onBeforeCreate(savedInstanceState);
		setContentView(R.layout.base_notice_container_activity);
		contentContainer = (FrameLayout) findViewById(R.id.content_container);
		errorView = (ErrorView) findViewById(R.id.error_view);

		// Subclasses return their layout id from getContentLayout; the default 0 leaves the
		// container empty.
		setContentResId(getContentLayout());
		if (contentResId != 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated without a parent; addView then attaches it to the FrameLayout.
			contentLayout = inflater.inflate(contentResId, null, false);
			if (contentLayout != null) {
				contentContainer.addView(contentLayout);
			}
		}
		// Runs with the views wired up; hideNoticeFragment afterwards shows the content container
		// and hides the error view.
		onAfterCreate(savedInstanceState);
		hideNoticeFragment();
	}

	@LayoutRes
	public int getContentLayout() {
		return 0;
	}

	public void onBeforeCreate(Bundle savedInstanceState) {
	}

	public void onAfterCreate(Bundle savedInstanceState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns Facebook app event logging on while resumed; onPause turns it off again.
		AppEventsLogger.activateApp(this);
		// Results are delivered only between onResume and onPause; a broadcast sent while paused
		// does not reach this receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(viettelRedeemSmsTokenReceiver, new IntentFilter("VIETTEL_REDEEM_SMS_TOKEN_RESULT"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(viettelRedeemSmsTokenReceiver);
	}

	/**
	 * Appends the formatted expiry date only when the stored login user passes isOtherCustomer,
	 * has accounts, and getUniqueCashCustomerAccount returns an account with an expiry date. Each
	 * other case, including no stored user, shows the plain success text.
	 */
	protected void showViettelRedeemSmsTokenResultDialog() {
		CustomerTO customer = dataPersistentHelper.getLoginUser();
		if (customer != null && dataPersistentHelper.isOtherCustomer(customer) && customer.getAccounts() != null) {
			CustomerAccount ca = customer.getUniqueCashCustomerAccount();
			if (ca != null && ca.getExpiredDate() != null) {
				DialogUtils.alertDialogFragment(MyBaseActionBarActivity.this, getSupportFragmentManager(),
						getResources().getString(R.string.notice),
						getResources().getString(R.string.viettel_sms_particular_content_successful) + String.format(". Bạn được xem đến %s",
								Utils.formatViettelExpireTime(ca.getExpiredDate())),
						true,
						getResources().getString(R.string.ok),
						null);
			} else {
				DialogUtils.alertDialogFragment(MyBaseActionBarActivity.this, getSupportFragmentManager(),
						getResources().getString(R.string.notice),
						getResources().getString(R.string.viettel_sms_particular_content_successful),
						true,
						getResources().getString(R.string.ok),
						null);
			}
		} else {
			DialogUtils.alertDialogFragment(MyBaseActionBarActivity.this, getSupportFragmentManager(),
					getResources().getString(R.string.notice),
					getResources().getString(R.string.viettel_sms_particular_content_successful),
					true,
					getResources().getString(R.string.ok),
					null);
		}
	}

	public void afterViettelRedeemSmsTokenSuccess() {
	}

	/**
	 * Moves only from shown to hidden and does nothing while paused, so a call made while paused
	 * leaves noticeShown true and the notice stays up.
	 */
	public void hideNoticeFragment() {
		if (noticeShown && !paused) {
			if (errorView != null) {
				// Clears the message and retry callback so a later show does not reuse them.
				errorView.setSubtitle("");
				errorView.setOnRetryListener(null);
				errorView.setVisibility(View.GONE);
			}

			noticeShown = false;
			if (contentContainer != null) {
				contentContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Acts only when the notice is hidden and not paused, so a second call while it is already
	 * shown does not replace the message or retry listener.
	 */
	public void showNoticeFragment(String error,
			ErrorView.RetryListener retryListener) {
		if (!noticeShown && !paused) {
			if (errorView != null) {
				errorView.setSubtitle(error);
				errorView.setOnRetryListener(retryListener);
				errorView.setVisibility(View.VISIBLE);
			}
			noticeShown = true;
			if (contentContainer != null) {
				contentContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Uses the generic notice_error text and no retry listener.
	 */
	public void showNoticeFragment() {
		showNoticeFragment(getResources().getString(R.string.notice_error),
				null);
	}

	public void doPostViettelWapCharge() {
		NavigationUtils.navViettelWapChargingActivity(this);
	}

	/**
	 * Logs the register-button screen on every call. Only status 1 with a non-empty msisdn counts
	 * as success, which then auto-logs in with that msisdn and the local IP address. For example,
	 * status 1 with an empty msisdn shows the failure toast.
	 */
	public void afterViettelWapCharge(String msisdn, int status) {
		gaHelper.screenPayment(Constant.ViettelGaConversionScreen.ViettelWapWebRegisterButton);

		if (status == 1 && !TextUtils.isEmpty(msisdn)) {
			DialogUtils.toast(MyBaseActionBarActivity.this, R.string.billing_subs_successful);
			gaHelper.eventRegSubs3G("DK");
			gaHelper.screenPayment(Constant.ViettelGaConversionScreen.ViettelWapSuccessful);
			doViettelAutoLogin3G(msisdn, Utils.getLocalIpAddress());
		} else {
			DialogUtils.toast(MyBaseActionBarActivity.this, R.string.billing_subs_failed);
		}

	}

	/**
	 * Sends the auto-login request tagged with the concrete class name. An empty msisdn shows the
	 * not-existed toast without sending a request or calling onViettelAutoLogin3GFailed.
	 */
	public void doViettelAutoLogin3G(final String msisdn, String ipAddress) {
		if (!TextUtils.isEmpty(msisdn)) {
			ApiFunctionHelper.doViettelAutoLogin3G(this,
					getClass().getName(),
					msisdn,
					ipAddress, new Response.Listener<AuthToken>() {

						@Override
						public void onResponse(@Nullable AuthToken entity) {
							// A response with an access token but a non-empty error still counts
							// as failure. A null entity or an empty access token only shows
							// login_failed and calls neither hook.
							if (entity != null && !TextUtils.isEmpty(entity.getAccess_token())) {
								if (!TextUtils.isEmpty(entity.getError())) {
									DialogUtils.toast(MyBaseActionBarActivity.this,
											R.string.auto_login_msisdn_not_existed);
									onViettelAutoLogin3GFailed(msisdn);
								} else {
									// The token and login flag are stored before getUserDetail
									// reads them. setUserLogin receives true here because the
									// error was checked empty just above.
									dataPersistentHelper.setAuthToken(entity);
									dataPersistentHelper
											.setUserLogin(TextUtils.isEmpty(entity.getError()));
									ApiFunctionHelper
											.getViettelParticularContentSmsSyntax(
													MyBaseActionBarActivity.this,
													getClass().getName());
									// Stored before getUserDetail, whose mobi-product branch needs
									// a non-empty msisdn to fetch by msisdn.
									dataPersistentHelper.setMsisdn(msisdn);
									DialogUtils.toast(
											MyBaseActionBarActivity.this,
											"Xin chào thuê bao "
													+ Utils.normalizeMsisdnWithZero(msisdn)
													+ ". Bạn đã đăng nhập thành công");
									onViettelAutoLogin3GSuccess(msisdn);
									getUserDetail();
								}
							} else {
								DialogUtils.toast(MyBaseActionBarActivity.this,
										R.string.login_failed);
							}

						}
					}, new BadRequestResponseErrorListener(this, null) {
						@Override
						public void onBadRequestResponse(VolleyError error) {
							// The toast and the failure hook are run through runOnUiThread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtils
											.toast(MyBaseActionBarActivity.this,
													R.string.auto_login_msisdn_not_existed);
									onViettelAutoLogin3GFailed(msisdn);
								}
							});

						}
					}, null);
		} else {
			DialogUtils.toast(MyBaseActionBarActivity.this,
					R.string.auto_login_msisdn_not_existed);
		}
	}

	public void onViettelAutoLogin3GSuccess(String msisdn) {
	}

	public void onViettelAutoLogin3GFailed(String msisdn) {
	}

	/**
	 * Picks the request from product type and stored state. A mobi product with a stored msisdn
	 * and login flag fetches by msisdn; otherwise a stored access token fetches by token. With
	 * neither, only afterGetUserDetail runs, without the success or failure hook. Example: a
	 * non-mobi product with no stored token runs only afterGetUserDetail.
	 */
	public void getUserDetail() {
		if (Utils.isMobiProduct(MyBaseActionBarActivity.this)) {
			String msisdn = dataPersistentHelper.getMsisdn();
			if (!TextUtils.isEmpty(msisdn) && dataPersistentHelper.isUserLogin()) {
				ApiFunctionHelper.getUserDetail(this, getClass().getName(),
						dataPersistentHelper.getMsisdn(), new UserDetailResponseListener(null,
								dataPersistentHelper) {
					@Override
					public void onResponse(@Nullable ResponseData<CustomerTO> responseData) {
						// super.onResponse, built with dataPersistentHelper, runs before the
						// stored login user is read below.
						super.onResponse(responseData);
						if (responseData != null
								&& responseData.getStatus() == 200) {
							afterGetUserDetail();
							if (dataPersistentHelper.getLoginUser() != null) {
								gaHelper.eventUser(dataPersistentHelper.getLoginUser());
							}
							onGetUserDetailAfterAutoLogin3GSuccess();
						} else {
							DialogUtils.toast(MyBaseActionBarActivity.this,
									R.string.get_user_detail_failed);
							onGetUserDetailAfterAutoLogin3GFailed();
						}
					}
				}, null, null);
			} else {
				// Fallback for a mobi product without a stored msisdn or login flag: fetch by
				// access token if one is stored.
				AuthToken authToken = dataPersistentHelper.getAuthToken();
				if (authToken != null && !TextUtils.isEmpty(authToken.getAccess_token())) {
					ApiFunctionHelper.getViettelUserDetailByAccessToken(this, getClass().getName(), new UserDetailResponseListener(null, dataPersistentHelper) {
						@Override
						public void onResponse(@Nullable ResponseData<CustomerTO> responseData) {
							super.onResponse(responseData);
							if (responseData != null && responseData.getStatus() == 200) {
								afterGetUserDetail();
								if (dataPersistentHelper.getLoginUser() != null) {
									gaHelper.eventUser(dataPersistentHelper.getLoginUser());
								}
								onGetUserDetailAfterAutoLogin3GSuccess();
							} else {
								DialogUtils.toast(MyBaseActionBarActivity.this, R.string.get_user_detail_failed);
								onGetUserDetailAfterAutoLogin3GFailed();
							}
						}
					}, null);
				} else {
					afterGetUserDetail();
				}
			}
		} else {
			// Non-mobi products always go by access token and never by msisdn.
			AuthToken authToken = dataPersistentHelper.getAuthToken();
			if (authToken != null && !TextUtils.isEmpty(authToken.getAccess_token())) {
				ApiFunctionHelper.getViettelUserDetailByAccessToken(this, getClass().getName(), new UserDetailResponseListener(null, dataPersistentHelper) {
					@Override
					public void onResponse(@Nullable ResponseData<CustomerTO> responseData) {
						super.onResponse(responseData);
						if (responseData != null && responseData.getStatus() == 200) {
							afterGetUserDetail();
							if (dataPersistentHelper.getLoginUser() != null) {
								gaHelper.eventUser(dataPersistentHelper.getLoginUser());
							}
							onGetUserDetailAfterAutoLogin3GSuccess();
						} else {
							DialogUtils.toast(MyBaseActionBarActivity.this, R.string.get_user_detail_failed);
							onGetUserDetailAfterAutoLogin3GFailed();
						}
					}
				},null);
			} else {
				afterGetUserDetail();
			}
		}
	}

	/**
	 * No-op hooks for subclasses; afterGetUserDetail runs on a successful fetch and also when no
	 * request is sent at all.
	 */
	public void afterGetUserDetail() {}

	public void onGetUserDetailAfterAutoLogin3GSuccess() {}

	public void onGetUserDetailAfterAutoLogin3GFailed() {}

	@Override
	public DataPersistentHelper getDataPersistentHelper() {
		return dataPersistentHelper;
	}

	@Override
	public void setDataPersistentHelper(DataPersistentHelper dataPersistentHelper) {
		this.dataPersistentHelper = dataPersistentHelper;
	}

	public View getMainView() {
		return mainView;
	}

	public void setMainView(View mainView) {
		this.mainView = mainView;
	}

	@Override
	public GoogleAnalyticsHelper getGaHelper() {
		return gaHelper;
	}

	@Override
	public void setGaHelper(GoogleAnalyticsHelper gaHelper) {
		this.gaHelper = gaHelper;
	}

	@Override
	public BaseApplication getBaseApplication() {
		return baseApplication;
	}

	@Override
	public void setBaseApplication(BaseApplication baseApplication) {
		this.baseApplication = baseApplication;
	}

	public ViettelRedeemSmsTokenReceiver getViettelRedeemSmsTokenReceiver() {
		return viettelRedeemSmsTokenReceiver;
	}

	public void setViettelRedeemSmsTokenReceiver(ViettelRedeemSmsTokenReceiver viettelRedeemSmsTokenReceiver) {
		this.viettelRedeemSmsTokenReceiver = viettelRedeemSmsTokenReceiver;
	}

	public FrameLayout getContentContainer() {
		return contentContainer;
	}

	public void setContentContainer(FrameLayout contentContainer) {
		this.contentContainer = contentContainer;
	}

	@LayoutRes
	public int getContentResId() {
		return contentResId;
	}

	public void setContentResId(@LayoutRes int contentResId) {
		this.contentResId = contentResId;
	}

	/**
	 * Only sets the field; it does not add the view to contentContainer.
	 */
	public void setContentLayout(View contentLayout) {
		this.contentLayout = contentLayout;
	}

	public boolean isNoticeShown() {
		return noticeShown;
	}

	/**
	 * Changes only the flag, not view visibility, so it decides whether later show or hide calls
	 * act.
	 */
	public void setNoticeShown(boolean noticeShown) {
		this.noticeShown = noticeShown;
	}

	/**
	 * Each package button first runs the superclass click handling, then starts the day, week or
	 * month SMS registration and logs its matching event code. The dialog is shown under a fixed
	 * tag.
	 */
	protected void showChooseSubsPackageDialog(int from, String msisdn) {
		ChooseSubsPackageDialog subsDialog = ChooseSubsPackageDialog.instance(from, msisdn);

		subsDialog.setPackageDayClickListener(new BaseDialogFragment.DialogButtonClickListener(subsDialog) {
			@Override
			public void onClick(View v) {
				super.onClick(v);

				ApiFunctionHelper.doSmsRegisterDay(MyBaseActionBarActivity.this);
				gaHelper.eventRegSubsSms("BD1");
			}
		});

		subsDialog.setPackageWeekClickListener(new BaseDialogFragment.DialogButtonClickListener(subsDialog) {
			@Override
			public void onClick(View v) {
				super.onClick(v);

				ApiFunctionHelper.doSmsRegisterWeek(MyBaseActionBarActivity.this);
				gaHelper.eventRegSubsSms("BD7");
			}
		});

		subsDialog.setPackageMonthClickListener(new BaseDialogFragment.DialogButtonClickListener(subsDialog) {
			@Override
			public void onClick(View v) {
				super.onClick(v);

				ApiFunctionHelper.doSmsRegisterMonth(MyBaseActionBarActivity.this);
				gaHelper.eventRegSubsSms("BD30");
			}
		});

		showSupportDialogFragment(subsDialog, "showChooseSubsPackageDialog");
	}
}

/*
 * Handles a rejected login token in an Activity by showing one relogin dialog at a time and
 * carrying out the user's choice. The showDialog flag blocks a second dialog, and the default
 * callbacks, the AlertDialog buttons and its cancel listener each clear it. Relogin logs out on
 * the server and clears the stored session whether that call succeeds or fails. It then either
 * logs in again automatically with the stored number and IP address or sends the user to the login
 * screen. Change password starts an SMS flow chosen by product and carrier checks.
 */
package vn.privanor.yosport.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalsavan.library.listener.ShowSupportDialogFragmentListener;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;
import com.jalsavan.library.util.NetworkOperator;

import vn.privanor.yosport.MainDrawerActivity;
import vn.privanor.yosport.R;
import vn.privanor.yosport.app.dialog.InvalidTokenDialog;
import vn.privanor.yosport.listener.InvalidTokenListener;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;

public class InvalidTokenHelper {

	private final Activity context;

	/**
	 * Receives the dialog's choices; the constructor installs a default that runs the flows below,
	 * and setListener may replace it.
	 */
	private InvalidTokenListener listener;

	/**
	 * True while a dialog from showDialog is open; it keeps repeated token errors from stacking
	 * dialogs.
	 */
	private boolean showDialog;

	private final DataPersistentHelper dataPersistentHelper;

	private final SwipeRefreshLayoutListener swipeRefreshLayoutListener;

	/**
	 * Runs after the local session has been cleared. Only the mobile-product branch tries
	 * automatic login, and only when auto-detection is on and both a number and an IP are stored.
	 * Every other path ends at the login screen, except the last branch, which only shows a toast.
	 */
	private void afterLogoutSuccessfully() {
		if (Utils.isMobiProduct(this.context)) {
			if (dataPersistentHelper.isAutoDetectMsisdn()
					&& !TextUtils.isEmpty(dataPersistentHelper.getAutoMsisdn())
					&& !TextUtils.isEmpty(dataPersistentHelper
							.getAutoIpAddress())) {

				// Read once into finals so the callbacks use the same number that was sent with
				// the request.
				final String msisdn = dataPersistentHelper.getAutoMsisdn();
				final String ip = dataPersistentHelper.getAutoIpAddress();

				ApiFunctionHelper.doAutoLogin3G(this.context,
						this.context.getClass().getName(), msisdn, ip,
						new Response.Listener<AuthToken>() {
							@Override
							public void onResponse(@Nullable AuthToken entity) {
								// A null response, any error text or an empty access token counts
								// as failure: a toast and a cleared-top move to login run on the
								// UI thread.
								if (entity == null
										|| !TextUtils.isEmpty(entity.getError())
										|| TextUtils.isEmpty(entity
												.getAccess_token())) {
									InvalidTokenHelper.this.context
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													DialogUtils
															.toast(context,
																	"Đăng nhập thất bại.");

													// nav to login activity
													NavigationUtils
															.navReloginAndClearTop(context);
												}
											});

									// Nothing is stored on failure. On success, the token is saved
									// and the user marked logged in (true, since the error was
									// checked empty). The SMS syntax is then requested. If the
									// stored number is missing or differs and the activity is the
									// main drawer, the number is saved and user details are
									// reloaded.
									return;
								}

								// set auth token
								dataPersistentHelper
										.setAuthToken(entity);

								// set user login
								dataPersistentHelper
										.setUserLogin(TextUtils.isEmpty(entity.getError()));

								// get viettel syntax
								ApiFunctionHelper
										.getViettelParticularContentSmsSyntax(
												context, getClass().getName());

								// reload user info and package info
								if ((dataPersistentHelper.getMsisdn() == null
										|| !dataPersistentHelper.getMsisdn()
												.equalsIgnoreCase(msisdn))
										&& context instanceof MainDrawerActivity) {
									// set msisdn
									dataPersistentHelper.setMsisdn(msisdn);
									((MainDrawerActivity) context)
											.getUserDetail();
								}

								// Greets the subscriber with the number formatted by
								// Utils.normalizeMsisdnWithZero.
								DialogUtils.toast(context, "Xin chào thuê bao "
										+ Utils.normalizeMsisdnWithZero(msisdn)
										+ ". Bạn đã đăng nhập thành công");
							}
						},
						new BadRequestResponseErrorListener(this.context,
								this.swipeRefreshLayoutListener) {

							// A bad-request reply to auto-login gets the same failure handling: a
							// toast and the login screen, on the UI thread.
							@Override
							public void onBadRequestResponse(VolleyError error) {
								InvalidTokenHelper.this.context
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												com.jalsavan.library.util.DialogUtils
														.toast(context,
																"Đăng nhập thất bại.");

												// nav to login activity
												NavigationUtils
														.navReloginAndClearTop(InvalidTokenHelper.this.context);
											}
										});
							}
						}, this.swipeRefreshLayoutListener);

			} else {// not auto-detect

				// nav to login activity
				NavigationUtils.navReloginAndClearTop(this.context);
			}
		} else if (Utils.isViettelTelco(this.context)) {

			// nav to login activity
			NavigationUtils.navReloginAndClearTop(this.context);
		} else {

			// Products outside both checks get only the not_viettel_message toast and are not sent
			// to login.
			DialogUtils.toast(this.context, R.string.not_viettel_message);
		}
	}

	/**
	 * Shorter form that passes a null swipe-refresh listener.
	 */
	public InvalidTokenHelper(Activity context,
			final DataPersistentHelper dataPersistentHelper) {
		this(context, null, dataPersistentHelper);
	}

	public InvalidTokenHelper(Activity context,
			SwipeRefreshLayoutListener swipeRefreshLayoutListener,
			final DataPersistentHelper dataPersistentHelper) {
		this.context = context;
		this.showDialog = false;
		this.dataPersistentHelper = dataPersistentHelper;
		this.swipeRefreshLayoutListener = swipeRefreshLayoutListener;
		// Default listener; each callback first clears showDialog, which is what resets the flag
		// on the fragment dialog path.
		this.listener = new InvalidTokenListener() {
			@Override
			public void onRelogin() {
				showDialog = false;

				try {
					// Logout success and failure run identical steps: they clear the token, user,
					// number and both flags, request the SMS syntax, then call
					// afterLogoutSuccessfully. A failed server logout therefore still ends the
					// local session.
					ApiFunctionHelper.doLogout(
							context,
							context.getClass().getName(),
							swipeRefreshLayoutListener,
							dataPersistentHelper,
							new Response.Listener<ResponseData>() {

								@Override
								public void onResponse(ResponseData response) {
									dataPersistentHelper
											.setAuthToken(null);
									dataPersistentHelper
											.setLoginUser(null);
									dataPersistentHelper.setMsisdn(null);
									dataPersistentHelper
											.setUserLogin(false);
									dataPersistentHelper
											.setCheckAuthToken(false);

									// get viettel syntax
									ApiFunctionHelper
											.getViettelParticularContentSmsSyntax(
													context,
													this.getClass().getName());

									afterLogoutSuccessfully();

								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									dataPersistentHelper
											.setAuthToken(null);
									dataPersistentHelper
											.setLoginUser(null);
									dataPersistentHelper.setMsisdn(null);
									dataPersistentHelper
											.setUserLogin(false);
									dataPersistentHelper
											.setCheckAuthToken(false);

									// get viettel syntax
									ApiFunctionHelper
											.getViettelParticularContentSmsSyntax(
													context,
													this.getClass().getName());

									afterLogoutSuccessfully();
								}
							});
				} catch (Exception e) {
					// An exception thrown while starting logout is printed and swallowed; no
					// clearing or navigation happens then.
					e.printStackTrace();
				}
			}

			@Override
			public void onChangePassword() {
				showDialog = false;

				if (Utils.isMobiProduct(context)) {
					NetworkOperator networkOperator = Utils
							.getNetworkOperator(context
									.getApplicationContext());
					// The SMS forgot-password flow starts only when the detected operator equals
					// the one constant tested here. A null or different operator gets an
					// explanatory dialog instead, with the activity passed as support-dialog
					// listener only if it implements that interface.
					if (networkOperator != null
							&& networkOperator
									.equals(NetworkOperator.MobiFone)) {
						ApiFunctionHelper.doSmsForgotPassword(context);
					} else {

						DialogUtils
								.showNotMobifoneNumberDialog(
										context,
										context instanceof ShowSupportDialogFragmentListener ? (ShowSupportDialogFragmentListener) context
												: null,
										networkOperator,
										dataPersistentHelper.getAppConfig());
					}
				} else if (Utils.isViettelTelco(context)) {
					// The second carrier check uses its own daily SMS forgot-password flow.
					ApiFunctionHelper.doViettelSmsForgotPasswordDay(context);
				} else {
					DialogUtils.toast(context, R.string.not_viettel_message);
				}
			}

			@Override
			public void onClose() {
				showDialog = false;
			}
		};
	};

	/**
	 * Shows the invalid-token dialog unless one is already open or the token's error equals
	 * "unauthorized" in any letter case. A null token still gets the dialog.
	 */
	public void showDialog(final AuthToken authToken) {
		if (showDialog) {
			return;
		}

		if (authToken != null && !TextUtils.isEmpty(authToken.getError())
				&& authToken.getError().equalsIgnoreCase("unauthorized")) {
			return;
		}

		// Activities that host support dialog fragments get an InvalidTokenDialog wired to the
		// listener; others get a plain AlertDialog.
		if (context instanceof ShowSupportDialogFragmentListener) {
			InvalidTokenDialog invalidTokenDialog = new InvalidTokenDialog();

			invalidTokenDialog.setListener(this.listener);

			((ShowSupportDialogFragmentListener) context)
					.showSupportDialogFragment(invalidTokenDialog,
							"InvalidTokenDialog");
			// Set once the fragment is handed over; only the listener's callbacks clear it on this
			// path.
			showDialog = true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			AlertDialog alertDialog = builder
					.setTitle(R.string.invalid_token_dialog_title)
					.setMessage(R.string.invalid_token_dialog_message)
					.setPositiveButton(
							R.string.invalid_token_dialog_bt_login,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Each button dismisses, clears the flag itself, then calls
									// the listener if there is one, so a replaced listener need
									// not reset the flag.
									dialog.dismiss();
									showDialog = false;
									if (listener != null) {
										listener.onRelogin();
									}
								}
							})
					.setNeutralButton(
							R.string.invalid_token_dialog_bt_change_pass,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									showDialog = false;
									if (listener != null) {
										listener.onChangePassword();
									}
								}
							})
					.setNegativeButton(R.string.close,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									showDialog = false;
									if (listener != null) {
										listener.onClose();
									}
								}
							}).create();

			// Cancelling without a button, for example with Back, also clears the flag so the next
			// token error can show the dialog again.
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showDialog = false;
				}
			});
			alertDialog.show();
			showDialog = true;
		}
	}

	public InvalidTokenListener getListener() {
		return listener;
	}

	public void setListener(InvalidTokenListener listener) {
		this.listener = listener;
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

}

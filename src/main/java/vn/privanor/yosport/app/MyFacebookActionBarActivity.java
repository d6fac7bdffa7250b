/*
 * Adds Facebook login, sharing, app invites and account linking on top of the swipe-refresh
 * activity. onCreate builds a FacebookHelper, asks the overridable init methods for the share
 * callback, login callback and profile tracker, hands them to the helper, and only then runs the
 * helper's onCreate. Activity results, saved state and destroy are forwarded to the helper.
 * Linking and unlinking send the current Facebook identity or the stored social id to the backend
 * through ApiFunctionHelper, then refresh the user with getUserDetail. logOut clears the stored
 * session whether the server call succeeds or fails, then signs out of Facebook.
 */
package vn.privanor.yosport.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.util.Arrays;

import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.dto.SocialCustomerTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.FacebookHelper;
import vn.privanor.yosport.util.Utils;

public class MyFacebookActionBarActivity extends
		MySwipeRefreshActionBarActivity {

	private static final String TAG = MyFacebookActionBarActivity.class
			.getSimpleName();

	protected FacebookHelper facebookHelper;

	protected FacebookCallback<Sharer.Result> facebookShareCallback;

	protected FacebookCallback<LoginResult> facebookLoginCallback;

	protected ProfileTracker facebookProfileTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebookHelper = new FacebookHelper(this);
		facebookShareCallback = initFacebookShareCallback();
		// facebookHelper is already assigned at this point, so the default login callback and
		// profile tracker are built around the helper rather than around null.
		facebookLoginCallback = initFacebookLoginCallback();
		facebookProfileTracker = initFacebookProfileTracker();
		facebookHelper.setShareCallback(facebookShareCallback);
		facebookHelper.setLoginCallback(facebookLoginCallback);
		facebookHelper.setProfileTracker(facebookProfileTracker);
		// Runs after the three setters so the helper starts with the callbacks in place.
		facebookHelper.onCreate(savedInstanceState);
	}

	/**
	 * Subclasses override these three factories to swap in their own handlers. They run inside
	 * super.onCreate, so an override cannot rely on fields that the subclass's own onCreate sets
	 * afterwards.
	 */
	public FacebookCallback<Sharer.Result> initFacebookShareCallback() {
		return new FacebookHelper.MyFacebookShareCallback(this);
	}

	public FacebookCallback<LoginResult> initFacebookLoginCallback() {
		return new FacebookHelper.MyFacebookLoginCallback(facebookHelper);
	}

	public ProfileTracker initFacebookProfileTracker() {
		return new FacebookHelper.MyProfileTracker(facebookHelper);
	}

	public void showFacebookAppInviteDialog() {
		String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
		String previewImageUrl = "https://images.example/app_invite_preview.jpg";

		// When the invite dialog cannot be shown, the call does nothing.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(appLinkUrl)
					.setPreviewImageUrl(previewImageUrl).build();
			AppInviteDialog.show(this, content);
		}
	}

	/**
	 * Needs both a current Facebook access token and a profile; if either is missing, an error
	 * dialog is shown whose OK button also signs out of Facebook.
	 */
	protected void doLinkFacebook() {
		if (AccessToken.getCurrentAccessToken() == null
				|| Profile.getCurrentProfile() == null) {
			DialogUtils.alertDialogFragment(this, "LỖI",
					"Bạn chưa đăng nhập facebook!", false, "OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							LoginManager.getInstance().logOut();
						}
					});
		} else {

			// Sends the Facebook profile id and token string to the backend; the result is judged
			// only on whether the content is present and is not an auth-token error.
			ApiFunctionHelper.doLoginFacebook(
					MyFacebookActionBarActivity.this, getClass().getName(),
					Profile.getCurrentProfile().getId(), AccessToken
							.getCurrentAccessToken().getToken(),
					new Response.Listener<ResponseData<AuthToken>>() {

						@Override
						public void onResponse(
								ResponseData<AuthToken> response) {
							if ((response != null)
									&& (response.getContent() != null)
									&& !Utils.isAuthTokenError(response
											.getContent())) {

								DialogUtils
										.toast(MyFacebookActionBarActivity.this,
												"Xin chào "
														+ Profile
																.getCurrentProfile()
																.getName()
														+ ", chúc mừng bạn đã liên kết thành công!");
								// The returned token is stored, and the user counts as logged in
								// only when the token's error text is empty.
								dataPersistentHelper.setAuthToken(response
										.getContent());
								dataPersistentHelper.setUserLogin(response
										.getContent() != null
										&& TextUtils.isEmpty(response
												.getContent().getError()));

								// After a successful link, the SMS syntax is fetched and the user
								// details are reloaded, so the screen reflects the linked account.
								ApiFunctionHelper
										.getViettelParticularContentSmsSyntax(
												MyFacebookActionBarActivity.this,
												getClass().getName());

								getUserDetail();

							} else {
								// The toast gets ': ' plus the mapped customer error message only
								// when the response carries a non-empty error; otherwise it shows
								// just the failure text. Facebook is signed out and user details
								// are reloaded either way.
								DialogUtils
										.toast(MyFacebookActionBarActivity.this,
												"Liên kết thất bại"
														+ (response != null
																&& response
																		.getContent() != null
																&& !TextUtils
																		.isEmpty(response
																				.getContent()
																				.getError()) ? (": " + Utils.getCustomerErrorMessage(
																MyFacebookActionBarActivity.this,
																response.getContent()
																		.getError()))
																: ""));
								logOutFacebook();

								getUserDetail();

							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A transport error ends both the backend session and the Facebook
							// session through logOut; the work is posted to the UI thread before
							// the toast is shown.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									logOut();
									DialogUtils
											.toast(MyFacebookActionBarActivity.this,
													"Liên kết thất bại");

								}
							});

						}

					}, null);

		}
	}

	protected void doUnlinkFacebook() {
		// Unlinking requires both the stored login flag and a stored login user; the dialog's OK
		// listener is empty.
		if (!dataPersistentHelper.isUserLogin()
				|| dataPersistentHelper.getLoginUser() == null) {
			DialogUtils.alertDialogFragment(this, "LỖI",
					"Bạn chưa đăng nhập!", false, "OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		} else {

			// With no stored Facebook customer, an empty id string is sent; otherwise the id is
			// concatenated into a string, e.g. 42 becomes "42".
			SocialCustomerTO sc = dataPersistentHelper.getFacebookCustomer();
			ApiFunctionHelper.doUnlinkFacebook(
					MyFacebookActionBarActivity.this, getClass().getName(),
					sc == null ? "" : ("" + sc.getId()),
					new Response.Listener<ResponseData<AuthToken>>() {

						@Override
						public void onResponse(
								ResponseData<AuthToken> response) {
							if ((response != null)
									&& (response.getContent() != null)
									&& !Utils.isAuthTokenError(response
											.getContent())) {

								DialogUtils.toast(
										MyFacebookActionBarActivity.this,
										"Bạn đã hủy liên kết!");
								// Every outcome of the unlink request (success, refusal or
								// transport error) ends with getUserDetail, so the shown state
								// follows the server.
								getUserDetail();
							} else {
								DialogUtils
										.toast(MyFacebookActionBarActivity.this,
												"Hủy liên kết thất bại"
														+ (response != null
																&& response
																		.getContent() != null
																&& !TextUtils
																		.isEmpty(response
																				.getContent()
																				.getError()) ? (": " + Utils.getCustomerErrorMessage(
																MyFacebookActionBarActivity.this,
																response.getContent()
																		.getError()))
																: ""));
								getUserDetail();

							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									DialogUtils
											.toast(MyFacebookActionBarActivity.this,
													"Hủy liên kết thất bại");
									getUserDetail();

								}
							});

						}

					}, null);

		}
	}

	protected void updateUserInfo() {
	}

	/**
	 * Both listeners clear the same stored state: token, login user, msisdn, login flag and check
	 * flag. A server failure therefore still ends the local session, and both paths go on to
	 * afterLogoutSuccessfully.
	 */
	public void logOut() {
		ApiFunctionHelper.doLogout(this, getClass().getName(), this,
				dataPersistentHelper, new Response.Listener<ResponseData>() {

					@Override
					public void onResponse(ResponseData response) {
						dataPersistentHelper.setAuthToken(null);
						dataPersistentHelper.setLoginUser(null);
						dataPersistentHelper.setMsisdn(null);
						dataPersistentHelper.setUserLogin(false);
						dataPersistentHelper.setCheckAuthToken(false);

						ApiFunctionHelper
								.getViettelParticularContentSmsSyntax(
										MyFacebookActionBarActivity.this,
										getClass().getName());

						afterLogoutSuccessfully();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dataPersistentHelper.setAuthToken(null);
						dataPersistentHelper.setLoginUser(null);
						dataPersistentHelper.setMsisdn(null);
						dataPersistentHelper.setUserLogin(false);
						dataPersistentHelper.setCheckAuthToken(false);

						ApiFunctionHelper
								.getViettelParticularContentSmsSyntax(
										MyFacebookActionBarActivity.this,
										getClass().getName());

						afterLogoutSuccessfully();

					}
				});
	}

	/**
	 * Clears the token and login flag, requests the SMS syntax and signs out of Facebook. It is
	 * reached from both logOut listeners, so the Facebook session ends whatever the server
	 * answered.
	 */
	private void afterLogoutSuccessfully() {
		dataPersistentHelper.setAuthToken(null);

		dataPersistentHelper.setUserLogin(false);

		ApiFunctionHelper.getViettelParticularContentSmsSyntax(
				MyFacebookActionBarActivity.this, getClass().getName());
		logOutFacebook();
	}

	public void logOutFacebook() {
		LoginManager.getInstance().logOut();
	}

	public void logInFacebook() {
		// Starts the Facebook login flow with FacebookHelper.PERMISSIONS; its result comes back
		// through onActivityResult, which forwards it to facebookHelper.
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList(FacebookHelper.PERMISSIONS));
	}

	/**
	 * Same test that doLinkFacebook uses: both the access token and the profile must be present.
	 */
	public boolean isFacebookLogin() {
		return AccessToken.getCurrentAccessToken() != null
				&& Profile.getCurrentProfile() != null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the results of Facebook login and share dialogs would not reach
		// the helper.
		facebookHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		facebookHelper.onDestroy();
	}

	public FacebookHelper getFacebookHelper() {
		return facebookHelper;
	}

	public void setFacebookHelper(FacebookHelper facebookHelper) {
		this.facebookHelper = facebookHelper;
	}

	public FacebookCallback<Sharer.Result> getFacebookShareCallback() {
		return facebookShareCallback;
	}

	public void setFacebookShareCallback(
			FacebookCallback<Sharer.Result> facebookShareCallback) {
		this.facebookShareCallback = facebookShareCallback;
	}

}

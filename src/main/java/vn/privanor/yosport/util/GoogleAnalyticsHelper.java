/*
 * Sends Google Analytics hits for an Android app: screen views, and events about the network, the
 * connection type, the user's package, registrations, playback errors and app start. Most hits go
 * through one main Tracker. Payment and match-play screen views go instead through a separate
 * conversion tracker, tagged with the carrier looked up from the phone's network code. Several
 * labels append the value of getDeviceId_2 from the application object plus " (Android)", so the
 * application context must be a BaseApplication or the cast throws. Each method builds and sends
 * its hit at once, setting a tracker's screen name first where a screen view is sent.
 */
package vn.privanor.yosport.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalsavan.library.util.NetworkOperator;

import vn.privanor.yosport.R;
import vn.privanor.yosport.app.BaseApplication;
import vn.privanor.yosport.model.CustomerAccount;
import vn.privanor.yosport.model.dto.CustomerTO;

public class GoogleAnalyticsHelper {

	private static final String TAG = GoogleAnalyticsHelper.class
			.getSimpleName();

	/**
	 * Shared GoogleAnalytics instance for the context; it creates the trackers below and holds the
	 * dispatch and logger settings.
	 */
	private final GoogleAnalytics analytics;

	private final Tracker tracker;
	
	private final Tracker tracker2;

	private final Tracker conversionTracker;

	private final Context context;

	public GoogleAnalyticsHelper(@NonNull Context context) {
		super();
		this.context = context;
		this.analytics = GoogleAnalytics.getInstance(context);
		// Hits are queued locally and sent in batches every 30 seconds.
		this.analytics.setLocalDispatchPeriod(30);
		this.analytics.getLogger().setLogLevel(0);
		// Each tracker is configured by its own XML resource, so property IDs and tracker settings
		// live in those files, not in code.
		synchronized (this) {
			// get global tracker
			this.tracker = analytics.newTracker(R.xml.global_tracker);

			this.tracker2 = analytics.newTracker(R.xml.global_tracker2);
			
			this.conversionTracker = analytics.newTracker(R.xml.conversion_tracker);
			
		}
	}

	/**
	 * The screen name is set on the tracker before sending and stays set, so later hits from the
	 * same tracker also carry this screen until it is changed.
	 */
	public void setScreenName(String screenName) {
		// Send a screen view.
		this.tracker.setScreenName(screenName);
		this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Resolves a string resource through the context; an unknown ID throws
	 * Resources.NotFoundException before any hit is sent.
	 */
	public void setScreenName(int screenNameId) {
		String screenName = this.context.getResources().getString(
				screenNameId);
		this.setScreenName(screenName);
	}

	public void eventNetworkOperator() {
		NetworkOperator networkOperator = Utils.getNetworkOperator(this.context);
		// Action and label both carry the operator name from Utils.getNetworkOperator.
		this.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("NetworkOperator")
				.setAction(networkOperator.getName())
				.setLabel(networkOperator.getName())
				.build());
	}

	public void eventInternetConnection() {

		String label = "No Internet Connection";
		// Mobile data is tested before Wi-Fi, so if both report connected the event says "Mobile
		// Data"; if neither does, the default "No Internet Connection" stays.
		if (Utils.isMobileConnected(this.context)) {
			label = "Mobile Data";
		} else if (Utils.isWifiConnected(this.context)) {
			label = "Wifi";
		}

		this.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Internet Connection")
				.setAction(label)
				.setLabel(label)
				.build());
		
	}

	/**
	 * Sends a different group of events by user kind. Every user is treated as a subscriber when
	 * isMobiProduct is true, and otherwise only users of type 1. Subscribers get three events:
	 * type, status and package. Every other user gets two events built from the account status and
	 * device ID.
	 */
	public void eventUser(CustomerTO user) {
		if (Utils.isMobiProduct(context) || user.getType() == 1) {// subs
			// Code and status fall back to "N/A" when the user has no subscriber package, giving
			// the type label "Subs Package: N/A, status: N/A".
			String subscriberVasPackageCode = "N/A";
			if (user.getSubscriberVasPackage() != null) {
				subscriberVasPackageCode = user.getSubscriberVasPackage()
						.getVasPackageCode();
			}

			String subscriberVasPackageStatus = "N/A";
			if (user.getSubscriberVasPackage() != null) {
				subscriberVasPackageStatus = user
						.getSubscriberVasPackage().getStatus();
			}

			// track user type
			this.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("User Type")
					.setAction("SUBSCRIBER")
					.setLabel(
							"Subs Package: " + subscriberVasPackageCode
									+ ", status: "
									+ subscriberVasPackageStatus)
					.build());

			// track user status
			this.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("User Status")
					.setAction(subscriberVasPackageStatus)
					.setLabel(subscriberVasPackageStatus).build());

			// track user subscriber package
			this.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("User Subs Package")
					.setAction(subscriberVasPackageCode)
					.setLabel(subscriberVasPackageCode).build());
		} else {// other user

			// For other users, the cash account is turned into a status label by CustomerTO's
			// static helper, which is called again for the status event below.
			CustomerAccount ca = user.getUniqueCashCustomerAccount();

			String accountStatus = CustomerTO
					.getCustomerAccountStatusLabel(ca);

			this.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("User Type")
					.setAction("OTHER")
					.setLabel(
							"Status: "
									+ accountStatus
									+ ", device ID: "
									+ ((BaseApplication) context
											.getApplicationContext())
											.getDeviceId_2() + " (Android)")
					.build());

			this.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("User Status")
					.setAction(
							CustomerTO.getCustomerAccountStatusLabel(ca))
					.setLabel(
							((BaseApplication) context
									.getApplicationContext()).getDeviceId_2() + " (Android)")
					.build());
		}
	}

	public void eventRegSubsSms(String subsPackageCode) {
		// eventRegSubs
		this.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("User Register Subs SMS")
				.setAction(subsPackageCode)
				.setLabel(subsPackageCode).build());
	}

	public void eventRegSubs3G(String subsPackageCode) {
		// eventRegSubs
		this.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("User Register Subs 3G")
				.setAction(subsPackageCode)
				.setLabel(subsPackageCode).build());
	}

	/**
	 * The label is the device ID plus " (Android)", and when iapSku is non-null it adds "
	 * ;product_code: " and the SKU, so SKU "abc" ends the label with " ;product_code: abc".
	 */
	public void eventRegIndividualPackage(@NonNull String channel,
			@Nullable String iapSku) {

		// eventRegIndividualPackage
		this.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("User Register The Individual Package")
				.setAction(channel)
				.setLabel(
						((BaseApplication) context.getApplicationContext())
								.getDeviceId_2()
								+ " (Android)"
								+ (iapSku == null ? "" : (" ;product_code: " + iapSku)))
				.build());
	}

	/**
	 * Same event with no SKU, so the label holds only the device ID and " (Android)".
	 */
	public void eventRegIndividualPackage(@NonNull String channel) {
		eventRegIndividualPackage(channel, null);
	}

	public GoogleAnalytics getAnalytics() {
		return analytics;
	}

	public synchronized Tracker getTracker() {
		return tracker;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Turns MediaPlayer error codes into readable text. The what code is matched against two
	 * constants and extra against six, and ", " is inserted only when a what text was written. For
	 * example, what = MEDIA_ERROR_UNKNOWN with extra = MEDIA_ERROR_IO yields the what text, ", ",
	 * then the extra text.
	 */
	public void eventErrorPlayVideo(int what, int extra) {
		StringBuilder stringBuilder = new StringBuilder();
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			stringBuilder.append("what: Server died (MediaPlayer.MEDIA_ERROR_UNKNOWN)");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			stringBuilder.append("what: Lỗi không xác định (MediaPlayer.MEDIA_ERROR_UNKNOWN)");
			break;
		}
		if(stringBuilder.length() > 0) {
			stringBuilder.append(", ");
		}
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			stringBuilder.append("extra: Lỗi không xác định (MediaPlayer.MEDIA_ERROR_UNKNOWN)");
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			stringBuilder.append("extra: Định dạng không được hỗ trợ (MediaPlayer.MEDIA_ERROR_MALFORMED)");
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			stringBuilder.append("extra: Hết thời gian chờ (MediaPlayer.MEDIA_ERROR_TIMED_OUT)");
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			stringBuilder.append("extra: Lỗi nhập/xuất (Không thể lấy được dữ liệu) (MediaPlayer.MEDIA_ERROR_IO)");
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			stringBuilder.append("extra: Thiết bị chưa được hỗ trợ (MediaPlayer.MEDIA_ERROR_UNSUPPORTED)");
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			stringBuilder.append("extra: Không hỗ trợ tua phát nhanh (MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK)");
			break;
		}

		// If neither code matched, the buffer is empty and a fixed fallback text is sent as both
		// action and label.
		this.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Play Match error")
				.setAction(stringBuilder.length() > 0 ? stringBuilder.toString() : "what: Lỗi không xác định")
				.setLabel(stringBuilder.length() > 0 ? stringBuilder.toString() : "what: Lỗi không xác định")
				.build());
	}

	/**
	 * Logs an app start, with the device ID and " (Android)" as the label.
	 */
	public void eventStatsStartApp() {
		this.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Stats")
				.setAction("Start app")
				.setLabel(
						((BaseApplication) context.getApplicationContext())
								.getDeviceId_2() + " (Android)").build());
	}
	
	/**
	 * A null exception sends nothing. The action holds the exception class and message; the label
	 * adds device ID, Android release and device model.
	 */
	public void eventErrorPlayVideo(Exception e) {
		if (e != null) {
			this.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Play Error")
					.setAction(
							"type: " + e.getClass().getName() + ", message: "
									+ e.getMessage())
					.setLabel(
							"type: " + e.getClass().getName() + ", message: "
									+ e.getMessage()
									+ ", device ID: "
									+ ((BaseApplication) context
											.getApplicationContext())
											.getDeviceId_2() + " (Android)"
									+ ", OS: " + Build.VERSION.RELEASE
									+ ", device: " + Build.MODEL).build());
		}
	}

	/**
	 * Same conversion screen view, without forcing a new session.
	 */
	public void screenPayment(@NonNull Constant.ViettelGaConversionScreen screen) {
		screenPayment(screen, false);
	}

	/**
	 * Goes to the conversion tracker, not the main one. Custom dimension 1 carries the carrier
	 * name from getCarrier, and newSession makes this hit start a new Analytics session.
	 */
	public void screenPayment(@NonNull Constant.ViettelGaConversionScreen screen, boolean newSession) {
		this.conversionTracker.setScreenName(screen.getValue());

		HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
		screenViewBuilder.setCustomDimension(1, getCarrier().getName());
		if(newSession) {
			screenViewBuilder.setNewSession();
		}
		this.conversionTracker.send(screenViewBuilder.build());
	}

	/**
	 * Picks the trial or the full play-match screen name from the constants, then sends the same
	 * carrier-tagged view as screenPayment.
	 */
	public void screenPlayMatch(boolean playTrial, boolean newSession) {
		this.conversionTracker.setScreenName(playTrial ?
				Constant.ViettelGaConversionScreen.PlayMatchTrialMatch.getValue() :
				Constant.ViettelGaConversionScreen.PlayMatchPlayMatch.getValue());

		HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
		screenViewBuilder.setCustomDimension(1, getCarrier().getName());
		if(newSession) {
			screenViewBuilder.setNewSession();
		}
		this.conversionTracker.send(screenViewBuilder.build());
	}

	/**
	 * TelephonyManager.getNetworkOperator returns the registered network's MCC plus MNC as digits,
	 * or an empty string when there is none; byCode maps that string to a carrier constant.
	 */
	public Constant.ViettelGaConversionCarrier getCarrier() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkCode = telephonyManager.getNetworkOperator();
		Constant.ViettelGaConversionCarrier carrier = Constant.ViettelGaConversionCarrier.byCode(networkCode);
		return carrier;
	}
}

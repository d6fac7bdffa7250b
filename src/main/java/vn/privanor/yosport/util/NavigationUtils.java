/*
 * Builds explicit intents that open the app's screens and starts them from the calling activity.
 * Model objects and flags go in as extras under fixed string keys that the target screens must
 * read back. Some entries start for a result with a request code from Constant.RequestCode, so the
 * outcome arrives in the caller's onActivityResult. Several entries first check the product code
 * or the SIM's network through Utils, and when the check fails they either do nothing or show a
 * toast. The remaining helpers launch another installed app, an external URL or a background
 * service instead of an in-app screen.
 */
package vn.privanor.yosport.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import vn.privanor.yosport.AccountActivity;
import vn.privanor.yosport.AccountUpdateActivity;
import vn.privanor.yosport.ChangePasswordActivity;
import vn.privanor.yosport.GamificationScoreActivity;
import vn.privanor.yosport.GamificationSharePromotionCodeActivity;
import vn.privanor.yosport.HelpActivity;
import vn.privanor.yosport.LoginRegisterActivity;
import vn.privanor.yosport.MatchDetailActivity;
import vn.privanor.yosport.NewsDetailActivity;
import vn.privanor.yosport.PointDetailActivity;
import vn.privanor.yosport.R;
import vn.privanor.yosport.RegisterActivity;
import vn.privanor.yosport.TiviDetailActivity;
import vn.privanor.yosport.VideoDetailActivity;
import vn.privanor.yosport.ViettelRedeemSmsTokenService;
import vn.privanor.yosport.ViettelWapChargingActivity;
import vn.privanor.yosport.model.Clip;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.News;
import vn.privanor.yosport.model.TiviChannel;

public class NavigationUtils {
    public static final void navNewsDetail(@NonNull Activity context, News news, String type) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        // The keys "news" and "type" are the contract with NewsDetailActivity; renaming either
        // here without changing the reader silently drops the value. News must be Serializable or
        // Parcelable for this putExtra overload to compile.
        intent.putExtra("news", news);
        intent.putExtra("type", type);

        context.startActivity(intent);
    }

	public static final void navAccountDetail(@NonNull Activity context) {

        Intent intent = new Intent(context, AccountActivity.class);

        context.startActivity(intent);
    }

	public static final void navMatchDetail(@NonNull Activity context, Match match) {
		Intent intent = new Intent(context, MatchDetailActivity.class);
		// Passed under key "match", which the target screen must read under the same name.
		intent.putExtra("match", match);

		context.startActivity(intent);
	}

	public static void navVideoDetail(@NonNull Activity context, Clip video) {
		Intent intent = new Intent(context, VideoDetailActivity.class);
		// The clip goes under key "video" here, and the channel under "tiviChannel" in
		// navTiviDetail; the target screens must use the same keys.
		intent.putExtra("video", video);

		context.startActivity(intent);
	}

    public static void navPointDetail(@NonNull Activity context) {
        Intent intent = new Intent(context, PointDetailActivity.class);
        context.startActivity(intent);
    }

	public static void navTiviDetail(@NonNull Activity context, TiviChannel tiviChannel) {
		Intent intent = new Intent(context, TiviDetailActivity.class);
		intent.putExtra("tiviChannel", tiviChannel);

		context.startActivity(intent);
	}

	/**
	 * Starts the login screen for a result with request code LOGIN_REGISTER_ACTIVITY. The caller's
	 * onActivityResult sees the result under that code, so the code must stay in step with whatever
	 * checks it there.
	 */
	public static void navLoginRegister(@NonNull Activity context) {
        if (Utils.isMobiProduct(context)) {
            Intent intent = new Intent(context, LoginRegisterActivity.class);
            context.startActivityForResult(intent, Constant.RequestCode.LOGIN_REGISTER_ACTIVITY);
        } else {
            Intent intent = new Intent(context, LoginRegisterActivity.class);
            context.startActivityForResult(intent, Constant.RequestCode.LOGIN_REGISTER_ACTIVITY);
        }
	}

	public static void navRegisterActivity(@NonNull Activity context) {
		// isViettelProduct is also true when product_code is empty, so a build without a product
		// code reaches the register screen. It reuses LOGIN_REGISTER_ACTIVITY, so onActivityResult
		// cannot tell a register result from a login result by request code alone.
		if (Utils.isViettelProduct(context)) {
			Intent intent = new Intent(context, RegisterActivity.class);
			context.startActivityForResult(intent, Constant.RequestCode.LOGIN_REGISTER_ACTIVITY);
		} else {
            DialogUtils.toast(context, "Chức năng này không khả dụng ở sản phẩm này");
        }
	}

	/**
	 * Nothing happens unless the build is the mobi product (or has no product code) or the SIM is
	 * on Viettel. When both hold, the mobi branch runs. The intent carries CLEAR_TOP=true for the
	 * login screen to read.
	 */
	public static void navReloginAndClearTop(@NonNull Activity context) {
		if (Utils.isMobiProduct(context)) {
			Intent intent = new Intent(context.getApplicationContext(), LoginRegisterActivity.class);
			// NEW_TASK with CLEAR_TASK makes the login screen the root of a fresh task, removing
			// the activities that were stacked there.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("CLEAR_TOP", true);
			context.startActivityForResult(intent, Constant.RequestCode.LOGIN_REGISTER_ACTIVITY);
			// Runs after the start call, so the login screen is already requested before this
			// activity and those below it in the task with the same affinity are finished.
			ActivityCompat.finishAffinity(context);
		} else if (Utils.isViettelTelco(context)) {
			Intent intent = new Intent(context.getApplicationContext(), LoginRegisterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("CLEAR_TOP", true);
			context.startActivityForResult(intent, Constant.RequestCode.LOGIN_REGISTER_ACTIVITY);
			ActivityCompat.finishAffinity(context);
		}
	}

	/**
	 * Accepts any Context, not only an Activity. It prefers launching the app named by
	 * viettelAppPackageName, and only when Utils.isAppInstalled reports that app missing does it
	 * open mobiAppUrl with ACTION_VIEW for whatever app handles that URI.
	 */
	public static void navNotMobifoneApplication (@NonNull Context context, @NonNull String mobiAppUrl, @NonNull String viettelAppPackageName) {
		if (Utils.isAppInstalled(context, viettelAppPackageName)) {
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(viettelAppPackageName);
			context.startActivity(launchIntent);
		} else {
			try {
				Intent mobiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mobiAppUrl));
				context.startActivity(mobiIntent);
			} catch (ActivityNotFoundException e) {
                com.jalsavan.library.util.DialogUtils.toast(context, R.string.activity_not_found);
            }
		}
	}

	/**
	 * Returns silently unless the SIM is on the Viettel network and a mobile data connection is
	 * active. Request code VIETTEL_WAP_CHARGING.
	 */
	public static void navViettelWapChargingActivity(@NonNull Activity context) {
		// The && short-circuits, so the mobile-data check runs only on a Viettel SIM.
		if (Utils.isViettelTelco(context) && Utils.isMobileConnected(context)) {
			Intent intent = new Intent(context, ViettelWapChargingActivity.class);
			context.startActivityForResult(intent, Constant.RequestCode.VIETTEL_WAP_CHARGING);
		}
	}

	public static void navHelpCashActivity(@NonNull Activity context) {
        Intent intent = new Intent(context, HelpActivity.class);
        // Passes a bundled asset page under URL and a fixed Vietnamese title under TOOLBAR_TITLE
        // for the help screen to use.
        intent.putExtra("URL", "file:///android_asset/cash.html");
        intent.putExtra("TOOLBAR_TITLE", "Hướng dẫn nạp tiền");
        context.startActivity(intent);
    }

	public static void navViettelRedeemSmsTokenService(@NonNull Activity context) {
		Intent intent = new Intent(context, ViettelRedeemSmsTokenService.class);
		// Starts a service rather than a screen, so no result comes back to the caller.
		context.startService(intent);
	}

	public static void navGamificationScoreActivity(@NonNull Activity context) {
		Intent intent = new Intent(context, GamificationScoreActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Passing null still adds the "type" key with a null value, whereas the overload above adds no
	 * extras at all; a reader using getStringExtra sees null in both cases.
	 */
	public static void navGamificationScoreActivity(@NonNull Activity context, @Nullable String type) {
		Intent intent = new Intent(context, GamificationScoreActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	public static void navGamificationSharePromotionCodeActivity(@NonNull Activity context) {
		Intent intent = new Intent(context, GamificationSharePromotionCodeActivity.class);
		context.startActivity(intent);
	}

    public static void navChangePasswordActivity(@NonNull Activity context) {
        // As with the other Viettel-only entries, an empty product code passes the check. Any
        // other product gets a fixed Vietnamese toast and no navigation.
        if (Utils.isViettelProduct(context)) {
            Intent intent = new Intent(context, ChangePasswordActivity.class);
            context.startActivity(intent);
        } else {
            DialogUtils.toast(context, "Chức năng này không khả dụng ở sản phẩm này");
        }
    }

	/**
	 * Viettel product only, including an empty product code. Request code ACCOUNT_UPDATE_ACTIVITY.
	 */
	public static void navAccountUpdateActivity(@NonNull Activity context) {
        if (Utils.isViettelProduct(context)) {
            Intent intent = new Intent(context, AccountUpdateActivity.class);
            context.startActivityForResult(intent, Constant.RequestCode.ACCOUNT_UPDATE_ACTIVITY);
        } else {
            DialogUtils.toast(context, "Chức năng này không khả dụng ở sản phẩm này");
        }
    }

	/**
	 * Any URI scheme is handed to the system. Unlike navNotMobifoneApplication, an
	 * ActivityNotFoundException from startActivity is not caught here and reaches the caller.
	 */
	public static void navUrl(@NonNull Activity context, @NonNull String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}
}

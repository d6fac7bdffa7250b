/*
 * Extends the library Utils with app-specific helpers. It provides date formats and functions that
 * turn match, season and countdown times into display text. It also has checks that read the
 * build's product_code string or the SIM's network operator, mappings from numeric or
 * CUST-prefixed server codes to booleans or messages, and a hashed share id. Apart from static
 * DateFormat fields built once with the default locale, the formatters keep no state of their own.
 * The weekday and countdown helpers reuse the static calendar field inherited from the base class.
 * NavigationUtils consults the product and network checks before it opens product- or
 * carrier-specific screens.
 */
package vn.privanor.yosport.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalsavan.library.util.DateUtils;
import com.jalsavan.library.util.NetworkOperator;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.R;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.Season;

public class Utils extends com.jalsavan.library.util.Utils {
    /**
     * Quoted letters in these patterns are literal, so dfMatch renders 19:05 as "19h05". dfTransId
     * yields a 17-digit string down to milliseconds.
     */
    public static final DateFormat dfMatch = new SimpleDateFormat("HH'h'mm", Locale.getDefault());
    public static final DateFormat dfDateMatch = new SimpleDateFormat("HH'h'mm dd/MM/yyyy", Locale.getDefault());
    public static final DateFormat dfSeason = new SimpleDateFormat("yyyy", Locale.getDefault());
    public static final DateFormat dfDateOnlyMatch = new SimpleDateFormat("dd/MM", Locale.getDefault());
    public static final DateFormat dfViettelExpireTimeLimitAccount = new SimpleDateFormat("HH'h'mm 'ngày' dd/MM/yyyy", Locale.getDefault());
    public static final DateFormat dfTransId = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());

    public static String formatMatchTime(@Nullable Date date) {
        // A null date gives an empty string rather than throwing, which is the convention for the
        // formatters below.
        if (date == null) {
            return "";
        }
        return dfMatch.format(date);
    }

    @NonNull
    public static String formatDateMatchTime(@Nullable Date date) {
        if (date == null) {
            return "";
        }
        return dfDateMatch.format(date);
    }

    @NonNull
    public static String formatDateOnlyMatchTime(@Nullable Date date) {
        if (date == null) {
            return "";
        }

        // The result is the weekday label from getStringDaysOfWeek, a space, then day and month as
        // dd/MM.
        String s = getStringDaysOfWeek(date);
        s += " " + dfDateOnlyMatch.format(date);

        return s;
    }

    @NonNull
    public static String formatShortDateMatchTime(@Nullable Date date) {
        if (date == null) {
            return "";
        }

        String s = getStringDaysOfWeek(date);
        s += " " + formatShortDate(date);
        return s;
    }

    /**
     * Returns a fixed label when the date falls on the current day, otherwise the label for its
     * Calendar weekday constant. The static calendar is cleared and reset first because its state
     * carries over between calls and between the methods that share it. Callers above check for
     * null first; this method does not.
     */
    public static String getStringDaysOfWeek(Date date) {
        calendar.clear();
        calendar.setTime(date);
        String s = "";
        if (DateUtils.isSameDay(new Date(), date)) {
            s = "Hôm nay";
        } else {
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    s = "Chủ nhật";
                    break;
                case Calendar.MONDAY:
                    s = "Thứ 2";
                    break;
                case Calendar.TUESDAY:
                    s = "Thứ 3";
                    break;
                case Calendar.WEDNESDAY:
                    s = "Thứ 4";
                    break;
                case Calendar.THURSDAY:
                    s = "Thứ 5";
                    break;
                case Calendar.FRIDAY:
                    s = "Thứ 6";
                    break;
                case Calendar.SATURDAY:
                    s = "Thứ 7";
                    break;
            }
        }
        return s;
    }

    @NonNull
    public static String formatSeasonTime(@Nullable Season season) {
        if (season == null) {
            return "";
        }

        // Prints only the start and end years, joined by " - ".
        return dfSeason.format(season.getStartTime()) + " - " + dfSeason.format(season.getEndTime());
    }

    public static String replaceRepoUrl(String url) {
        // Returns the URL unchanged.
        return url;
    }

    public static String getMatchRemainingTime(@Nullable Date matchTime) {
        if (matchTime == null) {
            return "";
        }

        Date currentDate = new Date();
        long remainingTime = matchTime.getTime() - currentDate.getTime();
        // A kickoff time in the past gives an empty string, so the countdown disappears once the
        // match starts.
        if (remainingTime < 0) {
            return "";
        }

        calendar.clear();
        // Splits the gap into whole days, then the hours, minutes and seconds of what is left,
        // each floored. For example, 93,784,000 ms gives 1, 2, 3 and 4, and the text "01 ngày 02
        // giờ 03 phút 04 giây".
        long remainingTimeDays = TimeUnit.MILLISECONDS.toDays(remainingTime);
        long remainingTimeHours = TimeUnit.MILLISECONDS.toHours(remainingTime - TimeUnit.DAYS.toMillis(remainingTimeDays));
        long remainingTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime - TimeUnit.DAYS.toMillis(remainingTimeDays) - TimeUnit.HOURS.toMillis(remainingTimeHours));
        long remainingTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime - TimeUnit.DAYS.toMillis(remainingTimeDays) - TimeUnit.MINUTES.toMillis(remainingTimeMinutes) - TimeUnit.HOURS.toMillis(remainingTimeHours));

        String s = "";
        // Leading zero units are dropped, but once a larger unit is shown every smaller unit
        // follows, so 3 minutes 0 seconds prints "03 phút 00 giây". A gap under one second prints
        // an empty string. Each space is added only when something already precedes it.
        s += remainingTimeDays == 0 ? "" : String.format("%02d ngày", remainingTimeDays);
        if (s.length() > 0) {
            s += " ";
        }
        s += remainingTimeDays == 0 && remainingTimeHours == 0 ? "" : String.format("%02d giờ", remainingTimeHours);
        if (s.length() > 0) {
            s += " ";
        }
        s += remainingTimeDays == 0 && remainingTimeHours == 0 && remainingTimeMinutes == 0 ? "" : String.format("%02d phút", remainingTimeMinutes);
        if (s.length() > 0) {
            s += " ";
        }
        s += remainingTimeDays == 0 && remainingTimeHours == 0 && remainingTimeMinutes == 0 && remainingTimeSeconds == 0 ? "" : String.format("%02d giây", remainingTimeSeconds);

        return s;
    }

    @NonNull
    public static CharSequence formatMatchTitle(@NonNull Match match, @NonNull Resources resources) {
        return match.getHomeTeamName() + " " + resources.getString(R.string.versus) + " " + match.getAwayTeamName();
    }

    public static CharSequence formatMatchTitleIncludeScore(@NonNull Match match, @NonNull Resources resources) {
        // The resource string must take four format arguments in this order: home name, home
        // score, away score, away name.
        return String.format(resources.getString(R.string.fixture_match_title_include_score),
                match.getHomeTeamName(), match.getHomeTeamScore(), match.getAwayTeamScore(), match.getAwayTeamName());
    }

    public static boolean isMatchPlaying(@NonNull Match match) {
        // True as soon as the play time is earlier than now; no end time is considered.
        Timestamp now = new Timestamp(new Date().getTime());
        return match.getPlayTime().compareTo(now) < 0;
    }

    public static CharSequence formatMatchScore(@NonNull Match match, @NonNull Resources resources) {
        // With %s each score is rendered through String.valueOf, so a null score prints as "null".
        return String.format("%s - %s",
                match.getHomeTeamScore(), match.getAwayTeamScore());
    }

    @NonNull
    public static String getMatchPlayMinutes(@Nullable Date matchTime) {
        if (matchTime == null) {
            return "";
        }

        Date currentDate = new Date();
        long playTime = currentDate.getTime() - matchTime.getTime();
        // Time before kickoff is clamped to 0 and minutes are floored, so 90 minutes 59 seconds
        // after kickoff gives "90".
        if (playTime < 0) {
            playTime = 0;
        }

        calendar.clear();
        long playTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(playTime);

        String s = "";
        s += "" + playTimeMinutes;

        return s;
    }

    public static boolean isMobiProduct(@NonNull Context context) {
        String productCode = context.getString(R.string.product_code);
        // An empty product_code counts as both the mobi and the Viettel product, so a build
        // without a code passes both checks. The comparison ignores case.
        return TextUtils.isEmpty(productCode) || productCode.equalsIgnoreCase("mobi");
    }

    public static boolean isViettelProduct(@NonNull Context context) {
        String productCode = context.getString(R.string.product_code);
        return TextUtils.isEmpty(productCode) || productCode.equalsIgnoreCase("viettel");
    }

    public static boolean isMobifoneTelco(@NonNull Context context) {
        NetworkOperator networkOperator = getNetworkOperator(context);
        // The operator comes from the inherited getNetworkOperator, and a null result counts as
        // not matching.
        return networkOperator != null && networkOperator.equals(NetworkOperator.MobiFone);
    }

    public static boolean isViettelTelco(@NonNull Context context) {
        NetworkOperator networkOperator = getNetworkOperator(context);
        return networkOperator != null && networkOperator.equals(NetworkOperator.Viettel);
    }

    public static boolean isViettelMsisdnExisted(int errorCode) {
        // Any code other than 1 or 406 counts as existing, so an unrecognized code is treated as
        // existing.
        return errorCode != 1 && errorCode != 406;
    }

    public static boolean isViettelMsisdnExistedAndUsingService(int errorCode) {
        // Only 0, 205 and 408 count as using the service. The next check accepts only 204, so
        // every other code satisfies neither of the two.
        return errorCode == 0 || errorCode == 205 || errorCode == 408;
    }

    public static boolean isViettelMsisdnExistedAndNotUsingService(int errorCode) {
        return errorCode == 204;
    }

    public static String getCurrentTransId() {
        // Built from the current time to the millisecond, so two calls within the same millisecond
        // return the same id.
        return dfTransId.format(new Date());
    }

    public static String formatViettelExpireTime(@NonNull Date expireTime) {
        return dfViettelExpireTimeLimitAccount.format(expireTime);
    }

    public static String getGamificationFacebookShareId(@NonNull String username, @NonNull String deviceToken, @NonNull String shareResourceType, @NonNull String shareResourceID) {
        long sysMillis =  System.currentTimeMillis();
        // Concatenates the fields with their key names and no separators, then appends the current
        // time in milliseconds before hashing with the inherited md5, so repeated calls with the
        // same inputs give different ids. The resource id is preceded by two '=' characters in the
        // hashed text; changing any literal here changes every id produced.
        String before = "device_token=" + deviceToken
                + "channel=" + "ANDROID"
                + "userSharedId=" + username
                + "shareResourceType=" + shareResourceType
                + "shareResourceId=" + "=" + shareResourceID
                + "time=" + sysMillis;

        String md5 = md5(before);
        Log.d(null, "shareId=" + md5 + ",share_resource_id=" + shareResourceID + ",share_resource_type=" + shareResourceType + ",sysMillis=" + sysMillis);
        return md5;
    }

    public static boolean isAuthTokenError(@Nullable AuthToken authToken) {
        // && binds tighter than ||. A null token is an error, a token with no error code is not,
        // and any error code other than CUST-000 is; for example, "CUST-007" returns true. This
        // comparison is case-sensitive, unlike getCustomerErrorMessage.
        return authToken == null || authToken.getError() != null && !authToken.getError().equals("CUST-000");
    }

    public static boolean isValidUsername(@NonNull String username) {
        // Create a Pattern object
        Pattern r = Pattern.compile("^[a-zA-Z0-9_-]*$");

        // Now create matcher object.
        Matcher m = r.matcher(username);

        return m.matches();
    }

    public static String getCustomerErrorMessage(@NonNull Context context, @NonNull String errorCode) {
        String genericErrMsg = "";
        // Codes are compared ignoring case. CUST-000 and any unlisted code both yield an empty
        // string, so an empty result does not by itself mean success.
        if (errorCode.equalsIgnoreCase("CUST-000") ||
                errorCode.equalsIgnoreCase("CUST-000")) {
            genericErrMsg = "";
        } else if (errorCode.equalsIgnoreCase("CUST-001")) {
            genericErrMsg = "Username chưa chính xác";
        } else if (errorCode.equalsIgnoreCase("CUST-002")) {
            genericErrMsg = "Username không tồn tại";
        } else if (errorCode.equalsIgnoreCase("CUST-003")) {
            genericErrMsg = "Username sai định dạng";
        } else if (errorCode.equalsIgnoreCase("CUST-004")) {
            genericErrMsg = "Facebook token chưa chính xác";
        } else if (errorCode.equalsIgnoreCase("CUST-005")) {
            genericErrMsg = "Facebook ID chưa chính xác";
        } else if (errorCode.equalsIgnoreCase("CUST-006")) {
            genericErrMsg = "Mật khẩu sai định dạng";
        } else if (errorCode.equalsIgnoreCase("CUST-007")) {
            genericErrMsg = "Thông tin chứng thực chưa chính xác";
        } else if (errorCode.equalsIgnoreCase("CUST-008")) {
            genericErrMsg = "Mật khẩu cũ chưa chính xác";
        } else if (errorCode.equalsIgnoreCase("CUST-009")) {
            genericErrMsg = "Tài khoản facebook này đã được liên kết với 1 tài khoản khác";
        }
        return genericErrMsg;
    }
}

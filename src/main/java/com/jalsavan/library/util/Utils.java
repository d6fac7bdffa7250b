package com.jalsavan.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;

/**
 * Static helpers for strings, dates, msisdn, md5, network and operator, device and SMS. The app's
 * own Utils extends this class.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * One shared Calendar. Callers clear() and setTime() it before use, from the main thread.
     */
    public static Calendar calendar = Calendar.getInstance();

    /**
     * Date only, e.g. "25/12/2015".
     */
    private static final DateFormat dfShortDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * Date and time without seconds, e.g. "25/12/2015 19:45".
     */
    private static final DateFormat dfFullDateNotSeconds = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Joins the items' toString() with the delimiter. A null array gives "".
     */
    public static String arrayToDemiliterString(Object[] array, String delimiter) {
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (i > 0)
                    sb.append(delimiter);
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the entity out (so a repeatable entity can still be sent afterwards) and reads it as
     * UTF-8. A null entity gives "".
     */
    public static String convertHttpEntityToString(HttpEntity entity) throws IOException {
        if (entity == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        return out.toString("UTF-8");
    }

    /**
     * Operator of the SIM (MCC+MNC, e.g. "45201"), else of the registered network. Unknown or
     * unreadable codes give NetworkOperator.Other.
     */
    public static NetworkOperator getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = null;
        if (tm != null) {
            code = tm.getSimOperator();
            if (isEmpty(code))
                code = tm.getNetworkOperator();
        }
        return NetworkOperator.byCode(code);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Date only (dd/MM/yyyy). A null date gives "".
     */
    public static String formatShortDate(Date date) {
        return date == null ? "" : dfShortDate.format(date);
    }

    /**
     * dd/MM/yyyy HH:mm. A null date gives "".
     */
    public static String formatFullDateNotSeconds(Date date) {
        return date == null ? "" : dfFullDateNotSeconds.format(date);
    }

    /**
     * The month is zero-based, as DatePickerDialog gives it: createDate(2015, 0, 31) is 31 Jan
     * 2015, at midnight.
     */
    public static Date createDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String nvl(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * The national number without prefix: "+84912345678", "84912345678" and "0912345678" all give
     * "912345678". null stays null.
     */
    public static String normalizeMsisdn(String msisdn) {
        if (msisdn == null)
            return null;
        String s = msisdn.trim();
        if (s.startsWith("+"))
            s = s.substring(1);
        if (s.startsWith("84")) {
            s = s.substring(2);
        } else if (s.startsWith("0")) {
            s = s.substring(1);
        }
        return s;
    }

    /**
     * "0" + normalizeMsisdn, e.g. "84912345678" gives "0912345678". null or "" gives null.
     */
    public static String normalizeMsisdnWithZero(String msisdn) {
        if (isEmpty(msisdn))
            return null;
        return "0" + normalizeMsisdn(msisdn);
    }

    /**
     * One line that scrolls (marquee) for ever; the view is selected so the marquee runs.
     */
    public static void ellipsizeMarquee(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
    }

    public static boolean isAndroidVersionAvailable(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * First non-loopback IPv4 address of the device, or null.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getLocalIpAddress: " + e);
        }
        return null;
    }

    /**
     * Large or extra large screen.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The GSM cell, or null when the cell is not GSM or cannot be read (no location permission).
     */
    @SuppressWarnings("deprecation")
    public static GsmCellLocation getGsmCellLocation(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation location = tm == null ? null : tm.getCellLocation();
            return location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static Intent createSmsIntent(String to, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        intent.putExtra("sms_body", body);
        return intent;
    }

    /**
     * Hands the message to the SMS app, filled in, for the user to send.
     */
    public static void sendSms(Context context, String to, String body) {
        Intent intent = createSmsIntent(to, body);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * As sendSms(Context, ...); with forResult the SMS app is started for result under requestCode.
     */
    public static void sendSms(Activity activity, boolean forResult, int requestCode, String to, String body) {
        Intent intent = createSmsIntent(to, body);
        if (forResult) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}

/*
 * Wraps the library ApiRequestHelper so that GET, POST and multipart requests carry the app's
 * standard headers. The short overloads fill missing arguments with null, a default
 * SwipeRefreshLayoutResponseErrorListener or the inherited gson, then chain down to one of five
 * full overloads. Those full overloads call the library method with addApiHeaders(context,
 * headers). addApiHeaders reads the BaseApplication, its stored auth token, network operator and
 * cell location, and also resets the library's bearer value, so every request sent through the
 * full overloads refreshes it. The context's application context has to be a BaseApplication, or
 * the cast throws ClassCastException.
 */
package vn.privanor.yosport.volley;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.gsm.GsmCellLocation;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;
import com.jalsavan.library.util.NetworkOperator;
import com.jalsavan.library.util.Utils;
import com.jalsavan.library.volley.HeaderResponseListener;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseErrorListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import vn.privanor.yosport.app.BaseApplication;
import vn.privanor.yosport.model.AuthToken;

public class ApiRequestHelper extends com.jalsavan.library.volley.ApiRequestHelper {
    private static final String TAG = ApiRequestHelper.class.getSimpleName();

    /**
     * The caller's map is filled in place and returned; with null headers a fresh HashMap is used.
     * put replaces any entry the caller already had under the same key, so a caller-supplied
     * "channel" or "Accept" value is overwritten.
     */
    @Nullable
    public static final Map<String, String> addApiHeaders(@NonNull Context context, @Nullable Map<String, String> headers) {
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        if (headers == null) headers = new HashMap<>();
        headers.put("affiliate_id", application.getAffiliateId());
        headers.put("app_code", application.getAppCode());
        headers.put("device_token", application.getDeviceId_2());
        // The access_token header is present only when a token is stored. With no token the key is
        // absent rather than empty.
        if (application.getDataPersistentHelper().getAuthToken() != null)
            headers.put("access_token", application.getDataPersistentHelper().getAuthToken().getAccess_token());
        headers.put("device_ip", com.jalsavan.library.util.Utils.getLocalIpAddress());
        // Utils.isTablet returning true gives "Tablet"; false gives "Mobile".
        headers.put("device_type", Utils.isTablet(context) ? "Tablet" : "Mobile");
        headers.put("channel", "APP");
        headers.put("device_platform", "Android");
        headers.put("device_platform_version", Build.VERSION.RELEASE);
        headers.put("Accept", "application/json");
        // If the application has no network operator, both telco headers are sent as empty strings
        // rather than being left out.
        if (context.getApplicationContext() != null) {
            NetworkOperator no = application.getNetworkOperator();
            headers.put("telco_name", no != null ? no.getName() : "");
            headers.put("telco_mcc_mnc", no != null ? no.getCode() : "");
        }
        // When getGsmCellLocation returns null, lac and cel_id are omitted. The + "" turns the int
        // values into decimal strings, for example lac 1234 becomes "1234".
        GsmCellLocation gcl = Utils.getGsmCellLocation(context);
        if (gcl != null) {
            headers.put("lac", gcl.getLac() + "");
            headers.put("cel_id", gcl.getCid() + "");
        }
        // Side effect on the library's shared bearer. No stored token, or a null access token,
        // yields setBearer(""); otherwise the token string is used. The token is read again here,
        // after the headers were filled.
        AuthToken at = application.getDataPersistentHelper().getAuthToken();
        setBearer(at == null ? "" : vn.privanor.yosport.util.Utils.nvl(at.getAccess_token(), ""));
        return headers;
    }

    /**
     * Builds headers from scratch; same as addApiHeaders(context, null).
     */
    @Nullable
    public static final Map<String, String> addApiHeaders(@NonNull Context context) {
        return addApiHeaders(context, null);
    }

    /**
     * Full GET path without inviAuth. Every GET overload without an int argument ends here, and
     * the null headers they pass become a fresh map inside addApiHeaders.
     */
    public static <T> void doGetJson(@NonNull final Context context,
                                     Gson gson,
                                     String tag,
                                     String url,
                                     Type typeReturn,
                                     Map<String, String> headers,
                                     final Response.Listener<T> listener,
                                     final Response.ErrorListener errorListener,
                                     SwipeRefreshLayoutListener refreshLayoutListener,
                                     HeaderResponseListener headerResponseListener) {
        com.jalsavan.library.volley.ApiRequestHelper.doGetJson(context, gson, tag, url, typeReturn, addApiHeaders(context, headers), listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    /**
     * Adds a null header map and continues to the full inviAuth GET overload below.
     */
    public static <T> void doGetJson(@NonNull final Context context,
                                     Gson gson,
                                     String tag,
                                     String url,
                                     Type typeReturn,
                                     int inviAuth,
                                     final Response.Listener<T> listener,
                                     final Response.ErrorListener errorListener,
                                     SwipeRefreshLayoutListener refreshLayoutListener,
                                     HeaderResponseListener headerResponseListener) {
        ApiRequestHelper.doGetJson(context, gson, tag, url, typeReturn, inviAuth, null, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    /**
     * Full GET path with inviAuth, reached from the inviAuth overloads; inviAuth goes to the
     * library unchanged.
     */
    public static <T> void doGetJson(final Context context,
                                     Gson gson,
                                     String tag,
                                     String url,
                                     Type typeReturn,
                                     int inviAuth,
                                     Map<String, String> headers,
                                     final Response.Listener<T> listener,
                                     final Response.ErrorListener errorListener,
                                     SwipeRefreshLayoutListener refreshLayoutListener,
                                     HeaderResponseListener headerResponseListener) {
        com.jalsavan.library.volley.ApiRequestHelper.doGetJson(context, gson, tag, url, typeReturn, inviAuth, addApiHeaders(context, headers), listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    /**
     * Supplies null headers. With ten arguments and null in the position after typeReturn, the Map
     * overload is chosen, since null cannot be an int.
     */
    public static <T> void doGetJson(@NonNull final Context context,
                                     Gson gson,
                                     String tag,
                                     String url,
                                     Type typeReturn,
                                     final Response.Listener<T> listener,
                                     final Response.ErrorListener errorListener,
                                     SwipeRefreshLayoutListener refreshLayoutListener,
                                     HeaderResponseListener headerResponseListener) {
        ApiRequestHelper.doGetJson(context, gson, tag, url, typeReturn, null, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    /**
     * Drops the header-response listener by passing null.
     */
    public static <T> void doGetJson(@NonNull final Context context,
                                     Gson gson,
                                     String tag, String url,
                                     Type typeReturn,
                                     final Response.Listener<T> listener,
                                     final Response.ErrorListener errorListener,
                                     SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doGetJson(context, gson, tag, url, typeReturn, listener, errorListener, refreshLayoutListener, null);
    }

    /**
     * Uses the gson inherited from the library class instead of a caller-supplied one.
     */
    public static <T> void doGetJson(@NonNull final Context context, String tag, String url, Type typeReturn, final Response.Listener<T> listener, final Response.ErrorListener errorListener, SwipeRefreshLayoutListener refreshLayoutListener, HeaderResponseListener headerResponseListener) {
        ApiRequestHelper.doGetJson(context, gson, tag, url, typeReturn, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    /**
     * Uses the inherited gson and no header-response listener. The chain runs through the inviAuth
     * overload with null headers, then the full inviAuth GET.
     */
    public static <T> void doGetJson(@NonNull final Context context, String tag, String url, Type typeReturn, int inviAuth, Response.Listener<T> listener, Response.ErrorListener errorListener, SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doGetJson(context, gson, tag, url, typeReturn, inviAuth, listener, errorListener, refreshLayoutListener, null);
    }

    /**
     * A typical trace: this passes the inherited gson and a null header listener to the
     * nine-argument overload, which adds null headers and reaches the full GET.
     */
    public static <T> void doGetJson(@NonNull final Context context, String tag, String url, Type typeReturn, final Response.Listener<T> listener, final Response.ErrorListener errorListener, SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doGetJson(context, gson, tag, url, typeReturn, listener, errorListener, refreshLayoutListener, null);
    }

    /**
     * Errors go to a SwipeRefreshLayoutResponseErrorListener with no refresh layout, and no
     * refresh listener is passed on.
     */
    public static <T> void doGetJson(@NonNull final Context context, String tag, String url, Type typeReturn, final Response.Listener<T> listener) {
        ApiRequestHelper.doGetJson(context, tag, url, typeReturn, listener, new SwipeRefreshLayoutResponseErrorListener(context, null), null);
    }

    /**
     * The same refresh listener is handed both to the wrapping error listener and to the request
     * itself.
     */
    public static <T> void doGetJson(@NonNull final Context context, String tag, String url, Type typeReturn, final Response.Listener<T> listener, SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doGetJson(context, tag, url, typeReturn, listener, new SwipeRefreshLayoutResponseErrorListener(context, refreshLayoutListener), refreshLayoutListener);
    }

    /**
     * Full POST path without inviAuth. Headers go through addApiHeaders, while params go to the
     * library untouched.
     */
    public static <T> void doPost(@NonNull final Context context,
                                  String tag, String url,
                                  Type typeReturn,
                                  Map<String, String> headers,
                                  Map<String, String> params,
                                  final Response.Listener<T> listener,
                                  final Response.ErrorListener errorListener,
                                  SwipeRefreshLayoutListener refreshLayoutListener,
                                  HeaderResponseListener headerResponseListener) {
        com.jalsavan.library.volley.ApiRequestHelper.doPost(context, tag, url, typeReturn, addApiHeaders(context, headers), params, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    /**
     * Full POST path with inviAuth. The inviAuth overloads without a header map reach it through
     * the overload taking inviAuth and a refresh listener.
     */
    public static <T> void doPost(@NonNull final Context context,
                                  String tag, String url,
                                  Type typeReturn,
                                  int inviAuth,
                                  Map<String, String> headers,
                                  Map<String, String> params,
                                  final Response.Listener<T> listener,
                                  final Response.ErrorListener errorListener,
                                  SwipeRefreshLayoutListener refreshLayoutListener,
                                  HeaderResponseListener headerResponseListener) {
        com.jalsavan.library.volley.ApiRequestHelper.doPost(context, tag, url, typeReturn, inviAuth, addApiHeaders(context, headers), params, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    /**
     * Same as the full POST, with no header-response listener.
     */
    public static <T> void doPost(@NonNull final Context context,
                                  String tag, String url,
                                  Type typeReturn,
                                  Map<String, String> headers,
                                  Map<String, String> params,
                                  final Response.Listener<T> listener,
                                  final Response.ErrorListener errorListener,
                                  SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doPost(context, tag, url, typeReturn, headers, params, listener, errorListener, refreshLayoutListener, null);
    }

    /**
     * No caller headers, so only the standard headers from addApiHeaders are sent.
     */
    public static <T> void doPost(@NonNull final Context context,
                                  String tag, String url,
                                  Type typeReturn,
                                  Map<String, String> params,
                                  final Response.Listener<T> listener,
                                  final Response.ErrorListener errorListener,
                                  SwipeRefreshLayoutListener refreshLayoutListener,
                                  HeaderResponseListener headerResponseListener) {
        ApiRequestHelper.doPost(context, tag, url, typeReturn, null, params, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    /**
     * Passes null headers and a null header-response listener, then calls the full inviAuth POST.
     */
    public static <T> void doPost(@NonNull final Context context,
                                  String tag, String url,
                                  Type typeReturn,
                                  int inviAuth,
                                  Map<String, String> params,
                                  final Response.Listener<T> listener,
                                  final Response.ErrorListener errorListener,
                                  SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doPost(context, tag, url, typeReturn, inviAuth, null, params, listener, errorListener, refreshLayoutListener, null);
    }

    /**
     * Both the header map and the header-response listener are null; the call ends in the full
     * POST.
     */
    public static <T> void doPost(@NonNull final Context context,
                                  String tag, String url,
                                  Type typeReturn,
                                  Map<String, String> params,
                                  final Response.Listener<T> listener,
                                  final Response.ErrorListener errorListener,
                                  SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doPost(context, tag, url, typeReturn, null, params, listener, errorListener, refreshLayoutListener, null);
    }

    /**
     * Adds a default error listener without a refresh layout. It then calls the inviAuth overload
     * with a null refresh listener, which continues to the full inviAuth POST.
     */
    public static <T> void doPost(@NonNull final Context context,
                                  String tag, String url,
                                  Type typeReturn,
                                  int inviAuth,
                                  Map<String, String> params,
                                  final Response.Listener<T> listener) {
        ApiRequestHelper.doPost(context, tag, url, typeReturn, inviAuth, params, listener, new SwipeRefreshLayoutResponseErrorListener(context, null), null);
    }

    /**
     * Trace: this adds a default error listener. The overload taking params, listener, error
     * listener and refresh listener then adds null headers and a null header listener, reaching
     * the full POST with only the standard headers.
     */
    public static <T> void doPost(@NonNull final Context context,
                                  String tag, String url,
                                  Type typeReturn,
                                  Map<String, String> params,
                                  final Response.Listener<T> listener) {
        ApiRequestHelper.doPost(context, tag, url, typeReturn, params, listener, new SwipeRefreshLayoutResponseErrorListener(context, null), null);
    }

    /**
     * Caller headers are kept. Errors go to a listener wrapping refreshLayoutListener, which is
     * also passed on.
     */
    public static <T> void doPost(@NonNull final Context context,
                                  String tag, String url,
                                  Type typeReturn,
                                  Map<String, String> headers,
                                  Map<String, String> params,
                                  final Response.Listener<T> listener,
                                  SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doPost(context, tag, url, typeReturn, headers, params, listener, new SwipeRefreshLayoutResponseErrorListener(context, refreshLayoutListener), refreshLayoutListener, null);
    }

    /**
     * Like the overload above, but without caller headers.
     */
    public static <T> void doPost(@NonNull final Context context,
                                  String tag, String url,
                                  Type typeReturn,
                                  Map<String, String> params,
                                  final Response.Listener<T> listener,
                                  SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doPost(context, tag, url, typeReturn, params, listener, new SwipeRefreshLayoutResponseErrorListener(context, refreshLayoutListener), refreshLayoutListener);
    }

    /**
     * Caller headers with a default error listener; neither a refresh listener nor a
     * header-response listener is passed.
     */
    public static <T> void doPost(@NonNull final Context context,
                                  String tag, String url,
                                  Type typeReturn,
                                  Map<String, String> headers,
                                  Map<String, String> params,
                                  final Response.Listener<T> listener) {
        ApiRequestHelper.doPost(context, tag, url, typeReturn, headers, params, listener, new SwipeRefreshLayoutResponseErrorListener(context, null), null, null);
    }

    /**
     * Full multipart path. Headers go through addApiHeaders, while params and files are passed to
     * the library as given.
     */
    public static <T> void doPostMultipart(@NonNull final Context context,
                                           String tag,
                                           String url,
                                           Type typeReturn,
                                           Map<String, String> headers,
                                           Map<String, String> params,
                                           Map<String, File> files,
                                           final Response.Listener<T> listener,
                                           final Response.ErrorListener errorListener,
                                           SwipeRefreshLayoutListener refreshLayoutListener,
                                           final HeaderResponseListener headerResponseListener) {
        com.jalsavan.library.volley.ApiRequestHelper.doPostMultipart(context, tag, url, typeReturn, addApiHeaders(context, headers), params, files, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    /**
     * Null headers, so only the standard headers are sent with the files.
     */
    public static <T> void doPostMultipart(@NonNull final Context context,
                                           String tag,
                                           String url,
                                           Type typeReturn,
                                           Map<String, String> params,
                                           Map<String, File> files,
                                           final Response.Listener<T> listener,
                                           final Response.ErrorListener errorListener,
                                           SwipeRefreshLayoutListener refreshLayoutListener,
                                           HeaderResponseListener headerResponseListener) {
        ApiRequestHelper.doPostMultipart(context, tag, url, typeReturn, null, params, files, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    /**
     * Also drops the header-response listener before reaching the full multipart path.
     */
    public static <T> void doPostMultipart(@NonNull final Context context,
                                           String tag,
                                           String url,
                                           Type typeReturn,
                                           Map<String, String> params,
                                           Map<String, File> files,
                                           final Response.Listener<T> listener,
                                           final Response.ErrorListener errorListener,
                                           SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doPostMultipart(context, tag, url, typeReturn, params, files, listener, errorListener, refreshLayoutListener, null);
    }

    /**
     * Sends no files: both headers and files are null, so the request carries only params.
     */
    public static <T> void doPostMultipart(@NonNull final Context context,
                                           String tag,
                                           String url,
                                           Type typeReturn,
                                           Map<String, String> params,
                                           final Response.Listener<T> listener,
                                           final Response.ErrorListener errorListener,
                                           SwipeRefreshLayoutListener refreshLayoutListener,
                                           HeaderResponseListener headerResponseListener) {
        ApiRequestHelper.doPostMultipart(context, tag, url, typeReturn, null, params, null, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    /**
     * Passes a null header-response listener. This resolves to the overload above because a
     * Response.Listener in the sixth position cannot be a file map.
     */
    public static <T> void doPostMultipart(@NonNull final Context context,
                                           String tag,
                                           String url,
                                           Type typeReturn,
                                           Map<String, String> params,
                                           final Response.Listener<T> listener,
                                           final Response.ErrorListener errorListener,
                                           SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doPostMultipart(context, tag, url, typeReturn, params, listener, errorListener, refreshLayoutListener, null);
    }

    /**
     * Default error listener with no refresh layout. The refresh and header-response listeners are
     * null, and files stay null through the chain.
     */
    public static <T> void doPostMultipart(@NonNull final Context context,
                                           String tag,
                                           String url,
                                           Type typeReturn,
                                           Map<String, String> params,
                                           final Response.Listener<T> listener) {
        ApiRequestHelper.doPostMultipart(context, tag, url, typeReturn, params, listener, new SwipeRefreshLayoutResponseErrorListener(context, null), null, null);
    }
}

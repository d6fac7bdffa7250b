/*
 * Builds Volley requests that send GET, form POST, multipart POST and raw-body POST calls, decode
 * the JSON response with Gson, and share one process-wide RequestQueue. init must run first,
 * because it creates that queue and sets the default Gson and auth mode that the shorter overloads
 * use. Each family of overloads passes defaults down to one full method per kind. That method
 * merges auth headers into the caller's map, swaps spaces in the URL for %20, turns on the refresh
 * indicator, tags the request and enqueues it. Every request built here, apart from the string
 * GET, also hands the raw response headers to an optional HeaderResponseListener while the
 * response is being parsed.
 */
package com.jalsavan.library.volley;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;
import com.jalsavan.library.util.GsonUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class ApiRequestHelper {

    private static final String TAG = ApiRequestHelper.class.getSimpleName();

    /**
     * Shared by every request. It stays null until the first init call, and every do* method adds
     * to it without a null check, so calling one before init throws NullPointerException.
     */
    protected static RequestQueue mRequestQueue = null;

    /**
     * Starts as GsonUtils' instance and is replaced on each init or setGson call. Overloads that
     * take no Gson argument read this field when they are called, so a change affects only
     * requests built after it.
     */
    protected static Gson gson = GsonUtils.getGson();

    /**
     * Only instance state in the class; none of the static request methods read it.
     */
    protected Context context;

    protected static boolean showError;
    /**
     * False until init runs; every init overload sets it to true.
     */
    protected static boolean printLog = false;


    /**
     * The credential fields are read by getAuthHeaders each time a request is built, not captured
     * at init. Setting them later therefore applies to every request made after the change.
     */
    protected static String basicUsername;
    protected static String basicPassword;
    protected static String bearer;
    /**
     * Default auth mode, used by overloads that take no invListAuth argument. It holds 0 until
     * init runs, and getAuthHeaders treats 0 like AUTH_NONE because no case matches it.
     */
    protected static int auth;

    public static final int AUTH_NONE = 1;
    public static final int AUTH_BASIC = 2;
    public static final int AUTH_BEARER = 3;
    /**
     * Chooses per request: a bearer token is sent when one is set, otherwise Basic credentials.
     */
    public static final int AUTH_BASIC_BEARER = 4;

    /**
     * Uses the GsonUtils Gson and AUTH_NONE, so no Authorization header is added unless a caller
     * asks for one.
     */
    public static void init(Context context) {
        init(context, GsonUtils.getGson(), AUTH_NONE);
    }

    public static void init(Context context, int auth) {
        init(context, GsonUtils.getGson(), auth);
    }

    public static void init(Context context, Gson gson) {
        init(context, gson, AUTH_NONE);
    }

    /**
     * The queue is built once with the application context, which outlives any Activity passed in.
     * Later calls keep that first queue but still replace the Gson and the auth mode. The
     * HurlStack gets a ClientSSLSocketFactory for HTTPS connections.
     */
    public static void init(Context context, Gson gson, int tAuth) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(),
                    new HurlStack(null, new ClientSSLSocketFactory()));
            mRequestQueue.start();
        }
        ApiRequestHelper.gson = gson;
        ApiRequestHelper.auth = tAuth;
        ApiRequestHelper.printLog = true;
    }

    /**
     * Adds a Basic Authorization header to the given map, which must not be null. For example,
     * "user" and "pass" become "user:pass", giving "Basic dXNlcjpwYXNz". NO_WRAP adds no line
     * break, which a header value may not hold.
     */
    public static final Map<String, String> basicAuthHeaders(Map<String, String> header, String username,
                                                             String password) {
        String creds = String.format("%s:%s", username, password);
        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        header.put("Authorization", auth);
        return header;
    }

    /**
     * Uses the stored basicUsername and basicPassword. If they are unset, String.format writes the
     * text "null:null" as the credentials.
     */
    public static final Map<String, String> basicAuthHeaders(Map<String, String> header) {
        return basicAuthHeaders(header, getBasicUsername(), getBasicPassword());
    }

    /**
     * Starts from a fresh HashMap, so the result holds only the Authorization entry.
     */
    public static final Map<String, String> basicAuthHeaders(String username, String password) {
        return basicAuthHeaders(new HashMap<String, String>(), username, password);
    }

    /**
     * Writes the token as given. A null token yields the literal header "Bearer null", and any
     * Authorization value already in the map is replaced.
     */
    public static final Map<String, String> bearerAuthHeaders(Map<String, String> header, String barrerToken) {
        String auth = "Bearer " + barrerToken;
        header.put("Authorization", auth);
        return header;
    }

    /**
     * Mutates and returns the caller's map, so the caller's own map gains the Authorization entry;
     * a null map is replaced by a new one first. Example for AUTH_BASIC_BEARER: with bearer "abc"
     * the result is "Bearer abc", while with bearer null or "" it falls back to Basic. AUTH_NONE,
     * or any value not listed, returns the map unchanged.
     */
    public static final Map<String, String> getAuthHeaders(Map<String, String> header, int invListAuth) {
        if (header == null)
            header = new HashMap<String, String>();
        switch (invListAuth) {
            case AUTH_BASIC: {
                return basicAuthHeaders(header, getBasicUsername(), getBasicPassword());
            }
            case AUTH_BEARER: {
                return bearerAuthHeaders(header, bearer);
            }
            case AUTH_BASIC_BEARER: {
                if (TextUtils.isEmpty(bearer)) {
                    return basicAuthHeaders(header, getBasicUsername(), getBasicPassword());
                } else {
                    return bearerAuthHeaders(header, bearer);
                }
            }
        }
        return header;
    }

    /**
     * The full JSON GET that the doGetJson overloads funnel into. Headers gain auth per
     * invListAuth before the request is built, and the URL is passed through replaceSpace, so a
     * null url throws here. The tag is what cancelAll matches. The context argument is not read.
     */
    public static <T> void doGetJson(final Context context, final Gson gson, final String tag, String url,
                                     final Type type, final int invListAuth, Map<String, String> headers,
                                     Listener<T> listener, ErrorListener errorListener,
                                     final SwipeRefreshLayoutListener refreshLayoutListener,
                                     final HeaderResponseListener headerResponseListener) {
        headers = getAuthHeaders(headers, invListAuth);
        final GsonRequest<T> gsonRequest = new GsonRequest<T>(gson, replaceSpace(url), type, headers, listener,
                errorListener) {
            // Volley calls this on its worker thread before delivering the result. The header
            // callback therefore runs off the main thread, and it runs after parsing, even when
            // super returned an error Response. If super throws, the header callback is skipped.
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                Response<T> result = super.parseNetworkResponse(response);
                if (headerResponseListener != null)
                    headerResponseListener.onHeaderResponse(response.headers);
                return result;
            }
        };
        // Only header names are logged so credentials stay out of the log
        Log.i(TAG, String.format("doGetJson url=%s, type=%s, headers=%s", url, type, headers.keySet()));
        // Turned on before the request is enqueued. Nothing in this class turns it off, so
        // stopping the spinner is left to the listeners.
        if (refreshLayoutListener != null)
            refreshLayoutListener.setRefreshing(true);
        gsonRequest.setTag(tag);
        // Enqueuing does not block; the listener or error listener is called later with the parsed
        // value or the failure.
        mRequestQueue.add(gsonRequest);
    }

    /**
     * Uses the auth mode stored by init instead of an explicit one.
     */
    public static <T> void doGetJson(final Context context, final Gson gson, final String tag, String url,
                                     final Type type, Map<String, String> headers, Listener<T> listener,
                                     ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener,
                                     final HeaderResponseListener headerResponseListener) {
        doGetJson(context, gson, tag, url, type, auth, headers, listener, errorListener, refreshLayoutListener,
                headerResponseListener);
    }

    /**
     * Tags the request with TAG, the simple class name "ApiRequestHelper". cancelAll with that
     * string cancels every untagged request at once.
     */
    public static <T> void doGetJson(final Context context, final Gson gson, String url, final Type type,
                                     Map<String, String> headers, Listener<T> listener, ErrorListener errorListener,
                                     final SwipeRefreshLayoutListener refreshLayoutListener,
                                     final HeaderResponseListener headerResponseListener) {
        doGetJson(context, gson, TAG, url, type, headers, listener, errorListener, refreshLayoutListener,
                headerResponseListener);
    }

    /**
     * Uses the shared Gson field in place of a caller-supplied one.
     */
    public static <T> void doGetJson(final Context context, final String tag, String url, final Type type,
                                     Map<String, String> headers, Listener<T> listener, ErrorListener errorListener,
                                     final SwipeRefreshLayoutListener refreshLayoutListener,
                                     final HeaderResponseListener headerResponseListener) {
        doGetJson(context, gson, tag, url, type, headers, listener, errorListener, refreshLayoutListener,
                headerResponseListener);
    }

    /**
     * Passes null headers, so getAuthHeaders starts from an empty map.
     */
    public static <T> void doGetJson(final Context context, final Gson gson, String url, final Type type,
                                     Listener<T> listener, ErrorListener errorListener,
                                     final SwipeRefreshLayoutListener refreshLayoutListener,
                                     final HeaderResponseListener headerResponseListener) {
        doGetJson(context, gson, url, type, null, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    public static <T> void doGetJson(final Context context, final Gson gson, String url, final Type type,
                                     Listener<T> listener, ErrorListener errorListener,
                                     final SwipeRefreshLayoutListener refreshLayoutListener) {
        doGetJson(context, gson, url, type, listener, errorListener, refreshLayoutListener, null);
    }

    public static <T> void doGetJson(final Context context, String url, final Type type, Listener<T> listener,
                                     ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener,
                                     final HeaderResponseListener headerResponseListener) {
        doGetJson(context, gson, url, type, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    /**
     * Goes straight to the auth-defaulting overload with null headers and no header callback.
     */
    public static <T> void doGetJson(final Context context, final String tag, String url, final Type type,
                                     Listener<T> listener, ErrorListener errorListener,
                                     final SwipeRefreshLayoutListener refreshLayoutListener) {
        doGetJson(context, gson, tag, url, type, null, listener, errorListener, refreshLayoutListener, null);
    }

    public static <T> void doGetJson(final Context context, String url, final Type type, Listener<T> listener,
                                     ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener) {
        doGetJson(context, gson, url, type, listener, errorListener, refreshLayoutListener, null);
    }

    /**
     * Supplies a SwipeRefreshLayoutResponseErrorListener with no refresh listener as the error
     * handler.
     */
    public static <T> void doGetJson(final Context context, String url, final Type type, Listener<T> listener) {
        doGetJson(context, url, type, listener, new SwipeRefreshLayoutResponseErrorListener(context, null), null);
    }

    /**
     * The same refreshLayoutListener goes both to the default error listener and to the request,
     * where it is turned on.
     */
    public static <T> void doGetJson(final Context context, String url, final Type type, Listener<T> listener,
                                     final SwipeRefreshLayoutListener refreshLayoutListener) {
        doGetJson(context, url, type, listener,
                new SwipeRefreshLayoutResponseErrorListener(context, refreshLayoutListener), refreshLayoutListener);
    }

    /**
     * Unlike the JSON methods, this sends the URL exactly as given, with no space replacement and
     * no Authorization header. The three-argument StringRequest constructor issues a GET and
     * delivers the body as a String.
     */
    public static void doGetString(final Context context, final String tag, String url,
                                   Listener<String> listener, ErrorListener errorListener,
                                   final SwipeRefreshLayoutListener refreshLayoutListener,
                                   final HeaderResponseListener headerResponseListener) {

        StringRequest stringRequest = new StringRequest(url, listener, errorListener) {
            // Same header-forwarding pattern as doGetJson: parsing runs first and the headers are
            // reported after it on the worker thread.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> result = super.parseNetworkResponse(response);
                if (headerResponseListener != null)
                    headerResponseListener.onHeaderResponse(response.headers);
                return result;
            }
        };

        Log.i(TAG, String.format("doGetString url=%s", url));
        if (refreshLayoutListener != null)
            refreshLayoutListener.setRefreshing(true);
        // Overloads without a tag pass TAG here.
        stringRequest.setTag(tag);
        mRequestQueue.add(stringRequest);
    }

    public static void doGetString(final Context context, String url,
                                   Listener<String> listener, ErrorListener errorListener,
                                   final SwipeRefreshLayoutListener refreshLayoutListener,
                                   final HeaderResponseListener headerResponseListener) {
        // Adds the default TAG.
        doGetString(context, TAG, url, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    public static void doGetString(final Context context, final String tag, String url,
                                   Listener<String> listener, ErrorListener errorListener,
                                   final SwipeRefreshLayoutListener refreshLayoutListener) {
        // No header callback.
        doGetString(context, tag, url, listener, errorListener, refreshLayoutListener, null);
    }

    public static void doGetString(final Context context, String url,
                                   Listener<String> listener, ErrorListener errorListener,
                                   final SwipeRefreshLayoutListener refreshLayoutListener) {
        doGetString(context, url, listener, errorListener, refreshLayoutListener, null);
    }

    /**
     * The full form POST that the doPost overloads reach. It is built like doGetJson but with
     * Method.POST and a params map. Auth headers are merged into the caller's map before the
     * GsonRequest is built.
     */
    public static <T> void doPost(final Context context, final Gson gson, final String tag, String url,
                                  final Type type, final int invListAuth, Map<String, String> headers,
                                  Map<String, String> params, Listener<T> listener, ErrorListener errorListener,
                                  final SwipeRefreshLayoutListener refreshLayoutListener,
                                  final HeaderResponseListener headerResponseListener) {
        headers = getAuthHeaders(headers, invListAuth);
        final GsonRequest<T> gsonRequest = new GsonRequest<T>(gson, Method.POST, replaceSpace(url), type, headers, params,
                listener, errorListener) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                Response<T> result = super.parseNetworkResponse(response);
                if (headerResponseListener != null)
                    headerResponseListener.onHeaderResponse(response.headers);
                return result;
            }
        };
        // Only the parameter names are logged, never their values; null params are logged as
        // "null".
        Log.i(TAG, String.format("doPost url=%s, type=%s, headers=%s, params=%s", url, type, headers.keySet(),
                params == null ? null : params.keySet()));

        if (refreshLayoutListener != null)
            refreshLayoutListener.setRefreshing(true);
        gsonRequest.setTag(tag);
        mRequestQueue.add(gsonRequest);
    }

    public static <T> void doPost(final Context context, final Gson gson, final String tag, String url,
                                  final Type type, Map<String, String> headers, Map<String, String> params,
                                  Listener<T> listener, ErrorListener errorListener,
                                  final SwipeRefreshLayoutListener refreshLayoutListener,
                                  final HeaderResponseListener headerResponseListener) {
        // Fills in the default auth mode from init.
        doPost(context, gson, tag, url, type, auth, headers, params, listener, errorListener, refreshLayoutListener,
                headerResponseListener);
    }

    public static <T> void doPost(final Context context, final Gson gson, String url, final Type type,
                                  Map<String, String> headers, Map<String, String> params, Listener<T> listener,
                                  ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener,
                                  final HeaderResponseListener headerResponseListener) {
        // Fills in TAG as the request tag.
        doPost(context, gson, TAG, url, type, headers, params, listener, errorListener, refreshLayoutListener,
                headerResponseListener);
    }

    /**
     * Keeps an explicit auth mode but uses the shared Gson field.
     */
    public static <T> void doPost(final Context context, final String tag, String url, final Type type,
                                  final int invListAuth, Map<String, String> headers, Map<String, String> params,
                                  Listener<T> listener, ErrorListener errorListener,
                                  final SwipeRefreshLayoutListener refreshLayoutListener,
                                  final HeaderResponseListener headerResponseListener) {
        doPost(context, gson, tag, url, type, invListAuth, headers, params, listener, errorListener, refreshLayoutListener,
                headerResponseListener);
    }

    public static <T> void doPost(final Context context, final String tag, String url, final Type type,
                                  Map<String, String> headers, Map<String, String> params, Listener<T> listener,
                                  ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener,
                                  final HeaderResponseListener headerResponseListener) {
        doPost(context, gson, tag, url, type, headers, params, listener, errorListener, refreshLayoutListener,
                headerResponseListener);
    }

    public static <T> void doPost(final Context context, String url, final Type type,
                                  Map<String, String> headers, Map<String, String> params, Listener<T> listener,
                                  ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener,
                                  final HeaderResponseListener headerResponseListener) {
        doPost(context, gson, url, type, headers, params, listener, errorListener, refreshLayoutListener,
                headerResponseListener);
    }

    public static <T> void doPost(final Context context, String url, final Type type,
                                  Map<String, String> headers, Map<String, String> params, Listener<T> listener,
                                  ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener) {
        // No header callback.
        doPost(context, url, type, headers, params, listener, errorListener, refreshLayoutListener, null);
    }

    public static <T> void doPost(final Context context, String url, final Type type,
                                  Map<String, String> params, Listener<T> listener,
                                  ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener,
                                  final HeaderResponseListener headerResponseListener) {
        // Passes null headers, so only auth headers, if any, are sent.
        doPost(context, url, type, null, params, listener, errorListener, refreshLayoutListener, headerResponseListener);
    }

    public static <T> void doPost(final Context context, String url, final Type type,
                                  Map<String, String> params, Listener<T> listener,
                                  ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener) {
        doPost(context, url, type, null, params, listener, errorListener, refreshLayoutListener, null);
    }

    public static <T> void doPost(final Context context, String url, final Type type,
                                  Map<String, String> params, Listener<T> listener) {
        // Resolves to the seven-argument params overload, with a default error listener and no
        // refresh indicator.
        doPost(context, url, type, params, listener, new SwipeRefreshLayoutResponseErrorListener(context, null), null);
    }

    public static <T> void doPost(final Context context, String url, final Type type,
                                  Map<String, String> headers, Map<String, String> params,
                                  Listener<T> listener, final SwipeRefreshLayoutListener refreshLayoutListener) {
        // Passes nine arguments, which resolves to the overload that takes both headers and
        // params.
        doPost(context, url, type, headers, params, listener,
                new SwipeRefreshLayoutResponseErrorListener(context, refreshLayoutListener), refreshLayoutListener, null);
    }

    public static <T> void doPost(final Context context, String url, final Type type,
                                  Map<String, String> params, Listener<T> listener,
                                  final SwipeRefreshLayoutListener refreshLayoutListener) {
        // The refresh listener goes both to the error listener and to the request.
        doPost(context, url, type, params, listener, new SwipeRefreshLayoutResponseErrorListener(context,
                refreshLayoutListener), refreshLayoutListener);
    }

    public static <T> void doPost(final Context context, String url, final Type type,
                                  Map<String, String> headers, Map<String, String> params,
                                  Listener<T> listener) {
        // Passes null for both the refresh listener and the header callback.
        doPost(context, url, type, headers, params, listener, new SwipeRefreshLayoutResponseErrorListener(context,
                null), null, null);
    }

    /**
     * The full multipart POST. It builds a MultipartRequest with the form params and a
     * name-to-File map, which may be null, as the overloads at 447 and later pass. Auth handling,
     * header forwarding, tagging and enqueueing follow the same order as doPost.
     */
    public static <T> void doPostMultipart(final Context context, final Gson gson, final String tag, String url,
                                           final Type type, final int invListAuth, Map<String, String> headers, Map<String, String> params,
                                           Map<String, File> files, Listener<T> listener, ErrorListener errorListener,
                                           final SwipeRefreshLayoutListener refreshLayoutListener,
                                           final HeaderResponseListener headerResponseListener) {
        headers = getAuthHeaders(headers, invListAuth);
        MultipartRequest<T> mMultipartRequest = new MultipartRequest<T>(gson, replaceSpace(url), type, headers, params,
                files, listener, errorListener) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                Response<T> result = super.parseNetworkResponse(response);
                if (headerResponseListener != null)
                    headerResponseListener.onHeaderResponse(response.headers);
                return result;
            }
        };
        // Unlike params, the files map is logged through its own toString, which includes each
        // File's path.
        Log.i(TAG,
                String.format("doPostMultipart url=%s, type=%s, headers=%s, params=%s, files=%s", url, type,
                        headers.keySet(), params == null ? null : params.keySet(), files));
        if (refreshLayoutListener != null)
            refreshLayoutListener.setRefreshing(true);
        mMultipartRequest.setTag(tag);
        mRequestQueue.add(mMultipartRequest);
    }

    public static <T> void doPostMultipart(final Context context, final Gson gson, final String tag, String url,
                                           final Type type, Map<String, String> headers, Map<String, String> params,
                                           Map<String, File> files, Listener<T> listener, ErrorListener errorListener,
                                           final SwipeRefreshLayoutListener refreshLayoutListener,
                                           final HeaderResponseListener headerResponseListener) {
        // Fills in the default auth mode.
        doPostMultipart(context, gson, tag, url, type, auth, headers, params, files, listener, errorListener,
                refreshLayoutListener, headerResponseListener);
    }

    public static <T> void doPostMultipart(final Context context, final Gson gson, String url, final Type type,
                                           Map<String, String> headers, Map<String, String> params, Map<String, File> files,
                                           Listener<T> listener, ErrorListener errorListener,
                                           final SwipeRefreshLayoutListener refreshLayoutListener,
                                           final HeaderResponseListener headerResponseListener) {
        // Fills in TAG.
        doPostMultipart(context, gson, TAG, url, type, headers, params, files, listener, errorListener,
                refreshLayoutListener, headerResponseListener);
    }

    public static <T> void doPostMultipart(final Context context, final String tag, String url,
                                           final Type type, Map<String, String> headers, Map<String, String> params,
                                           Map<String, File> files, Listener<T> listener, ErrorListener errorListener,
                                           final SwipeRefreshLayoutListener refreshLayoutListener,
                                           final HeaderResponseListener headerResponseListener) {
        // Uses the shared Gson field.
        doPostMultipart(context, gson, tag, url, type, headers, params, files, listener, errorListener,
                refreshLayoutListener, headerResponseListener);
    }

    public static <T> void doPostMultipart(final Context context, String url, final Type type,
                                           Map<String, String> headers, Map<String, String> params, Map<String, File> files,
                                           Listener<T> listener, ErrorListener errorListener,
                                           final SwipeRefreshLayoutListener refreshLayoutListener,
                                           final HeaderResponseListener headerResponseListener) {
        doPostMultipart(context, gson, url, type, headers, params, files, listener, errorListener, refreshLayoutListener,
                headerResponseListener);
    }

    public static <T> void doPostMultipart(final Context context, String tag, String url, final Type type,
                                           Map<String, String> params, Map<String, File> files, Listener<T> listener,
                                           ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener,
                                           final HeaderResponseListener headerResponseListener) {
        // Passes null headers with the caller's tag; with 11 arguments this resolves to the
        // overload that takes a tag and headers.
        doPostMultipart(context, tag, url, type, null, params, files, listener, errorListener,
                refreshLayoutListener, headerResponseListener);
    }

    public static <T> void doPostMultipart(final Context context, String url, final Type type,
                                           Map<String, String> params, Map<String, File> files, Listener<T> listener,
                                           ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener,
                                           final HeaderResponseListener headerResponseListener) {
        // Resolves to the overload without a tag and with headers, so the request is tagged TAG.
        doPostMultipart(context, url, type, null, params, files, listener, errorListener,
                refreshLayoutListener, headerResponseListener);
    }

    public static <T> void doPostMultipart(final Context context, String url, final Type type,
                                           Map<String, String> params, Map<String, File> files, Listener<T> listener,
                                           ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener) {
        doPostMultipart(context, url, type, params, files, listener, errorListener, refreshLayoutListener, null);
    }

    public static <T> void doPostMultipart(final Context context, String url, final Type type,
                                           Map<String, String> params, Listener<T> listener,
                                           ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener,
                                           final HeaderResponseListener headerResponseListener) {
        // Sends params only: both headers and files are null.
        doPostMultipart(context, url, type, null, params, null, listener, errorListener,
                refreshLayoutListener, headerResponseListener);
    }

    public static <T> void doPostMultipart(final Context context, String url, final Type type,
                                           Map<String, String> params, Listener<T> listener,
                                           ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener) {
        doPostMultipart(context, url, type, params, listener, errorListener, refreshLayoutListener, null);
    }

    public static <T> void doPostMultipart(final Context context, String url, final Type type,
                                           Map<String, String> params, Listener<T> listener) {
        // Resolves to the eight-argument params-only overload, with a default error listener and
        // no refresh or header callbacks.
        doPostMultipart(context, url, type, params, listener, new SwipeRefreshLayoutResponseErrorListener(context,
                null), null, null);
    }

    public static <T> void doPostRaw(final Context context, String tag, String url, final Type type,
                                     Map<String, String> headers, final String requestBody, Response.Listener<T> listener,
                                     Response.ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener,
                                     final HeaderResponseListener headerResponseListener) {
        // Uses the shared Gson field, then the default auth mode.
        doPostRaw(context, gson, tag, url, type, headers, requestBody, listener, errorListener, refreshLayoutListener,
                headerResponseListener);
    }

    public static <T> void doPostRaw(final Context context, final Gson gson, String tag, String url, final Type type,
                                     Map<String, String> headers, final String requestBody, Response.Listener<T> listener,
                                     Response.ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener,
                                     final HeaderResponseListener headerResponseListener) {
        // Fills in the auth mode stored by init.
        doPostRaw(context, gson, tag, url, type, auth, headers, requestBody, listener, errorListener, refreshLayoutListener,
                headerResponseListener);
    }

    /**
     * The full raw-body POST. requestBody goes to GsonJsonRequest as a single string rather than
     * form fields, and the response is decoded with gson into type. Auth headers, the %20 URL
     * rewrite, header forwarding and tagging work as in doPost.
     */
    public static <T> void doPostRaw(final Context context, final Gson gson, String tag, String url, final Type type,
                                     final int invListAuth, Map<String, String> headers, final String requestBody,
                                     Response.Listener<T> listener,
                                     Response.ErrorListener errorListener, final SwipeRefreshLayoutListener refreshLayoutListener,
                                     final HeaderResponseListener headerResponseListener) {
        headers = getAuthHeaders(headers, invListAuth);
        final GsonJsonRequest<T> gsonRequest = new GsonJsonRequest<T>(gson, Method.POST, replaceSpace(url), type, headers,
                requestBody, listener, errorListener) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                Response<T> result = super.parseNetworkResponse(response);
                if (headerResponseListener != null)
                    headerResponseListener.onHeaderResponse(response.headers);
                return result;
            }
        };
        // Only the body's character count is logged, not its content; a null body logs as 0.
        Log.i(TAG, String.format("doPostRaw url=%s, type=%s, headers=%s, requestBodyLength=%d", url, type, headers.keySet(),
                requestBody == null ? 0 : requestBody.length()));

        if (refreshLayoutListener != null)
            refreshLayoutListener.setRefreshing(true);
        gsonRequest.setTag(tag);
        mRequestQueue.add(gsonRequest);
    }

    /**
     * Does nothing before init has created the queue. Otherwise Volley cancels every queued or
     * in-flight request whose tag equals this one, and their listeners are not called.
     */
    public static void cancelAll(String tag) {
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(tag);
    }

    /**
     * Rewrites only the space character, so "a b c" becomes "a%20b%20c" and other characters pass
     * through as they are. A null url throws NullPointerException.
     */
    public static final String replaceSpace(String url) {
        return url.replace(" ", "%20");
    }

    public static String getBasicUsername() {
        return basicUsername;
    }

    public static void setBasicUsername(String basicUsername) {
        ApiRequestHelper.basicUsername = basicUsername;
    }

    public static String getBasicPassword() {
        return basicPassword;
    }

    public static void setBasicPassword(String basicPassword) {
        ApiRequestHelper.basicPassword = basicPassword;
    }

    public static String getBearer() {
        return bearer;
    }

    /**
     * With AUTH_BASIC_BEARER, setting this to null or "" makes later requests fall back to Basic
     * credentials.
     */
    public static void setBearer(String bearer) {
        ApiRequestHelper.bearer = bearer;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * Replaces the Gson used by overloads that take no Gson argument, starting with the next
     * request built.
     */
    public static void setGson(Gson gson) {
        ApiRequestHelper.gson = gson;
    }

    public static boolean isShowError() {
        return showError;
    }

    public static void setShowError(boolean showError) {
        ApiRequestHelper.showError = showError;
    }

    public static boolean isPrintLog() {
        return printLog;
    }

    public static void setPrintLog(boolean printLog) {
        ApiRequestHelper.printLog = printLog;
    }

}

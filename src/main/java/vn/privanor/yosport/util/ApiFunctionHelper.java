/*
 * Gathers the app's backend calls into static methods. Most of them build a URL from the
 * application's base host, fill a form-parameter map where needed, choose the Gson target type,
 * and hand all of it with the caller's listeners to ApiRequestHelper.doGetJson or doPost. Several
 * others send a text message through Utils.sendSms, with either a fixed body or one read from
 * stored config. Shared state lives in BaseApplication and its DataPersistentHelper, which are
 * reached on each call through the application context. Every method returns void, so callers see
 * results only through their listeners or a toast, and one method also caches a fetched SMS syntax
 * before passing the response on.
 */
package vn.privanor.yosport.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;
import com.jalsavan.library.util.DialogUtils;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.privanor.yosport.R;
import vn.privanor.yosport.app.BaseApplication;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.Clip;
import vn.privanor.yosport.model.CommentMatch;
import vn.privanor.yosport.model.CustomerComplaint;
import vn.privanor.yosport.model.LikeClip;
import vn.privanor.yosport.model.LikeMatch;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.TiviChannel;
import vn.privanor.yosport.model.ViettelIapTransactionId;
import vn.privanor.yosport.model.dto.ClipDetailTO;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.dto.MatchDetailTO;
import vn.privanor.yosport.model.dto.MatchVoteTO;
import vn.privanor.yosport.model.dto.ViettelParticularContentSmsSyntaxTO;
import vn.privanor.yosport.model.gamification.dto.CodeSharesTO;
import vn.privanor.yosport.model.gamification.dto.CustomerScoresTO;
import vn.privanor.yosport.model.gamification.dto.LinkSharesTO;
import vn.privanor.yosport.model.notification.Message;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.model.respone.RestMessage;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.BadRequestResponseErrorListener;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;
import vn.privanor.yosport.volley.UserDetailResponseListener;

/**
 * Holds only static methods and one constant, so callers never need an instance and nothing
 * carries over between calls apart from what BaseApplication stores.
 */
public class ApiFunctionHelper {
    /**
     * Log tag equal to the simple class name, "ApiFunctionHelper". It is used by the subscription
     * and SMS-syntax log lines below.
     */
    private static final String TAG = ApiFunctionHelper.class.getSimpleName();

    /**
     * Loads one customer by msisdn from getBaseHostV1 plus "/customers/<msisdn>" and reads the
     * reply as ResponseData<CustomerTO>. The three listeners are passed through unchanged.
     */
    public static void getUserDetail(@NonNull Context context,
                                     String tag,
                                     String msisdn,
                                     UserDetailResponseListener listener,
                                     InvalidTokenResponseErrorListener errorListener,
                                     SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        // TextUtils.isEmpty is true for both null and "", so either case shows a toast and makes
        // no request, and no listener is called. A single space is not empty and would be placed
        // into the path as it is.
        if (!TextUtils.isEmpty(msisdn)) {
            // The cast to BaseApplication, repeated in every method here, requires the app's
            // Application object to be a BaseApplication. Otherwise it throws ClassCastException
            // while the arguments are evaluated, before any request is queued.
            ApiRequestHelper.doGetJson(context, tag,
                    ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                            String.format("/customers/%s", msisdn),
                    new TypeToken<ResponseData<CustomerTO>>() {
                    }.getType(), listener, errorListener, swipeRefreshLayoutListener);
        } else {
            // This is the only toast here built from a literal string. The other guards use string
            // resources.
            DialogUtils.toast(context, "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i tr\u1ed1ng");
        }
    }

    /**
     * Fetches match detail by match id and adds the device's local IP address as an ipAddress
     * query value.
     */
    public static void getMatchDetail(@NonNull Context context,
                                      String tag,
                                      @Nullable Match match,
                                      Response.Listener<ResponseData<MatchDetailTO>> listener,
                                      InvalidTokenResponseErrorListener errorListener,
                                      SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        // A null match does nothing at all. Unlike the comment, like and vote methods it shows no
        // toast, and none of the three listeners is called.
        if (match != null) {
            // String.format inserts the id and Utils.getLocalIpAddress() into the query as they
            // are, with no URL encoding. For match id 42 the path is "/matchs/42?ipAddress="
            // followed by the address text.
            ApiRequestHelper.doGetJson(context, tag,
                    ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                            String.format("/matchs/%s?ipAddress=%s",
                                    match.getId(),
                                    Utils.getLocalIpAddress()),
                    new TypeToken<ResponseData<MatchDetailTO>>() {
                    }.getType(), listener, errorListener, swipeRefreshLayoutListener);
        }
    }

    /**
     * Same shape as getMatchDetail but for a clip, and with no null check. The video argument must
     * be non-null because getId is called on it directly.
     */
    public static void getVideoDetail(@NonNull Context context, String tag, @NonNull Clip video,
                                      Response.Listener<ResponseData<ClipDetailTO>> listener,
                                      InvalidTokenResponseErrorListener errorListener,
                                      SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        // The empty anonymous TypeToken subclass keeps the full generic type
        // ResponseData<ClipDetailTO> at runtime, which erasure would otherwise lose. getType()
        // passes that type on so Gson can build the nested content object.
        ApiRequestHelper.doGetJson(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        String.format("/clips/%s?ipAddress=%s",
                                video.getId(),
                                Utils.getLocalIpAddress()),
                new TypeToken<ResponseData<ClipDetailTO>>() {
                }.getType(), listener, errorListener, swipeRefreshLayoutListener);
    }

    /**
     * Channel detail by id, with the same ipAddress query value. The content type is TiviChannel
     * itself rather than a detail DTO, and tiviChannel must be non-null since getId is called
     * without a check.
     */
    public static void getTiviChannelDetail(@NonNull Context context, String tag, @NonNull TiviChannel tiviChannel,
                                            Response.Listener<ResponseData<TiviChannel>> listener,
                                            InvalidTokenResponseErrorListener errorListener,
                                            SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        ApiRequestHelper.doGetJson(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        String.format("/tivichannels/%s?ipAddress=%s",
                                tiviChannel.getId(),
                                Utils.getLocalIpAddress()),
                new TypeToken<ResponseData<TiviChannel>>() {
                }.getType(), listener, errorListener, swipeRefreshLayoutListener);
    }

    /**
     * Posts a comment on a match as form parameters to "/matchs/<id>/comments". That is the same
     * path getMatchComments reads with GET.
     */
    public static void doCommentMatch(@NonNull Context context,
                                      String tag,
                                      @Nullable Match match,
                                      String content,
                                      Response.Listener<ResponseData<CommentMatch>> listener,
                                      InvalidTokenResponseErrorListener errorListener,
                                      SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        // A null match shows the comment_match_empty resource and returns without a request.
        // getMatchComments, doLikeMatch and doBetMatch reuse the same resource for their null
        // case.
        if (match == null) {
            DialogUtils.toast(context, R.string.comment_match_empty);
        } else {
            Map<String, String> parameters = new HashMap<>();
            // content goes in unchecked, so a null or empty comment reaches doPost as given. title
            // is always the literal "match".
            parameters.put("content", content);
            parameters.put("title", "match");
            ApiRequestHelper.doPost(context, tag,
                    ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                            String.format("/matchs/%s/comments", match.getId()),
                    new TypeToken<ResponseData<CommentMatch>>() {
                    }.getType(),
                    parameters,
                    listener,
                    errorListener, swipeRefreshLayoutListener);
        }
    }

    /**
     * Reads a match's comment list. The TypeToken nests ArrayList inside ResponseData, so the
     * listener receives ResponseData<ArrayList<CommentMatch>>.
     */
    public static void getMatchComments(@NonNull Context context,
                                        String tag,
                                        @Nullable Match match,
                                        Response.Listener<ResponseData<ArrayList<CommentMatch>>> listener,
                                        InvalidTokenResponseErrorListener errorListener,
                                        SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        if (match == null) {
            DialogUtils.toast(context, R.string.comment_match_empty);
        } else {
            ApiRequestHelper.doGetJson(context, tag,
                    ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                            String.format("/matchs/%s/comments", match.getId()),
                    new TypeToken<ResponseData<ArrayList<CommentMatch>>>() {
                    }.getType(), listener,
                    errorListener, swipeRefreshLayoutListener);
        }
    }

    /**
     * Sends a like value for a match to "/matchs/<id>/likes". The int is sent as its decimal text,
     * so 1 becomes "1" and -1 becomes "-1", and this method does not restrict which values are
     * allowed.
     */
    public static void doLikeMatch(@NonNull Context context,
                                   String tag,
                                   @Nullable Match match,
                                   int like,
                                   Response.Listener<ResponseData<LikeMatch>> listener,
                                   InvalidTokenResponseErrorListener errorListener,
                                   SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        if (match == null) {
            DialogUtils.toast(context, R.string.comment_match_empty);
        } else {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("like", "" + like);
            ApiRequestHelper.doPost(context, tag,
                    ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                            String.format("/matchs/%s/likes", match.getId()),
                    new TypeToken<ResponseData<LikeMatch>>() {
                    }.getType(),
                    parameters,
                    listener,
                    errorListener, swipeRefreshLayoutListener);
        }
    }

    /**
     * Clip counterpart of doLikeMatch, posting to "/clips/<id>/likes". Its null case toasts the
     * like_video_empty resource instead.
     */
    public static void doLikeVideo(@NonNull Context context,
                                   String tag,
                                   @Nullable Clip video,
                                   int like,
                                   Response.Listener<ResponseData<LikeClip>> listener,
                                   InvalidTokenResponseErrorListener errorListener,
                                   SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        // A null clip shows the toast and sends nothing, and neither listener is called.
        if (video == null) {
            DialogUtils.toast(context, R.string.like_video_empty);
        } else {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("like", "" + like);
            ApiRequestHelper.doPost(context, tag,
                    ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                            String.format("/clips/%s/likes", video.getId()),
                    new TypeToken<ResponseData<LikeClip>>() {
                    }.getType(),
                    parameters,
                    listener,
                    errorListener, swipeRefreshLayoutListener);
        }
    }

    /**
     * Sends a GET to "/devices/logs" and reads the reply as raw ResponseData with no content type
     * argument. It takes a plain Response.ErrorListener and passes null in the refresh-listener
     * position.
     */
    public static void logDevice(@NonNull Context context,
                                 String tag,
                                 Response.Listener<ResponseData> listener,
                                 Response.ErrorListener errorListener) {
        ApiRequestHelper.doGetJson(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        "/devices/logs",
                new TypeToken<ResponseData>() {
                }.getType(), listener, errorListener, null);
    }

    /**
     * Expires the stored access token on the server at "/oauth/expire" on getBaseHostV1. The token
     * is read from the DataPersistentHelper argument rather than from BaseApplication, and this
     * method does not remove it from that helper.
     */
    public static void doLogout(@NonNull Context context,
                                String tag,
                                SwipeRefreshLayoutListener swipeRefreshLayoutListener,
                                @NonNull DataPersistentHelper dataPersistentHelper,
                                Response.Listener<ResponseData> listener,
                                Response.ErrorListener errorListener) {
        AuthToken authToken = dataPersistentHelper.getAuthToken();
        // With no stored token there is no request: the auth_token_empty resource is shown as a
        // toast and neither listener is called.
        if (authToken == null) {
            DialogUtils.toast(context, context.getString(R.string.auth_token_empty));
        } else {
            Map<String, String> params = new HashMap<>();
            // The token is sent as a form parameter with Basic auth, through the doPost overload
            // that takes an auth mode.
            params.put("token", Utils.nvl(authToken.getAccess_token(), ""));
            ApiRequestHelper.doPost(context,
                    tag,
                    ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                            "/oauth/expire",
                    new TypeToken<ResponseData>() {
                    }.getType(),
                    ApiRequestHelper.AUTH_BASIC,
                    params,
                    listener,
                    errorListener,
                    null);
        }
    }

    /**
     * Records a vote for one team of a match at "/matchs/<id>/votes" and reads the reply as
     * MatchVoteTO. The long teamId is sent in decimal, so 1234 becomes "1234".
     */
    public static void doBetMatch(@NonNull Context context, String tag, @Nullable Match match,
                                  long teamId,
                                  Response.Listener<ResponseData<MatchVoteTO>> listener,
                                  InvalidTokenResponseErrorListener errorListener,
                                  SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        // A null match shows the shared comment_match_empty toast and sends no vote.
        if (match == null) {
            DialogUtils.toast(context, R.string.comment_match_empty);
        } else {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("teamId", "" + teamId);
            ApiRequestHelper.doPost(context, tag,
                    ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                            String.format("/matchs/%s/votes", match.getId()),
                    new TypeToken<ResponseData<MatchVoteTO>>() {
                    }.getType(),
                    parameters,
                    listener,
                    errorListener, swipeRefreshLayoutListener);
        }
    }

    /**
     * Sends the stored default subscription text to the fixed number "9139" through Utils.sendSms.
     * The body is read from DataPersistentHelper at call time, so it is whatever config was stored
     * there last.
     */
    public static void doSmsRegisterDefault(@NonNull Context context) {
        Utils.sendSms(context, "9139",
                ((BaseApplication) context.getApplicationContext())
                        .getDataPersistentHelper().getConfigSmsSubsDefault());
    }

    /**
     * Same send as doSmsRegisterDefault but with the day config. The week and month methods below
     * differ only in which stored getter supplies the body.
     */
    public static void doSmsRegisterDay(@NonNull Context context) {
        Utils.sendSms(context, "9139",
                ((BaseApplication) context.getApplicationContext())
                        .getDataPersistentHelper().getConfigSmsSubsDay());
    }

    public static void doSmsRegisterWeek(@NonNull Context context) {
        Utils.sendSms(context, "9139",
                ((BaseApplication) context.getApplicationContext())
                        .getDataPersistentHelper().getConfigSmsSubsWeek());
    }

    public static void doSmsRegisterMonth(@NonNull Context context) {
        Utils.sendSms(context, "9139",
                ((BaseApplication) context.getApplicationContext())
                        .getDataPersistentHelper().getConfigSmsSubsMonth());
    }

    /**
     * Sends the fixed text "MK" to "9139". Unlike the register methods, the body does not come
     * from stored config.
     */
    public static void doSmsForgotPassword(@NonNull Context context) {
        Utils.sendSms(context, "9139",
                "MK");
    }

    /**
     * Requests a token using the OAuth 2.0 password grant with scope "read", at getBaseHost rather
     * than getBaseHostV1, plus "/oauth/token". The reply is read as a bare AuthToken, not wrapped
     * in ResponseData, so the listener type differs from most calls here.
     */
    public static void doLoginViaUsernameAndPassword(@NonNull Context context,
                                                     @NonNull String tag,
                                                     @NonNull String username,
                                                     @NonNull String password,
                                                     Response.Listener<AuthToken> listener,
                                                     Response.ErrorListener errorListener,
                                                     SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("grant_type", "password");
        params.put("scope", "read");
        // Uses the doPost overload without an auth-mode argument, while doAutoLogin3G and the
        // logout call pass ApiRequestHelper.AUTH_BASIC.
        ApiRequestHelper.doPost(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHost() +
                        "/oauth/token",
                new TypeToken<AuthToken>() {
                }.getType(), params, listener, errorListener, swipeRefreshLayoutListener);
    }

    /**
     * Posts a subscription request for a package code to getBaseHost plus "/3g/sub" and reads a
     * RestMessage. Besides the caller's msisdn, IP and package code, it adds the affiliate id and
     * app code from BaseApplication and the fixed channel "APP".
     */
    public static void doPostWapRegisterSubs(@NonNull Context context,
                                             String tag,
                                             String autoMsisdn,
                                             String autoIpAddress,
                                             String subsPackageCode,
                                             Response.Listener<RestMessage> listener,
                                             InvalidTokenResponseErrorListener errorListener,
                                             SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        // Only the package code goes into the log line, not the msisdn or the IP.
        Log.e(TAG, "Register subsPackageCode=" + subsPackageCode);
        Map<String, String> params = new HashMap<>();
        // Unlike the auto-login methods, msisdn and from_ip are put into the map without going
        // through Utils.nvl.
        params.put("msisdn", autoMsisdn);
        params.put("from_ip", autoIpAddress);
        params.put("package_code", subsPackageCode);
        params.put("affiliate_id", ((BaseApplication) context.getApplicationContext()).getAffiliateId());
        params.put("app_code", ((BaseApplication) context.getApplicationContext()).getAppCode());
        params.put("channel", "APP");
        ApiRequestHelper.doPost(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHost() +
                        "/3g/sub",
                new TypeToken<RestMessage>() {
                }.getType(), params, listener, errorListener, swipeRefreshLayoutListener);
    }

    /**
     * Same password grant type as the username login. Here msisdn and ip_address replace the
     * username and password, the scope is "read write", and the request goes out with Basic auth.
     */
    public static void doAutoLogin3G(@NonNull Context context,
                                     String tag,
                                     String autoMsisdn,
                                     String autoIpAddress,
                                     Response.Listener<AuthToken> listener,
                                     Response.ErrorListener errorListener,
                                     SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        Map<String, String> params = new HashMap<>();
        // Both values pass through Utils.nvl with "" as the second argument before the grant
        // fields are added.
        params.put("msisdn", Utils.nvl(autoMsisdn, ""));
        params.put("ip_address", Utils.nvl(autoIpAddress, ""));
        params.put("grant_type", "password");
        params.put("scope", "read write");
        // Goes to getBaseHost plus "/3g/oauth/token". Like the username login, it reads a bare
        // AuthToken rather than a ResponseData wrapper.
        ApiRequestHelper.doPost(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHost() +
                        "/3g/oauth/token",
                new TypeToken<AuthToken>() {
                }.getType(), ApiRequestHelper.AUTH_BASIC, params, listener, errorListener, swipeRefreshLayoutListener);
    }

    /**
     * Shared sender for the second SMS family: every body goes to the fixed number "5120". The
     * stored-default sender and the second "MK" sender both route through it.
     */
    public static void doViettelSms(@NonNull Context context,
                                    String sms) {
        Utils.sendSms(context, "5120", sms);
    }

    /**
     * The body is a separate stored default config from DataPersistentHelper, sent to "5120"
     * rather than "9139".
     */
    public static void doViettelSmsRegisterDefault(@NonNull Context context) {
        doViettelSms(context, ((BaseApplication) context.getApplicationContext())
                .getDataPersistentHelper().getConfigViettelSmsSubsDefault());
    }

    /**
     * Unlike the fixed-number senders, the recipient is the msisdn argument. The call also passes
     * true and Constant.RequestCode.VIETTEL_SMS_PARTICULAR_CONTENT, and the method takes an
     * Activity rather than a Context.
     */
    public static void doViettelSmsParticularContent(@NonNull Activity context,
                                                     String msisdn,
                                                     String sms) {
        Utils.sendSms(context, true, Constant.RequestCode.VIETTEL_SMS_PARTICULAR_CONTENT, msisdn, sms);
    }

    /**
     * Sends "MK" to "5120". doSmsForgotPassword sends the same text to "9139".
     */
    public static void doViettelSmsForgotPasswordDay(@NonNull Context context) {
        doViettelSms(context, "MK");
    }

    /**
     * Posts a prepaid card charge to "/payments/card". cardGroup, cardSerial and cardNumber become
     * "sp", "serial" and "pin", each passed through Utils.nvl, and the id from
     * BaseApplication.getDeviceId_2 is added.
     */
    public static void doViettelPostChargeScratchCard(@NonNull Context context,
                                                      String tag,
                                                      String cardGroup,
                                                      String cardSerial,
                                                      String cardNumber,
                                                      Response.Listener<ResponseData<AuthToken>> listener,
                                                      BadRequestResponseErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("sp", Utils.nvl(cardGroup, ""));
        params.put("serial", Utils.nvl(cardSerial, ""));
        params.put("pin", Utils.nvl(cardNumber, ""));
        params.put("deviceId", ((BaseApplication) context.getApplicationContext()).getDeviceId_2());
        // The reply wraps an AuthToken, and errors go to a BadRequestResponseErrorListener rather
        // than an InvalidTokenResponseErrorListener. null fills the refresh-listener position.
        ApiRequestHelper.doPost(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        "/payments/card",
                new TypeToken<ResponseData<AuthToken>>() {
                }.getType(), params, listener, errorListener, null);
    }

    /**
     * Third token endpoint, "/mps3g/oauth/token" on getBaseHost. It sends no grant_type or scope
     * and adds channel "APP". It is the only method here that sends its own header map, with
     * Accept set to application/json.
     */
    public static void doViettelAutoLogin3G(@NonNull Context context,
                                            String tag,
                                            String autoMsisdn,
                                            String autoIpAddress,
                                            Response.Listener<AuthToken> listener,
                                            Response.ErrorListener errorListener,
                                            SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        Map<String, String> params = new HashMap<>();
        // msisdn is put as given, while ip_address goes through Utils.nvl.
        params.put("msisdn", autoMsisdn);
        params.put("ip_address", Utils.nvl(autoIpAddress, ""));
        params.put("channel", "APP");
        // The headers map goes through the doPost overload that takes headers before params. The
        // order of its arguments is auth mode, headers, params, the three listeners, then a final
        // null.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        ApiRequestHelper.doPost(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHost() +
                        "/mps3g/oauth/token",
                new TypeToken<AuthToken>() {
                }.getType(), ApiRequestHelper.AUTH_BASIC, headers, params, listener, errorListener, swipeRefreshLayoutListener, null);
    }

    /**
     * Fetches the customer from "/customers/token", with no id in the path, unlike getUserDetail.
     * String.format with no arguments returns this text unchanged. The reply type matches
     * getUserDetail, so one UserDetailResponseListener type serves both.
     */
    public static void getViettelUserDetailByAccessToken(@NonNull Context context,
                                                         String tag,
                                                         UserDetailResponseListener listener,
                                                         Response.ErrorListener errorListener) {
        ApiRequestHelper.doGetJson(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        String.format("/customers/token"),
                new TypeToken<ResponseData<CustomerTO>>() {
                }.getType(), listener, errorListener, null);
    }

    /**
     * Checks an SMS token by inserting it into the path "/payments/sms/check/<token>" with no
     * encoding. If smsToken is null, String.format writes the text "null" in its place.
     */
    public static void checkViettelSmsParticularContentToken(@NonNull Context context,
                                                             String tag,
                                                             String smsToken,
                                                             Response.Listener<ResponseData<AuthToken>> listener,
                                                             BadRequestResponseErrorListener errorListener) {
        ApiRequestHelper.doGetJson(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        String.format("/payments/sms/check/%s", smsToken),
                new TypeToken<ResponseData<AuthToken>>() {
                }.getType(), listener, errorListener, null);
    }

    /**
     * Sends a playback complaint for a match to "/devices/complaint". It adds the OS release and
     * device model from android.os.Build to the caller's msisdn, email, link and message.
     */
    public static void doReportMatch(@NonNull Context context, String tag,
                                     long matchId,
                                     String matchLink,
                                     String msisdn,
                                     String email,
                                     String message,
                                     Exception playingException,
                                     Response.Listener<ResponseData<CustomerComplaint>> listener,
                                     Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("msisdn", Utils.nvl(msisdn, ""));
        params.put("device_os", android.os.Build.VERSION.RELEASE);
        params.put("device_type", android.os.Build.MODEL);
        params.put("link_report", Utils.nvl(matchLink, ""));
        params.put("message", Utils.nvl(message, ""));
        // matchId is a long, so concatenation gives its decimal text; 987 becomes "987".
        params.put("match_id", "" + matchId);
        params.put("email", Utils.nvl(email, ""));
        // When a playback exception is given, its fully qualified class name and message are sent;
        // an IOException gives the type "java.io.IOException". getMessage can return null, and
        // then error_msg holds null rather than "". Without an exception both keys are still
        // present, holding empty strings.
        if (playingException != null) {
            params.put("error_type", playingException.getClass().getName());
            params.put("error_msg", playingException.getMessage());
        } else {
            params.put("error_type", "");
            params.put("error_msg", "");
        }
        ApiRequestHelper.doPost(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        "/devices/complaint",
                new TypeToken<ResponseData<CustomerComplaint>>() {
                }.getType(),
                null, params, listener, errorListener, null, null);
    }

    /**
     * Requests an in-app purchase transaction id, sending the app's own package name and the
     * product code as query values. For package com.example.app and code P1 the query is
     * "?package=com.example.app&product_code=P1", with neither value encoded.
     */
    public static void getViettelIapTransactionId(@NonNull Context context, String tag,
                                                  String productCode,
                                                  Response.Listener<ResponseData<ViettelIapTransactionId>> listener,
                                                  InvalidTokenResponseErrorListener errorListener,
                                                  SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        ApiRequestHelper.doGetJson(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        String.format("/iap/android/gettransid?package=%s&product_code=%s",
                                context.getApplicationContext().getPackageName(), productCode),
                new TypeToken<ResponseData<ViettelIapTransactionId>>() {
                }.getType(), listener, errorListener, swipeRefreshLayoutListener);
    }

    /**
     * Reports a purchase outcome to "/iap/redeem_transaction", sending the transaction, order,
     * product, price and error fields. Each string goes through Utils.nvl with "" as the second
     * argument, and the reply wraps an AuthToken.
     */
    public static void doViettelIapRedeemTransaction(@NonNull Context context, String tag,
                                                     String transId,
                                                     String orderId,
                                                     String productCode,
                                                     float productPrice,
                                                     String priceUnit,
                                                     String errorCode,
                                                     String errorDesc,
                                                     Response.Listener<ResponseData<AuthToken>> listener,
                                                     BadRequestResponseErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("trans_id", Utils.nvl(transId, ""));
        params.put("order_id", Utils.nvl(orderId, ""));
        params.put("product_code", Utils.nvl(productCode, ""));
        // The float is turned into text by concatenation, which uses Float.toString. So 15000f
        // gives "15000.0", and values of 10^7 or more switch to exponent form, so 1.0E7f gives
        // "1.0E7".
        params.put("product_price", "" + productPrice);
        params.put("price_unit", Utils.nvl(priceUnit, ""));
        params.put("error_code", Utils.nvl(errorCode, ""));
        params.put("error_desc", Utils.nvl(errorDesc, ""));
        ApiRequestHelper.doPost(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        "/iap/redeem_transaction",
                new TypeToken<ResponseData<AuthToken>>() {
                }.getType(), params, listener, errorListener, null);
    }

    /**
     * Posts a completed share to "/gamification/fbshare". postId becomes "fb_code", url becomes
     * "link", shareId becomes "share_id", and objId and objType fill the two share_resource
     * fields. The reply is read as LinkSharesTO.
     */
    public static void postGamificationShareFacebookContentSuccessful(@NonNull Activity context, String tag,
                                                                      String shareId,
                                                                      String objId,
                                                                      String objType,
                                                                      String postId,
                                                                      String url,
                                                                      Response.Listener<ResponseData<LinkSharesTO>> listener,
                                                                      Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("fb_code", Utils.nvl(postId, ""));
        params.put("link", Utils.nvl(url, ""));
        params.put("share_id", Utils.nvl(shareId, ""));
        params.put("share_resource_id", Utils.nvl(objId, ""));
        params.put("share_resource_type", Utils.nvl(objType, ""));
        ApiRequestHelper.doPost(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        "/gamification/fbshare",
                new TypeToken<ResponseData<LinkSharesTO>>() {
                }.getType(), params, listener, errorListener, null);
    }

    /**
     * Redeems an invite code at "/gamification/codeinvite". The code is the only parameter, and
     * the reply is read as CodeSharesTO.
     */
    public static void postGamificationRedeemCode(@NonNull Activity context, String tag,
                                                  String code,
                                                  Response.Listener<ResponseData<CodeSharesTO>> listener,
                                                  Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("code", Utils.nvl(code, ""));
        ApiRequestHelper.doPost(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        "/gamification/codeinvite",
                new TypeToken<ResponseData<CodeSharesTO>>() {
                }.getType(), params, listener, errorListener, null);
    }

    /**
     * Loads the score history from "/gamification/scores". The listener is the library's
     * SwipeRefreshLayoutResponseListener type, and the refresh listener is also passed separately
     * as the last argument.
     */
    public static void getGamificationScoreHistory(@NonNull Activity context, String tag,
                                                   SwipeRefreshLayoutResponseListener<ResponseData<CustomerScoresTO>> listener,
                                                   InvalidTokenResponseErrorListener errorListener,
                                                   SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doGetJson(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        "/gamification/scores",
                new TypeToken<ResponseData<CustomerScoresTO>>() {
                }.getType(), listener, errorListener, refreshLayoutListener);
    }

    /**
     * The notification list, detail and count all build on the "/messages" path. The list reads
     * ArrayList<Message>, the detail appends the id, and the count reads a boxed Integer.
     */
    public static void getUserNotifications(@NonNull Activity context, String tag,
                                            Response.Listener<ResponseData<ArrayList<Message>>> listener,
                                            InvalidTokenResponseErrorListener errorListener,
                                            SwipeRefreshLayoutListener refreshLayoutListener) {
        ApiRequestHelper.doGetJson(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        "/messages",
                new TypeToken<ResponseData<ArrayList<Message>>>() {
                }.getType(), listener, errorListener, refreshLayoutListener);
    }

    public static void getUserNotificationDetail(@NonNull Activity context, String tag,
                                                 long notiId,
                                                 Response.Listener<ResponseData<Message>> listener,
                                                 InvalidTokenResponseErrorListener errorListener,
                                                 SwipeRefreshLayoutListener refreshLayoutListener) {
        // notiId is a long and %s writes it in decimal, so 55 gives "/messages/55".
        ApiRequestHelper.doGetJson(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        String.format("/messages/%s", notiId),
                new TypeToken<ResponseData<Message>>() {
                }.getType(), listener, errorListener, refreshLayoutListener);
    }

    public static void getUserNotificationCount(@NonNull Activity context, String tag,
                                                Response.Listener<ResponseData<Integer>> listener,
                                                InvalidTokenResponseErrorListener errorListener,
                                                SwipeRefreshLayoutListener refreshLayoutListener) {
        // The count arrives as a boxed Integer inside ResponseData, so the content can be null
        // when the reply carries none.
        ApiRequestHelper.doGetJson(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        "/messages/count",
                new TypeToken<ResponseData<Integer>>() {
                }.getType(), listener, errorListener, refreshLayoutListener);
    }

    /**
     * Social login: the caller's id and token go to "/customers/loginfb" on getBaseHostV1, and the
     * reply wraps an AuthToken. This doPost call adds one more null after the refresh listener.
     */
    public static void doLoginFacebook(@NonNull Context context, String tag,
                                       @NonNull String fbId,
                                       @NonNull String fbToken,
                                       Response.Listener<ResponseData<AuthToken>> listener,
                                       Response.ErrorListener errorListener,
                                       SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        Map<String, String> params = new HashMap<>();
        params.put("fb_token", fbToken);
        params.put("fb_id", fbId);
        ApiRequestHelper.doPost(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        "/customers/loginfb",
                new TypeToken<ResponseData<AuthToken>>() {
                }.getType(), params, listener, errorListener, swipeRefreshLayoutListener, null);
    }

    /**
     * Unlinks the social account with the given id at "/customers/unlinkfb". The reply again wraps
     * an AuthToken, and socialAccountId is put as given.
     */
    public static void doUnlinkFacebook(@NonNull Context context, String tag,
                                         String socialAccountId,
                                         Response.Listener<ResponseData<AuthToken>> listener,
                                         Response.ErrorListener errorListener,
                                         SwipeRefreshLayoutListener swipeRefreshLayoutListener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", socialAccountId);
        ApiRequestHelper.doPost(context, tag,
                ((BaseApplication) context.getApplicationContext()).getBaseHostV1() +
                        "/customers/unlinkfb",
                new TypeToken<ResponseData<AuthToken>>() {
                }.getType(), params, listener, errorListener, swipeRefreshLayoutListener, null);
    }

    /**
     * Fetches the SMS syntax for this package and stores it before the caller's listener runs. If
     * Utils.isViettelProduct(context) is false, nothing happens: no request is made and no
     * listener is called.
     */
    public static void getViettelParticularContentSmsSyntax(@NonNull Context context,
                                                            String tag,
                                                            Response.Listener<ResponseData<ViettelParticularContentSmsSyntaxTO>> listener,
                                                            Response.ErrorListener errorListener) {
        if (Utils.isViettelProduct(context)) {
            // The whole URL comes from one format string, with the base host first and the package
            // name from context.getPackageName() in the query.
            ApiRequestHelper.doGetJson(context, tag,
                    String.format("%s/payments/sms/syntax?package=%s",
                            ((BaseApplication) context.getApplicationContext()).getBaseHostV1(),
                            context.getPackageName()),
                    new TypeToken<ResponseData<ViettelParticularContentSmsSyntaxTO>>() {
                    }.getType(), new Response.Listener<ResponseData<ViettelParticularContentSmsSyntaxTO>>() {
                        @Override
                        public void onResponse(ResponseData<ViettelParticularContentSmsSyntaxTO> responseData) {
                            // Only a non-null response with status 200 and non-null content is
                            // stored. For status 201, or a 200 with no content, nothing is cached,
                            // but the response is still forwarded below.
                            if (responseData != null && responseData.getStatus() == 200 &&
                                    responseData.getContent() != null) {
                                ViettelParticularContentSmsSyntaxTO smsSyntax = responseData.getContent();
                                // Logs the syntax through its toString before it is stored.
                                Log.e(TAG, "getViettelParticularContentSmsSyntax, smsSyntax=" + smsSyntax);
                                ((BaseApplication) context.getApplicationContext()).getDataPersistentHelper()
                                        .setViettelParticularContentSmsSyntax(smsSyntax);
                            }
                            // The caller gets the same responseData object whether or not it was
                            // cached, including null or non-200 replies. The null check lets the
                            // two-argument overload pass no listener.
                            if (listener != null) {
                                listener.onResponse(responseData);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are forwarded unchanged. Nothing is cached or cleared on
                            // failure, so a syntax stored earlier stays in place.
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                        }
                    }, null);
        }
    }

    /**
     * Passes null for both listeners, so the only effect is the cache write inside the wrapper
     * above.
     */
    public static void getViettelParticularContentSmsSyntax(@NonNull Context context,
                                                            String tag) {
        getViettelParticularContentSmsSyntax(context, tag, null, null);
    }
}

/*
 * Groups the app's fixed values as static fields and nested holder classes: durations in
 * milliseconds, URL templates, SMS command texts, status and error code strings, activity request
 * codes, preference and intent keys, and enums that pair each constant with labels, positions or
 * prices. Several nested classes extend same-named nested classes of the library Constant that
 * this class extends, so the library's fields are reachable through these names. Only the carrier
 * enum holds logic, a lookup by code.
 */
package vn.privanor.yosport.util;

public class Constant extends com.jalsavan.library.util.Constant {
    /**
     * Computed in long arithmetic: 3 * 60 * 60 * 1000 = 10,800,000 ms.
     */
    public static final long MATCH_MAX_PLAY_MILLIS = 3L * 60L * 60L * 1000L; // 3 hours
    public static final long MATCH_RELOAD_INTERVAL = 5L * 60L * 1000L;
    /**
     * 10 * 1000 = 10,000 ms; MATCH_STOP_TRIAL_MILLIS is three times as long at 30,000 ms.
     */
    public static final long MATCH_TRIAL_VIEW_MILLIS = 10L * 1000L;
    public static final long MATCH_STOP_TRIAL_MILLIS = 30L * 1000L;
    public static final long MATCH_PLAYING_MINUTES_UPDATE_INTERVAL = 60L * 1000L;
    /**
     * Width over height, about 1.778; dividing a width of 1920 by it gives 1080.
     */
    public static final float VIDEO_SIZE_RATIO = 16.0f / 9.0f;

    /**
     * Read by AutoCheckNetworkHelper, which reports disconnected once its counter reaches this
     * value and spaces retries by CHECK_NETWORK_INTERVAL, so four failed checks span 3 * 500 =
     * 1,500 ms after the first.
     */
    public static final int CHECK_NETWORK_MAX_TRY = 4;
    public static final long CHECK_NETWORK_INTERVAL = 500L;

    public static final String SERVICE_MSISDN = "9139";

    public static final String VIETTEL_SERVICE_MSISDN = "5120";

    public static final String VIETTEL_APP_LINK_PARAM_AFFILIATE_ID = "affiliate_id";
    public static final String VIETTEL_APP_LINK_PARAM_APP_CODE = "app_code";
    public static final String VIETTEL_SIGN_APP = "android";
    public static final String VIETTEL_SIGN_CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * The three return URLs below append a path to this string at compile time, so changing it
     * moves all of them together.
     */
    public static final String VIETTEL_MPS_RETURN_SCHEME = "yosport-app://vn.privanor.yosport.viettel:1234";
    public static final String VIETTEL_MPS_LOGIN_RETURN_URL = VIETTEL_MPS_RETURN_SCHEME + "/login";
    public static final String VIETTEL_MPS_WAP_CHARGE_RETURN_URL = VIETTEL_MPS_RETURN_SCHEME + "/wap_charging";
    public static final String VIETTEL_MPS_AUTO_DETECT_RETURN_URL = VIETTEL_MPS_RETURN_SCHEME + "/auto_detect";

    /**
     * Each template has three %s placeholders, filled in order for the backurl, affiliate_id and
     * app_code query parameters. String.format inserts arguments unchanged, so any URL encoding
     * must be applied to them first.
     */
    public static final String VIETTEL_MPS_LOGIN_URL = "http://m.sportapp.example/yosport-api/mps/login.html?backurl=%s&affiliate_id=%s&app_code=%s";
    public static final String VIETTEL_MPS_AUTO_DETECT_URL = "http://m.sportapp.example/yosport-api/mps/detect.html?backurl=%s&affiliate_id=%s&app_code=%s";
    /**
     * Takes two arguments, affiliate_id then app_code; String.format ignores any extra argument.
     */
    public static final String VIETTEL_WAP_CHARGE_URL = "http://m.sportapp.example/charge_android.html?affiliate_id=%s&app_code=%s";

    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, one hour more than MATCH_MAX_PLAY_MILLIS.
     */
    public static final long HIGHLIGHT_SHOW_COUNT_DOWN_THRESHOLD = 4L * 60L * 60L * 1000L; // millis;

    public static final String HTTP_UNAUTHORIZED = "unauthorized";

    /**
     * This class and the next two each encode two states as the ints 0 and 1, so a stored int
     * means something only when read through the right class.
     */
    public static class ConnectionMode {
        public static final int OFFLINE = 0;
        public static final int ONLINE = 1;
    }

    public static class CustomerType {
        public static final int OTHER = 0;
        public static final int SUBSCRIBER = 1;
    }

    public static class CustomerAccountStatus {
        public static final int INACTIVE = 0;
        public static final int ACTIVE = 1;
    }

    public static class SocialId {
        public static final int FACEBOOK = 1;
    }

    /**
     * Not every value equals its field name: SUSPENDED holds "SUSPEND" and BLOCKED holds "BLOCK".
     * Matching text must use these values, and String.equals is case-sensitive.
     */
    public static class VasPackageStatus {
        /**
         * Active
         */
        public static final String ACTIVE = "ACTIVE";
        /**
         * Suspended
         */
        public static final String SUSPENDED = "SUSPEND";
        /**
         * Blocked
         */
        public static final String BLOCKED = "BLOCK";
        /**
         * Inactive
         */
        public static final String INACTIVE = "INACTIVE";
        /**
         * Cancelled
         */
        public static final String CANCELED = "CANCELED";
    }

    public static class CustomerErrorCode {
        /**
         * OPERATION_SUCCESS and NO_ERROR hold the same code, so a check against either accepts the
         * same response, and a string switch cannot list both as cases.
         */
        public static final String OPERATION_SUCCESS = "CUST-000";
        public static final String NO_ERROR = "CUST-000";
        public static final String INVALID_USERNAME = "CUST-001";
        public static final String USERNAME_NOT_EXIST = "CUST-002";
        public static final String INVALID_USERNAME_FORMAT = "CUST-003";
        public static final String INVALID_FB_TOKEN = "CUST-004";
        public static final String INVALID_FB_ID_TOKEN = "CUST-005";
        public static final String INVALID_PASSWORD_FORMAT = "CUST-006";
        public static final String INVALID_SESSION = "CUST-007";
        public static final String INVALID_OLD_PASSWORD = "CUST-008";
        public static final String INVALID_FB_LINK_STATE = "CUST-009";
    }

    public static class SubsPackageCode {
        public static final String DAY = "BD1";
        public static final String MONTH = "BD30";
        public static final String WEEK = "BD7";
    }

    public static class ProductCode {
        public static final String VIETTEL = "viettel";
        public static final String MOBI = "mobi";
    }

    /**
     * Codes run from 8344 to 8351 with no repeats, which lets a result handler tell the launched
     * screens apart. Any new code must differ from all of these.
     */
    public static class RequestCode {
        public static final int WIFI_DISPLAY_SETTINGS = 8344;
        public static final int LOGIN_REGISTER_ACTIVITY = 8345;
        public static final int VIETTEL_AUTO_DETECT_NUMBER_WEB_CALL = 8346;
        public static final int VIETTEL_LOGIN_WEB_CALL = 8347;
        public static final int VIETTEL_WAP_CHARGING = 8348;
        public static final int VIETTEL_SMS_PARTICULAR_CONTENT = 8349;
        public static final int VIETTEL_IAP = 8350;

        public static final int ACCOUNT_UPDATE_ACTIVITY = 8351;
    }

    public static class IntentAction {
        public static final String VIETTEL_REDEEM_SMS_TOKEN_RESULT = "VIETTEL_REDEEM_SMS_TOKEN_RESULT";
    }

    /**
     * Extends the library's IntentKey, so inherited keys are also reachable through this class. A
     * field declared here with an inherited name would hide the library's field.
     */
    public static class IntentKey extends com.jalsavan.library.util.Constant.IntentKey {
        public static final String URL = "URL";
        public static final String TOOLBAR_TITLE = "TOOLBAR_TITLE";
    }

    public static class IntentValue {
    }

    /**
     * Inherits library keys the same way as IntentKey. Each key string equals its field name, and
     * changing a string makes later lookups use a key that differs from anything written under the
     * old one.
     */
    public static class PreferenceKey extends com.jalsavan.library.util.Constant.PreferenceKey {
        public static final String APP_CONFIG = "APP_CONFIG";
        public static final String SHOW_SHOWCASE_WIRELESS_DISPLAY = "SHOW_SHOWCASE_WIRELESS_DISPLAY";
        public static final String SHOW_SHOWCASE_HOME_BUTTON = "SHOW_SHOWCASE_HOME_BUTTON";
        public static final String SHOW_SHOWCASE_TIVI_REPORT = "SHOW_SHOWCASE_TIVI_REPORT";
        public static final String SHOW_SHOWCASE_MATCH_REPORT = "SHOW_SHOWCASE_MATCH_REPORT";
        public static final String SHOW_SHOWCASE_SWIPE_TO_REFRESH = "SHOW_SHOWCASE_SWIPE_TO_REFRESH";
        public static final String AUTH_TOKEN = "AUTH_TOKEN";
        public static final String CREATED_ACCESS_TOKEN_TIME = "CREATED_ACCESS_TOKEN_TIME";
        public static final String EXPIRED_ACCESS_TOKEN_TIME = "EXPIRED_ACCESS_TOKEN_TIME";
        public static final String CHECK_AUTH_TOKEN = "CHECK_AUTH_TOKEN";
        public static final String STARTUP_DONT_SHOW_NOT_MOBI_DIALOG = "STARTUP_DONT_SHOW_NOT_MOBI_DIALOG";
        public static final String APP_VERSION = "APP_VERSION";
        public static final String AUTO_DETECT_MSISDN = "AUTO_DETECT_MSISDN";
        public static final String AUTO_IP_ADDRESS = "AUTO_IP_ADDRESS";

        public static final String AUTO_MSISND = "AUTO_MSISND";
        public static final String MSISDN = "MSISDN";

        public static final String VIETTEL_AUTO_DETECT_MSISDN_STATUS = "VIETTEL_AUTO_DETECT_MSISDN_STATUS";
        public static final String VIETTEL_STARTUP_DONT_SHOW_NOT_VIETTEL_DIALOG = "VIETTEL_STARTUP_DONT_SHOW_NOT_VIETTEL_DIALOG";
        public static final String VIETTEL_CURRENT_PARTICULAR_CONTENT_SMS_SYNTAX = "VIETTEL_CURRENT_PARTICULAR_CONTENT_SMS_SYNTAX";
        public static final String VIETTEL_PARTICULAR_CONTENT_SMS_SYNTAX = "VIETTEL_PARTICULAR_CONTENT_SMS_SYNTAX";
        public static final String VIETTEL_CHECK_PARTYCULAR_SMS_SYNTAX_TRY_COUNT = "VIETTEL_CHECK_PARTYCULAR_SMS_SYNTAX_TRY_COUNT";

        public static final String VIETTEL_IAP_CURRENT_PAYLOAD = "VIETTEL_IAP_CURRENT_PAYLOAD";
        public static final String VIETTEL_IAP_CURRENT_CONSUMED_PURCHASE = "VIETTEL_IAP_CURRENT_CONSUMED_PURCHASE";

        public static final String AFFILIATE_ID = "AFFILIATE_ID";
        public static final String APP_CODE = "APP_CODE";
    }

    public static class PreferenceValue {
    }

    public static class LocalBroadcastEvent extends com.jalsavan.library.util.Constant.LocalBroadcastEvent {
        public static final String USER_QUIT_VIDEO = "USER_QUIT_VIDEO";
    }

    public static class LocalBroadcastCommand {
        public static final String LOGIN_USER = "LOGIN_USER";
    }

    /**
     * Each SUB_ text is "DK " followed by the matching SubsPackageCode value, but written as its
     * own literal, so a change to a package code must be repeated here.
     */
    public static class SmsSyntax {
        public static final String PASSWORD = "MK";
        public static final String SUB_WEEK = "DK BD7";
        public static final String SUB_DAY = "DK BD1";
        public static final String SUB_MONTH = "DK BD30";
    }

    /**
     * Unlike SmsSyntax, these texts have no space: day has no suffix, week adds 7 and month adds
     * 30, for both the password texts and the subscription texts.
     */
    public static class ViettelSmsSyntax {
        public static final String PASSWORD_DAY = "MK";
        public static final String PASSWORD_WEEK = "MK7";
        public static final String PASSWORD_MONTH = "MK30";

        public static final String SUB_DAY = "DK";
        public static final String SUB_WEEK = "DK7";
        public static final String SUB_MONTH = "DK30";
    }

    public static class ViettelSmsParticularContentErrorCode {
        public static final String INVALID_TOKEN = "SMS-001";
        public static final String INVALID_DEVICEID = "SMS-002";
        public static final String INVALID_TOKEN_NOT_EXISTS = "SMS-003";
        public static final String NOT_RECEIVED_SMS = "SMS-004";
    }

    public static class ViettelIapErrorCode {
        public static final String PURCHASE_COMMON_ERROR = "PURCHASE_COMMON_ERROR";
    }

    public static class ViettelIapProduct {
        public static final String IAP_1 = "iap_1";
        public static final String IAP_2 = "iap_2";
        public static final String IAP_3 = "iap_3";
        public static final String IAP_4 = "iap_4";
    }

    /**
     * Constants form two groups and positions restart at 1, so position alone does not identify a
     * package. The last three have a value prefix that their constant names lack, so valueOf works
     * on names, not values.
     */
    public enum ViettelGaPackage {
        VIETTEL_SUBS_DAY("VIETTEL_SUBS_DAY", 1, "SUBS_PACKAGE", 2000f),
        VIETTEL_SUBS_WEEK("VIETTEL_SUBS_WEEK", 2, "SUBS_PACKAGE", 10000f),
        VIETTEL_SUBS_MONTH("VIETTEL_SUBS_MONTH", 3, "SUBS_PACKAGE", 20000f),
        VIETTEL_SMS_15K("VIETTEL_SMS_15K", 4, "INDIVIDUAL_PACKAGE", 15000f),
        VIETTEL_SRATCH_CARD("VIETTEL_SRATCH_CARD", 5, "INDIVIDUAL_PACKAGE", 0f),

        SUBS_DAY("MOBI_SUBS_DAY", 1, "SUBS_PACKAGE", 3000f),
        SUBS_WEEK("MOBI_SUBS_WEEK", 2, "SUBS_PACKAGE", 7000f),
        SUBS_MONTH("MOBI_SUBS_MONTH", 3, "SUBS_PACKAGE", 15000f),
        ;

        private final String value;
        private final int position;
        private final String type;
        /**
         * Prices are floats; every price here is at most 20000, well under 2^24 = 16,777,216, so
         * each one is held exactly.
         */
        private final float price;

        ViettelGaPackage(String value, int position, String type, float price) {
            this.value = value;
            this.position = position;
            this.type = type;
            this.price = price;
        }

        public String getValue() {
            return this.value;
        }

        public int getPosition() {
            return position;
        }

        public String getType() {
            return type;
        }

        public float getPrice() {
            return price;
        }
    }

    /**
     * Values repeat across constants: five carry "RegisterScreen" and two carry
     * "3GSubscriptionSuccessful", so a value cannot be mapped back to a single constant.
     */
    public enum ViettelGaConversionScreen {
        ViettelWapRegisterScreen("RegisterScreen"),
        ViettelWapSubscriptionWebPage("SubscriptionWebPage"),
        ViettelWapWebRegisterButton("WebRegisterButton"),
        ViettelWapSuccessful("3GSubscriptionSuccessful"),
        CardRegisterScreen("RegisterScreen"),
        CardCardInputForm("CardInputForm"),
        CardSubmitCardInfo("SubmitCardInfo"),
        CardSuccessful("SubcribeViaCardSuccessful"),
        IapRegisterScreen("RegisterScreen"),
        IapProductList("ProductList"),
        IapSubmitIAP("SubmitIAP"),
        IapValidateTransaction("ValidateTransaction"),
        IapSuccessful("SubcribeViaIAPSuccessful"),
        SmsRegisterScreen("RegisterScreen"),
        SmsSMSButton("SMSButton"),
        SmsSendSMS("SendSMS"),
        SmsSuccessful("CheckSMSTokenSuccessful"),

        PlayMatchTrialMatch("TrialMatch"),
        PlayMatchPlayMatch("PlayMatch"),

        WapRegisterScreen("RegisterScreen"),
        WapPackageSelector("PackageSelector"),
        WapSuccessful("3GSubscriptionSuccessful"),

        SocialLoginButton("LoginButton"),
        SocialFacebookButton("FacebookButton"),
        SocialCreateAccountButton("CreateAccountButton"),
        ;

        private final String value;

        ViettelGaConversionScreen(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public static class ViettelGaConversionDimensionIndex {
        public static final int CARRIER = 1;
    }

    /**
     * Each template takes four %s arguments in order: share_id, share_resource_type,
     * share_resource_id and user_id. The four templates differ only in their path.
     */
    public static class GamificationFacebookShareUrl {
        public static final String MATCH = "http://m.sportapp.example/share_match?share_id=%s&share_resource_type=%s&share_resource_id=%s&user_id=%s";
        public static final String TIVI = "http://m.sportapp.example/share_tivi?share_id=%s&share_resource_type=%s&share_resource_id=%s&user_id=%s";
        public static final String NEWS = "http://m.sportapp.example/share_news?share_id=%s&share_resource_type=%s&share_resource_id=%s&user_id=%s";
        public static final String VIDEO = "http://m.sportapp.example/share_clip?share_id=%s&share_resource_type=%s&share_resource_id=%s&user_id=%s";
    }

    /**
     * Indexes run from 1 to 9 in declaration order, equal to ordinal() + 1. The name field holds a
     * display label and is separate from Enum.name(), which still returns the identifier.
     */
    public enum ViettelGaConversionCarrier {
        MobiFone(1, "45201", "MobiFone"),
        Vinaphone(2, "45202", "Vinaphone"),
        SFone(3, "45203", "S-Fone"),
        Viettel(4, "45204", "Viettel Mobile"),
        Vietnamobile(5, "45205", "Vietnamobile"),
        EVNTelecom(6, "45206", "EVNTelecom"),
        Gmobile(7, "45207", "Gmobile"),
        EVNTelecom_Viettel(8, "45208", "EVNTelecom ( Viettel)"),
        Other(9, "UNKNOWN", "Unknown");

        private final int index;
        private final String code;
        private final String name;

        ViettelGaConversionCarrier(int index, String code, String name) {
            this.index = index;
            this.code = code;
            this.name = name;
        }

        public int getIndex() {
            return this.index;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return this.code;
        }

        /**
         * Scans a fresh array from values() on each call and compares with String.equals, so
         * matching is exact and case-sensitive. For example, "45204" returns the fourth constant,
         * while "45299", null or an empty string match nothing and fall through to Other.
         * "UNKNOWN" also returns Other, by a direct match on its code.
         */
        public static ViettelGaConversionCarrier byCode(String code) {
            ViettelGaConversionCarrier[] carriers = values();
            int length = carriers.length;

            for (int i = 0; i < length; ++i) {
                ViettelGaConversionCarrier viettelGaConversionCarrier = carriers[i];
                if (viettelGaConversionCarrier.getCode().equals(code)) {
                    return viettelGaConversionCarrier;
                }
            }

            return Other;
        }
    }

    public static class Api {
        public static final String BETA_BASE_HOST = "http://m.sportapp.example/yosport-api-beta";
        public static final String BASE_HOST = "http://sportapp.example/yosport-api";

        /**
         * Each _V1 string appends "/v1" to its host at compile time, so editing a host also
         * changes its versioned form. The beta and release hosts are kept separately.
         */
        public static final String BETA_BASE_HOST_V1 = BETA_BASE_HOST + "/v1";
        public static final String BASE_HOST_V1 = BASE_HOST + "/v1";
    }


}

/*
 * Stores the app's session, settings and server-supplied configuration in shared preferences under
 * fixed string keys, and derives account and app-version state from what it stored. Objects such
 * as the auth token, the logged-in customer, the app config and a purchase are written with
 * putObjectNew and read back with getObject plus a TypeToken; flags, strings and ints use the
 * typed put/get calls. Writing a token also writes its created and expiry times, and isUserLogin
 * needs both the login flag and a stored token. The status, account, social and version checks
 * each re-read the stored customer or config on every call, so they reflect whatever was last
 * saved.
 */
package vn.privanor.yosport.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.CustomerAccount;
import vn.privanor.yosport.model.SysParamConfig;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.dto.MobileAppVersionDTO;
import vn.privanor.yosport.model.dto.SocialCustomerTO;
import vn.privanor.yosport.model.dto.ViettelParticularContentSmsSyntaxTO;
import vn.privanor.yosport.util.iap.Purchase;

/**
 * Extends the library helper and keeps its own reference to the same preferences helper, which
 * every accessor here reads and writes through.
 */
public class DataPersistentHelper extends com.jalsavan.library.util.DataPersistentHelper {
    /**
     * Set once in the constructor to the object also handed to the parent; the version lookups
     * also use its getContext to reach the PackageManager.
     */
    protected com.jalsavan.library.util.SharedPreferencesHelper sharedPreferencesHelper;

    public DataPersistentHelper(SharedPreferencesHelper sharedPreferencesHelper) {
        super(sharedPreferencesHelper);
        // Kept alongside the super call because the methods below use this field, not the parent's
        // copy, so both must point at the same helper.
        this.sharedPreferencesHelper = sharedPreferencesHelper;
    }

    /**
     * @param authToken the authToken to set
     */
    public void setAuthToken(AuthToken authToken) {
        // The token object is written first; a null token is stored as null under AUTH_TOKEN and
        // both timestamps are reset to 0.
        sharedPreferencesHelper.putObjectNew("AUTH_TOKEN", authToken);
        if (authToken != null) {
            // Created and expiry times each read the clock separately, so they are stored in epoch
            // milliseconds.
            setCreatedAccessMillisTime(new Date().getTime());
            // Expiry is now plus expires_in seconds converted to milliseconds; the 1000L literal
            // makes the product long arithmetic. Example: expires_in 3600 at now 1,000,000 gives
            // 1,000,000 + 3,600,000 = 4,600,000.
            setExpiredAccessMillisTime((new Date().getTime()) + (authToken.getExpires_in() * 1000L));
        } else {
            setCreatedAccessMillisTime(0L);
            setExpiredAccessMillisTime(0L);
        }
    }

    /**
     * @return the authToken
     */
    public AuthToken getAuthToken() {
        // The anonymous TypeToken subclass carries the concrete type so the stored JSON can be
        // rebuilt as an AuthToken.
        return (AuthToken) sharedPreferencesHelper.getObject("AUTH_TOKEN",
                new TypeToken<AuthToken>() {
                }.getType());
    }

    /**
     * @param userIsLogin the userIsLogin to set
     */
    public void setUserLogin(boolean userIsLogin) {
        // Only the flag is stored here; isUserLogin also checks the stored token, so this flag
        // alone does not make the user count as logged in.
        sharedPreferencesHelper.putBooleanValueNew("USER_IS_LOGIN", userIsLogin);
    }

    /**
     * @return the userIsLogin
     */
    public boolean isUserLogin() {
        AuthToken authToken = getAuthToken();
        // All three must hold: flag true, a stored token, and a non-empty access token
        // (TextUtils.isEmpty treats null and "" as empty). Calling setAuthToken(null) is enough to
        // make this false even if the flag stays true.
        boolean result = sharedPreferencesHelper.getBooleanValue("USER_IS_LOGIN", false)
                && null != authToken
                && !TextUtils.isEmpty(authToken.getAccess_token());
        return result;
    }

    /**
     * @param msisdn the msisdn to set
     */
    public boolean setMsisdn(String msisdn) {
        // Returns the result of the preferences put, unlike the void setters that use the ...New
        // variants.
        return sharedPreferencesHelper.putStringValue("MSISDN", msisdn);
    }

    /**
     * @return the msisdn
     */
    public String getMsisdn() {
        // Returns null when no number has been saved.
        return sharedPreferencesHelper.getStringValue("MSISDN", null);
    }

    /**
     * @param loginUser the loginUser to set
     */
    public void setLoginUser(CustomerTO loginUser) {
        // The whole customer object is persisted; every status, account and social check below
        // reads it back from here.
        sharedPreferencesHelper.putObjectNew("LOGIN_USER", loginUser);
    }

    /**
     * @return the loginUser
     */
    public CustomerTO getLoginUser() {
        return (CustomerTO) sharedPreferencesHelper.getObject("LOGIN_USER",
                new TypeToken<CustomerTO>() {
                }.getType());
    }

    /**
     * @param isCheckAuthToken the isCheckAuthToken to set
     */
    public void setCheckAuthToken(boolean isCheckAuthToken) {
        sharedPreferencesHelper.putBooleanValueNew("CHECK_AUTH_TOKEN", isCheckAuthToken);
    }

    /**
     * @return the isCheckAuthToken
     */
    public boolean isCheckAuthToken(boolean defaultValue) {
        // The caller chooses the value returned when the key has never been written.
        return sharedPreferencesHelper.getBooleanValue("CHECK_AUTH_TOKEN", defaultValue);
    }

    public boolean isExpiredCustomer() {
        // The no-arg overloads in this class all reload the stored login user on each call rather
        // than caching it.
        return isExpiredCustomer(getLoginUser());
    }

    public boolean isExpiredCustomer(@Nullable CustomerTO theLoginUser) {
        // A missing user counts as not expired.
        if (theLoginUser == null) return false;
        // Expired needs a subscriber package, a non-null end date, status exactly "ACTIVE", and an
        // end date earlier than now; a package with no end date is never expired.
        return theLoginUser.getSubscriberVasPackage() != null
                && theLoginUser.getSubscriberVasPackage().getEndDate() != null
                && theLoginUser.getSubscriberVasPackage().getStatus()
                .equals("ACTIVE")
                && theLoginUser.getSubscriberVasPackage().getEndDate().getTime() < new Date().getTime();
    }

    public boolean isActiveCustomer() {
        return isActiveCustomer(getLoginUser());
    }

    public boolean isActiveCustomer(@Nullable CustomerTO theLoginUser) {
        if (theLoginUser == null) return false;
        // Active means status "ACTIVE" and not expired. Example: ACTIVE with an end date yesterday
        // is expired, so active is false; ACTIVE with no end date is not expired, so active is
        // true.
        return theLoginUser.getSubscriberVasPackage() != null
                && theLoginUser.getSubscriberVasPackage().getStatus().equals("ACTIVE")
                && !isExpiredCustomer(theLoginUser);
    }

    public boolean isCancelCustomer() {
        return isCancelCustomer(getLoginUser());
    }

    public boolean isCancelCustomer(@Nullable CustomerTO theLoginUser) {
        if (theLoginUser == null) return false;
        // Exact, case-sensitive match on "CANCELED"; no subscriber package yields false.
        return theLoginUser.getSubscriberVasPackage() != null
                ? theLoginUser.getSubscriberVasPackage().getStatus().equals("CANCELED")
                : false;
    }

    public boolean isBlockedCustomer() {
        return isBlockedCustomer(getLoginUser());
    }

    public boolean isBlockedCustomer(@Nullable CustomerTO theLoginUser) {
        if (theLoginUser == null) return false;
        // Exact, case-sensitive match on "BLOCK"; no subscriber package yields false.
        return theLoginUser.getSubscriberVasPackage() != null
                ? theLoginUser.getSubscriberVasPackage().getStatus().equals("BLOCK")
                : false;
    }

    /**
     * @return the isShownShowcaseSwipeToRefresh
     */
    public boolean isShownShowcaseSwipeToRefresh() {
        // Each showcase flag defaults to false, so an unset key reads as not yet shown.
        return sharedPreferencesHelper.getBooleanValue("SHOW_SHOWCASE_SWIPE_TO_REFRESH", false);
    }

    /**
     * @param isShownShowcaseSwipeToRefresh the isShownShowcaseSwipeToRefresh to set
     */
    public void setShownShowcaseSwipeToRefresh(boolean isShownShowcaseSwipeToRefresh) {
        sharedPreferencesHelper.putBooleanValueNew("SHOW_SHOWCASE_SWIPE_TO_REFRESH", isShownShowcaseSwipeToRefresh);
    }

    /**
     * @return the isShownShowcaseHomeButton
     */
    public boolean isShownShowcaseHomeButton() {
        return sharedPreferencesHelper.getBooleanValue("SHOW_SHOWCASE_HOME_BUTTON", false);
    }

    /**
     * @param isShownShowcaseHomeButton the isShownShowcaseHomeButton to set
     */
    public void setShownShowcaseHomeButton(boolean isShownShowcaseHomeButton) {
        sharedPreferencesHelper.putBooleanValueNew("SHOW_SHOWCASE_HOME_BUTTON", isShownShowcaseHomeButton);
    }

    /**
     * @return the isShownShowcaseWirelessDisplay
     */
    public boolean isShownShowcaseWirelessDisplay() {
        return sharedPreferencesHelper.getBooleanValue("SHOW_SHOWCASE_WIRELESS_DISPLAY", false);
    }

    /**
     * @return the isShownShowcaseMatchReport
     */
    public boolean isShownShowcaseMatchReport() {
        return sharedPreferencesHelper.getBooleanValue("SHOW_SHOWCASE_MATCH_REPORT", false);
    }

    /**
     * @return the isShownShowcaseTiviReport
     */
    public boolean isShownShowcaseTiviReport() {
        return sharedPreferencesHelper.getBooleanValue("SHOW_SHOWCASE_TIVI_REPORT", false);
    }

    /**
     * @param isShownShowcaseWirelessDisplay the isShownShowcaseWirelessDisplay to set
     */
    public void setShownShowcaseWirelessDisplay(boolean isShownShowcaseWirelessDisplay) {
        sharedPreferencesHelper.putBooleanValueNew("SHOW_SHOWCASE_WIRELESS_DISPLAY", isShownShowcaseWirelessDisplay);
    }

    /**
     * @param isShownShowcaseMatchReport the isShownShowcaseMatchReport to set
     */
    public void setShownShowcaseMatchReport(boolean isShownShowcaseMatchReport) {
        sharedPreferencesHelper.putBooleanValueNew("SHOW_SHOWCASE_MATCH_REPORT", isShownShowcaseMatchReport);
    }

    /**
     * @param isShownShowcaseTiviReport the isShownShowcaseTiviReport to set
     */
    public void setShownShowcaseTiviReport(boolean isShownShowcaseTiviReport) {
        sharedPreferencesHelper.putBooleanValueNew("SHOW_SHOWCASE_TIVI_REPORT", isShownShowcaseTiviReport);
    }

    /**
     * @param expiredAccessTokenTime the expiredAccessTokenTime to set
     */
    public boolean setExpiredAccessMillisTime(long expiredAccessTokenTime) {
        // The time is stored as its decimal string form, e.g. 4600000 becomes "4600000"; the
        // getter parses it back.
        return sharedPreferencesHelper.putStringValue("EXPIRED_ACCESS_TOKEN_TIME", "" + expiredAccessTokenTime);
    }

    /**
     * @return the expiredAccessTokenTime
     */
    public long getExpiredAccessMillisTime() {
        // Both the preference default and the nvl fallback are "0", so an unset key gives 0; a
        // stored string that is not a decimal long makes Long.parseLong throw
        // NumberFormatException.
        return Long.parseLong(Utils.nvl(sharedPreferencesHelper.getStringValue("EXPIRED_ACCESS_TOKEN_TIME", "0"), "0"));
    }

    /**
     * @param createdAccessTokenTime the createdAccessTokenTime to set
     */
    public boolean setCreatedAccessMillisTime(long createdAccessTokenTime) {
        return sharedPreferencesHelper.putStringValue("CREATED_ACCESS_TOKEN_TIME", "" + createdAccessTokenTime);
    }

    /**
     * @return the createdAccessTokenTime
     */
    public long getCreatedAccessMillisTime() {
        // Same parsing as the expiry getter: an unset key gives 0, and a reset token also stores
        // 0.
        return Long.parseLong(Utils.nvl(sharedPreferencesHelper.getStringValue("CREATED_ACCESS_TOKEN_TIME", "0"), "0"));
    }

    /**
     * @param autoDetectNumber the autoDetectNumber to set
     */
    public void setAutoDetectMsisdn(boolean autoDetectNumber) {
        sharedPreferencesHelper.putBooleanValueNew("AUTO_DETECT_MSISDN", autoDetectNumber);
    }

    /**
     * @return the autoDetectNumber
     */
    public boolean isAutoDetectMsisdn() {
        return sharedPreferencesHelper.getBooleanValue("AUTO_DETECT_MSISDN", false);
    }

    /**
     * @param theAutoMsisdn the theAutoMsisdn to set
     */
    public boolean setAutoMsisdn(String theAutoMsisdn) {
        // The key is spelled AUTO_MSISND, and getAutoMsisdn reads the same spelling; renaming one
        // without the other would lose the stored value.
        return sharedPreferencesHelper.putStringValue("AUTO_MSISND", theAutoMsisdn);
    }

    /**
     * @return the autoMsisdn
     */
    public String getAutoMsisdn() {
        // Defaults to an empty string, unlike getMsisdn, which defaults to null.
        return sharedPreferencesHelper.getStringValue("AUTO_MSISND", "");
    }

    public boolean setAutoIpAddress(String theAutoIpAddress) {
        return sharedPreferencesHelper.putStringValue("AUTO_IP_ADDRESS", theAutoIpAddress);
    }

    public String getAutoIpAddress() {
        return sharedPreferencesHelper.getStringValue("AUTO_IP_ADDRESS", "");
    }

    public void setAppConfig(SysParamConfig appConfig) {
        // The stored config supplies the version lists and SMS syntax values read by the methods
        // below.
        sharedPreferencesHelper.putObjectNew("APP_CONFIG", appConfig);
    }

    public SysParamConfig getAppConfig() {
        return (SysParamConfig) sharedPreferencesHelper.getObject("APP_CONFIG",
                new TypeToken<SysParamConfig>() {
                }.getType());
    }

    /**
     * Matches the installed package name and versionCode against config entries, compared as
     * strings: the release list is searched first, then the developing list. Example: installed
     * versionCode 42 matches an entry whose code is "42". The result is null when nothing matches,
     * when the config is missing, or when the package lookup fails.
     */
    public MobileAppVersionDTO getAppVersion() {
        try {
            PackageInfo packageInfo = sharedPreferencesHelper.getContext().getPackageManager()
                    .getPackageInfo(sharedPreferencesHelper.getContext().getPackageName(), 0);
            SysParamConfig appConfig = getAppConfig();
            // If the release list is null, the whole block is skipped, so the developing list is
            // not searched either.
            if (packageInfo != null
                    && appConfig != null
                    && appConfig.getVersions() != null) {
                ArrayList<MobileAppVersionDTO> versions = appConfig.getVersions();
                for (MobileAppVersionDTO version : versions) {
                    if (version != null
                            && version.getPackageName().equals(packageInfo.packageName)
                            && version.getVersionCode().equals("" + packageInfo.versionCode)) {
                        return version;
                    }
                }
                // Reached only when no release entry matched; a null developing list ends the
                // search with null.
                ArrayList<MobileAppVersionDTO> developingVersions = appConfig.getDevelopingVersions();
                if (developingVersions == null) return null;
                for (MobileAppVersionDTO version : developingVersions) {
                    if (version != null
                            && version.getPackageName().equals(packageInfo.packageName)
                            && version.getVersionCode().equals("" + packageInfo.versionCode)) {
                        return version;
                    }
                }
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is printed and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    public void setAppVersion(MobileAppVersionDTO appVersion) {
        sharedPreferencesHelper.putObjectNew("APP_VERSION", appVersion);
    }

    /**
     * Returns the first release entry whose package name matches, whatever its versionCode, so the
     * order of the config list decides which entry counts as newest.
     */
    public MobileAppVersionDTO getNewestAppVersion() {
        try {
            SysParamConfig appConfig = getAppConfig();
            PackageInfo packageInfo = sharedPreferencesHelper.getContext().getPackageManager()
                    .getPackageInfo(sharedPreferencesHelper.getContext().getPackageName(), 0);
            // Needs package info, a stored config and a non-null release list; otherwise the
            // result is null.
            if (packageInfo != null
                    && appConfig != null
                    && appConfig.getVersions() != null) {
                ArrayList<MobileAppVersionDTO> versions = appConfig.getVersions();
                for (MobileAppVersionDTO version : versions) {
                    if (version != null
                            && version.getPackageName().equals(packageInfo.packageName)) {
                        return version;
                    }
                }
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same first-match-by-package rule as getNewestAppVersion, but over the developing list.
     */
    public MobileAppVersionDTO getNewestDevelopingAppVersion() {
        try {
            SysParamConfig appConfig = getAppConfig();
            PackageInfo packageInfo = sharedPreferencesHelper.getContext().getPackageManager()
                    .getPackageInfo(sharedPreferencesHelper.getContext().getPackageName(), 0);
            // Checks the developing list for null instead of the release list, so it can return an
            // entry even when no release list is configured.
            if (packageInfo != null
                    && appConfig != null
                    && appConfig.getDevelopingVersions() != null) {
                ArrayList<MobileAppVersionDTO> versions = appConfig.getDevelopingVersions();
                for (MobileAppVersionDTO version : versions) {
                    if (version != null
                            && version.getPackageName().equals(packageInfo.packageName)) {
                        return version;
                    }
                }
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when the installed version's config entry has the same versionCode and package as
     * the first matching release entry. Example: release entries "45" then "42" for this package
     * with installed code 42 gives entry "42" against newest "45", so the result is false.
     */
    public boolean isNewestAppVersion() {
        MobileAppVersionDTO newestAppVersion = getNewestAppVersion();
        MobileAppVersionDTO thisAppVersion = getAppVersion();
        // A missing entry on either side yields false, so an install absent from the config is
        // never reported as newest.
        return thisAppVersion != null
                && newestAppVersion != null
                && thisAppVersion.getVersionCode().equals(newestAppVersion.getVersionCode())
                && thisAppVersion.getPackageName().equals(newestAppVersion.getPackageName());
    }

    /**
     * Looks for any developing entry with the same versionCode and package as the installed
     * version's entry. If a code appears in both lists, getAppVersion returns the release entry,
     * but its code still equals a developing entry, so this still returns true.
     */
    public boolean isDevelopingAppVersion() {
        MobileAppVersionDTO thisAppVersion = getAppVersion();
        if (thisAppVersion == null) return false;
        SysParamConfig appConfig = getAppConfig();
        if (appConfig == null) return false;
        ArrayList<MobileAppVersionDTO> developingVersions = appConfig.getDevelopingVersions();
        if (developingVersions == null) return false;
        for (MobileAppVersionDTO developingVersion : developingVersions) {
            if (developingVersion != null
                    && thisAppVersion.getVersionCode().equals(developingVersion.getVersionCode())
                    && thisAppVersion.getPackageName().equals(developingVersion.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void setStartupDontShowNotMobiDialog(boolean val) {
        sharedPreferencesHelper.putBooleanValueNew("STARTUP_DONT_SHOW_NOT_MOBI_DIALOG", val);
    }

    public boolean isStartupDontShowNotMobiDialog() {
        return sharedPreferencesHelper.getBooleanValue("STARTUP_DONT_SHOW_NOT_MOBI_DIALOG", false);
    }

    public boolean setViettelAutoDetectMsisdnStatus(int viettelAutoDetectMsisdnStatus) {
        return sharedPreferencesHelper.putIntValue("VIETTEL_AUTO_DETECT_MSISDN_STATUS", viettelAutoDetectMsisdnStatus);
    }

    public int getViettelAutoDetectMsisdnStatus() {
        // Returns 1 when no status has been stored.
        return sharedPreferencesHelper.getIntValue("VIETTEL_AUTO_DETECT_MSISDN_STATUS", 1);
    }

    public boolean isViettelActiveCustomerAccount() {
        return isViettelActiveCustomerAccount(getLoginUser());
    }

    public boolean isViettelActiveCustomerAccount(@Nullable CustomerTO theLoginUser) {
        // A user without an accounts list is neither active nor expired here; the account itself
        // comes from getUniqueCashCustomerAccount.
        if (theLoginUser == null || theLoginUser.getAccounts() == null) return false;
        CustomerAccount customerAccount = theLoginUser.getUniqueCashCustomerAccount();
        if (customerAccount == null) {
            return false;
        }
        // Active means the account status is 1 and it is not expired; an account with no expiry
        // date counts as active when its status is 1.
        return customerAccount.getStatus() == 1
                && !isViettelExpiredCustomerAccount(theLoginUser);
    }

    public boolean isViettelExpiredCustomerAccount() {
        return isViettelExpiredCustomerAccount(getLoginUser());
    }

    public boolean isViettelExpiredCustomerAccount(@Nullable CustomerTO theLoginUser) {
        if (theLoginUser == null || theLoginUser.getAccounts() == null) return false;
        CustomerAccount customerAccount = theLoginUser.getUniqueCashCustomerAccount();
        // A missing account or expiry date counts as not expired.
        if (customerAccount == null || customerAccount.getExpiredDate() == null) {
            return false;
        }
        // Expired needs status 1 and an expiry date before now. Example: status 1 with expiry
        // yesterday is expired, so the active check above returns false.
        return customerAccount.getStatus() == 1
                && customerAccount.getExpiredDate().getTime() < new Date().getTime();
    }

    public void setViettelParticularContentSmsSyntax(ViettelParticularContentSmsSyntaxTO viettelParticularContentSmsSyntax) {
        // This key and the CURRENT key below hold separate syntax objects; writing one leaves the
        // other unchanged.
        sharedPreferencesHelper.putObjectNew("VIETTEL_PARTICULAR_CONTENT_SMS_SYNTAX", viettelParticularContentSmsSyntax);
    }

    public ViettelParticularContentSmsSyntaxTO getViettelParticularContentSmsSyntax() {
        return (ViettelParticularContentSmsSyntaxTO) sharedPreferencesHelper.getObject("VIETTEL_PARTICULAR_CONTENT_SMS_SYNTAX",
                new TypeToken<ViettelParticularContentSmsSyntaxTO>() {
                }.getType());
    }

    public void setViettelCurrentParticularContentSmsSyntax(ViettelParticularContentSmsSyntaxTO viettelCurrentParticularContentSmsSyntax) {
        sharedPreferencesHelper.putObjectNew("VIETTEL_CURRENT_PARTICULAR_CONTENT_SMS_SYNTAX", viettelCurrentParticularContentSmsSyntax);
    }

    public ViettelParticularContentSmsSyntaxTO getViettelCurrentParticularContentSmsSyntax() {
        return (ViettelParticularContentSmsSyntaxTO) sharedPreferencesHelper.getObject("VIETTEL_CURRENT_PARTICULAR_CONTENT_SMS_SYNTAX",
                new TypeToken<ViettelParticularContentSmsSyntaxTO>() {
                }.getType());
    }

    public boolean isSubscriberCustomer() {
        return isSubscriberCustomer(getLoginUser());
    }

    public boolean isSubscriberCustomer(@Nullable CustomerTO theLoginUser) {
        // Only type 1 is a subscriber and only type 0 counts as other; any other type value makes
        // both checks false, as does a null user.
        return theLoginUser != null ? theLoginUser.getType() == 1 : false;
    }

    public boolean isOtherCustomer() {
        return isOtherCustomer(getLoginUser());
    }

    public boolean isOtherCustomer(@Nullable CustomerTO theLoginUser) {
        return theLoginUser != null && theLoginUser.getType() == 0;
    }

    public void setViettelStartupDontShowNotViettelDialog(boolean val) {
        sharedPreferencesHelper.putBooleanValueNew("VIETTEL_STARTUP_DONT_SHOW_NOT_VIETTEL_DIALOG", val);
    }

    public boolean isViettelStartupDontShowNotViettelDialog() {
        return sharedPreferencesHelper.getBooleanValue("VIETTEL_STARTUP_DONT_SHOW_NOT_VIETTEL_DIALOG", false);
    }

    public String getAppCode() {
        return sharedPreferencesHelper.getStringValue("APP_CODE", null);
    }

    public boolean setAppCode(String appCode) {
        return sharedPreferencesHelper.putStringValue("APP_CODE", appCode);
    }

    public String getAffiliateId() {
        return sharedPreferencesHelper.getStringValue("AFFILIATE_ID", null);
    }

    public boolean setAffiliateId(String affiliateId) {
        return sharedPreferencesHelper.putStringValue("AFFILIATE_ID", affiliateId);
    }

    /**
     * Each config getter below re-reads the stored config and returns its value only when non-null
     * and non-empty; otherwise it returns the hard-coded fallback syntax after the condition.
     */
    public String getConfigViettelSmsSubsDay() {
        SysParamConfig sysParamConfig = getAppConfig();
        if (sysParamConfig != null
                && !android.text.TextUtils.isEmpty(sysParamConfig.getViettelSmsSubsDay())) {
            return sysParamConfig.getViettelSmsSubsDay();
        }
        return "DK";
    }

    public String getConfigViettelSmsSubsWeek() {
        SysParamConfig sysParamConfig = getAppConfig();
        if (sysParamConfig != null
                && !android.text.TextUtils.isEmpty(sysParamConfig.getViettelSmsSubsWeek())) {
            return sysParamConfig.getViettelSmsSubsWeek();
        }
        return "DK7";
    }

    public String getConfigViettelSmsSubsMonth() {
        SysParamConfig sysParamConfig = getAppConfig();
        if (sysParamConfig != null
                && !android.text.TextUtils.isEmpty(sysParamConfig.getViettelSmsSubsMonth())) {
            return sysParamConfig.getViettelSmsSubsMonth();
        }
        return "DK30";
    }

    /**
     * This fallback is the same string as the day fallback.
     */
    public String getConfigViettelSmsSubsDefault() {
        SysParamConfig sysParamConfig = getAppConfig();
        if (sysParamConfig != null
                && !android.text.TextUtils.isEmpty(sysParamConfig.getViettelSmsSubsDefault())) {
            return sysParamConfig.getViettelSmsSubsDefault();
        }
        return "DK";
    }

    /**
     * These four getters read the plain SmsSubs fields, separate from the four prefixed ones
     * above, and have their own fallbacks.
     */
    public String getConfigSmsSubsDay() {
        SysParamConfig sysParamConfig = getAppConfig();
        if (sysParamConfig != null
                && !android.text.TextUtils.isEmpty(sysParamConfig.getSmsSubsDay())) {
            return sysParamConfig.getSmsSubsDay();
        }
        return "DK BD1";
    }

    public String getConfigSmsSubsWeek() {
        SysParamConfig sysParamConfig = getAppConfig();
        if (sysParamConfig != null
                && !android.text.TextUtils.isEmpty(sysParamConfig.getSmsSubsWeek())) {
            return sysParamConfig.getSmsSubsWeek();
        }
        return "DK BD7";
    }

    public String getConfigSmsSubsMonth() {
        SysParamConfig sysParamConfig = getAppConfig();
        if (sysParamConfig != null
                && !android.text.TextUtils.isEmpty(sysParamConfig.getSmsSubsMonth())) {
            return sysParamConfig.getSmsSubsMonth();
        }
        return "DK BD30";
    }

    /**
     * This fallback is the same string as the day fallback.
     */
    public String getConfigSmsSubsDefault() {
        SysParamConfig sysParamConfig = getAppConfig();
        if (sysParamConfig != null
                && !android.text.TextUtils.isEmpty(sysParamConfig.getSmsSubsDefault())) {
            return sysParamConfig.getSmsSubsDefault();
        }
        return "DK BD1";
    }

    public void setCurrentIapPayload(String payload) {
        // The boolean result of the put is discarded; a later get returns null if nothing was ever
        // stored.
        sharedPreferencesHelper.putStringValue("VIETTEL_IAP_CURRENT_PAYLOAD", payload);
    }

    public String getCurrentIapPayload() {
        return sharedPreferencesHelper.getStringValue("VIETTEL_IAP_CURRENT_PAYLOAD", null);
    }

    public void setCurrentIapConsumedPurchase(Purchase purchase) {
        // The whole purchase object is serialized and is read back with a TypeToken.
        sharedPreferencesHelper.putObjectNew("VIETTEL_IAP_CURRENT_CONSUMED_PURCHASE", purchase);
    }

    public Purchase getCurrentIapConsumedPurchase() {
        return (Purchase) sharedPreferencesHelper.getObject("VIETTEL_IAP_CURRENT_CONSUMED_PURCHASE",
                new TypeToken<Purchase>() {
                }.getType());
    }

    public boolean isFacebookCustomer() {
        return isFacebookCustomer(getLoginUser());
    }

    public boolean isFacebookCustomer(CustomerTO loginUser) {
        // A null user, a null list or an empty list yields false without scanning.
        if (loginUser == null || loginUser.getSocialCustomers() == null || loginUser.getSocialCustomers().size() == 0)
            return false;
        for (SocialCustomerTO socialCustomer : loginUser.getSocialCustomers()) {
            // Null entries are skipped; the first entry with snId 1 is enough.
            if (socialCustomer != null && socialCustomer.getSnId() == 1) {
                return true;
            }
        }
        return false;
    }

    public SocialCustomerTO getFacebookCustomer() {
        return getFacebookCustomer(getLoginUser());
    }

    public SocialCustomerTO getFacebookCustomer(CustomerTO loginUser) {
        // The check runs first so the loop below only runs when the user and its social list are
        // non-null.
        if (isFacebookCustomer(loginUser)) {
            for (SocialCustomerTO socialCustomer : loginUser.getSocialCustomers()) {
                if (socialCustomer != null && socialCustomer.getSnId() == 1) {
                    return socialCustomer;
                }
            }
        }
        // Null when no entry has snId 1.
        return null;
    }

    public String getFacebookSocialId() {
        return getFacebookSocialId(getLoginUser());
    }

    public String getFacebookSocialId(CustomerTO loginUser) {
        if (isFacebookCustomer(loginUser)) {
            for (SocialCustomerTO socialCustomer : loginUser.getSocialCustomers()) {
                if (socialCustomer != null && socialCustomer.getSnId() == 1) {
                    return socialCustomer.getSocialId();
                }
            }
        }
        // Returns an empty string rather than null when no entry has snId 1, so callers can use
        // the result without a null check.
        return "";
    }

    public boolean isOtherCustomerHasUsername() {
        return isOtherCustomerHasUsername(getLoginUser());
    }

    public boolean isOtherCustomerHasUsername(@Nullable CustomerTO theLoginUser) {
        // True when the stored user has a non-empty username; a null user gives false.
        return theLoginUser != null
                && !android.text.TextUtils.isEmpty(theLoginUser.getUsername());
    }

    public boolean isOtherDeviceCustomer() {
        return isOtherDeviceCustomer(getLoginUser());
    }

    public boolean isOtherDeviceCustomer(@Nullable CustomerTO theLoginUser) {
        // A device customer has a non-empty device id and no username; a user with both counts as
        // having a username, so this returns false.
        return theLoginUser != null
                && !isOtherCustomerHasUsername(theLoginUser)
                && !android.text.TextUtils.isEmpty(theLoginUser.getDeviceId());
    }
}

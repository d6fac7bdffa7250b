/*
 * Mutable holder for system configuration values: promotion strings, app names, package names and
 * URLs, SMS subscription texts, feature flags and two lists of app versions. Every member is a
 * field with a getter and setter, and no value is derived or checked. The two version lists start
 * empty, so their getters return a non-null list until a setter replaces it. Some fields are
 * declared after their accessors; placement has no effect in Java. Two parallel sets of SMS
 * subscription fields exist, smsSubs* and viettelSmsSubs*, each with its own accessors.
 */
package vn.privanor.yosport.model;

import java.util.ArrayList;

import vn.privanor.yosport.model.dto.MobileAppVersionDTO;

/**
 * This class will contain all config value of system in table
 */
public class SysParamConfig
{

  private String kmCopaAmerica2015Banner;

  private String viettelAppUrl;

  /**
   * Defaults to false when never set.
   */
  private boolean showScoreInProfile;

  /**
   * Stored as a raw string; no check limits its values.
   */
  private String os;

  /**
   * Official versions, recommended to users
   */
  private ArrayList<MobileAppVersionDTO> versions = new ArrayList<>();

  /**
   * Developing versions, available for QA and develop team
   */
  private ArrayList<MobileAppVersionDTO> developingVersions = new ArrayList<>();

  /**
   * Package name of viettel-update-apps app
   */
  private String viettelAppPackageName;

  /**
   * Package name of mobifone-update-apps app
   */
  private String viettelMobifoneAppPackageName;

  /**
   * Application name of mobifone-update-apps app
   */
  private String viettelMobifoneAppName;

  /**
   * Application name of viettel-update-apps app
   */
  private String viettelAppName;

  /**
   * These four belong to the smsSubs* set and are read by getSmsSubsDay and its siblings; setting
   * one never changes the matching viettelSmsSubs* field.
   */
  private String smsSubsDay;

  private String smsSubsWeek;

  private String smsSubsMonth;

  private String smsSubsDefault;

  private String gamificationSharePromotionCodeMessage;

  private String gamificationSharePromotionCodeAppLink;

  /**
   * The explicit false matches Java's default, so the flag is off until
   * setViettelInAppPurchaseEnabled(true) is called.
   */
  private boolean viettelInAppPurchaseEnabled = false;

  public String getViettelAppPackageName()
  {
    return viettelAppPackageName;
  }

  public void setViettelAppPackageName( String pViettelAppPackageName )
  {
    viettelAppPackageName = pViettelAppPackageName;
  }

  public String getKmCopaAmerica2015Banner()
  {
    return kmCopaAmerica2015Banner;
  }

  public void setKmCopaAmerica2015Banner( String pKmCopaAmerica2015Banner )
  {
    kmCopaAmerica2015Banner = pKmCopaAmerica2015Banner;
  }

  public String getViettelAppUrl()
  {
    return viettelAppUrl;
  }

  public void setViettelAppUrl( String pViettelAppUrl )
  {
    viettelAppUrl = pViettelAppUrl;
  }

  public boolean isShowScoreInProfile()
  {
    return showScoreInProfile;
  }

  public void setShowScoreInProfile( boolean pShowScoreInProfile )
  {
    showScoreInProfile = pShowScoreInProfile;
  }

  public String getOs()
  {
    return os;
  }

  public void setOs( String pOs )
  {
    this.os = pOs;
  }

  /**
   * Returns the live list, not a copy, so adding to or clearing the result changes this object's
   * state.
   */
  public ArrayList<MobileAppVersionDTO> getVersions()
  {
    return versions;
  }

  /**
   * Stores the given reference as is; passing null makes getVersions return null instead of an
   * empty list.
   */
  public void setVersions( ArrayList<MobileAppVersionDTO> pVersions )
  {
    this.versions = pVersions;
  }


  public String getViettelMobifoneAppPackageName()
  {
    return viettelMobifoneAppPackageName;
  }

  public void setViettelMobifoneAppPackageName( String pViettelMobifoneAppPackageName )
  {
    this.viettelMobifoneAppPackageName = pViettelMobifoneAppPackageName;
  }

  public String getViettelMobifoneAppUrl()
  {
    return viettelMobifoneAppUrl;
  }

  public void setViettelMobifoneAppUrl( String pViettelMobifoneAppUrl )
  {
    this.viettelMobifoneAppUrl = pViettelMobifoneAppUrl;
  }

  /**
   * Same live-list behavior as getVersions: changes to the result show up here.
   */
  public ArrayList<MobileAppVersionDTO> getDevelopingVersions()
  {
    return developingVersions;
  }

  /**
   * Passing null replaces the initial empty list, and later getDevelopingVersions calls return
   * null.
   */
  public void setDevelopingVersions( ArrayList<MobileAppVersionDTO> pDevelopingVersions )
  {
    this.developingVersions = pDevelopingVersions;
  }

  /**
   * An ordinary instance field despite its position; it stays null until setViettelMobifoneAppUrl
   * is called.
   */
  private String viettelMobifoneAppUrl;

  public String getViettelAppName()
  {
    return viettelAppName;
  }

  public void setViettelAppName( String pViettelAppName )
  {
    viettelAppName = pViettelAppName;
  }

  public String getViettelMobifoneAppName()
  {
    return viettelMobifoneAppName;
  }

  public void setViettelMobifoneAppName( String pViettelMobifoneAppName )
  {
    viettelMobifoneAppName = pViettelMobifoneAppName;
  }

  /**
   * Reads viettelSmsSubsDay, not smsSubsDay; the two day fields are independent.
   */
  public String getViettelSmsSubsDay()
  {
    return viettelSmsSubsDay;
  }

  public void setViettelSmsSubsDay( String pViettelSmsSubsDay )
  {
    viettelSmsSubsDay = pViettelSmsSubsDay;
  }

  public String getViettelSmsSubsWeek()
  {
    return viettelSmsSubsWeek;
  }

  public void setViettelSmsSubsWeek( String pViettelSmsSubsWeek )
  {
    viettelSmsSubsWeek = pViettelSmsSubsWeek;
  }

  public String getViettelSmsSubsMonth()
  {
    return viettelSmsSubsMonth;
  }

  public void setViettelSmsSubsMonth( String pViettelSmsSubsMonth )
  {
    viettelSmsSubsMonth = pViettelSmsSubsMonth;
  }

  /**
   * The viettelSmsSubs* set, declared below its accessors; each stays null until its own setter
   * runs.
   */
  private String viettelSmsSubsDay;

  private String viettelSmsSubsWeek;

  private String viettelSmsSubsMonth;

  private String viettelSmsSubsDefault;

  public String getViettelSmsSubsDefault()
  {
    return viettelSmsSubsDefault;
  }

  public void setViettelSmsSubsDefault( String pViettelSmsSubsDefault )
  {
    this.viettelSmsSubsDefault = pViettelSmsSubsDefault;
  }

  /**
   * Reads smsSubsDefault, distinct from viettelSmsSubsDefault above.
   */
  public String getSmsSubsDefault()
  {
    return smsSubsDefault;
  }

  public void setSmsSubsDefault( String pSmsSubsDefault )
  {
    this.smsSubsDefault = pSmsSubsDefault;
  }

  public String getSmsSubsDay()
  {
    return smsSubsDay;
  }

  public void setSmsSubsDay( String pSmsSubsDay )
  {
    this.smsSubsDay = pSmsSubsDay;
  }

  public String getSmsSubsWeek()
  {
    return smsSubsWeek;
  }

  public void setSmsSubsWeek( String pSmsSubsWeek )
  {
    this.smsSubsWeek = pSmsSubsWeek;
  }

  public String getSmsSubsMonth()
  {
    return smsSubsMonth;
  }

  public void setSmsSubsMonth( String pSmsSubsMonth )
  {
    this.smsSubsMonth = pSmsSubsMonth;
  }

  /**
   * Returns false unless a caller has enabled the flag.
   */
  public boolean isViettelInAppPurchaseEnabled()
  {
    return viettelInAppPurchaseEnabled;
  }

  public void setViettelInAppPurchaseEnabled( boolean pViettelInAppPurchaseEnabled )
  {
    viettelInAppPurchaseEnabled = pViettelInAppPurchaseEnabled;
  }

  /**
   * Both gamification strings are stored unchanged; nothing here formats or validates them.
   */
  public String getGamificationSharePromotionCodeMessage()
  {
    return gamificationSharePromotionCodeMessage;
  }

  public void setGamificationSharePromotionCodeMessage( String pGamificationSharePromotionCodeMessage )
  {
    gamificationSharePromotionCodeMessage = pGamificationSharePromotionCodeMessage;
  }

  public String getGamificationSharePromotionCodeAppLink()
  {
    return gamificationSharePromotionCodeAppLink;
  }

  public void setGamificationSharePromotionCodeAppLink( String pGamificationSharePromotionCodeAppLink )
  {
    gamificationSharePromotionCodeAppLink = pGamificationSharePromotionCodeAppLink;
  }
}

/*
 * Carries the raw setting values in SettingParams and installs them. apply switches FtnnLog
 * according to the debug flag, then hands that same object to the RechargeSettings singleton,
 * which reads all of its getters from it. Nothing is validated here; the orientation filter, for
 * example, runs in RechargeSettings.Builder before values arrive.
 */
package cn.m4399.recharge.control.settings;

import android.content.pm.ActivityInfo;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * 支付设置
 */
public final class SettingsApplier {

  public void apply(SettingParams settingsParams) {

    // Logging is configured before the settings are published, so log calls made right after apply
    // already follow the debug flag.
    FtnnLog.setLogEnabled(settingsParams.isDebugEnabled());
    RechargeSettings.getSettings().setSettingsParams(settingsParams);
  }

  /**
   * 设置参数
   * 
   */
  public static class SettingParams {
    /**
     * Only the debug, orientation and support-excess fields have explicit initial values. The
     * others start at Java defaults: null for objects, false or 0 for primitives, so mPrimarySms
     * and mPorderLifetime both start at 0.
     */
    private boolean mDebugEnabled = false;
    private String mGameUnion;
    private String mGameName;
    private String mGameChannel;
    private PayCurrency mGameCurrency;
    /**
     * 0 is the value of ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, one of the four values the
     * Builder accepts.
     */
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    private boolean mSupportExcess = false;
    private boolean mIsConsoleGame;
    private String mAfterSaleUrl;
    private int mPorderLifetime;
    private int mIabMinVersion;
    private String mIabDownloadUrl;
    private int mPrimarySms;
    private String mGameKey;

    @Override
    public String toString() {
      // mGameKey is left out, so printed settings never show it.
      return "PaySettingParams ["
          + " mDebugEnabled=" + mDebugEnabled
          + ", mGameUnion=" + mGameUnion
          + ", mGameName=" + mGameName
          + ", mGameChannel=" + mGameChannel
          + ", mGameCurrency=" + mGameCurrency
          + ", mOrientation=" + mOrientation
          + ", mSupportExcess=" + mSupportExcess
          + ", mIsConsoleGame=" + mIsConsoleGame
          + ", mAfterSaleUrl=" + mAfterSaleUrl
          + ", mPorderLifetime=" + mPorderLifetime
          + ", mIabMinVersion=" + mIabMinVersion
          + ", mIabDownloadUrl=" + mIabDownloadUrl
          + ", mPrimarySms=" + mPrimarySms + "]";
    }

    public String getAfterSalesUrl() {
      return mAfterSaleUrl;
    }

    public String getGameChannel() {
      return mGameChannel;
    }

    public PayCurrency getGameCurrency() {
      return mGameCurrency;
    }

    public String getGameKey() {
      return mGameKey;
    }

    public String getGameName() {
      return mGameName;
    }

    public String getGameUnion() {
      return mGameUnion;
    }

    public String getIabDownloadUrl() {
      return mIabDownloadUrl;
    }

    public int getIabMinVersion() {
      return mIabMinVersion;
    }

    public int getOrientation() {
      return mOrientation;
    }

    public int getPorderLifetime() {
      return mPorderLifetime;
    }

    public int getPrimarySms() {
      return mPrimarySms;
    }

    public boolean isConsoleGame() {
      return mIsConsoleGame;
    }

    public boolean isDebugEnabled() {
      return mDebugEnabled;
    }

    public boolean isSupportExcess() {
      return mSupportExcess;
    }

    public void setAfterSalesUrl(String afterSalesUrl) {
      this.mAfterSaleUrl = afterSalesUrl;
    }

    /**
     * Stored as given; RechargeCenter starts its console helper only when this is true.
     */
    public void setConsoleGame(boolean isConsoleGame) {
      this.mIsConsoleGame = isConsoleGame;
    }

    public void setDebugEnabled(boolean debugEnabled) {
      this.mDebugEnabled = debugEnabled;
    }

    public void setGameChannel(String gameChannel) {
      this.mGameChannel = gameChannel;
    }

    public void setGameCurrency(PayCurrency gameCurrency) {
      mGameCurrency = gameCurrency;
    }

    public void setGameKey(String key) {
      this.mGameKey = key;
    }

    public void setGameName(String gameName) {
      this.mGameName = gameName;
    }

    public void setGameUnion(String gameUnion) {
      this.mGameUnion = gameUnion;
    }

    public void setIabDownloadUrl(String url) {
      this.mIabDownloadUrl = url;
    }

    public void setIabMinVersion(int version) {
      this.mIabMinVersion = version;
    }

    /**
     * No range check happens here; RechargeSettings.Builder filters the value before calling this.
     */
    public void setOrientation(int orientation) {
      mOrientation = orientation;
    }

    public void setPorderLifetime(int porderLifetime) {
      this.mPorderLifetime = porderLifetime;
    }

    /**
     * Any int is stored, but RechargeCenter uses it only when it is positive.
     */
    public void setPrimarySms(int primarySms) {
      this.mPrimarySms = primarySms;
    }

    public void setSupportExcess(boolean isSupportExcess) {
      this.mSupportExcess = isSupportExcess;
    }
  }
}

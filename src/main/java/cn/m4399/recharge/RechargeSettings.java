/*
 * Exposes the payment settings as a lazily created singleton whose getters all read one
 * SettingsApplier.SettingParams object. A Builder collects values into its own SettingParams, and
 * create passes that object to SettingsApplier.apply, which installs it in the singleton. Until
 * some Builder has called create, the parameters are null, so every getter and setSupportExcess
 * requires create to have run. The singleton keeps the Builder's object itself, so later setters
 * on that same Builder change the live settings without another create.
 */
package cn.m4399.recharge;

import android.content.pm.ActivityInfo;

import cn.m4399.recharge.control.settings.SettingsApplier;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * 支付组件设置。
 */
public final class RechargeSettings {

  public static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
  public static final int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

  private static RechargeSettings instance;

  private SettingsApplier.SettingParams settingsParams;

  private RechargeSettings() {}

  /**
   * 获取支付组件设置实例
   * 
   * @return 支付组件设置实例
   */
  public static RechargeSettings getSettings() {
    // Created on first use; every later call returns the same instance.
    if (instance == null) {
      instance = new RechargeSettings();
    }
    return instance;
  }

  public final String getAfterSalesUrl() {
    return settingsParams.getAfterSalesUrl();
  }

  public final String getGameChannel() {
    return settingsParams.getGameChannel();

  }

  public final PayCurrency getGameCurrency() {
    return settingsParams.getGameCurrency();
  }

  public final String getGameKey() {
    return settingsParams.getGameKey();
  }

  public final String getGameName() {
    return settingsParams.getGameName();
  }

  public final String getGameUnion() {
    return settingsParams.getGameUnion();
  }

  public String getIabDownloadUrl() {
    return settingsParams.getIabDownloadUrl();
  }

  public int getIabMinVersion() {
    return settingsParams.getIabMinVersion();
  }

  public final int getOrientation() {
    return settingsParams.getOrientation();
  }

  public final int getPorderLifeTime() {
    return settingsParams.getPorderLifetime();
  }

  public final int getPrimarySms() {
    return settingsParams.getPrimarySms();
  }

  public final boolean isConsoleGame() {
    return settingsParams.isConsoleGame();
  }

  public final boolean isSupportExcess() {
    return settingsParams.isSupportExcess();
  }

  /**
   * Replaces the whole parameter object. Fields that a new Builder did not set fall back to the
   * SettingParams defaults instead of keeping earlier values.
   */
  public void setSettingsParams(SettingsApplier.SettingParams settingsParams) {
    this.settingsParams = settingsParams;
  }

  public void setSupportExcess(boolean isSupport) {
    // Changes the shared parameter object, which is the same object held by the Builder that
    // created it.
    settingsParams.setSupportExcess(isSupport);
  }

  @Override
  public String toString() {
    return "RechargeSettings: " + settingsParams.toString();
  }

  /**
   * RechargeSettings.Builder类，用于链式设置参数并应用到RechargeSettings。
   */
  public static class Builder {

    /**
     * Each Builder owns one applier and one parameter object, so calling create twice on the same
     * Builder installs the same object again.
     */
    private SettingsApplier applier = new SettingsApplier();
    private SettingsApplier.SettingParams params = new SettingsApplier.SettingParams();

    /**
     * 应用设置参数
     */
    public void create() {
      // apply stores params by reference, so the log line that follows already prints the new
      // settings.
      applier.apply(params);
      FtnnLog.v("After RechargeSettings created: " + RechargeSettings.getSettings());
    }

    /**
     * 设置售后URL
     * 
     * @param afterSalesUrl
     *          - 售后URL
     * @return 构建后的Builder
     */
    public Builder setAfterSalesUrl(String afterSalesUrl) {
      params.setAfterSalesUrl(afterSalesUrl);
      return this;
    }

    /**
     * 
     * @param enabled
     *          true: 启用Log; false: 不启用Log; 默认不启用
     * @return 构建后的Builder
     */
    public Builder setDebugEnabled(boolean enabled) {
      params.setDebugEnabled(enabled);
      return this;
    }

    /**
     * 渠道号
     * 
     * @param channel
     *          平台约定的业务渠道号。
     * @return 构建后的Builder
     */
    public Builder setGameChannel(String channel) {
      params.setGameChannel(channel);
      return this;
    }

    /**
     * 设置游戏币货币
     * 
     * @param currencyName
     *          游戏币货币名称
     * @param currencyRate
     *          货币/元 单位汇率
     * @return 构建后的Builder
     */
    public Builder setGameCurrency(String currencyName, int currencyRate) {
      // Each call wraps the name and rate in a new PayCurrency, replacing any earlier currency.
      params.setGameCurrency(new PayCurrency(currencyName, currencyRate));
      return this;
    }

    /**
     * 
     * @param key
     *          平台约定的游戏认证token。
     * @return 构建后的Builder
     */
    public Builder setGameKey(String key) {
      params.setGameKey(key);
      return this;
    }

    /**
     * 游戏名
     * 
     * @param name
     *          游戏名称。
     * @return 构建后的Builder
     */
    public Builder setGameName(String name) {
      params.setGameName(name);
      return this;
    }

    /**
     * 
     * @param union
     *          游戏联合号
     * @return 构建后的Builder
     */
    public Builder setGameUnion(String union) {
      params.setGameUnion(union);
      return this;
    }

    /**
     * 设置自定义下载URL
     * 
     * @param url
     *          下载URL
     * @return 构建后的Builder
     */
    public Builder setIabDownloadUrl(String url) {
      params.setIabDownloadUrl(url);
      return this;
    }

    /**
     * 设置Iab组件最低版本号
     * 
     * @param version
     *          最低版本号
     * @return 构建后的Builder
     */
    public Builder setIabMinVersion(int version) {
      params.setIabMinVersion(version);
      return this;
    }

    /**
     * 
     * @param isConsoleGame
     *          设置是否是主机游戏
     * @return 构建后的Builder
     */
    public Builder setIsConsoleGame(boolean isConsoleGame) {
      params.setConsoleGame(isConsoleGame);
      return this;
    }

    /**
     * 只能是ActivityInfo.SCREEN_ORIENTATION_{PORTRAIT -> LANDSCAPE ->
     * SENSOR_PORTRAIT-> SENSOR_LANDSCAPE}中的其中一个
     * 
     * @param orientation
     *          屏幕方向
     * @return 构建后的Builder
     */
    public Builder setOrientation(int orientation) {
      // Any other value is silently ignored, and the previous orientation is kept (0 if none was
      // set).
      if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
          || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
          || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
          || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
        params.setOrientation(orientation);
      }
      return this;
    }

    /**
     * 
     * @param seconds
     *          设置订单有效期
     * @return 构建后的Builder
     */
    public Builder setPorderLifeTime(int seconds) {
      params.setPorderLifetime(seconds);
      return this;
    }

    /**
     * 设置首选短信计费档
     * 
     * @param money
     *          首选短信计费档
     * @return 构建后的Builder
     */
    public Builder setPrimarySms(int money) {
      // Only a positive amount has any effect in RechargeCenter.applyConfig; the default of 0
      // leaves the SMS extension untouched.
      params.setPrimarySms(money);
      return this;
    }

    /**
     * 打开超出设置
     * 
     * @param isSpport
     *          是否支持超出设置
     * @return 构建后的Builder
     */
    public Builder setSupportExcess(boolean isSpport) {
      // Stored only in this Builder's parameters. It reaches RechargeSettings when create runs, or
      // at once if create has already run with this Builder.
      params.setSupportExcess(isSpport);
      return this;
    }
  }

}

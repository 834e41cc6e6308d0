/*
 * Drives a payment session: it reads the order parameters and gets the pay configuration, either
 * from a loader callback or from JSON passed in. It parses that configuration into channels and
 * icons, then opens RechargeActivity with a chosen starting pay id. configValid links these steps:
 * pay opens the activity directly once an earlier applyConfig succeeded, and otherwise loads the
 * configuration first. All results go to one static OnPayFinishedListener shared by every
 * instance. RechargeSettings must already hold its parameters, because applyConfig, deducePayId
 * and startConsoleGameHelper read them.
 */
package cn.m4399.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.recharge.control.iab.client.IabClientKit;
import cn.m4399.recharge.control.inquiry.InquiryDispatcher;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.OnPayFinishedListener;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayChannels;
import cn.m4399.recharge.provider.PayConfigLoader;
import cn.m4399.recharge.provider.PayIconVector;
import cn.m4399.recharge.provider.PayRecords;
import cn.m4399.recharge.provider.SdkEnvironment;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 充值入口
 * 
 */
public class RechargeCenter {

  /**
   * This is static, so the listener last set by any constructor or pay call is the one every
   * instance reports to. The default listener ignores results and answers false to delivery
   * notifications.
   */
  private static OnPayFinishedListener payFinishedListener = new OnPayFinishedListener() {

    @Override
    public void onPayFinished(boolean isSuccess, int ret, String msg,
        RechargeOrder elements) {}

    @Override
    public boolean notifyDeliverGoods(boolean isSuccess, RechargeOrder elements) {
      return false;
    }
  };
  private PayChannels channelRegistry;
  private PayIconVector iconVector;
  private PayConfigLoader configLoader;
  private Context context;
  private static InquiryDispatcher consoleHelper;
  /**
   * Set only by applyConfig, and true only when both channel parsing and icon loading succeeded.
   * pay reads it to decide whether the configuration has to be loaded again.
   */
  private boolean configValid = false;

  /**
   * RechargeCenter 的构造函数
   * 
   * @param context
   *          -- context
   */
  public RechargeCenter(Context context) {
    this.context = context;
    // SdkEnvironment is initialised here, before pay later stores device_info into it.
    SdkEnvironment.getInstance().init(context);
    // Prepare for initializing
    channelRegistry = new PayChannels();
    iconVector = new PayIconVector();
    configLoader = PayConfigLoader.getInstance();
  }

  /**
   * RechargeCenter 的构造函数
   *
   * @param context
   *          -- context
   * @param listener
   *          -- 支付结果回调监听器 {@link OnPayFinishedListener}
   */
  public RechargeCenter(Context context, OnPayFinishedListener listener) {

    this(context);

    // A null listener keeps whatever listener is currently shared, whether that is the default or
    // one set earlier.
    if (listener != null) {
      payFinishedListener = listener;
    }
  }

  private void openRecharge(Context context) {
    IabClientKit.getInstance().prepare(context);
    startRechargeActivity(context);
  }

  private void applyConfig(JSONObject config) {
    for (Iterator<String> iterator = config.keys(); iterator.hasNext();) {
      String key = iterator.next();
      FtnnLog.v(config.optJSONObject(key));
    }

    // Parse rec config data, then analysis.
    if (config != null) {
      int primarySms = RechargeSettings.getSettings().getPrimarySms();
      // The primary SMS amount is adopted only when it is positive, is not already in SMS_SET, and
      // the config has a non-null entry under its decimal string. For example, primarySms 5 needs
      // a non-null key "5". The settings default of 0 never qualifies.
      if (primarySms > 0 && !PayCONST.SMS_SET.contains(primarySms)
          && !config.isNull(String.valueOf(primarySms))) {
        PayCONST.SMS_EXTENTION = primarySms;
      }

      // Both loaders always run, because their results are stored first and combined with && only
      // afterwards.
      boolean isAnalysedSuccess = channelRegistry.load(config);
      // Onto a new vector, whose constructor empties the map: a config applied again would merge with itself.
      iconVector = new PayIconVector();
      boolean isIconReady = iconVector.loadIcons(config);
      configValid = isAnalysedSuccess && isIconReady;
    }
  }

  private void startRechargeActivity(Context context) {
    Intent idt = new Intent(context, RechargeActivity.class);
    // The activity receives the starting pay id under the extra key dId.
    idt.putExtra("dId", deducePayId(context));
    context.startActivity(idt);
  }

  private int deducePayId(Context context) {
    // 67 is returned whenever there is no pay record or the recorded id is not reused.
    int payId = 67;

    // Reuse the recorded pay id only when it is neither 68 nor an sms channel.
    if (PayRecords.getTimes() != 0) {
      int payIdRecord = PayRecords.getType();
      if (payIdRecord != 68
          && !PayCONST.SMS_SET.contains(payIdRecord)) {
        PayType type = PayChannels.getPayType(payIdRecord);
        // The recorded id is considered only when its PayType exists and isShutdown returns
        // false. The amount from Order must then pass withinLimit if excess is supported, or
        // matchesPattern if not. For example, with excess support on and an amount that fails
        // withinLimit, the result stays 67.
        if (type != null && !type.isShutdown()) {
          boolean supportExcess = RechargeSettings.getSettings()
              .isSupportExcess();
          String je = Order.getInstance().getMoney();
          payId = supportExcess ? (type.withinLimit(je) ? payIdRecord
              : payId) : (type.matchesPattern(je) ? payIdRecord
              : payId);
        }
      }

      FtnnLog.v("deducePayId: " + payId);
    }

    return payId;
  }

  /**
   * @return the payFinishedListener
   */
  public static final OnPayFinishedListener getPayFinishedListener() {
    return payFinishedListener;
  }

  private void startConsoleGameHelper() {
    // Nothing is started unless the settings mark a console game, so consoleHelper stays null
    // otherwise; one helper for the process, whichever init runs first starts it.
    if (RechargeSettings.getSettings().isConsoleGame() && consoleHelper == null) {
      consoleHelper = new InquiryDispatcher(context,
          new InquiryDispatcher.OrderCallback() {

            @Override
            public boolean onOrderResult(PayState state,
                RechargeOrder elements) {
              // Order results from the helper go through the shared listener, so the listener's
              // delivery answer becomes the value returned here.
              return getPayFinishedListener().notifyDeliverGoods(
                  state.isSuccess(), elements);
            }
          }, new Handler(Looper.getMainLooper()));
      consoleHelper.start();
    }
  }

  /**
   * Loads the config asynchronously through PayConfigLoader. A null config in onLoaded triggers no
   * callback at all, while a config that fails to parse is reported with code 3008 and an empty
   * order.
   */
  public void init(final Context context) {
    FtnnLog.d("Retry to get rec config from web...");
    configLoader.load(context, false, new PayConfigLoader.ConfigCallback() {

      @Override
      public void onLoaded(JSONObject data) {
        if (data != null) {
          applyConfig(data);
          startConsoleGameHelper();

          if (configValid) {
            openRecharge(context);
          } else {
            getPayFinishedListener().onPayFinished(
                false,
                3008,
                FtnnRes
                    .RStringStr("m4399_rec_result_access_rec_config_error"),
                new RechargeOrder());
          }
        }
      }

      @Override
      public void onError(int errorCode, String message) {
        // Load errors reach the listener with the loader's own code and message. PayRecords is
        // then re-enabled, reversing the setEnabled(false) that pay applied before calling init.
        getPayFinishedListener().onPayFinished(false, errorCode, message,
            new RechargeOrder());
        PayRecords.setEnabled(true);
      }
    });
  }

  /**
   * 从外部初始化支付数据
   *
   * @param data
   *          -- 外部传入的支付数据(json)
   */
  public void init(JSONObject data) {
    // Stores the config with the loader and applies it synchronously, but unlike init(Context) it
    // never opens the activity. A later pay call opens it if configValid became true.
    FtnnLog.d("Get rec config from outside...");
    if (data != null) {

      configLoader.setConfigJson(data);
      applyConfig(data);

      startConsoleGameHelper();
    }
  }

  public void pay(Context context, HashMap<String, String> params) {
    // 保存订单信息
    Order.getInstance().parseParams(params);
    // Order parameters are parsed first so deducePayId can read the amount from Order. device_info
    // comes from the same map, so params must not be null.
    SdkEnvironment.getInstance().setExtraInfo(params.get("device_info"));

    PayRecords.setEnabled(false);

    // 初始化
    if (configValid) {
      openRecharge(context);
    } else {
      init(context);
    }
  }

  /**
   * 支付接口
   * 
   * @param context
   *          -- 上下文
   * @param params
   *          -- 支付参数和设置项
   * @param listener
   *          -- 支付结果回调监听器
   */
  public void pay(Context context, HashMap<String, String> params,
      OnPayFinishedListener listener) {
    // Replaces the shared listener for all instances with the argument unless it is null, as the
    // constructor does, then runs the normal pay flow.
    if (listener != null) {
      payFinishedListener = listener;
    }
    pay(context, params);
  }

  /**
   * 设置是否支持充值超出限制金额
   * 
   * @param supportExcess
   *          -- true为支持充值超出限制金额，false为不支持充值超出限制金额
   */
  public void setSupportExcess(boolean supportExcess) {
    // Writes into the current settings parameters, so RechargeSettings.Builder.create must already
    // have run.
    RechargeSettings.getSettings().setSupportExcess(supportExcess);
  }
}

/*
 * Wraps a RechargeCenter to run a purchase, first checking the amount and then making sure payment
 * settings are loaded. The first recharge call fetches the online config (with cache fallback),
 * passes it to init and then pays. Later calls pay directly once init has received a non-null
 * config. Payment results and goods-delivery queries from the RechargeCenter are forwarded to the
 * caller's listener, or to a no-op listener when none was given.
 */
package cn.m4399.operate.control.recharge;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.operate.device.ErrorMessages;
import cn.m4399.operate.device.SdkConfigLoader;
import cn.m4399.operate.device.SdkContext;
import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.callbacks.OnPayFinishedListener;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RechargeHelper {
    /**
     * A no-op default, so a null listener passed to the constructor never has to be checked later.
     */
    private SingleOperateCenter.SingleRechargeListener rechargeListener = new SingleOperateCenter.SingleRechargeListener() {

        @Override
        public void onRechargeFinished(boolean isSuccess, String ext) {
        }

        @Override
        public boolean notifyDeliverGoods(boolean isSuccess, RechargeOrder order) {
            return false;
        }
    };

    private RechargeCenter rechargeCenter;
    private boolean initialized;

    // The game's OperateCenterConfig.Builder.setSupportExcess, unless setSupportExcess changes it
    private boolean supportExcess = OperateCenterConfig.getConfig().isSupporExcess();
    private String subject;
    private String extra;
    private String amount;

    public RechargeHelper(Activity activity, SingleOperateCenter.SingleRechargeListener listener) {
        if (listener != null) {
            this.rechargeListener = listener;
        }

        rechargeCenter = new RechargeCenter(activity, new OnPayFinishedListener() {

            @Override
            public synchronized boolean notifyDeliverGoods(boolean paySuccess, RechargeOrder msg) {
                return rechargeListener.notifyDeliverGoods(paySuccess, msg);
            }

            @Override
            public void onPayFinished(boolean isSuccess, int errMsgId, String msg,
                                      RechargeOrder order) {
                rechargeListener.onRechargeFinished(isSuccess, msg);
            }
        });
    }

    /**
     * Falls back to the generic unknown-error string when the code has no entry.
     */
    private String getErrorMessage(int code) {
        return ErrorMessages.messages.get(code,
                FtnnRes.RStringStr("m4399_ope_pay_failed_unknown_error"));
    }

    private void loadConfigThenRecharge(final Context context) {
        // Uses fetch with preload false, so a network failure still pays using a cached config
        // when one exists.
        new SdkConfigLoader(context.getApplicationContext()).fetch(false,
                new SdkConfigLoader.ConfigCallback() {

                    @Override
                    public void onConfigLoaded(JSONObject config) {
                        init(config);
                        payAfterConfig(context);
                    }

                    @Override
                    public void onConfigFailed() {
                        rechargeListener.onRechargeFinished(false, getErrorMessage(66));
                    }
                });
    }

    /**
     * supportExcess is copied to the RechargeCenter before every payment, so a setSupportExcess
     * call after init still takes effect.
     */
    private void payAfterConfig(Context context) {
        this.rechargeCenter.setSupportExcess(this.supportExcess);
        pay(context);
    }

    private void pay(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();

        // The UID is reloaded here, and je carries the amount string exactly as the caller passed
        // it.
        map.put("uid", getUid(context));
        map.put("subject", subject);
        map.put("je", amount);
        map.put("extra", extra);
        map.put("jelock", "1");
        map.put("device_info", SdkContext.getInstance().buildJsonParamsWithUid());

        FtnnLog.v("RechargeHelper, pay params: " + map);

        rechargeCenter.pay(context, map);
    }

    /**
     * Reloads the user from storage, and returns an empty string unless the UID passes
     * checkDigitalString.
     */
    private String getUid(Context context) {
        SdkContext.getInstance().getUserInfo().load(context);
        String uid = SdkContext.getInstance().getUserInfo().getUid();
        uid = StringUtils.checkDigitalString(uid) ? uid : "";
        return uid;
    }

    /**
     * Non-numeric input parses as 0 and is rejected. For example, "0" and "50001" fail, while "1"
     * and "50000" pass, and a rejection is reported to the listener.
     */
    private boolean checkAmount(String num) {
        int amount = StringUtils.str2Int(num, 0);

        // Authorize uer to pay 1~50000.
        if ((amount < 1) || (amount > 50000)) {
            rechargeListener.onRechargeFinished(false,
                    FtnnRes.RStringStr("m4399_ope_pay_failed_je_error"));
            return false;
        }
        return true;
    }

    /**
     * A null config leaves initialized false, so the next recharge fetches again.
     */
    public void init(JSONObject info) {
        if (info != null) {
            String afterSalesUrl = info.optString("rec_fail_url");
            String gameRate = info.optString("money_rate");
            int primarySms = info.optInt("primary_sms", -1);

            OperateCenterConfig config = OperateCenterConfig.getConfig();

            RechargeSettings.Builder builder = new RechargeSettings.Builder();
            builder.setDebugEnabled(config.isDebugEnabled())
                    .setGameName(info.optString("name"))
                    .setGameUnion(info.optString("key"))
                    .setGameKey(config.getGameKey())
                    .setOrientation(config.getOrientation())
                    .setSupportExcess(this.supportExcess)
                    .setGameCurrency(info.optString("money_name"), StringUtils.str2Int(gameRate, 100))
                    .setIsConsoleGame(true)
                    .setPrimarySms(primarySms)
                    .setAfterSalesUrl(afterSalesUrl)
                    .setPorderLifeTime(info.optInt("pay_order_lifetime", 0))
                    .setIabDownloadUrl(info.optString("iab_download_url"))
                    .setIabMinVersion(info.optInt("iab_available_version", 0))
                    .create();

            // The RechargeCenter is given only the pay_config sub-object of the config.
            rechargeCenter.init(info.optJSONObject("pay_config"));

            initialized = true;
        }
    }

    /**
     * extra is not set here, so it keeps the value from an earlier four-argument call, or null.
     */
    public void recharge(Context context, String je, String subject) {
        this.amount = je;
        this.subject = subject;

        if (checkAmount(je)) {
            if (initialized) {
                payAfterConfig(context);
            } else {
                loadConfigThenRecharge(context);
            }
        }
    }

    public void recharge(Context context, String je, String subject, String extra) {
        this.amount = je;
        this.subject = subject;
        this.extra = extra;

        if (checkAmount(je)) {
            if (initialized) {
                payAfterConfig(context);
            } else {
                loadConfigThenRecharge(context);
            }
        }
    }

    public void setSupportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
    }
}

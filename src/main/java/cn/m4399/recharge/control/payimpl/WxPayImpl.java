/*
 * Pays through an in-app billing module tied to the WeChat client. pay first uses ApkUpgrader to
 * check that WeChat is installed and that the module meets the configured minimum version,
 * starting an upgrade otherwise. queryOrder creates a server order. startPay then connects
 * IabServiceHelper, checks that the channel is supported, and launches a purchase with a signed
 * Bundle. The outcome arrives in onPurchaseResult; onConsoleFinished disconnects the service and
 * leaves the field null.
 */
package cn.m4399.recharge.control.payimpl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.m4399.iab.upgrade.ApkUpgrader;
import cn.m4399.iab.upgrade.IabCallbacks;
import cn.m4399.iab.upgrade.IabResult;
import cn.m4399.iab.upgrade.IabServiceHelper;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.basic.PayControl;
import cn.m4399.recharge.control.request.RawRequest;
import cn.m4399.recharge.control.strategy.pay.ConsolePayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.RequestTask;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.SdkSecurity;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WxPayImpl extends PayControl implements
        IabCallbacks.Purchase, IabCallbacks.Upgrade {

    private final String TAG = "WxPayImpl";
    /**
     * Built from the application context in the constructor, and disconnected and set to null in
     * onConsoleFinished.
     */
    private IabServiceHelper iabService;

    public WxPayImpl(FragmentActivity activity, int index) {
        super(activity, index);
        payStrategy = new ConsolePayStrategy();

        iabService = new IabServiceHelper(activity.getApplicationContext());
    }

    /**
     * Copies the server's signing fields, each defaulting to an empty string, and a timestamp
     * defaulting to 0. It adds the channel id, order number and money. SdkSecurity.signPurchase is
     * called only after every key is in place.
     */
    private Bundle buildBundle(JSONObject orderInfo) {
        String timestamp = String.valueOf(orderInfo.optLong("timestamp", 0));
        String sign = orderInfo.optString("sign", "");
        Bundle bundle = new Bundle();
        bundle.putString("channel", String.valueOf(mId));
        bundle.putString("sign", sign);
        bundle.putString("timestamp", timestamp);
        bundle.putString("partnerid", orderInfo.optString("partnerid", ""));
        bundle.putString("noncestr", orderInfo.optString("noncestr", ""));
        bundle.putString("order", orderNumber);
        bundle.putString("prepayid", orderInfo.optString("prepayid", ""));
        bundle.putString("package", orderInfo.optString("package", ""));
        bundle.putString("appid", orderInfo.optString("appid", ""));
        bundle.putString("money", payOrder.getMoney());
        try {
            bundle.putString("product", URLEncoder.encode(payOrder.getSubject(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        SdkSecurity.signPurchase(bundle);
        return bundle;
    }

    @Override
    protected void queryOrder() {
        RequestParams params = buildParams(String.valueOf(mId));
        new RequestTask<JSONObject>(activity, new RawRequest(params),
                new RequestTask.RequestCallback<JSONObject>() {
                    public void onResult(boolean success, int code, String msg,
                                         JSONObject data) {
                        if (success) {
                            orderNumber = data.optString("order");
                            recordOrder();
                            // 开始调用支付
                            startPay(data);
                        } else {
                            // 4002 is reported as a repeat mark through finishPay; other failures
                            // show the server message.
                            if (code == 4002) {
                                finishPay(PayResult.MARK_REPEAT);
                            } else {
                                showOrderError(msg);
                            }
                        }
                    }
                }).requestWithTitle(RStringStr("m4399_rec_on_processing"));
    }

    /**
     * There are three outcomes. Without WeChat an install tip is shown. An up-to-date module
     * returns true. An outdated one starts an upgrade with this object as the update listener.
     * Only the middle case returns true.
     */
    public boolean checkIabInstalled() {
        boolean installed;

        int iabMinVersion = RechargeSettings.getSettings().getIabMinVersion();

        String downloadUrl = RechargeSettings.getSettings().getIabDownloadUrl();
        ApkUpgrader upgrader = new ApkUpgrader(activity, iabMinVersion, downloadUrl);

        if (!upgrader.isWechatInstalled()) {
            // wechat not installed
            installed = false;
            Toast.makeText(activity, FtnnRes.RString("m4399_rec_wx_install_tips"),
                    Toast.LENGTH_LONG).show();
        } else if (upgrader.isUpToDate()) {
            // wechat installed, and iab is uptodate
            installed = true;
        } else {
            // wechat installed, but not support current iab
            installed = false;
            upgrader.startUpgrade(this);
        }

        return installed;
    }

    @Override
    public void onPurchaseResult(IabResult result) {
        FtnnLog.v("^^^^^^^^^^^^^^^^^^^^^^^^");
        int code = result.getCode();
        // Code 0 becomes 9000. Code -2 also removes the recorded order and reports CANCELED.
        // Anything else becomes a 6002 failure carrying the module's message, or a default text,
        // plus warm tips.
        if (code == 0) { // success
            PayResult payResult = new PayResult(mId, 9000, result.getMessage(),
                    orderNumber, null);
            finishConsolePay(payResult, true, false);
        } else if (code == -2) { // canceled
            removeOrder();
            finishPay(PayResult.CANCELED);
        } else {
            // failed
            String msg = result.getMessage();
            if (TextUtils.isEmpty(msg)) {
                msg = FtnnRes.RStringStr("m4399_rec_wx_pay_failed");
            }
            String tips = RStringStr("m4399_rec_wx_pay_failed_warmtips");
            finishPay(new PayResult(mId, 6002, msg,
                    orderNumber, tips));
        }
    }

    @Override
    public boolean pay(Order order, PayCallback payCallback) {
        if (super.pay(order, payCallback)) {
            return true;
        }

        // Returns true even when the install check fails; in that case no order is created and
        // only the toast or the upgrade flow follows.
        if (checkIabInstalled()) {
            verifyThenPay(order);
        }

        return true;
    }

    @Override
    public void onUpgradeResult(IabResult result) {
        // A failed upgrade is only logged and toasted; the payment is not retried from here.
        if (result.getCode() != 0) {
            FtnnLog.v("Update iab module failed: " + result.getMessage());
            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            FtnnLog.v("Update iab module success: " + result.getMessage());
        }
    }

    protected void startPay(final JSONObject orderInfo) {
        iabService.connect(new IabCallbacks.Connect() {
            @Override
            public void onConnectResult(IabResult result) {
                FtnnLog.v(result.toString());
                // The 6002 failure result is built up front, and only its message differs between
                // the two failure paths: the connection failing, or the channel id not being
                // billing-supported.
                PayResult payResult = new PayResult(mId, 6002,
                        FtnnRes.RStringStr("m4399_rec_wx_pay_failed"), orderNumber, null);

                if (result.isSuccess()) {
                    FtnnLog.v("Start IabService success.");

                    IabResult supported = iabService.isBillingSupported(String.valueOf(mId));

                    if (supported.isSuccess()) {
                        FtnnLog.v("If Iab support this channel? YES");
                        iabService.launchPurchase(activity, buildBundle(orderInfo), WxPayImpl.this);
                        FtnnLog.v("Launch purchasing flow and waiting for result...");
                    } else {
                        payResult.setMsg(RStringStr("m4399_rec_iab_support_error"));
                        finishPay(payResult);
                    }
                } else {
                    payResult.setMsg(FtnnRes.RStringStr("m4399_rec_wx_pay_failed_start_error"));
                    finishPay(payResult);
                }
            }
        });
    }

    @Override
    public void onConsoleFinished() {
        // The null check makes repeated calls do nothing after the first disconnect.
        if (iabService != null) {
            iabService.disconnect();
            iabService = null;
        }
    }

    public static class WxPayFactory implements PayControl.PayControlFactory {
        @Override
        public PayControl create(FragmentActivity activity, int mId) {
            return new WxPayImpl(activity, mId);
        }
    }
}

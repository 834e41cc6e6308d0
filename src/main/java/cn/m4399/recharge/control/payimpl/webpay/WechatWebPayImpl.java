package cn.m4399.recharge.control.payimpl.webpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.control.payimpl.basic.PayControl;
import cn.m4399.recharge.control.request.RawRequest;
import cn.m4399.recharge.control.strategy.pay.ConsolePayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.callbacks.WebPayCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.PayTask;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;

public class WechatWebPayImpl extends WebPayImpl {
    private final String wechatPackage = "com.tencent.mm";

    public WechatWebPayImpl(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        payStrategy = new ConsolePayStrategy();
    }

    /**
     * WebPayImpl.pay runs first. When the base PayControl.pay returns false, it goes on to
     * setOrder, checkInput and verifyThenPay.
     */
    @Override
    public boolean pay(Order order, PayCallback callback) {
        if (super.pay(order, callback)) {
            return true;
        }

        if (checkWechatInstalled()) {
            verifyThenPay(order);
        }

        return true;
    }

    /**
     * Left empty because this class's callback never fetches a page result, so there is no reply
     * to read.
     */
    @Override
    protected void onDisplayUrl(String url, JSONObject response) {
    }

    private boolean checkPayBlocked() {
        // Returns true when payment is blocked, which is every case except "not shut down and
        // checkPayable() passes". A shutdown also shows its message in a confirm dialog.
        boolean shutdown = true;
        if (payInfo.isShutdown()) {
            showConfirmDialog(payInfo.config.shutdownMsg);
        } else if (checkPayable()) {
            shutdown = false;
        }

        return shutdown;
    }

    private boolean checkWechatInstalled() {
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(wechatPackage, 0);
            if (pi != null) {
                FtnnLog.i("Wechat app installed: %s, %s, %s",
                        pi.packageName, pi.versionName, pi.versionCode);

                if (!isWechatIntentResolvable(activity)) {
                    Toast.makeText(activity, FtnnRes.RString("m4399_rec_wx_install_tips"), Toast.LENGTH_LONG)
                            .show();
                    return false;
                }
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            FtnnLog.d("The package %s inquired not exist", wechatPackage);
            Toast.makeText(activity, FtnnRes.RString("m4399_rec_wx_install_tips"), Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        return false;
    }

    private String buildHintMessage() {
        // The hint is the SMS hint prefix resource followed by the config's smsHintTail.
        return RStringStr("m4399_rec_sms_hint_prefix") + payInfo.config.smsHintTail;
    }

    private boolean isWechatIntentResolvable(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("weixin://"));
        return context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * This field hides WebPayImpl.payCallback rather than replacing it, because fields are not
     * overridden. The inherited showWebDialog would still pass the parent's callback, which is why
     * showWebDialog is overridden below.
     */
    protected WebPayCallback payCallback = new WebPayCallback() {
        @Override
        public void onError(int errCode, String desc) {
            PayResult result = new PayResult(mId, errCode, desc, orderNumber, buildHintMessage());
            finishConsolePay(result, false, true);
        }

        @Override
        public void onUrl(String input) {
            // A reported URL is not fetched; it is treated as an order still in process (9001),
            // with flags true, false.
            PayResult result = new PayResult(mId, 9001, PayControl.RStringStr("m4399_rec_result_order_on_process"),
                    orderNumber, buildHintMessage());
            finishConsolePay(result, true, false);
        }

        @Override
        public void onCancel() {
            PayResult result = new PayResult(mId, 9002, FtnnRes.RStringStr("m4399_rec_result_leave_wap"),
                    orderNumber, buildHintMessage());
            // The order is removed before the 9002 result is reported with both flags false.
            removeOrder();
            finishConsolePay(result, false, false);
        }
    };

    @Override
    public void showWebDialog(int channelId, String url) {
        // Always passes false as the first flag, whereas WebPayImpl passes true for card channels.
        FtnnPayWebDialog dialog = FtnnPayWebDialog.newInstance(false, url);
        dialog.setPayCallback(payCallback);
        dialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

    @Override
    public void queryOrder() {
        if (checkPayBlocked()) {
            return;
        }

        if (checkWechatInstalled()) {
            RequestParams params = buildParams(String.valueOf(mId));
            new PayTask(activity, new RawRequest(params), new PayTask.RequestCallback<JSONObject>() {
                @Override
                public void onResult(boolean succeed, int code, String desc, JSONObject json) {
                    if (succeed) {
                        // Here the order number and URL come as separate JSON fields. optString
                        // gives an empty string when either field is missing.
                        orderNumber = json.optString("order");

                        recordOrder();
                        showWebDialog(mId, json.optString("url"));
                    } else {
                        // A repeated mark (5006) ends with finishPay here, not finishConsolePay.
                        if (code == 5006) {
                            finishPay(PayResult.MARK_REPEAT);
                        } else {
                            showOrderError(desc);
                        }
                    }
                }
            }).requestWithTitle(RStringStr("m4399_rec_on_processing"));
        }
    }

    public static class WechatWebPayFactory implements PayControl.PayControlFactory {

        @Override
        public PayControl create(FragmentActivity activity, int channelId) {
            return new WechatWebPayImpl(activity, channelId);
        }
    }
}

/*
 * Warms the shared youbi balance state before a payment. prePay clears YoubiPay's state, then
 * starts a balance query for the current order's uid and token and the configured game union. Only
 * a successful result writes the returned balance back.
 */
package cn.m4399.recharge.control.init;

import android.content.Context;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.YoubiPay;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.RequestTask;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * Pre-pay custom for youbi pay.
 */
public class PrePayInquiry implements PrePayController {
    private void queryPrePay(Context context) {
        YoubiPay.resetYoubiState();
        // Pre-inquiry the balance of the youbi.
        final Order order = Order.getInstance();
        final String uid = order.getUid();
        final String token = order.getToken();
        final String game =  RechargeSettings.getSettings().getGameUnion();

        // The two mode flags are OR-ed into one bitmask passed with the request.
        YoubiPay.inquireYoubiBalance(context, uid, token, game,
                RequestTask.MODE_HIDE_DIALOG | RequestTask.MODE_NO_CAPTCHA, new YoubiPay.YoubiCallback() {
                    @Override
                    public void onResult(boolean success, int code, String msg, String balance) {
                        FtnnLog.d("OnlinePrePay", "Pre-inquiry youbi: " + success + ", " +
                                code + ", " + balance);
                        // On failure the result is only logged, leaving whatever state
                        // resetYoubiState set.
                        if (success) {
                            YoubiPay.setYoubiState(balance);
                        }
                    }
                });
    }

    @Override
    public void prePay(Context context) {
        queryPrePay(context);
    }
}

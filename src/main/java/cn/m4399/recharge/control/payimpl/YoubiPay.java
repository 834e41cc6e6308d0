/*
 * Pays for an order from a youbi balance that is kept in the static youbiState string and shared
 * by every instance. The string starts as the marker "UninquiryYoubi", resetYoubiState restores
 * that marker, and setYoubiState overwrites the string. inquireYoubiBalance fetches the balance
 * and passes the raw result to a YoubiCallback. A payment passes the base checks plus a balance
 * check, then goes through verifyThenPay to queryOrder, which posts an exchange request. The JSON
 * reply is turned into a PayResult by onExchangeResponse and handed to finishPay.
 */
package cn.m4399.recharge.control.payimpl;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.request.AmountRequest;
import cn.m4399.recharge.control.request.RawRequest;
import cn.m4399.recharge.control.payimpl.basic.PayControl;
import cn.m4399.recharge.control.strategy.pay.ConsolePayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.provider.PayTask;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.ui.widget.ToastUtil;

import org.json.JSONObject;

/**
 * 悠币支付
 */
public class YoubiPay extends PayControl {
    // 悠币数额
    protected static String youbiState = "UninquiryYoubi";

    /**
     * ConsolePayStrategy is what the inherited checkPayable consults before the balance check
     * runs.
     */
    public YoubiPay(FragmentActivity activity, int id) {
        super(activity, id);
        payStrategy = new ConsolePayStrategy();
    }

    /**
     * 获取悠币数额状态
     *
     * @return 悠币状态
     */
    public static String getYoubiState() {
        return youbiState;
    }

    /**
     * 重置悠币状态
     */
    public static void resetYoubiState() {
        // After a reset, checkYoubiSufficient parses the marker with a fallback of 0 rather than a
        // stored amount.
        youbiState = "UninquiryYoubi";
    }

    /**
     * @param uid                 用户id
     * @param token               token
     * @param gameUnion           联运标识
     * @param context             上下文
     * @param progressDialogCmdId 进度框id
     * @param callback            回调方法
     */
    public static void inquireYoubiBalance(Context context, String uid,
                                           String token, String gameUnion, int progressDialogCmdId,
                                           final YoubiCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("game_union", gameUnion);
        // The token is left out of the log line even though it is sent.
        FtnnLog.v("inquiryYoubiImpl params: uid=" + uid + ", game_union=" + gameUnion);

        // The task's arguments are forwarded in order, so in YoubiCallback the "code" slot
        // receives the HTTP code, "message" receives the result code string, and "data" receives
        // the result text.
        PayTask<String> balanceTask = new PayTask<String>(
                context, new AmountRequest(params), new PayTask.RequestCallback<String>() {
            @Override
            public void onResult(boolean success, int httpCode, String code, String msg) {
                callback.onResult(success, httpCode, code, msg);
            }
        });
        balanceTask.requestWithMode(progressDialogCmdId, RStringStr("m4399_rec_fetching_youbi_balance"));
    }

    /**
     * 交易完成，解析返回的结果
     */
    private void onExchangeResponse(JSONObject respJson) {
        int code;
        String msg = null;
        // A null reply yields code 7003 and an empty order number, so the history and game
        // callbacks still get a non-null number.
        if (respJson == null) {
            code = 7003;
            orderNumber = "";
        } else {
            String state = respJson.optString("order_stat");
            String result = respJson.optString("stat");
            // Both fields must match; for example order_stat "1" with stat "fail" gives 7002. The
            // order number is read from "ordernum" on success but from "order" otherwise.
            if (state.equals("1") && result.equals("success")) {
                code = 9000;
                orderNumber = respJson.optString("ordernum");
            } else {
                code = 7002;
                orderNumber = respJson.optString("order");
                msg = respJson.optString("msg");
            }
        }

        // msg stays null only on the 9000 and 7003 paths. On 7002, optString returns "" for a
        // missing "msg", so an absent server message stays empty and is not replaced by the
        // default text.
        if (msg == null) {
            msg = getErrorMessage(code);
        }
        finishPay(new PayResult(mId, code, msg, orderNumber, null));
    }

    private boolean checkYoubiSufficient(String goodsPrice) {
        // The balance and price are compared as doubles. For example, balance "10" and price
        // "12.5" shows the toast and returns false, while equal amounts pass.
        double youbi = StringUtils.str2Double(getYoubiState(), 0);
        boolean ret = true;

        if (StringUtils.str2Double(goodsPrice, 0) > youbi) {
            int duration = 2000;
            ToastUtil.showToast(activity, FtnnRes.RString("m4399_rec_youbi_not_sufficient"), duration);
            ret = false;
        }
        return ret;
    }

    /**
     * The amount is stored as given, and checkYoubiSufficient parses it later.
     */
    public static void setYoubiState(String youbiAmount) {
        YoubiPay.youbiState = youbiAmount;
    }

    @Override
    protected void queryOrder() {
        // The channel id is the cmd value passed to the shared parameter builder.
        RequestParams params = buildParams(String.valueOf(mId));
        PayTask<JSONObject> orderTask = new PayTask<JSONObject>(
                activity, new RawRequest("https://pay.example/pay/sdk_pay_notify.php?ac=exchange", params),
                new PayTask.RequestCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, int httpCode, String code, JSONObject order) {
                        FtnnLog.d(success + ": " + httpCode + ": " + order);
                        // On success the reply is parsed. httpCode 5006 ends the payment with
                        // MARK_REPEAT and neither an inquiry nor a notify. Any other failure only
                        // shows an order-error toast with the code.
                        if (success) {
                            onExchangeResponse(order);
                        } else if (httpCode == 5006) {
                            finishConsolePay(
                                    PayResult.MARK_REPEAT, false, false);
                        } else {
                            showOrderError(code);
                        }
                    }
                });
        orderTask.requestWithTitle(RStringStr("m4399_rec_exchanging_youbi"));
    }

    @Override
    protected boolean checkPayable() {
        // Because of short-circuit evaluation, the balance check and its toast run only after the
        // strategy check passes.
        return super.checkPayable() && checkYoubiSufficient(payOrder.getMoney());
    }

    @Override
    public boolean pay(Order order, PayCallback callback) {
        // super.pay returns true when the channel is shut down or not payable, and in that case no
        // order is placed. This method returns true either way.
        boolean noConfirm = super.pay(order, callback);
        if (!noConfirm) {
            verifyThenPay(order);
        }
        return true;
    }

    public interface YoubiCallback {
        void onResult(boolean success, int code, String message, String data);
    }

    /**
     * Builds a YoubiPay for the given activity and channel id.
     */
    public static class YoubiPayFactory implements PayControlFactory {
        @Override
        public PayControl create(FragmentActivity activity, int id) {
            return new YoubiPay(activity, id);
        }
    }
}

/*
 * Runs an Alipay payment for one channel id. pay falls back to verifyThenPay when the base class
 * does not handle the call. queryOrder creates a server order, and its JSON reply becomes a signed
 * pay string. The SDK call blocks, so it runs on a worker thread and posts its raw result string
 * to mHandler. There the status is parsed and the payment is finished as cancelled, succeeded or
 * failed.
 */
package cn.m4399.recharge.control.payimpl;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.basic.PayControl;
import cn.m4399.recharge.control.request.RawRequest;
import cn.m4399.recharge.control.strategy.pay.ConsolePayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.RequestTask;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.StringUtils;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AliPayImpl extends PayControl {
    /**
     * Maps resultStatus codes to string resource keys, used only when the result has no memo.
     * Unlisted codes fall back to the generic pay-failed key in parseResult.
     */
    static SparseArray<String> resultMessages = new SparseArray<>();

    static {
        resultMessages.put(9000, "m4399_rec_result_success");
        resultMessages.put(8000, "m4399_rec_result_inquriying_result");
        resultMessages.put(4000, "m4399_rec_result_system_abnormal");
        resultMessages.put(4001, "m4399_rec_result_error_data");
        resultMessages.put(6001, "m4399_rec_result_user_canclled");
    }

    /**
     * A Handler built without a Looper binds to the constructing thread, so results from the pay
     * thread are handled there. Returning false only means the callback does not mark the message
     * as consumed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        private void handlePayResult(String aliPayResult) {
            PayResult result = parseResult(aliPayResult);
            int code = result.getCode();
            // 6001 is the code mapped to the user-cancelled key: the recorded order is removed and
            // the shared CANCELED result is reported. 9000 and every other code keep the order and
            // pass the parsed result, with opposite boolean flags.
            if (code == 6001) {
                // canceled by user
                removeOrder();
                finishConsolePay(PayResult.CANCELED, false, false);
            } else if (code == 9000) {
                finishConsolePay(result, true, false);
            } else {
                finishConsolePay(result, false, true);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                handlePayResult((String) msg.obj);
            }
            return false;
        }
    });

    public AliPayImpl(FragmentActivity activity, int index) {
        super(activity, index);
        payStrategy = new ConsolePayStrategy();
    }

    /**
     * Appends the URL-encoded sign and a fixed RSA sign_type, each in double quotes, to the
     * server's params string. If encoding throws, the raw sign is used. Example: params "a=1" and
     * sign "x+y" give a=1&sign="x%2By"&sign_type="RSA".
     */
    private String buildPayString(JSONObject orderInfo) {
        String orderInfoStr = orderInfo.optString("params");
        String sign = orderInfo.optString("sign");
        try {
            sign = URLEncoder.encode(sign, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String payInfo = orderInfoStr + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

        return payInfo;
    }

    /**
     * The status and memo are cut out between the escaped brace delimiters. A status that is not a
     * number becomes 7020. An empty memo is replaced by the resource text for the status, so a
     * result with status 6001 and an empty memo carries the user-cancelled text.
     */
    private PayResult parseResult(String aliPayResult) {
        // Get detailed status and result
        String code = StringUtils.extractSubstring(aliPayResult,
                "resultStatus=\\{", "\\}");
        int resultStatus = StringUtils.str2Int(code, 7020);
        String memo = StringUtils.extractSubstring(aliPayResult,
                "\\};memo=\\{", "\\}");
        String resultMsg = StringUtils.isEmpty(memo)
                ? RStringStr(resultMessages.get(resultStatus, "m4399_rec_result_failed_pay_online"))
                : memo;
        return new PayResult(mId, resultStatus, resultMsg, orderNumber, null);
    }

    @Override
    protected void queryOrder() {
        RequestParams params = buildParams(String.valueOf(mId));

        new RequestTask<JSONObject>(activity, new RawRequest(params),
                new RequestTask.RequestCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, int code, String msg,
                            JSONObject data) {
                        // The order number is saved and recorded before the SDK is launched, so a
                        // later cancel can remove it. Error code 5006 is reported as a repeat mark
                        // instead of an order error.
                        if (success) {
                            orderNumber = data.optString("order");
                            recordOrder();
                            // 开始调用支付
                            startPay(data);
                        } else {
                            if (code == 5006) {
                                finishConsolePay(PayResult.MARK_REPEAT, false, false);
                            } else {
                                showOrderError(msg);
                            }
                        }
                    }
                }).requestWithTitle(RStringStr("m4399_rec_on_processing"));
    }

    @Override
    public boolean pay(Order order, PayCallback payCallback) {
        if (super.pay(order, payCallback)) {
            return true;
        }

        verifyThenPay(order);
        return true;
    }

    protected void startPay(JSONObject orderInfo) {
        String payInfo = buildPayString(orderInfo);

        Runnable payRunnable = new AliPayRunnable(payInfo);

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected RequestParams buildParams(String mId) {
        RequestParams params = super.buildParams(mId);

        params.put("body", RechargeSettings.getSettings().getGameName());

        return params;
    }

    public static class AliPayFactory implements PayControl.PayControlFactory {
        @Override
        public PayControl create(FragmentActivity activity, int mId) {
            return new AliPayImpl(activity, mId);
        }
    }

    /**
     * Carries the pay string to the worker thread and sends the SDK's result string with what = 1,
     * the only value handleMessage acts on.
     */
    private class AliPayRunnable implements Runnable {
        private String payInfo;

        public AliPayRunnable(String payInfo) {
            this.payInfo = payInfo;
        }

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(activity);
            // 调用支付接口，获取支付结果
            String result = alipay.pay(payInfo, true);

            Message msg = mHandler.obtainMessage(1);
            msg.obj = result;
            msg.sendToTarget();
        }
    }
}

/*
 * Base for channels that place an order on the server and then let a subclass act on the reply.
 * queryOrder posts the shared parameters through a RawRequest. On success it stores the reply's
 * "order" field as orderNumber, writes a history row, and then calls onOrderResult. The payability
 * check here always passes, so pay stops early only when the channel is shut down.
 */
package cn.m4399.recharge.control.payimpl.basic;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.request.RawRequest;
import cn.m4399.recharge.control.strategy.pay.DefaultPayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.provider.PayTask;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public abstract class AbstractOrderPay extends PayControl {
    public AbstractOrderPay(FragmentActivity activity, int id) {
        super(activity, id);
        // checkPayable is overridden below and does not consult this strategy.
        payStrategy = new DefaultPayStrategy();
    }

    @Override
    protected void queryOrder() {
        RequestParams params = buildParams(String.valueOf(mId));
        PayTask<JSONObject> task = new PayTask<JSONObject>(activity,
                new RawRequest(params),
                new PayTask.RequestCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, int httpCode, String code, JSONObject data) {
                        // orderNumber must be set before recordOrder, because the history row is
                        // keyed by it. onOrderResult runs last, so the subclass sees a number that
                        // is already recorded.
                        if (success) {
                            // 渠道返回的支付订单号
                            orderNumber = data.optString("order");
                            // 记录交易订单
                            recordOrder();
                            // 交由子类处理下单结果
                            onOrderResult(data);
                        } else if (httpCode == 5006) {
                            // A 5006 failure ends the payment as a repeated mark, without an
                            // inquiry or notify.
                            finishConsolePay(PayResult.MARK_REPEAT, false, false);
                        } else {
                            showOrderError(code);
                        }
                    }
                });
        task.requestWithTitle(RStringStr("m4399_rec_on_processing"));
    }

    @Override
    protected boolean checkPayable() {
        // Always true, so only the shutdown test in PayControl.pay can stop the flow.
        return true;
    }

    @Override
    public boolean pay(Order order, PayCallback callback) {
        // If the base method did not stop the flow, the mark is verified and the order is placed.
        // The return value is true in both cases.
        boolean noConfirm = super.pay(order, callback);
        if (!noConfirm) {
            verifyThenPay(order);
        }
        return true;
    }

    /**
     * 交易下单完毕，处理下单结果
     *
     * @param data 支付渠道返回的参数
     */
    protected abstract void onOrderResult(JSONObject data);
}

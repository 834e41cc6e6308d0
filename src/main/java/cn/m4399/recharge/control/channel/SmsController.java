package cn.m4399.recharge.control.channel;

import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;

import cn.m4399.recharge.control.payimpl.basic.AbstractOrderPay;
import cn.m4399.recharge.control.strategy.subject.SubjectStrategy;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

import org.json.JSONObject;

/**
 * 短信支付：下单，按订单发送短信，再显示短信计时页查询结果
 */
public class SmsController {
    private View rootView;

    public void bind(View root) {
        rootView = root;
    }

    public void pay(int id, String amount, BaseFragment.FragmentSwitchListener listener) {
        Order order = Order.getInstance().copy();
        order.setMoney(amount);
        order.setSubject(SubjectStrategy.getFormatter().format(amount));
        new SmsPay((FragmentActivity) rootView.getContext(), id).pay(order, new SwitchCallback(listener));
    }

    private static class SmsPay extends AbstractOrderPay {
        SmsPay(FragmentActivity activity, int id) {
            super(activity, id);
        }

        @Override
        protected void onOrderResult(JSONObject data) {
            SmsManager.getDefault().sendTextMessage(data.optString("number"), null,
                    data.optString("content"), null, null);
            showSmsTimer();
        }
    }
}

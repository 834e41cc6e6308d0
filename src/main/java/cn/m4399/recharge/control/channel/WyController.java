package cn.m4399.recharge.control.channel;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.m4399.recharge.control.payimpl.factory.PayControlFactory;
import cn.m4399.recharge.control.strategy.subject.SubjectStrategy;
import cn.m4399.recharge.model.order.NetBankOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * 网银支付：以网银订单交给网银支付流程，银行在支付网页中选择
 */
public class WyController {
    private View rootView;

    public void bind(View root) {
        rootView = root;
    }

    public void pay(int id, String amount, BaseFragment.FragmentSwitchListener listener) {
        NetBankOrder order = new NetBankOrder(Order.getInstance());
        order.setMoney(amount);
        order.setSubject(SubjectStrategy.getFormatter().format(amount));
        PayControlFactory.create((FragmentActivity) rootView.getContext(), id)
                .pay(order, new SwitchCallback(listener));
    }
}

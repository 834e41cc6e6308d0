package cn.m4399.recharge.control.strategy.pay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.order.Order;

/**
 * 金额有效即可交易
 */
public class DefaultPayStrategy extends PayStrategy {
    @Override
    public boolean isPayable(FragmentActivity activity, Order order, int channelId) {
        return order.getMoneyAsInt() > 0;
    }
}

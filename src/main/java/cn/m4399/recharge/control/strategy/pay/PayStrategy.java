package cn.m4399.recharge.control.strategy.pay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.order.Order;

/**
 * 支付前检查订单能否交易
 */
public abstract class PayStrategy {
    public abstract boolean isPayable(FragmentActivity activity, Order order, int channelId);
}

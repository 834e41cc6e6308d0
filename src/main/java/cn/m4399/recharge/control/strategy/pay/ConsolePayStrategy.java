package cn.m4399.recharge.control.strategy.pay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 单机游戏：另需用户标识
 */
public class ConsolePayStrategy extends DefaultPayStrategy {
    @Override
    public boolean isPayable(FragmentActivity activity, Order order, int channelId) {
        return super.isPayable(activity, order, channelId) && !StringUtils.isEmpty(order.getUid());
    }
}

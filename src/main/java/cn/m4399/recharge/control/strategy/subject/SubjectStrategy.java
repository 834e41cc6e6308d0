package cn.m4399.recharge.control.strategy.subject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 商品描述：游戏给出的商品名，否则按游戏币汇率换算的数量和名称
 */
public class SubjectStrategy {
    public interface SubjectFormatter {
        String format(String money);
    }

    public static SubjectFormatter getFormatter() {
        return new SubjectFormatter() {
            @Override
            public String format(String money) {
                String subject = Order.getInstance().getSubject();
                if (!StringUtils.isEmpty(subject)) {
                    return subject;
                }
                PayCurrency currency = RechargeSettings.getSettings().getGameCurrency();
                return StringUtils.str2Int(money, 0) * currency.getAmount() + currency.getName();
            }
        };
    }
}

package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Signs with the console order's mark and uid.
 */
public class ConsoleSigner extends OrderSigner {

	@Override
	public String sign(String toSign, Order order) {
		return StringUtils.strToMd5(toSign + order.getMark() + order.getUid());
	}
}

package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Signs with the online user's token.
 */
public class OnlineSigner extends OrderSigner {

	@Override
	public String sign(String toSign, Order order) {
		return StringUtils.strToMd5(toSign + order.getToken());
	}
}

package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Signs an order's request text and makes the order mark of a console game.
 */
public abstract class OrderSigner {
	public abstract String sign(String toSign, Order order);

	/**
	 * A new mark for each order: MD5 of the uid, the device and the time of creation.
	 */
	public String createMark(String uid, String deviceUuid) {
		return StringUtils.strToMd5(uid + "|" + deviceUuid + "|" + System.currentTimeMillis());
	}
}

package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.model.PayType;

/**
 * 判断支付方式是否支持指定金额
 */
public interface PaymentCallback {
    boolean supports(PayType payType, String sum);
}

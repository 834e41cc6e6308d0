package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.RechargeOrder;

/**
 * The game's pay listener: every pay result, and each console order whose state the inquiry
 * found (the answer tells whether the goods were delivered).
 */
public interface OnPayFinishedListener {
    void onPayFinished(boolean isSuccess, int resultCode, String msg, RechargeOrder order);

    boolean notifyDeliverGoods(boolean isSuccess, RechargeOrder order);
}

package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.model.PayResult;

public interface PayResultListener {
    void onResult(PayResult result);
}

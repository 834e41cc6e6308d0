package cn.m4399.recharge.control.init;

import android.content.Context;

/**
 * Work done before a payment starts.
 */
public interface PrePayController {
    void prePay(Context context);
}

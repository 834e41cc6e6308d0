package cn.m4399.operate.device;

import android.util.SparseArray;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Error code to the text shown for it.
 */
public class ErrorMessages {
    public static final SparseArray<String> messages = new SparseArray<String>();

    static {
        // The game config could not be loaded, so recharge can't start.
        messages.put(66, FtnnRes.RStringStr("m4399_ope_pay_failed_init_error"));
    }
}

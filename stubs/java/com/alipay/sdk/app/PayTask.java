/*
 * Stand-in for Alipay's pay SDK (a billing service, not rebuilt): pay() never charges anything and
 * answers as the SDK does when the user leaves its page, resultStatus 6001 (cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String payInfo, boolean showLoading) {
        return "resultStatus={6001};memo={};result={}";
    }
}

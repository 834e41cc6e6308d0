package cn.m4399.recharge.control.iab.client;

import android.content.Context;

/**
 * Entry to the m4399 in-app billing client, prepared before the recharge screen opens.
 * The channel that pays through it (WxPayImpl) binds its own IabServiceHelper, so nothing is
 * held here ahead of it.
 */
public class IabClientKit {
    private static IabClientKit instance;

    public static IabClientKit getInstance() {
        if (instance == null) {
            instance = new IabClientKit();
        }
        return instance;
    }

    public void prepare(Context context) {
    }
}

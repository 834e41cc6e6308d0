package cn.m4399.recharge.utils;

import android.os.Bundle;

import cn.m4399.recharge.utils.common.StringUtils;

import java.util.TreeSet;

/**
 * Signs the in-app billing bundles: "sdk_sign" is the MD5 of the other entries as sorted
 * key=value pairs joined by '&'.
 */
public class SdkSecurity {
    private static final String SIGN = "sdk_sign";

    public static void signPurchase(Bundle bundle) {
        bundle.putString(SIGN, digest(bundle));
    }

    public static boolean validateResult(Bundle bundle) {
        return bundle != null && digest(bundle).equals(bundle.getString(SIGN));
    }

    private static String digest(Bundle bundle) {
        StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<String>(bundle.keySet())) {
            if (!SIGN.equals(key)) {
                text.append(key).append('=').append(bundle.get(key)).append('&');
            }
        }
        return StringUtils.strToMd5(text.toString());
    }
}

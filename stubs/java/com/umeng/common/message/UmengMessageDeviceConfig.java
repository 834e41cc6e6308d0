/* Stand-in for Umeng's push SDK: the app's version as the package manager knows it. */
package com.umeng.common.message;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UmengMessageDeviceConfig {
    public static String getAppVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

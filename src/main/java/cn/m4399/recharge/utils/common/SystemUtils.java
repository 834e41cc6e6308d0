package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device facts for the SDK: SIM carrier, numbers, screen, network and package info.
 */
public class SystemUtils {

    /**
     * The SMS pay type of the SIM's carrier (79 China Mobile, 80 China Unicom), or -1 for another
     * SIM or none: the SMS pages pay no China Telecom SMS (81).
     */
    public static int getSMSType(Context context) {
        TelephonyManager tm = getTelephony(context);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return -1;
        } else if (op.startsWith("46000") || op.startsWith("46002") || op.startsWith("46007")) {
            return 79;
        } else if (op.startsWith("46001") || op.startsWith("46006")) {
            return 80;
        }
        return -1;
    }

    public static String getTelNum(Context context) {
        try {
            String num = getTelephony(context).getLine1Number();
            return num == null ? "" : num;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            String imsi = getTelephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The device id, or ANDROID_ID where the device id cannot be read. */
    public static String getUniqueID(Context context) {
        String id = null;
        try {
            id = getTelephony(context).getDeviceId();
        } catch (RuntimeException e) {
            FtnnLog.v("No device id: " + e.getMessage());
        }
        if (StringUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static DisplayMetrics getResolution(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String getActiveNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    public static PackageInfo getPkgInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ApplicationInfo getAppInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Object getMetadata(Context context, String key) {
        ApplicationInfo info = getAppInfo(context);
        return info == null || info.metaData == null ? null : info.metaData.get(key);
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

/* Stand-in for the ReYun analytics SDK (an analytics service is not rebuilt here): logs what it would report. */
package com.reyun.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class ReYun {
    private static Context sContext;

    public static void initWithKeyAndChannelId(Context context, String appKey, String channel) {
        sContext = context.getApplicationContext();
        Log.i("ReYun", "init " + appKey + " " + channel);
    }

    public static void exitSdk() {
        Log.i("ReYun", "exitSdk");
    }

    public static void setPayment(String transactionId, String paymentType, String currency, float amount,
            float virtualCoin, String item, int itemAmount, int level) {
        Log.i("ReYun", "payment " + paymentType + " " + amount + " " + currency + " " + item);
    }

    public static void startHeartBeat(Context context) {
        Log.i("ReYun", "heartbeat");
    }

    public static boolean isAppOnForeground() {
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.processName.equals(sContext.getPackageName())) {
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}

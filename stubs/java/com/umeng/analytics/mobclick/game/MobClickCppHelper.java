/* Stand-in for Umeng's game analytics SDK (an analytics service is not rebuilt here): logs what it would count. */
package com.umeng.analytics.mobclick.game;

import android.content.Context;
import android.util.Log;

public class MobClickCppHelper {
    public static void init(Context context, String appKey, String channel) {
        Log.i("MobClickCppHelper", "init " + appKey + " " + channel);
    }

    public static void onPause(Context context) {
        Log.i("MobClickCppHelper", "onPause");
    }

    public static void onResume(Context context) {
        Log.i("MobClickCppHelper", "onResume");
    }
}

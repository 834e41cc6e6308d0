/* Stand-in for China Telecom's EgamePay SDK (the carrier's billing service is not rebuilt here). */
package cn.egame.terminal.paysdk;

import android.content.Context;
import android.util.Log;

public class EgamePay {
    public static void init(Context context) {
        Log.i("EgamePay", "init " + context.getPackageName());
    }
}

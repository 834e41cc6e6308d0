/* Stand-in for China Telecom's game manager SDK (the carrier's billing service is not rebuilt here).
   EGamePay answers unpaid (failed) unless test code has set paid. */
package cn.play.egamemanager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.Map;

public class GameManager {
    public static boolean paid;
    private static GameManager instance;
    public GameConfig gameConfig = new GameConfig();

    public static class GameConfig {
        public int PaySdkUIForCP;
    }

    public static GameManager getInstantce() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    public void init(Activity activity, final SDKInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.InitSucceed();
            }
        });
    }

    public void EGamePay(final Map<String, String> params, final EgamePayListener listener) {
        Log.i("GameManager", "EGamePay " + params + " ui=" + gameConfig.PaySdkUIForCP);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (paid) {
                    listener.paySuccess(params);
                } else {
                    listener.payFailed(params, -1);
                }
            }
        });
    }
}

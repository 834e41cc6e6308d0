/* Stand-in for China Mobile's game billing SDK (the carrier's billing service is not rebuilt here).
   doBilling answers unpaid (failed, reply code "10") unless test code has set paid. */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GameInterface {
    public static boolean paid;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public static void initializeApp(Activity activity) {
        Log.i("GameInterface", "initializeApp " + activity.getPackageName());
    }

    public static void doBilling(Activity activity, boolean useSms, boolean repeated, final String billingIndex,
            String cpParam, final IPayCallback callback) {
        Log.i("GameInterface", "doBilling " + billingIndex);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(paid ? 1 : 2, billingIndex, paid ? "0" : "10");
            }
        });
    }

    public static void exit(Activity activity, final GameExitCallback callback) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        callback.onConfirmExit();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancelExit();
                    }
                }).show();
    }
}

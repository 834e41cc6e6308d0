/* Stand-in for China Unicom's pay SDK (the carrier's billing service is not rebuilt here).
   pay answers unpaid (state 4, failed) and a monthly order answers result "3" (failed), unless test code has set paid. */
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static boolean paid;
    private static Utils instance;

    public interface UnipayPayResultListener {
        void PayResult(String payCode, int resultState, int arg2, String orderId);
    }

    public interface UnipayCommandResultListener {
        void CommandResult(String result);
    }

    public static Utils getInstances() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public void pay(Context context, final String payCode, final UnipayPayResultListener listener) {
        Log.i("Utils", "pay " + payCode);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.PayResult(payCode, paid ? 1 : 4, 0, paid ? String.valueOf(System.currentTimeMillis()) : "");
            }
        });
    }

    public void customCommand(Context context, final String command, final UnipayCommandResultListener listener) {
        Log.i("Utils", "customCommand " + command);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                JSONObject reply = new JSONObject();
                try {
                    reply.put("result", paid ? "1" : "3");
                    reply.put("resultCode", new JSONObject(command).optString("command") + (paid ? " ordered" : " not ordered"));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                listener.CommandResult(reply.toString());
            }
        });
    }
}

package cn.m4399.recharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.m4399.recharge.control.request.RawRequest;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.PayTask;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;

import standin.StandInServer;

/** Shared set-up of the recharge tests: the stand-in server, the game's settings, waiting for replies. */
public final class RechargeTests {

    public static Activity start(boolean supportExcess) throws Exception {
        StandInServer.start();
        new RechargeSettings.Builder().setDebugEnabled(true).setGameName("DiabloLOL").setGameUnion("1234")
                .setGameKey("key").setGameCurrency("gold", 10).setIsConsoleGame(true).setPrimarySms(-1)
                .setSupportExcess(supportExcess).setPorderLifeTime(3600).create();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The game's order of 10 for the uid, made on the pay server; its porder. */
    public static String createOrder(Activity activity, String uid, String mark) throws Exception {
        HashMap<String, String> game = new HashMap<String, String>();
        game.put("uid", uid);
        game.put("je", "10");
        Order.getInstance().parseParams(game);
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("mark", mark);
        params.put("money", "10");
        final String[] porder = new String[1];
        new PayTask<JSONObject>(activity, new RawRequest(params), new PayTask.RequestCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, int code, String msg, JSONObject data) {
                porder[0] = data.optString("porder");
            }
        }).request();
        await(() -> porder[0] != null);
        return porder[0];
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        boolean met;
        while (!(met = condition.call()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", met);
    }
}

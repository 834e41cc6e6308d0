package cn.m4399.recharge.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.callbacks.OnPayFinishedListener;
import cn.m4399.recharge.provider.PayRecords;
import cn.m4399.recharge.ui.fragment.concrete.NormalSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.MainFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The recharge screen driven as a user would, from RechargeCenter.pay to the caller's callback. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    static final int ALIPAY = 70, YOUBI = 71, CARD = 72, BANK = 76, WECHAT_WEB = 77, QQ = 78, WECHAT = 83, SMS = 79;

    Activity game;
    RechargeCenter center;
    Boolean paid;
    int code;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        new RechargeSettings.Builder().setGameName("DiabloLOL").setGameUnion("union").setGameKey("key")
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE).setSupportExcess(true)
                .setGameCurrency("gems", 10).setIsConsoleGame(true).create();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        center = new RechargeCenter(game, new OnPayFinishedListener() {
            @Override
            public void onPayFinished(boolean success, int ret, String msg, RechargeOrder order) {
                paid = success;
                code = ret;
            }

            @Override
            public boolean notifyDeliverGoods(boolean success, RechargeOrder order) {
                return false;
            }
        });
        JSONObject config = new JSONObject();
        channel(config, ALIPAY, 1, "1-500");
        channel(config, YOUBI, 2, "1-500");
        channel(config, CARD, 3, "10,20,50");
        channel(config, BANK, 4, "1-500");
        channel(config, WECHAT_WEB, 5, "1-500");
        channel(config, QQ, 6, "1-500");
        channel(config, WECHAT, 7, "1-500");
        channel(config, SMS, 8, "2,5,10").put("timeout", 2);
        channel(config, 222, 9, "100");
        center.init(config);
    }

    static JSONObject channel(JSONObject config, int id, int rank, String allow) throws Exception {
        JSONObject c = new JSONObject().put("sdk_name", "pay" + id).put("name", "pay" + id).put("sdk_rank", rank)
                .put("ico_url", "").put("sdk_allow_money", allow).put("sdk_hand_money", allow.replace("1-500", "10,50,100"))
                .put("shutdown", JSONObject.NULL).put("starttime", "").put("endtime", "");
        config.put(String.valueOf(id), c);
        return c;
    }

    RechargeActivity open(String money) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "u1");
        params.put("je", money);
        params.put("subject", "");
        params.put("device_info", "{}");
        center.pay(game, params);
        Intent intent = shadowOf(game).getNextStartedActivity();
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment page(RechargeActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(FtnnRes.RId("frag_content"));
    }

    static View view(RechargeActivity activity, String name) {
        return page(activity).getView().findViewById(FtnnRes.RId(name));
    }

    /** Clicks the channel of the main grid whose label is pay+id. */
    static void pick(RechargeActivity activity, int id) {
        GridView grid = (GridView) view(activity, "payment_gridview");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (("pay" + id).equals(((TextView) item.findViewById(FtnnRes.RId("item_text"))).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no channel " + id);
    }

    static String text(RechargeActivity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    @Test
    public void channelListShowsTheChannelsThatAllowTheAmountAndOpensTheirPages() {
        RechargeActivity activity = open("200");
        assertTrue(page(activity) instanceof MainFragment);
        assertEquals(6, ((GridView) view(activity, "payment_gridview")).getAdapter().getCount());
        pick(activity, ALIPAY);
        assertTrue(page(activity) instanceof NormalSupFragment);
        assertEquals("200", text(activity, "sum"));
        assertEquals("2000gems", text(activity, "subject").replaceAll(".*：", ""));
        activity.onBackPressed();
        assertTrue(page(activity) instanceof MainFragment);
    }

    @Test
    public void typedAmountOutsideTheRangeIsRefusedAndAValidOneEnablesPay() {
        RechargeActivity activity = open("10");
        pick(activity, ALIPAY);
        EditText input = (EditText) view(activity, "input_sum");
        Button pay = (Button) view(activity, "goto_pay");
        input.setText("600");
        assertFalse(pay.isEnabled());
        assertEquals("请输入 10 到 500 之间的金额", ShadowToast.getTextOfLatestToast());
        input.setText("");
        assertFalse(pay.isEnabled());
        input.setText("0");
        assertEquals("", input.getText().toString());
        input.setText("20");
        assertTrue(pay.isEnabled());
        assertEquals("20", text(activity, "sum"));
    }
}

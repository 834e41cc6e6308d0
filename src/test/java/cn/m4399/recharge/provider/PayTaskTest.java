package cn.m4399.recharge.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.m4399.recharge.RechargeTests;
import cn.m4399.recharge.control.request.RawRequest;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.widget.IdVerifyDialog;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PayServer;

/** Order requests through PayTask: success, repeat, network failure, console uid check, captcha. */
@RunWith(RobolectricTestRunner.class)
public class PayTaskTest {
    private final List<String> results = new ArrayList<String>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = RechargeTests.start(false);
        SdkEnvironment.getInstance().init(activity);
    }

    private void order(String uid, String device, String mark, int mode) throws Exception {
        HashMap<String, String> game = new HashMap<String, String>();
        game.put("uid", uid);
        game.put("je", "10");
        Order.getInstance().parseParams(game);
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("device", device);
        params.put("mark", mark);
        params.put("money", "10");
        params.put("pay_type", "72");
        send(new RawRequest(params), mode);
    }

    private void send(RawRequest request, int mode) throws Exception {
        final int before = results.size();
        new PayTask<JSONObject>(activity, request, new PayTask.RequestCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, int code, String msg, JSONObject data) {
                results.add(success + ":" + code + ":" + (data != null ? data.optString("porder") : msg));
            }
        }).requestWithMode(mode, "ordering");
        RechargeTests.await(() -> results.size() > before || ShadowDialog.getLatestDialog() instanceof IdVerifyDialog);
    }

    @Test
    public void consoleOrderSavesTheServersUidAndARepeatedMarkFailsWith5006() throws Exception {
        order("", "device-1", "mark-1", 0);
        assertTrue(results.get(0), results.get(0).startsWith("true:0:P"));
        String uid = Order.getInstance().getUid();
        assertEquals(String.valueOf("device-1".hashCode() & Integer.MAX_VALUE), uid);
        File ext = FtnnIOUtils.getExternalFile(".ftnncuid");
        File saved = ext != null && ext.canWrite() ? ext : FtnnIOUtils.getCacheFile(activity, ".ftnncuid");
        assertEquals(uid, FtnnIOUtils.readFile(saved));

        order(uid, "device-1", "mark-1", 0);
        assertEquals("false:5006:订单号重复", results.get(1));
        assertEquals(2, results.size());
    }

    @Test
    public void consoleOrderWithoutOrWithAnotherUidFails() throws Exception {
        order("", "", "mark-2", 0);
        assertEquals("false:5001:" + FtnnRes.RStringStr("m4399_rec_no_identity"), results.get(0));

        order("alice", "device-2", "mark-3", 0);
        order("bob", "device-2", "mark-4", 0);
        assertTrue(results.get(1).startsWith("true:0:P"));
        assertEquals("false:5002:" + FtnnRes.RStringStr("m4399_rec_abnormal_identity"), results.get(2));
        assertEquals(3, results.size());
    }

    @Test
    public void networkFailureIs3002() throws Exception {
        send(new RawRequest("http://nowhere.invalid/pay", new RequestParams()), 0);
        assertEquals("false:3002:" + FtnnRes.RStringStr("m4399_rec_result_no_network"), results.get(0));
    }

    @Test
    public void anUnusualRequestAsksForTheCaptchaAndARightCodeSendsItAgain() throws Exception {
        for (int i = 0; i < 5; i++) {
            order("carol", "device-3", "mark-c" + i, 0);
        }
        order("carol", "device-3", "mark-c5", PayTask.MODE_NO_CAPTCHA);
        assertEquals("false:3009:请求异常，请输入验证码", results.get(5));

        order("carol", "device-3", "mark-c6", 0);
        final IdVerifyDialog dialog = (IdVerifyDialog) ShadowDialog.getLatestDialog();
        // a code is typed once its image, and with it the cookie of its session, has come
        final ImageView image = (ImageView) dialog.findViewById(FtnnRes.RId("id_code"));
        RechargeTests.await(() -> image.getDrawable() != null);
        EditText input = (EditText) dialog.findViewById(FtnnRes.RId("id_edittext"));
        input.setText("x" + PayServer.lastCaptcha());
        dialog.findViewById(FtnnRes.RId("id_ok")).performClick();
        RechargeTests.await(() -> dialog.findViewById(FtnnRes.RId("id_message")).getVisibility() == View.VISIBLE);

        String first = PayServer.lastCaptcha();
        final Bitmap firstImage = ((BitmapDrawable) image.getDrawable()).getBitmap();
        dialog.findViewById(FtnnRes.RId("id_refresh")).performClick();
        RechargeTests.await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != firstImage);
        input.setText(PayServer.lastCaptcha());
        dialog.findViewById(FtnnRes.RId("id_ok")).performClick();
        RechargeTests.await(() -> results.size() == 7);
        assertTrue(results.get(6), results.get(6).startsWith("true:0:P"));
        assertTrue(!dialog.isShowing());
        assertNotEquals(first, PayServer.lastCaptcha());
    }
}

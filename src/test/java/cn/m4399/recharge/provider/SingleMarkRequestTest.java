package cn.m4399.recharge.provider;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.m4399.recharge.RechargeTests;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayServer;

/** The single-mark check: a new mark passes, the mark of an existing order does not, a failed request is 5004. */
@RunWith(RobolectricTestRunner.class)
public class SingleMarkRequestTest {
    private final List<String> results = new ArrayList<String>();
    private Activity activity;

    private String check(String mark) throws Exception {
        RequestParams params = new RequestParams();
        String time = "1700000000";
        if (mark != null) {
            params.put("mark", mark);
        }
        params.put("extra", "");
        params.put("time", time);
        params.put("gamekey", "key");
        params.put("sign", StringUtils.generateSign(mark, "", time, "key"));
        final int before = results.size();
        new SingleMarkRequest<Object>(activity, params, new SingleMarkRequest.ResultCallback<Object>() {
            @Override
            public void onResult(boolean success, int code, String message, Object ticket) {
                results.add(success + ":" + code + ":" + message);
            }
        }).startMarkRequest("checking");
        RechargeTests.await(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void aMarkIsSingleUntilAnOrderUsesIt() throws Exception {
        activity = RechargeTests.start(false);
        SdkEnvironment.getInstance().init(activity);
        assertEquals("true:200:ok", check("mark-s1"));

        String porder = RechargeTests.createOrder(activity, "erin", "mark-s1");
        assertEquals("false:5007:mark in use", check("mark-s1"));
        PayServer.markPaid(porder);
        assertEquals("false:5007:mark paid", check("mark-s1"));

        assertEquals("false:5004:" + FtnnRes.RStringStr("m4399_rec_result_no_network"), check(null));
    }
}

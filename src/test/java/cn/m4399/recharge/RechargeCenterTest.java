package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.OnPayFinishedListener;
import cn.m4399.recharge.provider.PayChannels;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Settings and pay config: loaded from the server, stored, merged with the raw XML, enabled per amount; the listener; debug logs. */
@RunWith(RobolectricTestRunner.class)
public class RechargeCenterTest {
    private final List<String> results = new ArrayList<String>();

    private final OnPayFinishedListener listener = new OnPayFinishedListener() {
        @Override
        public void onPayFinished(boolean success, int code, String msg, RechargeOrder order) {
            results.add(success + ":" + code + ":" + msg);
        }

        @Override
        public boolean notifyDeliverGoods(boolean success, RechargeOrder order) {
            return false;
        }
    };

    private static HashMap<String, String> params(String je) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "10001");
        params.put("je", je);
        params.put("subject", "100 gold");
        params.put("device_info", "{}");
        return params;
    }

    @Test
    public void payLoadsTheConfigThenOpensTheRechargeScreen() throws Exception {
        final Activity activity = RechargeTests.start(false);
        new RechargeCenter(activity, listener).pay(activity, params("10"));
        RechargeTests.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.m4399.recharge.ui.activity.RechargeActivity", screen.getComponent().getClassName());
        assertEquals(67, screen.getIntExtra("dId", 0));
        assertTrue(results.isEmpty());
        // the server's entry and the raw XML's texts make one pay type; SMS without a SIM is left out
        PayType junka = PayChannels.getPayType(72);
        assertEquals("10,20,30,50,100,300,500", junka.config.allowMoney);
        assertEquals("骏网一卡通", junka.config.shortName);
        assertEquals("http://support.example/ins/junka.html", junka.config.helpLink);
        assertNull(PayChannels.getPayType(79));
    }

    @Test
    public void channelsAreKeptForTheSimAndEnabledForListedAmountsRangesAndUpToTheMaximumWithExcess() throws Exception {
        Activity activity = RechargeTests.start(false);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        new RechargeCenter(activity, listener).init(standin.PayServer.payConfig());
        // only the SIM carrier's SMS channel is kept
        assertNotNull(PayChannels.getPayType(79));
        assertNull(PayChannels.getPayType(80));

        PayChannels.refreshStatus("20");
        assertTrue(PayChannels.getPayType(72).enabled);
        PayChannels.refreshStatus("7");
        assertFalse(PayChannels.getPayType(72).enabled);
        assertTrue(PayChannels.getPayType(222).enabled);

        RechargeSettings.getSettings().setSupportExcess(true);
        PayChannels.refreshStatus("7");
        assertTrue(PayChannels.getPayType(72).enabled);
        PayChannels.refreshStatus("600");
        assertFalse(PayChannels.getPayType(72).enabled);
        assertTrue(PayChannels.getPayType(222).enabled);
    }

    @Test
    public void aFailedLoadFallsBackToTheStoredConfigAndWithoutOneReports3008() throws Exception {
        final Activity activity = RechargeTests.start(false);
        RechargeCenter center = new RechargeCenter(activity, listener);
        new RechargeSettings.Builder().setGameUnion("").setIsConsoleGame(true).create();
        center.pay(activity, params("10"));
        RechargeTests.await(() -> !results.isEmpty());
        assertEquals("false:3008:获取充值配置失败，请稍后再试", results.get(0));

        new RechargeSettings.Builder().setGameUnion("1234").setIsConsoleGame(true).create();
        center.init(activity);
        RechargeTests.await(() -> shadowOf(activity).getNextStartedActivity() != null);
        new RechargeSettings.Builder().setGameUnion("").setIsConsoleGame(true).create();
        center.init(activity);
        RechargeTests.await(() -> shadowOf(activity).getNextStartedActivity() != null);
        assertEquals(1, results.size());
        assertNotNull(PayChannels.getPayType(72));
    }

    @Test
    public void payWithoutAListenerReportsToTheSharedOne() throws Exception {
        Activity activity = RechargeTests.start(false);
        RechargeCenter center = new RechargeCenter(activity, listener);
        new RechargeSettings.Builder().setGameUnion("").setIsConsoleGame(true).create();
        center.pay(activity, params("10"), null);
        RechargeTests.await(() -> !results.isEmpty());
        assertEquals("false:3008:获取充值配置失败，请稍后再试", results.get(0));
    }

    @Test
    public void debugLogsStopWhenTheSettingsTurnDebugOff() {
        new RechargeSettings.Builder().setDebugEnabled(false).create();
        FtnnLog.d("debug off");
        new RechargeSettings.Builder().setDebugEnabled(true).create();
        FtnnLog.d("debug on");
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FtnnLog.TAG)) {
            logged.add(item.msg.substring(item.msg.lastIndexOf(": ") + 2));
        }
        assertEquals(Arrays.asList("debug on"), logged);
    }
}

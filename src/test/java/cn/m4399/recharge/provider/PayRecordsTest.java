package cn.m4399.recharge.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeTests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayServer;

/** The pay records, kept encoded across a restart, choose the channel the recharge screen opens on. */
@RunWith(RobolectricTestRunner.class)
public class PayRecordsTest {

    private static int openedChannel(Activity activity, RechargeCenter center, String je) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "10001");
        params.put("je", je);
        params.put("device_info", "{}");
        center.pay(activity, params);
        return shadowOf(activity).getNextStartedActivity().getIntExtra("dId", 0);
    }

    @Test
    public void theLastPaidChannelOpensFirstAfterARestartWhenItFitsTheAmount() throws Exception {
        Activity activity = RechargeTests.start(false);
        RechargeCenter center = new RechargeCenter(activity);
        center.init(PayServer.payConfig());
        assertEquals(67, openedChannel(activity, center, "10"));
        PayRecords.setType(72);
        PayRecords.incrementTimes();

        String stored = new String(Files.readAllBytes(new File(activity.getDir("rec_config", 0), "history").toPath()),
                StandardCharsets.ISO_8859_1);
        assertFalse(stored, stored.contains("type") || stored.contains("times"));

        RechargeCenter restarted = new RechargeCenter(activity);
        restarted.init(PayServer.payConfig());
        assertEquals(72, openedChannel(activity, restarted, "10"));
        assertEquals(67, openedChannel(activity, restarted, "7"));
        PayRecords.setType(79);
        assertEquals(67, openedChannel(activity, restarted, "10"));
    }

    @Test
    public void theLastPaidChannelInItsShutdownWindowDoesNotOpenFirstWhateverTheDeviceCalendar() throws Exception {
        Activity activity = RechargeTests.start(false);
        JSONObject config = PayServer.payConfig();
        config.getJSONObject("72").put("shutdown", "维护中").put("starttime", "2014-03-03 18:30:24")
                .put("endtime", "2099-01-01 00:00:00");
        RechargeCenter center = new RechargeCenter(activity);
        center.init(config);
        PayRecords.setType(72);
        PayRecords.incrementTimes();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("th-TH"));
        try {
            assertEquals(67, openedChannel(activity, center, "10"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}

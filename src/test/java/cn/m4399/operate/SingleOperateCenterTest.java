package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;


import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.utils.common.PropertyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OperateServer;
import standin.StandInServer;

/** The operate layer as the game drives it: init, recharge, upgrade, data collection, destroy. */
@RunWith(RobolectricTestRunner.class)
public class SingleOperateCenterTest {
    static final String GAME_KEY = "YOUR_4399_GAME_KEY";

    Application app;
    Activity activity;
    File installedApk;
    final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.route("m.api.example", new OperateServer());
        StandInServer.route("m.gameapi.example", new OperateServer());
        OperateServer.REQUESTS.clear();
        OperateServer.release(GAME_KEY, null);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        installedApk = new File(app.getFilesDir(), "base.apk");
        write(installedApk, "the installed game".getBytes("UTF-8"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = installedApk.getPath();
    }

    @After
    public void tearDown() {
        SingleOperateCenter.getInstance().destroy();
    }

    static void write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /** Idles the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static boolean requested(String path, String action) {
        synchronized (OperateServer.REQUESTS) {
            for (Map<String, String> r : OperateServer.REQUESTS) {
                if (path.equals(r.get("path")) && (action == null || action.equals(r.get("action")))) {
                    return true;
                }
            }
        }
        return false;
    }

    void initAsTheGame() {
        new OperateCenterConfig.Builder(activity).setDebugEnabled(false).setOrientation(0)
                .setSupportExcess(true).setGameKey(GAME_KEY).setGameName("DiabloLOL").build();
        SingleOperateCenter.getInstance().init(activity, new SingleOperateCenter.SingleRechargeListener() {
            @Override
            public void onRechargeFinished(boolean success, String msg) {
                results.add(success + ":" + msg);
            }

            @Override
            public boolean notifyDeliverGoods(boolean paid, RechargeOrder order) {
                return true;
            }
        });
    }

    @Test
    public void initFetchesAndCachesConfigThenStartsRechargeCollectionAndUpgradeCheck() throws Exception {
        initAsTheGame();
        waitFor(() -> requested("/openapi/check-upgrade.html", null) && requested("/openapi/collect-single.html", "APP_HEARTBEAT"));

        String cached = new PropertyUtils(app, "ope_sdk", "online_config").getProperty("online_config", null);
        assertTrue(cached, cached.contains("client-" + GAME_KEY));
        assertEquals("game " + GAME_KEY, RechargeSettings.getSettings().getGameName());
        assertTrue(requested("/openapi/collect-single.html", "APP_DID_FINISH_LAUNCHING"));
    }
}

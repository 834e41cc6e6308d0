package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import cn.m4399.operate.ui.widget.BaseDialog;
import cn.m4399.operate.ui.widget.DownloadProgressDialog;
import cn.m4399.operate.ui.widget.UpgradeDialog;
import cn.m4399.operate.ui.widget.UpgradeResultDialog;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.PropertyUtils;

import com.JalroNex.DiabloLOL.R;
import com.m4399.gamecenter.service.aidl.ISdkTaskCallback;
import com.m4399.gamecenter.service.aidl.ITaskBinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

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
    }

    @Test
    public void rechargeRefusesAmountsOutside1To50000AndHandsValidOnesToRechargeCenter() throws Exception {
        initAsTheGame();
        waitFor(() -> requested("/openapi/check-upgrade.html", null));

        SingleOperateCenter.getInstance().recharge(activity, "0", "gems", "trade-0");
        SingleOperateCenter.getInstance().recharge(activity, "50001", "gems", "trade-0");
        String refused = "false:" + app.getString(R.string.m4399_ope_pay_failed_je_error);
        assertEquals(java.util.Arrays.asList(refused, refused), results);

        SingleOperateCenter.getInstance().recharge(activity, "6", "60 gems", "trade-1");
        Order order = Order.getInstance();
        assertEquals("6", order.getMoney());
        assertEquals("60 gems", order.getSubject());
        assertEquals("trade-1", order.getExtra());
        assertTrue(RechargeSettings.getSettings().isSupportExcess());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, results.size());
    }

    @Test
    public void withTheServerDownRechargeUsesTheCachedConfig() throws Exception {
        initAsTheGame();
        waitFor(() -> requested("/openapi/check-upgrade.html", null));
        SingleOperateCenter.getInstance().destroy();
        StandInServer.route("m.api.example", null);

        initAsTheGame();
        SingleOperateCenter.getInstance().recharge(activity, "10", "100 gems", "trade-2");
        waitFor(() -> "10".equals(Order.getInstance().getMoney()));
        assertEquals("game " + GAME_KEY, RechargeSettings.getSettings().getGameName());
        assertTrue(results.isEmpty());
    }

    @Test
    public void aConfigAnswerWithoutItsResultIsTakenAsAFailureAndRechargeUsesTheCachedConfig() throws Exception {
        initAsTheGame();
        waitFor(() -> requested("/openapi/check-upgrade.html", null));
        SingleOperateCenter.getInstance().destroy();
        StandInServer.route("m.api.example", ex -> StandInServer.reply(ex, 200,
                "{\"code\":\"100\",\"message\":\"ok\"}".getBytes("UTF-8"), "application/json"));

        initAsTheGame();
        SingleOperateCenter.getInstance().recharge(activity, "10", "100 gems", "trade-4");
        waitFor(() -> "10".equals(Order.getInstance().getMoney()));
        assertEquals("game " + GAME_KEY, RechargeSettings.getSettings().getGameName());
        assertTrue(results.isEmpty());
    }

    @Test
    public void withTheServerDownAndNoCacheRechargeFailsWithTheInitError() throws Exception {
        StandInServer.route("m.api.example", null);
        initAsTheGame();
        SingleOperateCenter.getInstance().recharge(activity, "10", "100 gems", "trade-3");
        waitFor(() -> !results.isEmpty());
        assertEquals("false:" + app.getString(R.string.m4399_ope_pay_failed_init_error), results.get(0));
        assertFalse(requested("/openapi/collect-single.html", null));
    }

    /** A BSDIFF40 patch of two control entries, the second reading the old file again from its start. */
    static byte[] bsdiff(byte[] old, byte[] neu) throws Exception {
        int x1 = Math.min(old.length, neu.length) / 2, y1 = 3, x2 = Math.min(old.length, neu.length - x1 - y1);
        ByteArrayOutputStream ctrl = new ByteArrayOutputStream(), diff = new ByteArrayOutputStream(), extra = new ByteArrayOutputStream();
        long[] triples = {x1, y1, -(x1 + 0L), x2, neu.length - x1 - y1 - x2, 0};
        for (long v : triples) {
            ctrl.write(offt(v));
        }
        for (int i = 0; i < x1; i++) {
            diff.write(neu[i] - old[i]);
        }
        extra.write(neu, x1, y1);
        for (int i = 0; i < x2; i++) {
            diff.write(neu[x1 + y1 + i] - old[i]);
        }
        extra.write(neu, x1 + y1 + x2, neu.length - x1 - y1 - x2);
        byte[] c = bz(ctrl.toByteArray()), d = bz(diff.toByteArray()), e = bz(extra.toByteArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("BSDIFF40".getBytes("US-ASCII"));
        out.write(offt(c.length));
        out.write(offt(d.length));
        out.write(offt(neu.length));
        out.write(c);
        out.write(d);
        out.write(e);
        return out.toByteArray();
    }

    static byte[] offt(long v) {
        byte[] b = new byte[8];
        long m = Math.abs(v);
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (m >>> (8 * i));
        }
        if (v < 0) {
            b[7] |= (byte) 0x80;
        }
        return b;
    }

    static byte[] bz(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out);
        bz.write(data);
        bz.close();
        return out.toByteArray();
    }

    static byte[] read(File f) throws Exception {
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    <T> T latestDialog(Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    Intent waitForInstall() throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        return install;
    }

    /** The apk as the installer reads it. */
    String installed(Intent install) throws Exception {
        java.io.InputStream in = app.getContentResolver().openInputStream(install.getData());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            out.write(b);
        }
        // left open: closing a ParcelFileDescriptor stream needs java.io opened to Robolectric
        return out.toString("UTF-8");
    }

    @Test
    public void upgradeDownloadsWithRetryChecksMd5AndInstalls() throws Exception {
        OperateServer.Release r = new OperateServer.Release();
        r.versionCode = 2;
        r.version = "2.0";
        r.apk = "the game, version 2".getBytes("UTF-8");
        r.failDownloads = 1;
        OperateServer.release(GAME_KEY, r);
        initAsTheGame();

        UpgradeDialog offer = latestDialog(UpgradeDialog.class);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.btn_dialog_left).getVisibility());
        offer.findViewById(R.id.btn_dialog_right).performClick();

        // the first download comes damaged: a toast, and the progress dialog offers a retry
        DownloadProgressDialog progress = latestDialog(DownloadProgressDialog.class);
        waitFor(() -> progress.findViewById(R.id.btn_dialog_right).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.m4399_ope_check_md5_error), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.m4399_ope_retry), ((Button) progress.findViewById(R.id.btn_dialog_right)).getText().toString());
        progress.findViewById(R.id.btn_dialog_right).performClick();

        Intent install = waitForInstall();
        assertEquals(new String(r.apk, "UTF-8"), installed(install));
    }

    /** Version 3 for the installed apk, with a patch from it. */
    OperateServer.Release patchRelease(boolean compel) throws Exception {
        OperateServer.Release r = new OperateServer.Release();
        r.versionCode = 3;
        r.version = "3.0";
        r.compel = compel;
        r.apk = "the installed game, now in version 3".getBytes("UTF-8");
        r.patch = bsdiff(read(installedApk), r.apk);
        r.patchBaseMd5 = OperateServer.md5(read(installedApk));
        OperateServer.release(GAME_KEY, r);
        return r;
    }

    @Test
    public void forcedPatchUpgradeIsAppliedToTheInstalledApkAndInstalled() throws Exception {
        OperateServer.Release r = patchRelease(true);
        initAsTheGame();

        UpgradeDialog offer = latestDialog(UpgradeDialog.class);
        assertEquals(View.GONE, offer.findViewById(R.id.btn_dialog_left).getVisibility());
        offer.findViewById(R.id.btn_dialog_right).performClick();

        Intent install = waitForInstall();
        assertEquals(new String(r.apk, "UTF-8"), installed(install));
    }

    @Test
    public void unreachableUpgradeCheckShowsTheResultDialog() throws Exception {
        StandInServer.route("m.gameapi.example", null);
        initAsTheGame();
        UpgradeResultDialog result = latestDialog(UpgradeResultDialog.class);
        assertEquals(String.format(app.getString(R.string.m4399_ope_result_code), 17),
                ((TextView) result.findViewById(R.id.tv_dialog_title)).getText().toString());
        result.findViewById(R.id.btn_dialog_right).performClick();
        assertFalse(result.isShowing());
    }

    @Test
    public void aDialogWithNoButtonLabelsShowsNoButton() {
        cn.m4399.recharge.utils.common.FtnnRes.init(app);
        BaseDialog.DialogParams params = new BaseDialog.DialogParams();
        params.title = "title";
        params.message = "message";
        params.buttons = new String[0];
        BaseDialog dialog = new BaseDialog(activity);
        dialog.setupWithListeners(params, () -> { }, null);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_left).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_right).getVisibility());
    }

    int count(String action) {
        int n = 0;
        synchronized (OperateServer.REQUESTS) {
            for (Map<String, String> r : OperateServer.REQUESTS) {
                n += action.equals(r.get("action")) ? 1 : 0;
            }
        }
        return n;
    }

    /** Waits until no request has come for 1.5 s, so that a report already under way has arrived. */
    static void waitForQuiet() throws Exception {
        final long[] last = {-1, 0};
        waitFor(() -> {
            if (OperateServer.REQUESTS.size() != last[0]) {
                last[0] = OperateServer.REQUESTS.size();
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] >= 1500;
        });
    }

    @Test
    public void reportsGoOutWhileActiveAndStopOnDestroy() throws Exception {
        OperateServer.heartbeat = "1";
        OperateServer.intervalTime = "1";
        try {
            initAsTheGame();
            waitFor(() -> count("APP_HEARTBEAT") >= 2);
            assertTrue(OperateServer.REQUESTS.toString(), requested("/openapi/collect-single.html", null));

            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            waitFor(() -> requested("/openapi/collect-single.html", "APP_WILL_RESIGN_ACTIVE"));
            waitForQuiet();
            int beats = count("APP_HEARTBEAT");
            Thread.sleep(2500);
            assertEquals(beats, count("APP_HEARTBEAT"));

            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            waitFor(() -> requested("/openapi/collect-single.html", "APP_DID_BECOME_ACTIVE") && count("APP_HEARTBEAT") > beats);

            SingleOperateCenter.getInstance().destroy();
            waitForQuiet();
            int requests = OperateServer.REQUESTS.size();
            Thread.sleep(2500);
            assertEquals(requests, OperateServer.REQUESTS.size());
        } finally {
            OperateServer.heartbeat = "20";
            OperateServer.intervalTime = "5";
        }
    }

    /** The device field of the game-config request. */
    static String configDevice() {
        synchronized (OperateServer.REQUESTS) {
            for (Map<String, String> r : OperateServer.REQUESTS) {
                if ("/openapi/game-config.html".equals(r.get("path"))) {
                    return r.get("device");
                }
            }
        }
        return null;
    }

    @Test
    public void udidFromTheGameCenterGoesIntoTheDeviceInfoJunkOnesDoNot() throws Exception {
        final String[] udid = {"10004399"};
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.m4399.gamecenter", "Channel"), new ITaskBinder.Stub() {
            @Override
            public void registerCallback(ISdkTaskCallback callback) throws RemoteException {
                callback.onGetUdid(udid[0]);
            }

            @Override
            public void unregisterCallback(ISdkTaskCallback callback) {
            }

            @Override
            public void stop() {
            }
        });
        initAsTheGame();
        waitFor(() -> requested("/openapi/check-upgrade.html", null));
        assertTrue(configDevice().contains("\"UDID\":\"\""));

        SingleOperateCenter.getInstance().destroy();
        OperateServer.REQUESTS.clear();
        udid[0] = "4399-udid";
        initAsTheGame();
        waitFor(() -> requested("/openapi/check-upgrade.html", null));
        assertTrue(configDevice().contains("\"UDID\":\"4399-udid\""));
    }
}

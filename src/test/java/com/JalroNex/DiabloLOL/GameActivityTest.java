package com.JalroNex.DiabloLOL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeTests;
import cn.m4399.recharge.control.inquiry.InquiryDispatcher;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.provider.db.OrderDatabase;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.play.egamemanager.GameManager;
import cn.quavino.addblackname.AddBlackName;
import cn.solrelin.checkversion.util.PreferUtil;

import com.JalroNex.Common.BLHelper;
import com.JalroNex.Common.OGWebView;
import com.example.bluetoothdemo.activity.DiviceListActivity;
import com.example.bluetoothdemo.common.Bluetooth;
import com.umeng.message.PushAgent;
import com.unicom.dcLoader.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import standin.NativeCalls;
import standin.PayServer;

/** The game activity's jobs, started as StartGame starts them, with the native game's calls made as C++ makes them. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private static final String DEVICE = "860000000000001";
    private DiabloLOL game;

    @Before
    public void reset() {
        NativeCalls.CALLS.clear();
        GameServer.BLACKLIST.clear();
        GameServer.payWay = 1;
    }

    @After
    public void unpaid() {
        SingleOperateCenter.getInstance().destroy();
        GameInterface.paid = false;
        GameManager.paid = false;
        Utils.paid = false;
    }

    private DiabloLOL start(String sim) throws Exception {
        StartGame.host(sim, DEVICE);
        game = StartGame.launch();
        return game;
    }

    private void call(String name, String... args) throws Exception {
        StartGame.call(name, args);
        StartGame.settle(300);
    }

    /** Waits up to 30 s for the app's own threads to make this native call. */
    private static void waitFor(String nativeCall) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !NativeCalls.CALLS.contains(nativeCall); ) {
            StartGame.settle(50);
        }
        assertTrue(nativeCall + " in " + NativeCalls.CALLS, NativeCalls.CALLS.contains(nativeCall));
    }

    private static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void splashShowsChannelAndVersionThenStartsTheGameWithItsSdks() throws Exception {
        StartGame.host("46003", DEVICE);
        HoolaiSplashActivity splash = Robolectric.buildActivity(HoolaiSplashActivity.class).setup().get();
        assertEquals("standin 1.0", ((TextView) splash.findViewById(R.id.tipVerion)).getText().toString());
        assertEquals("ISBN978-7-7979-0055-3", ((TextView) splash.findViewById(R.id.tipPpublished)).getText().toString());
        StartGame.settle(1500);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        StartGame.settle(600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DiabloLOL.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        DiabloLOL game = Robolectric.buildActivity(DiabloLOL.class, next).setup().get();
        StartGame.settle(500);
        assertSame(game, BLHelper.getJavaActivity());
        assertTrue(Cocos2dxActivity.mFrameLayout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(1, game.iFromPay);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("IC", false));
        assertTrue(PushAgent.getInstance(game).isRegistered());
        assertEquals(200, PreferUtil.getIntValue(game, "BLACK_ITATUS"));
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData.remove("UMENG_CHANNEL");
        splash = Robolectric.buildActivity(HoolaiSplashActivity.class).setup().get();
        assertEquals(" 1.0", ((TextView) splash.findViewById(R.id.tipVerion)).getText().toString());
    }

    @Test
    public void aListedDeviceGetsTheBlockingDialogAlsoOffline() throws Exception {
        GameServer.BLACKLIST.add(DEVICE);
        start("46000");
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == null; i++) {
            StartGame.settle(100);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(DEVICE));
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.dismiss();
        offline();
        new AddBlackName(game);
        AddBlackName.Check();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachCarrierDeliversAPaidItemAndAnUnpaidOneNot() throws Exception {
        start("46000");
        call("purchase", "COM_LOL_2_2");
        assertFalse(NativeCalls.CALLS.contains("buyComplete(COM_LOL_2_2, 1)"));
        GameInterface.paid = true;
        call("purchase", "COM_LOL_2_2");
        assertTrue(NativeCalls.CALLS.contains("buyComplete(COM_LOL_2_2, 1)"));

        start("46003");
        GameManager.paid = true;
        call("purchase", "COM_LOL_4_2");
        assertTrue(NativeCalls.CALLS.contains("buyComplete(COM_LOL_4_2, 1)"));

        start("46001");
        call("purchase", "COM_LOL_8_2");
        Utils.paid = true;
        call("purchasepay", "COM_LOL_8_2", "1");
        assertTrue(NativeCalls.CALLS.contains("buyComplete(COM_LOL_8_2, 1)"));
    }

    @Test
    public void aThirdPartyPurchaseTakesTheServerOrderToTheRechargeScreenAndDeliversWhenPaid() throws Exception {
        start("46000");
        call("purchasepay", "COM_LOL_12_2", "2");
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("12", Order.getInstance().getMoney());
        assertEquals("155钻石", Order.getInstance().getSubject());
        assertTrue(Order.getInstance().getExtra(), Order.getInstance().getExtra().startsWith(DEVICE + "-1200-"));
        Robolectric.buildActivity(RechargeActivity.class, screen).setup().get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(FtnnRes.RId("sms_hint_cancel")).performClick();
        StartGame.settle(300);
        assertEquals(Arrays.asList("showShieldLayer()", "closeShieldLayer()", "closeShieldLayer()", "closeShieldLayer()"), NativeCalls.CALLS);

        String porder = RechargeTests.createOrder(game, DEVICE, "mark-12");
        HistoryOrder order = new HistoryOrder(DEVICE, "", "DiabloLOL", "", "", "222", "mark-12", "12", "155钻石", porder,
                PayState.PROCESSING.getId());
        OrderDatabase.getInstance().insert(order);
        InquiryDispatcher.addInquiry(order);
        PayServer.markPaid(porder);
        waitFor("buyComplete(COM_LOL_12_2, 1)");
    }

    @Test
    public void anUnknownItemIsRefusedAndTheNextOneStillSells() throws Exception {
        start("46000");
        GameInterface.paid = true;
        call("purchase", "COM_LOL_NONE");
        assertTrue(NativeCalls.CALLS.isEmpty());
        call("purchase", "COM_LOL_VIP");
        assertEquals(Collections.singletonList("buyComplete(COM_LOL_VIP, 1)"), NativeCalls.CALLS.subList(0, 1));
    }

    @Test
    public void thePayWayComesFromTheServerAndSmsStopsAboveItsLimit() throws Exception {
        start("46000");
        assertEquals(1, BLHelper.getPayWay(3000));
        assertEquals(2, BLHelper.getPayWay(3001));
        GameServer.payWay = 2;
        assertEquals(2, BLHelper.getPayWay(200));
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        GameServer.payWay = 1;
        assertEquals(2, BLHelper.getPayWay(200));
    }

    @Test
    public void theMonthlyCardReportsPaidAndUnpaid() throws Exception {
        start("46001");
        call("purchaseMonthlyContract", "1");
        Utils.paid = true;
        call("purchaseMonthlyContract", "2");
        assertEquals("onMonthlyContractPurchased(0)", NativeCalls.CALLS.get(0));
        assertEquals("onMonthlyContractPurchased(1)", NativeCalls.CALLS.get(1));
    }

    @Test
    public void copyShareSaveAndTheExitPrompt() throws Exception {
        start("46000");
        call("copyCode", "GIFT-123");
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("拷贝成功！", ShadowToast.getTextOfLatestToast());

        call("doShare");
        assertEquals(game.getString(R.string.no_share_app), ShadowToast.getTextOfLatestToast());
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = ShareLayout.WEIBO_PKG;
        shadowOf(game.getPackageManager()).installPackage(weibo);
        call("doShare");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.btn_weibo).getVisibility());
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.btn_twitter).getVisibility());
        assertTrue(NativeCalls.CALLS.contains("savePicture()"));
        popup.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(popup.isShowing());

        call("backButtonPrompt");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StartGame.settle(100);
        assertEquals("取消退出", ShadowToast.getTextOfLatestToast());
        assertFalse(NativeCalls.CALLS.contains("exitGame()"));
        call("backButtonPrompt");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartGame.settle(100);
        assertTrue(NativeCalls.CALLS.contains("exitGame()"));
    }

    @Test
    public void theWebOverlayClosesOnBackAndThePagesOpenInWebActivity() throws Exception {
        start("46000");
        String url = "http://res.gameserver.example/stickmanb/app/notice.html";
        call("initWebViewParam", "0", "0", "0", "0", "1", url, "notice");
        WebView web = (WebView) ((android.view.ViewGroup) Cocos2dxActivity.mFrameLayout.getChildAt(1)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        StartGame.user("back", "");
        assertTrue(NativeCalls.CALLS.contains("quitWeb()"));
        call("onCloseWebView", url);
        assertEquals(1, Cocos2dxActivity.mFrameLayout.getChildCount());

        // a page asking for the location is refused, and nothing is kept for its origin
        call("initWebViewParam", "0", "0", "0", "0", "1", url, "notice");
        web = (WebView) ((android.view.ViewGroup) Cocos2dxActivity.mFrameLayout.getChildAt(1)).getChildAt(0);
        boolean[] granted = new boolean[1];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://maps.example", (o, allow, retain) -> granted[0] = allow || retain);
        assertFalse(granted[0]);
        // a page started twice (a followed link) and then finished is not reloaded; one still under half loaded at the timeout is
        Field timeout = OGWebView.class.getDeclaredField("timeout");
        timeout.setAccessible(true);
        timeout.set(game.mWebView, 1000L);
        WebViewClient client = shadowOf(web).getWebViewClient();
        int toasts = ShadowToast.shownToastCount();
        client.onPageStarted(web, url, null);
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        Thread.sleep(1500);
        StartGame.settle(100);
        assertEquals(toasts, ShadowToast.shownToastCount());
        client.onPageStarted(web, url, null);
        Thread.sleep(1500);
        StartGame.settle(100);
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        call("onCloseWebView", url);

        call("openUrlFanKui", "0");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals("http://res.gameserver.example/stickmanb/app/customer.html?uid=" + DEVICE + "&appkey=YOUR_GAME_KEY&ch=standin",
                page.getStringExtra("url"));
        WebActivity shown = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl());
        call("openUrlHuoJiang");
        assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra("url")
                .startsWith("http://127.0.0.1:80/stickman/api/web/rewardList?did=" + DEVICE + "&appkey=YOUR_GAME_KEY&ver=1.0&ch=standin"));
    }

    @Test
    public void theLibraryDownloadTakesAnAnswerWithoutLengthAndADroppedOneLeavesNoFile() throws Exception {
        List<Integer> told = new ArrayList<>();
        Field handler = VersionUtil.class.getDeclaredField("sHandler");
        handler.setAccessible(true);
        handler.set(null, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        String head = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nlib1\r\n";
        File lib = VersionUtil.downloadHttpFileToLib(app, "http://127.0.0.1:" + serveOnce(head + "0\r\n\r\n") + "/lib.so", "libtest.so");
        assertEquals("lib1", new String(Files.readAllBytes(lib.toPath()), "UTF-8"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(2002), told);
        assertNull(VersionUtil.downloadHttpFileToLib(app, "http://127.0.0.1:" + serveOnce(head) + "/lib.so", "libtest.so"));
        assertFalse(lib.exists());
    }

    /** Answers one connection on a free local port with this raw HTTP reply, then resets it. */
    private static int serveOnce(String reply) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket c = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                }
                c.getOutputStream().write(reply.getBytes("UTF-8"));
                Thread.sleep(500);
                c.setSoLinger(true, 0);
                server.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return server.getLocalPort();
    }

    @Test
    public void aSavedSnapshotLeavesTheCallersBitmapAlone() throws Exception {
        Field dir = CameraUtils.class.getDeclaredField("sdcardTmpDir");
        dir.setAccessible(true);
        Object was = dir.get(null);
        CameraUtils.initSdCardTmp(RuntimeEnvironment.getApplication());
        try {
            Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
            File saved = new File(dir.get(null) + "snap.png");
            assertTrue(CameraUtils.savePicture(shot, "snap.png"));
            for (int i = 0; i < 40 && saved.length() == 0; i++) {
                Thread.sleep(50);
            }
            Thread.sleep(100);
            assertTrue(saved.length() > 0);
            assertFalse(shot.isRecycled());
        } finally {
            dir.set(null, was);
        }
    }

    @Test
    public void theDeviceAndSwitchAnswers() throws Exception {
        start("46000");
        assertEquals(DEVICE, StartGame.call("getDeviceID", new String[0]));
        assertEquals("1.0", BLHelper.getVersion());
        assertEquals("standin", BLHelper.getEmChannel());
        assertEquals("standin", BLHelper.getUMChannel());
        assertEquals("YOUR_GAME_KEY", BLHelper.getAppKey());
        assertEquals(32, BLHelper.getAPPSecretString().length());
        assertEquals(1, BLHelper.getOpenCTCC("ctcc", game, false));
        assertEquals(1, BLHelper.getOpenBOL());
        assertEquals(1, BLHelper.CheckNetWork());
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_NOT_READY);
        assertEquals(2, BLHelper.getOpenCTCC("cmcc", game, false));
        offline();
        assertEquals(0, BLHelper.CheckNetWork());
    }

    @Test
    public void bluetoothHostAndClientConnectSendAndReceive() throws Exception {
        start("46000");
        BluetoothAdapter adapter = Bluetooth.getInstance().mBtAdapter;
        call("onBluetoothHost");
        assertTrue(adapter.isEnabled());
        Field server = Bluetooth.class.getDeclaredField("mServer");
        server.setAccessible(true);
        for (int i = 0; i < 40 && server.get(Bluetooth.getInstance()) == null; i++) {
            Thread.sleep(50);
        }
        BluetoothSocket socket = shadowOf((BluetoothServerSocket) server.get(Bluetooth.getInstance()))
                .deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
        waitFor("connectSuccess()");
        shadowOf(socket).getInputStreamFeeder().write("{\"hp\":3}\n".getBytes("UTF-8"));
        call("sendData", "{\"atk\":1}");
        assertEquals("{\"atk\":1}", new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink(), "UTF-8")).readLine());
        waitFor("receiveData({\"hp\":3})");
        call("onBluetoothDisconnect");

        NativeCalls.CALLS.clear();
        BluetoothDevice friend = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(adapter).setBondedDevices(Collections.singleton(friend));
        call("onBluetoothClient");
        Intent pick = shadowOf(game).getNextStartedActivity();
        DiviceListActivity list = Robolectric.buildActivity(DiviceListActivity.class, pick).setup().get();
        ListView devices = (ListView) shadowOf(list).getContentView();
        shadowOf(devices).performItemClick(0);
        assertTrue(list.isFinishing());
        shadowOf(game).receiveResult(pick, shadowOf(list).getResultCode(), null);
        waitFor("connectSuccess()");
    }
}

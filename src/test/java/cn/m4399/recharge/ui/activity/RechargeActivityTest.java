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
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.inquiry.InquiryDispatcher;
import cn.m4399.recharge.control.payimpl.YoubiPay;
import cn.m4399.recharge.model.callbacks.OnPayFinishedListener;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.provider.db.OrderDatabase;
import cn.m4399.recharge.ui.fragment.concrete.NormalSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.MultiCardCfmFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.MainFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.SmsTimerFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;
import standin.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;

/** The recharge screen driven as a user would, from RechargeCenter.pay to the caller's callback. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    static final int ALIPAY = 70, YOUBI = 71, CARD = 72, BANK = 76, WECHAT_WEB = 77, QQ = 78, WECHAT = 83, SMS = 79;

    Activity game;
    RechargeCenter center;
    Boolean paid;
    /** One user (and device) per test: the pay server asks a captcha after five orders of a user in a minute. */
    String uid = "u" + System.nanoTime();
    String device = uid;
    int code;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        new RechargeSettings.Builder().setGameName("DiabloLOL").setGameUnion("union").setGameKey("key")
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE).setSupportExcess(true)
                .setGameCurrency("gems", 10).setIsConsoleGame(true)
                .setIabDownloadUrl("http://m.gameapi.example/download/m4399SecurityIab.apk").create();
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
        channel(config, 73, 10, "10,20,50,100");
        channel(config, 74, 10, "20,50,100");
        center.init(config);
    }

    /** The order database and the one console inquiry helper outlive the test: leave none of its orders there. */
    @After
    public void tearDown() throws Exception {
        for (HistoryOrder order : OrderDatabase.getInstance().getOrders(PayState.PROCESSING)) {
            OrderDatabase.getInstance().delete(order.getPorder());
        }
        InquiryDispatcher.clearInquiries();
        Field notify = InquiryDispatcher.class.getDeclaredField("notifyQueue");
        notify.setAccessible(true);
        ((Collection<?>) notify.get(null)).clear();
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
        params.put("uid", uid);
        params.put("je", money);
        params.put("subject", "");
        params.put("device_info", "{\"device\":\"" + device + "\"}");  // the server binds a console uid to its device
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

    /** Idles the main looper (and its clock) until the caller has been told a result. */
    void awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && code == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("no result", code != 0);
    }

    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    static void pay(RechargeActivity activity) {
        view(activity, "goto_pay").performClick();
        idle();
    }

    static WebView payWeb(RechargeActivity activity) throws Exception {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
        return (WebView) dialog.getView().findViewById(FtnnRes.RId("pay_webview"));
    }

    @Test
    public void alipayStandInAnswersCancelledSoTheCallerIsToldNotPaid() throws Exception {
        RechargeActivity activity = open("10");
        pick(activity, ALIPAY);
        pay(activity);
        awaitResult();
        assertEquals(6001, code);
        assertFalse(paid);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bankPayOpensTheOrderPageAndAnUnpaidConsoleOrderEndsOnTheResultPage() throws Exception {
        RechargeActivity activity = open("10");
        pick(activity, BANK);
        pay(activity);
        WebView web = payWeb(activity);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://m.payment.example/pay/web.html?porder=P"));
        String porder = url.replaceAll(".*porder=(\\w+).*", "$1");
        shadowOf(web).getWebViewClient().onPageStarted(web,
                "https://m.payment.example/pay/sdk_pay_notify.php?ac=display&porder=" + porder + "&msg=error_togame_return_null", null);
        awaitResult();
        assertEquals(5004, code);
        assertFalse(paid);
        assertTrue(page(activity) instanceof PayResultFragment);
        assertEquals(porder, text(activity, "pay_eorder").replaceAll(".*：", ""));

        view(activity, "sdk_help_link").performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HelpWebDialog"));
    }

    @Test
    public void aConsolePurchaseWithNoSavedUidReachesThePayServerWhichBindsADigitUid() throws Exception {
        uid = "";
        RechargeActivity activity = open("10");
        pick(activity, BANK);
        pay(activity);
        String url = shadowOf(payWeb(activity)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://m.payment.example/pay/web.html?porder=P"));
        assertTrue(Order.getInstance().getUid(), Order.getInstance().getUid().matches("\\d+"));
    }

    @Test
    public void cardPayChecksSerialAndPasswordThenAPageErrorFailsTheCardPay() throws Exception {
        RechargeActivity activity = open("10");
        pick(activity, CARD);
        assertTrue(page(activity) instanceof SingleCardHitFragment);
        ((EditText) view(activity, "serial")).setText("123");
        ((EditText) view(activity, "passwd")).setText("1234567890123456");
        pay(activity);
        assertEquals("pay72卡号应为 16 位", ShadowToast.getTextOfLatestToast());
        assertTrue(view(activity, "goto_pay").isEnabled());
        ((EditText) view(activity, "serial")).setText("1234567890123456");
        ((EditText) view(activity, "passwd")).setText("123");
        pay(activity);
        assertEquals("pay72密码应为 16 位", ShadowToast.getTextOfLatestToast());

        ((EditText) view(activity, "passwd")).setText("1234567890123456");
        pay(activity);
        WebView web = payWeb(activity);
        assertFalse(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog")).isCancelable());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", shadowOf(web).getLastLoadedUrl());
        awaitResult();
        assertEquals(7001, code);
        assertFalse(paid);
        assertEquals(String.format(FtnnRes.RStringStr("m4399_rec_warm_tips_formatter"), FtnnRes.RStringStr("m4399_rec_card_error_tips")),
                text(activity, "warm_tip"));
    }

    @Test
    public void multiCardPicksACardThenItsConfirmPagePaysWithSerialAndPassword() throws Exception {
        RechargeActivity activity = open("20");
        pick(activity, 73);
        assertTrue(page(activity) instanceof MultiCardMissFragment);
        assertEquals(2, ((GridView) view(activity, "card_type_gridview")).getAdapter().getCount());
        assertEquals(FtnnRes.RStringStr("m4399_rec_next_step"), text(activity, "goto_pay"));
        pay(activity);
        assertTrue(page(activity) instanceof MultiCardCfmFragment);
        assertEquals("已选：pay73", text(activity, "card_inidicator"));
        ((EditText) view(activity, "serial")).setText("12345678901234567");
        ((EditText) view(activity, "passwd")).setText("123456789012345678");
        pay(activity);
        payWeb(activity);
        assertFalse(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog")).isCancelable());
    }

    /** A card with more amounts than the screen holds: the selected last one lies below the rows the grid lays out. */
    @Test
    public void anAmountTappedWhileTheSelectedOneIsOffTheMultiCardGridBecomesTheSelectedSum() throws Exception {
        StringBuilder amounts = new StringBuilder("1");
        for (int i = 2; i <= 24; i++) {
            amounts.append(',').append(i);
        }
        JSONObject config = new JSONObject();
        channel(config, 73, 10, amounts.toString());
        center.init(config);
        RechargeActivity activity = open("24");
        pick(activity, 73);
        GridView grid = (GridView) view(activity, "rmd_gridview");
        assertTrue(grid.getChildCount() < 24);
        View first = grid.getChildAt(0).findViewById(FtnnRes.RId("rmd_item"));
        first.performClick();
        assertEquals("1", text(activity, "sum"));
        assertTrue(first.isSelected());
    }

    @Test
    public void anAmountThatIsNoDenominationPicksTheNearestLargerOneAndAnother() {
        RechargeActivity activity = open("3");
        pick(activity, SMS);
        assertTrue(page(activity) instanceof SmsMissFragment);
        assertEquals("5", text(activity, "sum"));
        GridView grid = (GridView) view(activity, "rmd_gridview");
        grid.getAdapter().getView(2, null, grid).findViewById(FtnnRes.RId("rmd_item")).performClick();
        assertEquals("10", text(activity, "sum"));
    }

    @Test
    public void smsPaySendsTheSmsThenTheTimerPollsAndQueuesTheUnpaidOrderForInquiry() throws Exception {
        RechargeActivity activity = open("5");
        pick(activity, SMS);
        pay(activity);
        await(() -> page(activity) instanceof SmsTimerFragment);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("106580079", sms.getDestinationAddress());
        String porder = sms.getText().substring("PAY ".length());
        awaitResult();
        assertEquals(9002, code);
        assertTrue(page(activity) instanceof PayResultFragment);

        // the inquiry thread takes the order out of its queue while it polls, then puts it back
        Field queue = InquiryDispatcher.class.getDeclaredField("inquiryQueue");
        queue.setAccessible(true);
        await(() -> {
            boolean queued = false;
            for (Object order : ((Collection<?>) queue.get(null)).toArray()) {
                queued |= porder.equals(((HistoryOrder) order).getPorder());
            }
            return queued;
        });
    }

    @Test
    public void youbiShowsTheBalanceRefusesAPayAboveItAndPaysOneWithin() throws Exception {
        PayServer.setBalance(uid, 5);
        RechargeActivity activity = open("10");
        pick(activity, YOUBI);
        await(() -> ((TextView) ((ViewGroup) view(activity, "content")).getChildAt(1)).getText().toString().contains("5.00"));
        pay(activity);
        assertEquals(FtnnRes.RStringStr("m4399_rec_youbi_not_sufficient"), ShadowToast.getTextOfLatestToast());

        PayServer.setBalance(uid, 100);
        YoubiPay.resetYoubiState();  // the balance is asked once per process
        RechargeActivity again = open("10");
        pick(again, YOUBI);
        await(() -> ((TextView) ((ViewGroup) view(again, "content")).getChildAt(1)).getText().toString().contains("100.00"));
        pay(again);
        awaitResult();
        assertEquals(9000, code);
        assertTrue(paid);
    }

    @Test
    public void qqAndWechatThatAreNotInstalledShowTheirTips() {
        RechargeActivity activity = open("10");
        int[] ids = {QQ, WECHAT_WEB, WECHAT};
        String[] tips = {"m4399_rec_qq_install_tips", "m4399_rec_wx_install_tips", "m4399_rec_wx_install_tips"};
        for (int i = 0; i < ids.length; i++) {
            ShadowToast.reset();
            pick(activity, ids[i]);
            pay(activity);
            assertEquals(FtnnRes.RStringStr(tips[i]), ShadowToast.getTextOfLatestToast());
            activity.onBackPressed();
            idle();
        }
        assertEquals(0, code);
    }

    @Test
    public void wechatThroughTheMissingPayAppPromptsItsInstallWhichDownloadsItAndOpensTheInstaller() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wechat);
        RechargeActivity activity = open("10");
        pick(activity, WECHAT);
        pay(activity);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(FtnnRes.RStringStr("m4399_rec_iab_install_title"),
                ((TextView) prompt.findViewById(FtnnRes.RId("tv_check_result_title"))).getText().toString());
        prompt.findViewById(FtnnRes.RId("btn_positive")).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString(), install.getDataString().endsWith("/m4399SDK/m4399SecurityIab.apk"));
        assertFalse(prompt.isShowing());
        assertEquals(0, code);
    }

    /** The pay app's download dialog, for a download past 21 MB and for one of no known size. */
    @Test
    public void payAppDownloadShowsItsPercentage() {
        cn.m4399.iab.upgrade.UpgradeDialog dialog = new cn.m4399.iab.upgrade.UpgradeDialog(game,
                new cn.m4399.iab.upgrade.ApkUpgrader(game, 1, "http://m.gameapi.example/download/m4399SecurityIab.apk"));
        dialog.show();
        dialog.showDownloading();
        TextView percentage = (TextView) dialog.findViewById(FtnnRes.RId("tv_upgrade_percentage"));
        android.widget.ProgressBar bar = (android.widget.ProgressBar) dialog.findViewById(FtnnRes.RId("pgb_upgrade_percentage"));
        dialog.updateProgress(30000000, 40000000);
        assertEquals("%75", percentage.getText().toString());
        assertEquals(75, bar.getProgress());
        dialog.updateProgress(1024, 0);
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void wechatWebPayOpensWechatFromThePayPageAndReportsTheOrderInProcess() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wechat);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = "com.tencent.mm";
        resolve.activityInfo.name = "Pay";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse("weixin://")), resolve);
        RechargeActivity activity = open("10");
        pick(activity, WECHAT_WEB);
        pay(activity);
        WebView web = payWeb(activity);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://m.payment.example/pay/sdk_pay_notify.php?ac=display&porder=1", null);
        awaitResult();
        assertEquals(9001, code);
        assertTrue(page(activity) instanceof PayResultFragment);
        assertTrue(text(activity, "warm_tip"), text(activity, "warm_tip").contains("客服：" + FtnnRes.RStringStr("m4399_rec_hotline_4399")));
    }

    @Test
    public void hotlineAndInstructionDialogsThenLeavingOffersSmsAndTellsTheCaller6001() {
        RechargeActivity activity = open("10");
        pick(activity, CARD);
        view(activity, "sdk_telephone").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(FtnnRes.RStringStr("m4399_rec_hotline_4399"), ((TextView) ask.findViewById(FtnnRes.RId("tel_number"))).getText().toString());
        ask.findViewById(FtnnRes.RId("call_now")).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + FtnnRes.RStringStr("m4399_rec_hotline_4399"), call.getDataString());

        view(activity, "sdk_instruction").performClick();
        Dialog instruction = ShadowDialog.getLatestDialog();
        assertTrue(instruction.isShowing());
        assertEquals(FtnnRes.RStringStr("m4399_rec_ins_link_junka"), ((TextView) instruction.findViewById(FtnnRes.RId("instruction"))).getText().toString());
        instruction.findViewById(FtnnRes.RId("ins_close")).performClick();
        assertFalse(instruction.isShowing());

        view(activity, "sdk_cancel").performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer.findViewById(FtnnRes.RId("sms_hint_pay")));
        assertFalse(activity.isFinishing());
        offer.findViewById(FtnnRes.RId("sms_hint_cancel")).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(6001, code);
        assertFalse(paid);
    }
}

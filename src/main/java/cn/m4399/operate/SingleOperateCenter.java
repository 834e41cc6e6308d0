/*
 * Entry point a stand-alone game uses to start the SDK, take payments and handle game upgrades.
 * init marks the game as console type in the shared config, initializes SdkContext, builds the
 * UDID, data-collection and recharge helpers, and starts the UDID task. Recharge, data collection
 * and automatic upgrade checking start only when that task reports back with its JSON data.
 * recharge and setSupportExcess delegate to the helper and so require init first; the update
 * methods delegate to UpgradeController. destroy tears down the upgrade controller and data
 * collector and clears the singleton.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.device.SdkContext;
import cn.m4399.operate.control.recharge.RechargeHelper;
import cn.m4399.operate.control.collect.DataCollector;
import cn.m4399.operate.control.udid.UdidTask;
import cn.m4399.operate.control.update.UpgradeController;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.json.JSONObject;

/**
 * 4399 Android platform operate SDK's main control class.
 */
public class SingleOperateCenter {

    /**
     * The game implements this and hands it over in init, which passes it to RechargeHelper.
     */
    public interface SingleRechargeListener {
        /**
         * Notify the game that a recharge finished
         * 
         * @param success
         *            True if the recharge succeeded, otherwise false
         * @param resultMsg
         *            Result message
         * */
        void onRechargeFinished(boolean success, String resultMsg);

        /**
         * Notify the game to deliver goods
         * 
         * @param iapStatus
         *            Paid success if true, otherwise false
         * @param orderInfo
         *            Order's index infomation
         * 
         * @return True if the game handled this event, otherwise
         *         false
         * */
        boolean notifyDeliverGoods(boolean iapStatus, RechargeOrder orderInfo);
    }

    private static SingleOperateCenter instance;

    /**
     * Return current version of 4399 Android platform operate SDK
     * 
     * @return SDK version
     */
    public static final String getVersion() {
        return "1.3.8";
    }

    /**
     * Get instance of {@link SingleOperateCenter}
     * 
     * @return Instance of {@link SingleOperateCenter}
     */
    public static SingleOperateCenter getInstance() {
        // The class lock is held only around creation; the read after the block happens outside
        // the lock.
        synchronized (SingleOperateCenter.class) {
            if (instance == null) {
                instance = new SingleOperateCenter();
            }
        }

        return instance;
    }

    private DataCollector dataCollector;
    private RechargeHelper rechargeHelper;
    private UdidTask bootstrap;

    private SingleOperateCenter() {
    }

    /**
     * Destroy instance of {@link SingleOperateCenter}.
     * <ul>
     * <li>Stop update center</li>
     * <li>Stop data collect</li>
     * <li>Destroy instance</li>
     * </ul>
     */
    public void destroy() {
        // Relies on init having set dataCollector. Any Throwable is caught and printed, and if it
        // occurs before the last step the singleton stays in place.
        try {
            UpgradeController.destroy();
            // Destroy data collector
            dataCollector.stop();
            super.finalize();

            instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if need update the game version
     * 
     * @param context
     *            Context
     * @param listener
     *            Callback when check upgrade complete
     */
    public void doCheck(Context context, Callbacks.OnCheckFinishedListener listener) {
        // With auto update enabled, the manual check is skipped and listener is never called.
        final boolean autoUpdate = SdkContext.getInstance().getGameInfo().isUpgradeEnabled();

        if (autoUpdate) {
            FtnnLog.i("OperateCenter", "Autoupdae has been adapted, and manual update is forbit.");
        } else {
            UpgradeController.getInstance(context).checkUpgrade(listener);
        }
    }

    /**
     * Download upgrade package
     * 
     * @param context
     *            Context
     * @param listener
     *            Callback when download upgrade package complete
     */
    public void doDownload(Context context, Callbacks.OnDownloadListener listener) {
        UpgradeController.getInstance(context).download(listener);
    }

    /**
     * Launch package install window
     * 
     * @param context
     */
    public void doInstall(Context context) {
        UpgradeController.getInstance(context).installUpgrade();
    }

    /**
     * Initialize 4399 Android platform operate environment
     * 
     * @param activity
     * @param listener
     *            Callback when recharge event callback from game, such as
     *            recharge success, failure etc
     */
    public void init(Activity activity, SingleRechargeListener listener) {

        // Forces the console type whatever an earlier Builder applied, since the config's
        // setGameType has no range check.
        OperateCenterConfig.getConfig().setGameType(OperateCenterConfig.GAME_TYPE_CONSOLE);

        SdkContext.getInstance().init(activity);

        // All three helpers are created before start so that the completion callback can use them.
        bootstrap = new UdidTask(activity);
        dataCollector = new DataCollector(activity);
        rechargeHelper = new RechargeHelper(activity, listener);

        bootstrap.start(new Callbacks.InitCallback() {

            @Override
            public void onConfigReady(JSONObject data) {

                // Runs only after the UDID task finishes; recharge, data collection and the
                // upgrade check all start from that task's JSON data.
                rechargeHelper.init(data);
                dataCollector.start(data);
                UpgradeController.getInstance(activity).autoCheckUpgrade();
            }
        });

    }

    /**
     * Recharge
     * <p>
     * Using {@link SingleRechargeListener} to receive recharge result
     * 
     * @param context
     * @param price
     *            Recharge amount
     * @param outTradeNo
     */
    public void recharge(Context context, String price, String outTradeNo) {

        // Throws a NullPointerException if init has not run, because rechargeHelper is assigned
        // there.
        rechargeHelper.recharge(context, price, outTradeNo);
    }

    public void recharge(Context context, String price, String outTradeNo, String exceptNum) {
        rechargeHelper.recharge(context, price, outTradeNo, exceptNum);
    }

    /**
     * Passed only to RechargeHelper; the supportExcess field of OperateCenterConfig is not touched
     * here.
     */
    public void setSupportExcess(boolean supportExcess) {
        rechargeHelper.setSupportExcess(supportExcess);
    }
}

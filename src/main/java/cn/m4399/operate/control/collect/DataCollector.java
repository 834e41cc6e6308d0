/*
 * Starts and stops the app-state and heartbeat reporting. Each reporter gets its own single-thread
 * scheduled executor, so a blocking POST in one never delays the other's ticks. start reads both
 * periods from a config JSON, schedules both reporters with no initial delay, and then registers a
 * receiver. The receiver forwards screen-off and unlock events to the state reporter as markers.
 * stop shuts the executors down and unregisters the receiver, and it does nothing for parts that
 * were never started.
 */
package cn.m4399.operate.control.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Recorder and reporter of the game state
 *
 */
public class DataCollector {

    /**
     * Registration and unregistration both go through getApplicationContext() of this context, so
     * the same context holds the receiver.
     */
    protected Context context;
    // report life state periodically
    AppStateReporter stateReporter;

    HeartbeatReporter heartbeatReporter;

    ScheduledExecutorService stateExecutor;
    ScheduledExecutorService heartbeatExecutor;

    private GameStateBroadcastReceiver receiver;

    public DataCollector(Context context) {
        this.context = context;

        stateReporter = new AppStateReporter(this.context);
        heartbeatReporter = new HeartbeatReporter(this.context);
    }

    /**
     * Screen off and screen on, when to unlock keyguard
     */
    private void registerScreenReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // ACTION_USER_PRESENT is sent when the keyguard is dismissed, so turning the screen on
        // without unlocking produces no marker.
        iFilter.addAction(Intent.ACTION_USER_PRESENT);

        receiver = new GameStateBroadcastReceiver();
        if (receiver != null)
            context.getApplicationContext().registerReceiver(receiver, iFilter);
    }

    public void stop() {
        // the reports stop with the collector
        if (stateExecutor != null) {
            // shutdownNow also interrupts a report that is running, and no further ticks run after
            // it.
            stateExecutor.shutdownNow();
            heartbeatExecutor.shutdownNow();
        }
        if (receiver != null) {
            try {
                // the receiver was registered on the application context
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                // unregisterReceiver throws if the receiver is no longer registered. That case is
                // logged and the reference is cleared anyway.
                FtnnLog.v("This broadcast receiver had already unregisted!");
            }
            receiver = null;
        }
    }

    public void start(JSONObject object) {
        // Both periods are in seconds, with 20 and 5 passed to str2Int as fallbacks. For example,
        // a config with heartbeat "30" gives a 30-second heartbeat period.
        int hbInterval = StringUtils.str2Int(object.optString("heartbeat"), 20);
        int scInterval = StringUtils.str2Int(object.optString("interval_time"), 5);
        FtnnLog.v("hbInterval : " + hbInterval + ", scInterval: " + scInterval);

        stateExecutor = Executors.newScheduledThreadPool(1);
        heartbeatExecutor = Executors.newScheduledThreadPool(1);

        // An initial delay of 0 makes the first runs immediate, so the launch state is reported
        // straight away. scheduleAtFixedRate throws for a period of zero or less.
        heartbeatExecutor.scheduleAtFixedRate(heartbeatReporter, 0, hbInterval, TimeUnit.SECONDS);
        stateExecutor.scheduleAtFixedRate(stateReporter, 0, scInterval, TimeUnit.SECONDS);

        registerScreenReceiver();
    }

    /**
     * Receive screen off and unlock keyguard broadcast.
     *
     */
    public class GameStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread and only records a marker. The state reporter handles it on
            // its next tick, up to one state period later.
            String intentAction = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(intentAction)) {
                stateReporter.setState("SCREEN_OFF");
                FtnnLog.v("Screen off...");

            } else if (Intent.ACTION_USER_PRESENT.equals(intentAction)) {
                stateReporter.setState("SCREEN_UNLOCK");
                FtnnLog.v("Unlock keyguard...");
            }
        }
    }
}

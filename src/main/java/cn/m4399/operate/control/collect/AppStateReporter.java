/*
 * Runs on a fixed schedule to track the app's lifecycle state in the static appState and post each
 * state change to a collection endpoint. Each action it reports is also copied into
 * HeartbeatReporter.sharedState, which decides whether heartbeats are sent. The screen receiver
 * calls setState with SCREEN_OFF or SCREEN_UNLOCK markers. The next run() turns a marker into a
 * resign report or a re-resolved state. Otherwise run() derives the state from the process
 * importance and reports only when it differs from appState.
 */
package cn.m4399.operate.control.collect;

import android.app.ActivityManager;
import android.content.Context;

import cn.m4399.operate.device.SdkContext;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Record the game state, then report game state periodically.
 *
 */
public class AppStateReporter implements Runnable {
    public static int reportInterval = 5;
    private Context mContext;
    /**
     * True once a SCREEN_OFF marker has been handled and false again on SCREEN_UNLOCK; while true,
     * resolveState returns resign without looking at processes.
     */
    private boolean screenOff;
    private ActivityManager activityManager;

    /**
     * Static, so it is shared by every instance. It holds either the last reported action or a
     * receiver marker waiting for the next run(). It starts at launch so the first tick reports
     * the launch.
     */
    static String appState = "APP_DID_FINISH_LAUNCHING";

    public AppStateReporter(Context context) {
        mContext = context;
        activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
    }

    private void cacheState(String state) {
        // Written before the network call, so heartbeat gating follows the attempted action
        // whether or not the post succeeds.
        HeartbeatReporter.sharedState = state;
    }

    /**
     * Posts the action and the device JSON as a UTF-8 form. Any exception is printed and
     * swallowed, so callers update appState whatever the outcome. The response body is logged only
     * on HTTP 200.
     */
    private void reportState(String action) {
        cacheState(action);

        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("http://m.gameapi.example/openapi/collect-single.html");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        HttpResponse response;
        try {
            params.add(new BasicNameValuePair("action", action));
            params.add(new BasicNameValuePair("device", SdkContext.getInstance().buildJsonParamsWithUid()));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            response = client.execute(post);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                FtnnLog.v(appState + "====>" + action + ": "
                        + EntityUtils.toString(response.getEntity()) + " at "
                        + System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each call builds its own client, so its connections are released here on every path,
            // including after an exception.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Looks up this app's process by package name and maps its importance to a state. If no
     * process matches, procStatus stays 0 and falls to the default, which means resign.
     */
    private final String resolveState() {
        String state = "APP_WILL_RESIGN_ACTIVE";
        if (screenOff) {
            return state;
        }

        int procStatus = 0;
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (info.processName.equals(mContext.getPackageName())) {
                procStatus = info.importance;
                break;
            }

        }

        // APP_DID_BECOME_ACTIVE, APP_WILL_RESIGN_ACTIVE
        // raw process importance values: 100, 130 and 200 count as active
        switch (procStatus) {
        // These match the platform's foreground, perceptible and visible importance levels. For
        // example, importance 100 yields APP_DID_BECOME_ACTIVE.
        case 100:
        case 130:
        case 200:
            state = "APP_DID_BECOME_ACTIVE";
            break;

        // Service, background and empty importance levels, and every other value, yield resign.
        // For example, 400 yields APP_WILL_RESIGN_ACTIVE.
        case 300:
        case 400:
        case 500:
            state = "APP_WILL_RESIGN_ACTIVE";
            break;

        default:
            state = "APP_WILL_RESIGN_ACTIVE";
        }
        return state;
    }

    private void reportLaunch() {
        reportState("APP_DID_FINISH_LAUNCHING");
        // Set to active without checking. If the app is not actually in front, the next regular
        // tick resolves resign, sees the difference and reports it.
        appState = "APP_DID_BECOME_ACTIVE";
    }

    private void reportResignActive() {
        reportState("APP_WILL_RESIGN_ACTIVE");
        appState = "APP_WILL_RESIGN_ACTIVE";
    }

    private void reportBecomeActive() {
        reportState("APP_DID_BECOME_ACTIVE");
        appState = "APP_DID_BECOME_ACTIVE";

    }

    /**
     * Called by receiver to set state while screen off or unlock keyguard.
     */
    public void setState(String state) {
        appState = state;
    }

    @Override
    public void run() {
        // Branch order matters. A pending launch is handled first, then the screen markers, and
        // only then regular polling.
        if (appState.equals("APP_DID_FINISH_LAUNCHING")) {

            reportLaunch();
        } else if (appState.equals("SCREEN_OFF")) {
            screenOff = true;

            // This also stores resign in appState. Later ticks then take the polling branch, where
            // resolveState returns resign because screenOff is true, so nothing is sent again.
            reportResignActive();
        } else if (appState.equals("SCREEN_UNLOCK")) {
            screenOff = false;

            // screenOff was cleared just above, so this resolves from the real process importance.
            String dst = resolveState();
            if (dst.equals("APP_DID_BECOME_ACTIVE")) {
                reportBecomeActive();
            } else {
                // No report is sent here. The app stays recorded as resigned until a later tick
                // finds it active.
                appState = "APP_WILL_RESIGN_ACTIVE";
            }
        } else {
            // Example: appState is active and the app moves to background importance 400. dst is
            // then resign, so resign is posted and stored, and following ticks match and post
            // nothing.
            String dst = resolveState();
            if (!appState.equals(dst)) {
                reportState(dst);
                appState = dst;
            }
        }
    }
}

/*
 * Posts an APP_HEARTBEAT action with the device JSON each time it is run, but only while
 * sharedState says the app is launched or active. sharedState is written by AppStateReporter
 * whenever it reports a state, so heartbeats pause after a resign report and resume after an
 * active one.
 */
package cn.m4399.operate.control.collect;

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
 * Heart-beat report
 *
 */
public class HeartbeatReporter implements Runnable {
    /**
     * Static so the state reporter can write it from its executor thread while this reporter reads
     * it from another.
     */
    public static String sharedState = "APP_DID_FINISH_LAUNCHING";

    public HeartbeatReporter(Context context) {
    }

    /**
     * Builds a new client per call and shuts its connections down in finally. Failures are printed
     * and swallowed, and the response body is logged only on HTTP 200.
     */
    private void sendHeartbeat() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("http://m.gameapi.example/openapi/collect-single.html");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        HttpResponse response;
        try {
            params.add(new BasicNameValuePair("action", "APP_HEARTBEAT"));
            params.add(new BasicNameValuePair("device", SdkContext.getInstance().buildJsonParamsWithUid()));

            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            response = client.execute(post);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                FtnnLog.v("HeartBeat",
                        EntityUtils.toString(response.getEntity()) + " at: "
                                + System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    public void run() {
        // Any other value, such as APP_WILL_RESIGN_ACTIVE, skips the heartbeat for this tick.
        if (sharedState.equals("APP_DID_FINISH_LAUNCHING")
                || sharedState.equals("APP_DID_BECOME_ACTIVE")) {
            sendHeartbeat();
        }
    }
}

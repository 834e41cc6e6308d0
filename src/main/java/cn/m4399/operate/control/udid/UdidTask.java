/*
 * Tries to get a device UDID from a service in another package, then starts a preload fetch of the
 * SDK config. The service is bound only when the shared device info has no UDID yet. A result, a
 * bind or connect error, or a 1500 ms timeout each go through the handler, which stores the UDID
 * (or an empty string), unbinds and fetches the config. The finished flag, set on unbind, lets a
 * late message of any kind be ignored once one has been handled.
 */
package cn.m4399.operate.control.udid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import cn.m4399.operate.device.SdkConfigLoader;
import cn.m4399.operate.device.SdkContext;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import com.m4399.gamecenter.service.aidl.ISdkTaskCallback;
import com.m4399.gamecenter.service.aidl.ITaskBinder;

import org.json.JSONObject;

public class UdidTask {
    private final int MSG_RESULT = 0;
    private final int MSG_ERROR = 1;
    private final int MSG_TIMEOUT = 2;

    UdidServiceConnection connection;
    private Callbacks.InitCallback callback;
    private SdkConfigLoader configLoader;
    private Context appContext;
    /**
     * This handler uses the looper of the thread that constructs the task, so all three outcomes
     * are handled one at a time on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        private void unbind() {
            finished = true;
            // Service may be unbound twice, so check validity.
            try {
                // Also reached after a failed bind, where unbindService can throw because nothing
                // was bound; the catch lets the config fetch still go ahead.
                appContext.unbindService(connection);
            } catch (Exception e) {
                FtnnLog.v("Service may be unbound already!");
            }
        }

        // XXX, udid acquiring flux:
        // start service, waiting...
        // |-get fail \ error \ timeout, pre-init config
        // |-get udid, then pre-int config
        @Override
        public boolean handleMessage(Message msg) {
            // Once one outcome has been handled, a late one must not fetch the config again.
            if (finished) {
                return false;
            }
            if (msg.what == MSG_RESULT) {
                String udid = (String) msg.obj;
                if (StringUtils.isEmpty(udid)) {
                    SdkContext.getInstance().getDeviceInfo().setUdid("");
                } else {
                    // Filter junk id.
                    if (!udid.startsWith("1000")) {
                        SdkContext.getInstance().getDeviceInfo().setUdid(udid);
                    }
                }

                unbind();
                loadSdkConfig();
            } else if (msg.what == MSG_ERROR) {
                SdkContext.getInstance().getDeviceInfo().setUdid("");
                unbind();
                loadSdkConfig();
            } else if (msg.what == MSG_TIMEOUT) {
                FtnnLog.v("Read udid timeout...?: "
                        + SdkContext.getInstance().getDeviceInfo().getUdid());
                if (!finished) {
                    SdkContext.getInstance().getDeviceInfo().setUdid("");
                    unbind();
                    loadSdkConfig();
                }
            }
            return false;
        }
    });
    private boolean finished;
    ITaskBinder taskBinder;

    public UdidTask(Context context) {
        configLoader = new SdkConfigLoader(context);
        // Get an application context.
        appContext = context.getApplicationContext();
    }

    /**
     * Preload mode skips the cache on failure, so onConfigReady runs only when the server returns
     * a config.
     */
    private void loadSdkConfig() {
        configLoader.fetch(true, new SdkConfigLoader.ConfigCallback() {

            @Override
            public void onConfigLoaded(JSONObject config) {
                callback.onConfigReady(config);
            }

            @Override
            public void onConfigFailed() {
                FtnnLog.i("Failed to pre-init sdk config...");
            }
        });
    }

    public void start(Callbacks.InitCallback callback) {
        this.callback = callback;

        // A stored empty string counts as already resolved, so a later start goes straight to the
        // config fetch without binding.
        if (SdkContext.getInstance().getDeviceInfo().getUdid() == null) {
            connection = new UdidServiceConnection();
            Intent intent = new Intent("com.m4399.gamecenter.aidl.channel.service");
            intent.setPackage("com.m4399.gamecenter");
            if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                mHandler.obtainMessage(MSG_ERROR).sendToTarget();
                FtnnLog.d("Unable to start game center channel service...");
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 1500);
            }
        } else {
            loadSdkConfig();
        }
    }

    private class UdidServiceConnection implements ServiceConnection {

        /**
         * Posts the UDID to the handler rather than acting on the binder thread, then unregisters
         * itself so it fires once.
         */
        private ISdkTaskCallback callback = new ISdkTaskCallback.Stub() {

            @Override
            public void onGetUdid(String udid) throws RemoteException {
                FtnnLog.d("onGetUdId: " + udid);
                mHandler.obtainMessage(MSG_RESULT, udid).sendToTarget();
                taskBinder.unregisterCallback(callback);
            }
        };

        @Override
        public void onServiceConnected(ComponentName name, final IBinder binder) {
            taskBinder = ITaskBinder.Stub.asInterface(binder);
            try {
                // The callback is registered before stop is called. Any remote failure is reported
                // as MSG_ERROR, so the handler moves on instead of waiting for the timeout.
                taskBinder.registerCallback(callback);
                taskBinder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                FtnnLog.i("Game center has no such service...");
                mHandler.obtainMessage(MSG_ERROR).sendToTarget();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}

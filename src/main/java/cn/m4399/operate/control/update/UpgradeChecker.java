/*
 * Checks for a newer app version on a new background thread. It reads the installed APK path,
 * hashes that file, and picks a storage directory (external GameSDK folder or internal cache). It
 * then posts the device JSON, version code and hash to the upgrade endpoint. Every outcome is
 * wrapped in a CheckResult and handed to the callback through the supplied Handler, so the
 * callback runs on that handler's looper. A failure in the APK or storage steps stops the check
 * with a storage-error result, and a null network response gives a network-error result.
 */
package cn.m4399.operate.control.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Handler;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.device.SdkContext;
import cn.m4399.operate.model.CheckResult;
import cn.m4399.operate.util.Md5Utils;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;
import cn.m4399.recharge.utils.common.network.HttpStack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Check whether a new version is available.
 *
 */
public class UpgradeChecker {
    protected Context mContext;
    private CheckCallback callback;
    /**
     * Performs the upgrade request and returns the parsed JSON, or null, which is taken as a
     * network error.
     */
    private final HttpStack httpStack;
    private final Executor callbackExecutor;

    /**
     * apkPath, storageDir and apkMd5 are filled in that order during a check. They are null until
     * then, so getApkPath returns null before a check has loaded the APK info.
     */
    private String apkPath;
    private String storageDir;
    private String apkMd5;

    /**
     * This interface is used to deliver the context of new version.
     *
     */
    public interface CheckCallback {
        public void onResult(CheckResult result);
    }

    public UpgradeChecker(Context context, CheckCallback callback, final Handler handler) {
        mContext = context;
        this.callback = callback;
        httpStack = HttpStack.newHttpStack();
        // Wraps handler.post so every delivered result runs on the handler's looper thread rather
        // than on the check thread.
        callbackExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public void start() {
        // Each call starts a separate thread and a full check.
        new CheckThread().start();
    }

    private void deliverResult(final CheckResult result) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    private boolean loadApkInfo(Context context) {
        // sourceDir is the path of the installed APK file, which is then hashed for the request.
        ApplicationInfo appInfo = SystemUtils.getAppInfo(context);
        if (appInfo != null) {
            apkPath = appInfo.sourceDir;
            return true;
        } else {
            return false;
        }
    }

    private class CheckThread extends Thread implements Runnable {
        @Override
        public void run() {
            // With no target Runnable, Thread.run does nothing, so all the work happens in
            // checkUpgrade.
            super.run();
            checkUpgrade();
        }
    }

    private void checkUpgrade() {
        // Short-circuit order matters: the hash needs apkPath, so it runs only after loadApkInfo
        // succeeds. Either failure returns a storage error without touching the network.
        if (!loadApkInfo(mContext) || !computeApkMd5()) {
            // initialize apk upgrade error
            deliverResult(new CheckResult(UpgradeInfo.APK_CHECK_STORAGE_ERROR,
                    "m4399_ope_check_storage_error"));
            return;
        }

        if (prepareStorage()) {
            requestUpgrade();
        } else {
            // something was wrong when prepare storage
            deliverResult(new CheckResult(UpgradeInfo.APK_CHECK_STORAGE_ERROR,
                    "m4399_ope_check_storage_error"));
        }
    }

    public String getApkPath() {
        return apkPath;
    }

    private boolean computeApkMd5() {
        // The hash is computed only for a non-empty path to a file that exists and is readable.
        // Otherwise the check fails.
        if (!StringUtils.isEmpty(apkPath)) {
            File source = new File(apkPath);
            if ((source != null) && source.exists() && source.canRead()) {
                apkMd5 = Md5Utils.getFileMd5(source);
                return true;
            }
        }
        return false;
    }

    /**
     * Prepare the directory where the patch or new apk is stored.
     */
    private boolean prepareStorage() {
        boolean setupSuccess = true;

        if (FtnnIOUtils.checkExternalStorage()) {
            storageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/GameSDK";
        } else {
            // The fallback is the app's internal cache directory, which already exists, so the
            // mkdir branch does not run for it.
            storageDir = mContext.getCacheDir().getAbsolutePath();
        }

        File storage = new File(storageDir);
        // A directory that already exists counts as success. mkdir creates only the last path
        // segment, so a missing parent makes setup fail.
        if (storage != null && !storage.exists()) {
            if (storage.mkdir()) {
                FtnnLog.v("Check Storage finished, patch or new apk storage at "
                        + storageDir);
            } else {
                setupSuccess = false;
            }
        }
        return setupSuccess;
    }

    /**
     * Request HTTP to get APK upgrade information
     * 
     */
    private void requestUpgrade() {
        SdkContext sdk = SdkContext.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("device", sdk.buildJsonParamsWithUid());
        // The running game's version code comes from SdkContext.
        params.put("versioncode", String.valueOf(sdk.getGameInfo().getVersionCode()));
        params.put("md5File", apkMd5);

        JSONObject result = httpStack.performRequest(
                "http://m.gameapi.example/openapi/check-upgrade.html", params);
        FtnnLog.v("check update context, params: " + params + ", result: "
                + result);

        if (result == null) {
            // A null response is reported with the fixed code 17 and a network-error message key.
            deliverResult(new CheckResult(17,
                    "m4399_ope_update_result_network_error"));
        } else {
            // The result carries both the storage directory and the server's JSON.
            deliverResult(new CheckResult(storageDir, result));
        }
    }

    public static boolean isAutoCheckEnabled() {
        // Reads the upgrade switch from the game info held by SdkContext.
        return SdkContext.getInstance().getGameInfo().isUpgradeEnabled();
    }
}

package cn.m4399.operate.model.callback;

import cn.m4399.operate.UpgradeInfo;

import org.json.JSONObject;

/**
 * Callbacks of the operate SDK.
 */
public class Callbacks {

    /** Called once the game config has been loaded, with its result object. */
    public interface InitCallback {
        void onConfigReady(JSONObject config);
    }

    /** Receives the result of an upgrade check. */
    public interface OnCheckFinishedListener {
        void onCheckResponse(UpgradeInfo info);
    }

    /** Receives the progress and result of an upgrade download. */
    public interface OnDownloadListener {
        void onDownloadStart();

        void onDownloadProgress(long progress, long total);

        void onDownloadSuccess();

        void onDownloadFail(int code, String msg);
    }
}

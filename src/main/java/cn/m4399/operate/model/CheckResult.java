/*
 * Turns the check-update JSON into a status code, a message and, when an update exists, a
 * GameUpgradeInfo; toUpgradeInfo then flattens that into the public UpgradeInfo. The no-update
 * branch also clears leftover downloads from the save directory. Building a GameUpgradeInfo may
 * delete stale files itself.
 */
package cn.m4399.operate.model;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.File;

import org.json.JSONObject;

/**
 * Wrapper of the response of <code>/checkapk</code>
 */
public class CheckResult {

    // The code of check api
    private final String noUpdateCode = "101";
    private final String hasUpdateCode = "100";
    // the code of check error from check api.
    private final String updateFailCode = "87";
    private final String checkErrorCode = "86";

    // The params as the response of check update
    private int code = -1;
    private String message = "";
    private GameUpgradeInfo upgradeInfo = null;

    // Construct fields when no need to check update.
    public CheckResult() {

    }

    // Construct fields when errors.
    public CheckResult(int state, String message) {
        code = state;
        // Here message is a resource key, resolved to its text.
        this.message = FtnnRes.RStringStr(message);
    }

    /**
     * Parse the target json response
     * 
     * @param apkPath
     *            the directory holding the downloaded files.
     * @param json
     *            the result of checkupdate.
     */
    public CheckResult(String apkPath, JSONObject json) {
        String apiCode = json.optString("code");
        String apiMessage = json.optString("message");
        JSONObject result = json.optJSONObject("result");

        if (noUpdateCode.equals(apiCode)) {
            // no need to update
            code = UpgradeInfo.APK_CHECK_NO_UPDATE;
            message = apiMessage;
            // Stale files from an earlier update are removed once the server says none is needed.
            deleteOldFiles(apkPath);
        } else if (hasUpdateCode.equals(apiCode)) {
            code = UpgradeInfo.APK_CHECK_NEED_UPDATE;
            message = apiMessage;
            upgradeInfo = new GameUpgradeInfo(apkPath, result);
        } else if (updateFailCode.equals(apiCode)) {
            code = 2;
            message = apiMessage;
        } else if (checkErrorCode.equals(apiCode)) {
            code = 16;
            message = apiMessage;
            // The result's own message is appended after a comma, so "a" and "b" give "a, b".
            if (result != null && !result.isNull("message"))
                message += ", " + result.optString("message");
        } else {
            // Any unknown code ends here with a local message, including a missing one, which
            // optString reads as an empty string.
            code = 17;
            message = FtnnRes.RStringStr("m4399_ope_update_result_check_error");
        }
    }

    /**
     * Deletes only plain files ending in .patch, .apk or meta, which covers the .upgrade_meta
     * record. Subdirectories are untouched, and a missing or unreadable directory yields null and
     * skips the loop.
     */
    private void deleteOldFiles(String rootPath) {
        File dir = new File(rootPath);
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                String path = file.getPath();
                if (path.endsWith(".patch") || path.endsWith(".apk")
                        || path.endsWith("meta")) {
                    file.delete();
                }
            }
        }
    }

    public GameUpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public UpgradeInfo toUpgradeInfo() {
        UpgradeInfo info = null;

        // Without upgrade details, only the code and message are passed on.
        if (null == upgradeInfo) {
            info = new UpgradeInfo(code, message);
        } else {
            // The first size is what will actually be downloaded: the patch size for a patch,
            // otherwise the full size, which is also passed as the second size.
            String patchSize = upgradeInfo.isPatch() ? upgradeInfo
                    .getPatchSize() : upgradeInfo.getSize();
            boolean isCompel = upgradeInfo.isCompel();
            boolean haveLocalApk = upgradeInfo.hasLocalApk();
            info = new UpgradeInfo(code, message, upgradeInfo.getUpgradeType(),
                    upgradeInfo.getVersion(),
                    String.valueOf(upgradeInfo.getVersionCode()),
                    upgradeInfo.getUpdateInfo(), upgradeInfo.getDate(),
                    patchSize, upgradeInfo.getSize(), isCompel, haveLocalApk);
        }

        return info;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CheckApkResult: [ " + code + ", " + message + ", "
                + upgradeInfo + "]";
    }

}

/*
 * Parses one update entry of the check response and decides what on disk can be reused. The
 * constructor reads the fields, picks patch or full apk by whether a patch url is present, and
 * builds the target path in the save directory. It then checks the local files: a built apk counts
 * as usable only if its version code and md5 match. Otherwise files are kept only when the
 * .upgrade_meta record holds the expected md5, meaning a download of that same file was under way;
 * everything else is deleted so the next download starts fresh.
 */
package cn.m4399.operate.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.util.Md5Utils;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnTimeUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

// Wrapper result of checkapk api
public class GameUpgradeInfo implements Serializable {
    private int versionCode;
    // Gen after parsing 'patch'
    private int upgradeType;
    private String filePath;
    private String saveDir;
    // Whether have cached file or not
    private boolean hasLocalApk;

    // a column from json
    private String id;
    private String packageName;
    private String version;
    private String date;
    private int compel;
    private String updateInfo;

    // md5 about apk
    private String md5;
    private String downloadUrl;

    // md5 about patch
    private String patchMd5;
    private String patchUrl;

    // Size of patch file
    private String patchSize;

    // Size of apk file, as text
    private String size;
    private long sizeByte;

    public GameUpgradeInfo(String apkPath, JSONObject result) {
        id = result.optString("id");
        packageName = result.optString("packag");
        version = result.optString("version");
        versionCode = result.optInt("versioncode");
        date = FtnnTimeUtils.formatDate(result.optInt("dateline"));
        compel = result.optInt("is_compel");
        updateInfo = result.optString("update_info");
        md5 = result.optString("md5_file");
        size = result.optString("size");
        sizeByte = result.optLong("size_byte");
        downloadUrl = result.optString("downurl");
        patchUrl = result.optString("patch");
        patchSize = result.optString("patchSize");
        patchMd5 = result.optString("patchMd5");
        saveDir = apkPath;

        // Order matters: the file path depends on the upgrade type, and the local checks depend on
        // both.
        computeUpgradeType();
        buildFilePath(apkPath);
        if (isPatch()) {
            checkPatchFile(filePath);
        } else {
            // For a full apk the target itself is the apk, so it is checked directly.
            hasLocalApk = isLocalApkValid(filePath);
            if (!hasLocalApk && !isMd5Recorded(md5)) {
                deleteFile(filePath);
            }
        }
    }

    /**
     * Deletes the given file and, whenever it exists, the meta record, since that record describes
     * whichever download was in progress.
     */
    private void deleteFiles(File f) {
        if (f != null && f.exists()) {
            f.delete();
        }
        File meta = new File(saveDir + "/.upgrade_meta");
        if (meta != null && meta.exists()) {
            meta.delete();
        }
    }

    // 0-apk 1-patch
    private void computeUpgradeType() {
        // An empty patch url, which is what optString gives when the field is missing, means a
        // full apk.
        upgradeType = StringUtils.isEmpty(patchUrl) ? UpgradeInfo.UPGRADE_TYPE_APK : UpgradeInfo.UPGRADE_TYPE_PATCH;
    }

    // Get the path for saving new resource.
    private void buildFilePath(String path) {
        StringBuilder builder = new StringBuilder();
        builder.append(path).append("/");
        // For example, save dir /d and package com.x give /d/com.x.apk.patch for a patch and
        // /d/com.x.apk otherwise; the patch name with .patch removed is where the built apk goes.
        builder.append(packageName).append(isPatch() ? ".apk.patch" : ".apk");
        filePath = builder.toString();
    }

    private boolean isLocalApkValid(String filePath) {
        boolean ret = true;
        File apk = new File(filePath);
        if (apk != null && apk.exists()) {
            // The apk's own manifest is read without installing it, through the app context from
            // the global config.
            PackageManager pm = OperateCenterConfig.getConfig().getAppContext()
                    .getPackageManager();
            PackageInfo pkgInfo = pm.getPackageArchiveInfo(filePath, 0);
            // The version check comes first, so the md5 is hashed only for an apk of the right
            // version.
            if (null != pkgInfo && pkgInfo.versionCode == versionCode) {
                // check md5
                String localApkMd5 = Md5Utils.getFileMd5(apk);
                FtnnLog.v("GameUpgradeInfo", "localApkMd5: " + localApkMd5
                        + ", onlineApkMd5: " + md5);

                // Whether md5 of existed apk is the same as remote
                if (md5.equals(localApkMd5)) {
                    return ret;
                }
            }
        }

        // A missing file, an unparsable archive, another version code or another md5 all give
        // false.
        ret = false;
        return ret;
    }

    private void checkPatchFile(String apkPath) {
        // Every ".patch" in the path is removed, giving the built-apk path that PatchUpgradeTask
        // writes.
        String localApk = apkPath.replace(".patch", "");
        hasLocalApk = isLocalApkValid(localApk);
        // If patch is valid, keep apk
        if (!hasLocalApk && !isMd5Recorded(patchMd5)) {
            // The apk file will be build from "patch", not update directly
            // with "apk" file.
            deleteFile(apkPath);
            // Both the patch and any built apk are deleted, along with the meta record, because
            // neither belongs to this update.
            deleteFile(localApk);
        }
    }

    private void deleteFile(String path) {
        File f = new File(path);
        deleteFiles(f);
    }

    private boolean isMd5Recorded(String md5) {
        boolean ret = false;
        if (md5 != null) {
            // The meta file holds the md5 that UpgradeTask wrote when it started the download; a
            // match means the file on disk is a partial download of this same target.
            File mf = new File(saveDir + "/.upgrade_meta");
            String localMd5 = FtnnIOUtils.readFile(mf);
            FtnnLog.v("GameUpgradeInfo", "md5: localMd5 = " + md5 + ": "
                    + localMd5);

            ret = md5.equals(localMd5);
        }

        return ret;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isPatch() {
        return upgradeType == UpgradeInfo.UPGRADE_TYPE_PATCH;
    }

    public long getSizeByte() {
        return sizeByte;
    }

    public boolean hasLocalApk() {
        return hasLocalApk;
    }

    // --------------------------------------------------------------
    // Getters
    // --------------------------------------------------------------

    public final String getMd5() {
        return md5;
    }

    public final String getPatchMd5() {
        return patchMd5;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final String getPatchUrl() {
        return patchUrl;
    }

    public final String getFilePath() {
        return filePath;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public final String getDate() {
        return date;
    }

    public final String getUpdateInfo() {
        return updateInfo;
    }

    public final String getPatchSize() {
        return patchSize;
    }

    public final String getSize() {
        return size;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public final String getVersion() {
        return version;
    }

    public boolean isCompel() {
        // Only a value of 1 makes the update compulsory; a missing field reads as 0.
        return compel == 1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GameUpgradeInfo: [");
        sb.append(this.id).append(", ");
        sb.append(this.packageName).append(", ");
        sb.append(this.version).append(", ");
        sb.append(this.versionCode).append(", ");
        sb.append(this.date).append(", ");

        sb.append("(update info)").append(this.updateInfo).append(", ");
        sb.append("(isCompel)").append(this.compel).append(", ");

        sb.append(this.md5).append(",");
        sb.append(this.downloadUrl).append(",");
        sb.append(this.size).append(",");
        sb.append(this.sizeByte).append(", ");

        sb.append("(haveLocalApk)").append(this.hasLocalApk).append(", ");
        sb.append(this.patchMd5).append(",");
        sb.append(this.patchSize).append(", ");
        sb.append(this.patchUrl).append(", ");

        sb.append(this.filePath).append("]");

        return sb.toString();
    }
}

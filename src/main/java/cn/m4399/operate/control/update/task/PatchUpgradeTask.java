/*
 * Installs an update built from a binary patch. When a valid rebuilt apk is already on disk it is
 * installed directly. Otherwise the downloaded patch at savePath is applied to the given old apk
 * on a background thread, and the result is installed. The rebuilt apk always sits at savePath
 * with ".patch" removed, and cleanUp deletes both files along with the shared meta record.
 */
package cn.m4399.operate.control.update.task;

import android.content.Context;

import cn.m4399.operate.control.update.BSpatch;

import java.io.File;
import java.io.IOException;

public class PatchUpgradeTask extends UpgradeTask {

    public PatchUpgradeTask(Context context, String dir,
            String path, String url, String md5, boolean hasLocalSrc) {
        super(context, dir, path, url, md5, hasLocalSrc);
    }

    private void downloadAndPatch(final String oldApk) {
        // Patching and install run on a new thread, so startUpgrade returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File newPackage = null;
                // For example, "/dir/pkg.apk.patch" becomes "/dir/pkg.apk".
                String newApkPath = savePath.replace(".patch",
                        "");
                newPackage = new File(newApkPath);
                if (newPackage != null && newPackage.exists()) {
                    newPackage.delete();
                }

                try {
                    newPackage.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                new BSpatch().applyPatch(oldApk, savePath,
                        newApkPath);

                installApk(newApkPath);
            }
        }).start();
    }

    @Override
    public void startUpgrade(String originPath) {
        // localSrc comes from GameUpgradeInfo, which sets it only when that apk exists with the
        // expected version code and md5.
        if (localSrc) {
            String apkPath = savePath.replace(".patch", "");
            installApk(apkPath);
        } else {
            downloadAndPatch(originPath);
        }
    }

    @Override
    public void cleanUp() {
        super.cleanUp();

        File patch = new File(savePath);
        if (patch != null && patch.exists()) {
            patch.delete();
        }

        File apk = new File(savePath.replace(".patch", ""));
        if (apk != null && apk.exists()) {
            apk.delete();
        }
    }
}

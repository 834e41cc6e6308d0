package cn.m4399.operate.control.update.task;

import android.content.Context;

import java.io.File;

public class ApkUpgradeTask extends UpgradeTask {

    public ApkUpgradeTask(Context context, String dir,
            String path, String url, String md5, boolean hasLocalSrc) {
        super(context, dir, path, url, md5, hasLocalSrc);
    }

    // The downloaded (or local) apk is installed as it is.
    @Override
    public void startUpgrade(String originPath) {
        installApk(savePath);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();

        File apk = new File(savePath);
        if (apk.exists()) {
            apk.delete();
        }
    }
}

/*
 * Drives one upgrade download. createTask picks the patch or full-apk subclass from a
 * GameUpgradeInfo. download writes the expected md5 to a .upgrade_meta file in rootDir, fetches
 * the file into savePath with a range request, and tells the listener whether the result matched
 * that md5. After success the caller hands over to the subclass's startUpgrade, which ends in
 * installApk. The meta record is how GameUpgradeInfo later tells a partial download of the same
 * target from a stale one, and cleanUp deletes it.
 */
package cn.m4399.operate.control.update.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.util.Md5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

/*
 * The task for upgrading. All upgrading operations are here. It tries to 
 * encapsulate different logics.  
 * 
 * download(Callbacks.OnDownloadListener): 
 * prepare and download the target file(patch or apk).
 * 
 * cancelDownload():
 * cancel the task of requesting something.
 * 
 * startUpgrade(String path): 
 * call this when patch is merged, or apk is downloaded.
 * 
 * installApk(String path): prompt the user to reinstall the package.
 * 
 */
public abstract class UpgradeTask {
    protected Context mContext;
    private AsyncHttpClient httpClient;
    protected String savePath;
    protected String downloadUrl;
    /**
     * The md5 of the file being downloaded; it is written to the meta record and checked against
     * the finished download.
     */
    protected String metaInfo;
    protected String rootDir;
    /**
     * Passed from GameUpgradeInfo.hasLocalApk, which is true when a file with the matching version
     * code and md5 already exists at the target.
     */
    protected boolean localSrc;

    public UpgradeTask(Context context, String rootDir, String savePath,
            String url, String md5, boolean hasLocalApk) {
        mContext = context;
        this.savePath = savePath;
        this.downloadUrl = url;
        this.rootDir = rootDir;
        metaInfo = md5;
        localSrc = hasLocalApk;
        httpClient = new AsyncHttpClient();
    }

    /**
     * Records the md5 first, then creates savePath only if it is absent, returning true only in
     * that case. An existing file is left as is so the range handler can continue from its length;
     * false is also returned when creation fails.
     */
    private boolean prepareTargetFile() {
        writeMeta();
        File target = new File(savePath);
        if (target != null && !target.exists()) {
            try {
                return target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    private void writeMeta() {
        FtnnIOUtils.writeFile(new File(rootDir + "/.upgrade_meta"), metaInfo);
    }

    private boolean matchesExpectedMd5(File f) {
        String fileMd5 = Md5Utils.getFileMd5(f);
        // The comparison ignores case, so an upper-case md5 from the server still matches; a null
        // hash counts as a mismatch.
        return fileMd5 != null && fileMd5.equalsIgnoreCase(metaInfo);
    }

    private void deleteMeta() {
        File f = new File(rootDir + "/.upgrade_meta");
        if (f != null && f.exists()) {
            f.delete();
        }
    }

    /**
     * isPatch decides the subclass. The patch task gets the patch url and md5, the other task gets
     * the full apk ones, and both get the same save dir, target path and local-apk flag.
     */
    public static UpgradeTask createTask(Context c, GameUpgradeInfo upgradeInfo) {
        boolean hasLocalApk = upgradeInfo.hasLocalApk();
        String path = upgradeInfo.getFilePath();
        UpgradeTask task;
        if (upgradeInfo.isPatch()) {
            String patchMd5 = upgradeInfo.getPatchMd5();
            String patchUrl = upgradeInfo.getPatchUrl();
            task = new PatchUpgradeTask(c,
                    upgradeInfo.getSaveDir(), path, patchUrl, patchMd5,
                    hasLocalApk);
        } else {
            String md5 = upgradeInfo.getMd5();
            String apkUrl = upgradeInfo.getDownloadUrl();
            task = new ApkUpgradeTask(c,
                    upgradeInfo.getSaveDir(), path, apkUrl, md5,
                    hasLocalApk);
        }

        return task;
    }

    /**
     * Make the file accessible for everyone.
     */
    private void makeFileAccessible(String p) {
        File file = new File(p);
        // From API 10 on, read and execute bits are set for all users through File; older systems
        // get a chmod 777 shell command instead.
        if (Build.VERSION.SDK_INT > 9) {
            file.setReadable(true, false);
            file.setExecutable(true, false);
        } else {
            String command = "chmod 777 " + p;
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------
    // Basic operations for upgrading.
    // ---------------------------------------------------------------

    // Download patch/apk file.
    public void download(final Callbacks.OnDownloadListener listener) {
        // Its return value is ignored: a fresh target and an existing one both go on to the
        // request.
        prepareTargetFile();
        httpClient.clearBasicAuth();

        File target = new File(savePath);
        FtnnLog.d("doDownload, " + downloadUrl);
        httpClient.get(mContext, downloadUrl, new RangeFileAsyncHttpResponseHandler(
                target) {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, File file) {
                FtnnLog.v("doDownload, dowload onFailure: " + throwable.getMessage());
                listener.onDownloadFail(statusCode, throwable.getLocalizedMessage());
            }

            @Override
            public void onProgress(int count, int total) {
                super.onProgress(count, total);
                FtnnLog.v("doDownload, onProgress, written:total = " + count
                        + ": " + total);
                listener.onDownloadProgress(count, total);
            }

            @Override
            public void onStart() {
                super.onStart();
                FtnnLog.v("doDownload, onStart...");
                listener.onDownloadStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                FtnnLog.d("doDownload, download patch(apk) onSuccess " + statusCode);
                // 200 OK, 206 partial content, 416 range not satisfiable (already complete)
                boolean done = statusCode == 200
                        || statusCode == 206
                        || statusCode == 416;
                // A 416 means the bytes asked for lie past the file's end, so the file already on
                // disk is checked, for example when a complete download is retried.
                if (done) {
                    // The handler may pass no file; in that case the target opened here is used.
                    File downloaded = file != null ? file : target;
                    if (matchesExpectedMd5(downloaded)) {
                        listener.onDownloadSuccess();
                    } else {
                        FtnnLog.v("doDownload, md5 mismatch for downloaded file");
                        // A mismatching file is removed so the next attempt starts from zero
                        // rather than appending to bad bytes.
                        if (downloaded.exists()) {
                            downloaded.delete();
                        }
                        listener.onDownloadFail(statusCode, FtnnRes.RStringStr("m4399_ope_check_md5_error"));
                    }
                } else {
                    FtnnLog.v("doDownload, abnormal circumstance in download progress : {"
                            + statusCode + "}");
                    listener.onDownloadFail(statusCode, FtnnRes.RStringStr("m4399_ope_update_result_download_error"));
                }
            }
        });
    }

    // Do the remaining job.
    public abstract void startUpgrade(String path);

    // Install the apk at the given path; returns 0 on success, -1 if the file is missing.
    public int installApk(String path) {
        int ret = -1;
        File apk = new File(path);
        // The activity starts in a new task because the stored context need not be an activity.
        if (apk != null && apk.exists() && apk.isFile()) {
            // The installer runs as another app, so the file is opened up to all users first.
            makeFileAccessible(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android 7 on the file goes out through ApkProvider.
            intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? ApkProvider.uriFor(mContext, path)
                    : Uri.parse("file://" + path), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
            ret = 0;
        }

        return ret;
    }

    // Whether have local resource, though it may maybe not valid.
    public boolean haveLocalSrc() {
        return localSrc;
    }

    // Cancel all async work about upgrading.
    public void cancelDownload() {
        // Passing true lets running requests be interrupted.
        httpClient.cancelRequests(mContext, true);
    }

    // Stop downloading and remove what was downloaded.
    public void stopDownload() {
        // Cancelling first keeps the handler from writing into files that cleanUp is about to
        // delete.
        cancelDownload();
        cleanUp();
    }

    // Remove the residual files.
    public void cleanUp() {
        deleteMeta();
    }
}

/*
 * Checks whether the installed "cn.m4399.securepayment" package meets a minimum version code. When
 * it does not, the code gets an installable APK from the app's assets or by HTTP download and
 * passes it to the system installer. The constructor records the up-to-date state once, and
 * startUpgrade turns the current situation into a state code and opens an UpgradeDialog. That
 * dialog's buttons call back into download, cancel, retryDownload and installApk. The copy,
 * validity check, download and install steps all share one cached APK file under an "m4399SDK"
 * directory. Results go to the listener stored by startUpgrade, so startUpgrade must run before
 * download or installApk.
 */
package cn.m4399.iab.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.Header;

public class ApkUpgrader {
    private Context mContext;
    /**
     * Minimum acceptable versionCode, applied both to the installed package and to the local APK
     * archive.
     */
    private final int minVersion;
    private final String downloadUrl;
    private AsyncHttpClient httpClient;
    private File apkFile;
    private final String assetApkName = "m4399SecurityIab.apk";
    private final String wechatPackage = "com.tencent.mm";
    private IabCallbacks.Upgrade listener;
    private UpgradeDialog progressDialog;
    /**
     * Computed once in the constructor, so installing or upgrading afterwards does not change what
     * isUpToDate and startUpgrade see.
     */
    private final boolean upToDate;
    /**
     * Set after a successful asset copy, so later startUpgrade calls on this instance do not copy
     * the asset again.
     */
    private boolean apkCopied;
    private final int bufferSize = 1024;

    public ApkUpgrader(Context context, int minVersion, String downLoadUrl) {
        this.mContext = context;
        this.minVersion = minVersion;
        this.downloadUrl = downLoadUrl;
        this.httpClient = new AsyncHttpClient();
        final PackageInfo info = findPackageInfo("cn.m4399.securepayment");
        // A missing package counts as outdated. For example, minVersion 5 with an installed
        // versionCode of 4 gives false, and 5 gives true.
        upToDate = (info != null) && (info.versionCode >= this.minVersion);
    }

    /**
     * Returns null both when the lookup throws NameNotFoundException and when it yields no info,
     * so callers test presence with a null check.
     */
    private PackageInfo findPackageInfo(final String packageName) {
        final PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            if (info != null) {
                return info;
            }
        } catch (PackageManager.NameNotFoundException e) {
            FtnnLog.d("", "The package " + packageName + " inquired not exist");
        }

        return null;
    }

    /**
     * Fills the general upgrade-error format string with the specific localized reason looked up
     * by errorKey.
     */
    private String buildErrorMessage(final String errorKey) {
        return String.format(
                Locale.getDefault(),
                FtnnRes.RStringStr("m4399_rec_iab_upgrade_error"),
                FtnnRes.RStringStr(errorKey));
    }

    private boolean isIabInstalled() {
        return findPackageInfo("cn.m4399.securepayment") != null;
    }

    /**
     * Parses the local file as a package archive. The empty placeholder created by getApkFile, or
     * a file that is not a readable archive, yields null info and is rejected.
     */
    private boolean isLocalApkValid() {
        File file = getApkFile();
        if (null == file) {
            return false;
        }
        PackageManager pManager = mContext.getPackageManager();
        PackageInfo info = pManager.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_ACTIVITIES);
        if (info == null) {
            return false;
        }
        return info.versionCode >= this.minVersion;
    }

    /**
     * Streams the bundled asset into the cached APK file in bufferSize chunks and reports whether
     * the whole copy and both closes succeeded.
     */
    private boolean copyApkFromAssets() {
        InputStream is = null;
        FileOutputStream fos = null;
        boolean copied = false;
        try {
            is = mContext.getAssets().open(assetApkName);
            File apk = getApkFile();
            fos = new FileOutputStream(apk);
            byte[] buffer = new byte[bufferSize];
            int len;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            copied = true;
        } catch (IOException e) {
            FtnnLog.v("", "Copy Iab module from assets failed: " + e.getMessage());
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                // A failure while closing also marks the copy as failed, even if every byte was
                // written.
                copied = false;
            }
        }
        FtnnLog.v("", "Copy Iab apk form assets " + copied);
        return copied;
    }

    /**
     * Lazily builds the cached file and creates it empty on disk so that later writers have a
     * target. Returns null when that creation fails.
     */
    private File getApkFile() {
        if (apkFile != null) {
            return apkFile;
        }
        apkFile = new File(getStorageDir(), assetApkName);
        if (!apkFile.exists()) {
            try {
                if (!apkFile.createNewFile()) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return apkFile;
    }

    /**
     * Uses mounted external storage if it exists, otherwise the app's internal files directory,
     * and returns an "m4399SDK" subdirectory, creating it when needed. Returns null if the
     * subdirectory cannot be made.
     */
    private File getStorageDir() {
        File dir = null;
        if (android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED)) {
            File sdDir = android.os.Environment.getExternalStorageDirectory();
            if (sdDir != null && sdDir.exists()) {
                dir = sdDir;
            }
        }
        // 如果SD不存在，则将目录改为应用的files目录下
        if (dir == null) {
            dir = mContext.getFilesDir();
        }

        if (dir != null) {
            File sdkDir = new File(dir.getAbsoluteFile(), "m4399SDK");
            if (sdkDir != null && (sdkDir.exists() || sdkDir.mkdirs())) {
                return sdkDir;
            }
        }

        return null;
    }

    /**
     * Empties the cached file by deleting and recreating it. The range-based download handler
     * requests bytes from the file's current length, so an empty file makes it fetch the whole
     * APK.
     */
    private boolean recreateApkFile() {
        boolean created = false;

        File file = getApkFile();
        // Delete the old apk file.
        file.delete();
        // Make a new file.
        try {
            created = file.createNewFile();
        } catch (IOException e) {
            FtnnLog.v("Recreate file failed: " + e.getMessage());
        }
        return created;
    }

    /**
     * The listener is kept for the results that download and installApk report later.
     */
    public void startUpgrade(final IabCallbacks.Upgrade listener) {
        this.listener = listener;
        boolean iabInstalled = isIabInstalled();
        boolean upToDate = isUpToDate();
        boolean localApkValid = isLocalApkValid();

        // Copies from assets only when no valid local APK exists, and at most once successfully
        // per instance, then checks the copied file again.
        if (!localApkValid && !apkCopied) {
            apkCopied = copyApkFromAssets();
            localApkValid = isLocalApkValid();
        }

        int stateCode;

        // Installed and up to date reports code 0 at once with no dialog. Otherwise the code is 7
        // when a valid local APK exists, 9 when the package is installed but outdated with no
        // valid APK, and 8 when it is not installed and there is no valid APK.
        if (iabInstalled) {
            if (upToDate) {
                this.listener.onUpgradeResult(new IabResult(0, ""));
                return;
            } else {
                stateCode = localApkValid ? 7 : 9;
            }
        } else {
            // Current condition: IAB not installed.
            stateCode = localApkValid ? 7 : 8;
        }
        // Show the dialog.
        progressDialog = new UpgradeDialog(mContext, this);
        progressDialog.showStatus(new IabResult(stateCode, ""));
    }

    /**
     * Cancels every request tied to mContext, which stops a running download.
     */
    public void cancel() {
        httpClient.cancelRequests(mContext, true);
    }

    /**
     * Each failure reports code 11 to the listener and switches the dialog to its error state with
     * a retry button. It relies on progressDialog and listener set by startUpgrade.
     */
    public void download() {
        final File apkFile = getApkFile();
        if (apkFile == null) {
            final String errorMsg = buildErrorMessage("m4399_rec_iab_storage_error");
            listener.onUpgradeResult(
                    new IabResult(
                            11,
                            errorMsg));
            progressDialog.onError(errorMsg);
        } else if (!recreateApkFile()) {
            final String errorMsg = buildErrorMessage("m4399_rec_iab_recreate_error");
            listener.onUpgradeResult(new IabResult(
                    11,
                    errorMsg));
            progressDialog.onError(errorMsg);
        } else {
            httpClient.clearBasicAuth();
            httpClient.get(mContext, downloadUrl,
                    new RangeFileAsyncHttpResponseHandler(apkFile) {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              File file) {
                            final String errorMsg = buildErrorMessage("m4399_rec_iab_network_error");
                            listener.onUpgradeResult(new IabResult(
                                    11,
                                    errorMsg));
                            progressDialog.onError(errorMsg);
                        }

                        @Override
                        public void onProgress(int bytesWritten, int totalSize) {
                            progressDialog.updateProgress(bytesWritten, totalSize);
                        }

                        @Override
                        public void onStart() {
                            progressDialog.showDownloading();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            // The handler requests by range, so 206 (partial content) and 416
                            // (range not satisfiable) are accepted along with 200. Any other
                            // status is treated as a network error.
                            if (statusCode != 200 && statusCode != 206 && statusCode != 416) {
                                final String errorMsg = buildErrorMessage("m4399_rec_iab_network_error");
                                listener.onUpgradeResult(new IabResult(
                                        11,
                                        errorMsg));
                                progressDialog.onError(errorMsg);
                            } else {
                                progressDialog.onDownloadComplete();
                            }
                        }
                    });
        }
    }

    /**
     * Starts over from zero bytes, because download recreates the file before requesting it.
     */
    public void retryDownload() {
        download();
    }

    public boolean isWechatInstalled() {
        return findPackageInfo(wechatPackage) != null;
    }

    /**
     * Opens the system package installer on the cached file. NEW_TASK is needed when mContext is
     * not an Activity. Code 0 is reported once the installer is launched, not when installation
     * finishes.
     */
    public void installApk() {
        final Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setDataAndType(Uri.fromFile(getApkFile()),
                "application/vnd.android.package-archive");
        mContext.startActivity(localIntent);
        listener.onUpgradeResult(new IabResult(0, ""));
    }

    /**
     * Returns the value captured at construction, not a fresh check.
     */
    public boolean isUpToDate() {
        return upToDate;
    }
}

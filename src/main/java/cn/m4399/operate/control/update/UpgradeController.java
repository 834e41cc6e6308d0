/*
 * Process-wide singleton that drives the upgrade flow. checkUpgrade runs an UpgradeChecker whose
 * result arrives on the main looper. When an update is needed, that result stores upgradeInfo and
 * creates an UpgradeTask, and it then sets checked. download and installUpgrade depend on that
 * state. Automatic mode chains the steps: checkListener opens the upgrade dialog, confirming it
 * starts a download, and downloadListener shows progress, allows retries up to the RetryCounter
 * limit, and installs on success. Compulsory upgrades make the dialogs non-cancelable and reopen
 * the confirmation after a cancelled download.
 */
package cn.m4399.operate.control.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.control.update.task.UpgradeTask;
import cn.m4399.operate.model.CheckResult;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.ui.widget.BaseDialog;
import cn.m4399.operate.ui.widget.DownloadProgressDialog;
import cn.m4399.operate.ui.widget.UpgradeDialog;
import cn.m4399.operate.ui.widget.UpgradeResultDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

public class UpgradeController {
    protected Context mContext;
    /**
     * Guarded by the class lock in getInstance. destroy clears it, and the next getInstance builds
     * a fresh controller with new state and a new retry counter.
     */
    private static UpgradeController instance = null;
    private GameUpgradeInfo upgradeInfo;
    private UpgradeChecker upgradeChecker;
    private boolean checked;
    private UpgradeTask upgradeTask;
    private DownloadProgressDialog progressDialog;
    private UpgradeDialog confirmDialog;

    /**
     * Set once download() hands off to install or download, not when a download succeeds.
     */
    private boolean downloaded;

    private RetryCounter retryCounter;

    private UpgradeController(Context context) {
        this.mContext = context;
        checked = false;
        downloaded = false;
        retryCounter = new RetryCounter();
    }

    public static void destroy() {
        if (instance != null) {
            instance = null;
        }
    }

    public static UpgradeController getInstance(Context context) {
        synchronized (UpgradeController.class) {
            // Only the context from the first call after creation is kept, and later contexts are
            // ignored.
            if (instance == null) {
                instance = new UpgradeController(context);
            }
            return instance;
        }
    }

    /**
     * Provide an interface to check if new version available.
     *
     * @param listener
     *            receives the check result.
     */
    public void checkUpgrade(final Callbacks.OnCheckFinishedListener listener) {
        // Runs on the main thread because the checker's handler is built from the main looper.
        UpgradeChecker.CheckCallback callback = new UpgradeChecker.CheckCallback() {
            @Override
            public void onResult(CheckResult result) {
                FtnnLog.d("UpgradeController", "Check update context finished, " + result);
                // Only a needs-update result replaces upgradeInfo and upgradeTask. Any other
                // result leaves values from an earlier check in place.
                if (result.getCode() == UpgradeInfo.APK_CHECK_NEED_UPDATE) {
                    upgradeInfo = result.getUpgradeInfo();
                    upgradeTask = UpgradeTask.createTask(mContext, upgradeInfo);
                }
                listener.onCheckResponse(result.toUpgradeInfo());
                // Set after the listener returns, so the listener itself still sees checked as
                // false. In automatic mode the download starts later from a dialog click, after
                // this flag is set.
                checked = true;
            }
        };

        upgradeChecker = new UpgradeChecker(mContext, callback,  new Handler(
                Looper.getMainLooper()));
        upgradeChecker.start();
    }

    /**
     * Provide an interface to install new version apk, while self-deliver
     * progress info(download progress, download error info, installation info
     * and so on).
     *
     * <p>In fact, download and installation are triggered either by dialog or by this method.
     * </p>
     */
    public void download(Callbacks.OnDownloadListener listener) {
        // Needs a finished check that produced a task, and otherwise only logs and returns.
        if (!checked || upgradeTask == null) {
            FtnnLog.i("UpgradeController", "Have you checked if new version available or have local available source?");
            return;
        }

        boolean hasLocalSrc = upgradeTask.haveLocalSrc();

        // With a local source, installation starts from the checker's APK path and no download or
        // listener callbacks happen.
        if (checked && hasLocalSrc) {
            upgradeTask.startUpgrade(upgradeChecker.getApkPath());
        } else {
            upgradeTask.download(listener);
        }

        downloaded = true;
    }

    /**
     * Auto check and upgrade if new APK version available.
     */
    public void autoCheckUpgrade() {
        // determines if the auto-check/download is enabled.
        boolean autoCheckEnabled = UpgradeChecker.isAutoCheckEnabled();
        FtnnLog.i("UpgradeController", "Auto check and update APK enabled? : "
                + autoCheckEnabled);
        if (autoCheckEnabled) {
            checkUpgrade(checkListener);
            // downloading is triggered by the upgrade dialog
        }
    }

    public void installUpgrade() {
        if (!checked) {
            FtnnLog.d("UpgradeController", "You have not check apk upgrade information...");
        }
        // Returns only when a task exists, has no local source and no download was started. With
        // no task, nothing is installed.
        if (upgradeTask != null && !upgradeTask.haveLocalSrc() && !downloaded) {
            FtnnLog.d("UpgradeController", "You have no downloaded source or local source to install...");
            return;
        }

        if (upgradeTask != null) {
            upgradeTask.startUpgrade(upgradeChecker.getApkPath());
        }
    }

    /**
     * Handles automatic checks. A needs-update result opens the upgrade dialog, no-update is only
     * logged, and other codes show a result dialog.
     */
    private Callbacks.OnCheckFinishedListener checkListener = new Callbacks.OnCheckFinishedListener() {

        @Override
        public void onCheckResponse(UpgradeInfo result) {
            int code = result.getResultCode();
            if (code == UpgradeInfo.APK_CHECK_NEED_UPDATE) {
                showUpgradeDialog();
            } else if (code == UpgradeInfo.APK_CHECK_NO_UPDATE) {
                FtnnLog.i("UpgradeController", result.getResultMsg());
            } else {
                // The error dialog is shown only for a context that is an Activity which is not
                // finishing. Otherwise the result is dropped.
                if (mContext != null && mContext instanceof Activity
                        && !((Activity) mContext).isFinishing()) {
                    new UpgradeResultDialog(mContext, code, result.getResultMsg()).show();
                }
            }
        }
    };

    private Callbacks.OnDownloadListener downloadListener = new Callbacks.OnDownloadListener() {
        @Override
        public void onDownloadSuccess() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.stopProgress();
            }

            // Installation starts as soon as the download succeeds, using the APK path from the
            // last check.
            upgradeTask.startUpgrade(upgradeChecker.getApkPath());
        }

        @Override
        public void onDownloadStart() {
            // A new progress dialog is created on every start, including each retry, and replaces
            // the previous reference.
            progressDialog = new DownloadProgressDialog(mContext);
            progressDialog.setOnCancelClickListener(new BaseDialog.OnCancelClickListener() {
                @Override
                public void onCancelClick() {
                    FtnnLog.d("UpgradeController", "cancel request download ");
                    cancelDownload();
                    progressDialog.stopProgress();

                    // enforce update when user cancel download
                    if (upgradeInfo.isCompel()) {
                        confirmDialog.show();
                    }
                }
            });

            progressDialog.setUpgradeInfo(upgradeInfo);
            if (upgradeInfo.isCompel()) {
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
            progressDialog.startProgress();
        }

        @Override
        public void onDownloadFail(int errCode, String msg) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            // The limit is checked before counting. With the default limit of 20, the first 20
            // failures each arm a retry, and the 21st closes both dialogs and stops the
            // downloader. The count is never reset while this controller exists.
            if(retryCounter.canRetry()) {
                retryCounter.incrementRetry();

                // The retry handler is attached to the current progress dialog, so a retry runs
                // only when the user triggers it.
                progressDialog.setOnRetryListener(new DownloadProgressDialog.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        // cancel, reset progress dialog then download again
                        cancelDownload();
                        progressDialog.stopProgress();

                        // This goes through download(), whose start callback builds a fresh
                        // progress dialog.
                        startDownload();
                    }
                });
            } else {
                Toast.makeText(mContext, FtnnRes.RStringStr("m4399_ope_retry_too_many_times"), Toast.LENGTH_SHORT)
                        .show();
                progressDialog.dismiss();
                confirmDialog.dismiss();

                stopDownloader();
            }
        }

        @Override
        public void onDownloadProgress(long progress, long total) {
            // Only the progress value is passed to the dialog, and total is not used here.
            progressDialog.updateProgress(progress);
        }
    };

    /**
     * show upgrade dialog, and goto #downloadListener
     */
    private synchronized void showUpgradeDialog() {
        // Builds a new dialog on each call. Confirming it dismisses the dialog and starts the
        // download with downloadListener.
        confirmDialog = new UpgradeDialog(mContext);
        confirmDialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                confirmDialog.dismiss();
                startDownload();
            }
        });
        confirmDialog.fillUpgradeInfo(upgradeInfo);

        if (upgradeInfo.isCompel()) {
            // The forced variant gets no cancel listener, so it can only be confirmed.
            confirmDialog.showForced();
        } else {
            confirmDialog.setOnCancelClickListener(new BaseDialog.OnCancelClickListener() {
                @Override
                public void onCancelClick() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.showOptional();
        }
    }

    private void startDownload() {
        download(downloadListener);
    }

    private void cancelDownload() {
        upgradeTask.cancelDownload();
    }

    private void stopDownloader() {
        if (upgradeTask != null) {
            upgradeTask.stopDownload();
        }
    }
}

/*
 * Shows download progress for a game upgrade. Callers use it in order: setUpgradeInfo builds the
 * params and inflates the progress item, startProgress creates the byte counters, draws the first
 * state and schedules a one-second timer, updateProgress feeds byte counts, and stopProgress
 * cancels the timer and dismisses. Each timer tick posts message 0 to the handler, which
 * refreshes the views and then records lastBytes, so the next speed reading covers one tick.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadProgressDialog extends BaseDialog {

    public interface OnRetryListener {
        void onRetry();
    }

    private long totalSize;
    /**
     * Atomic because updateProgress and the handler may run on different threads; both are
     * created in startProgress, so updateProgress must not be called before it.
     */
    private AtomicLong downloadedBytes, lastBytes;
    private View item;
    ProgressBar progressBar;
    private Timer timer;
    private String sizeText;

    /**
     * A java.util.TimerTask can be scheduled only once, so startProgress cannot be called a second time on
     * the same dialog.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Built with the default constructor plus callback, so it runs on the looper of the thread
     * that constructed the dialog, where the views are updated.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 0) {
                // 刷新界面
                refresh();
                // Recorded after refresh, so the next updateSpeed measures bytes gained over about
                // one second.
                lastBytes.set(downloadedBytes.get());
            }

            return false;
        }
    });

    public DownloadProgressDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    private void updateSizeText() {
        // Shows downloaded bytes in megabytes with two decimals, followed by the total as given;
        // e.g. 3,145,728 bytes with sizeText "12.5" reads "3.00M/12.5M".
        TextView text = (TextView) item.findViewById(FtnnRes.RId("tv_download_size"));
        // 格式化数字为M为单位，保留2位
        String size = String.format(Locale.US, "%.2fM/%sM", downloadedBytes.doubleValue() / 1048576,
                sizeText);
        text.setText(size);
    }

    private void updateSpeed() {
        TextView status = (TextView) item.findViewById(FtnnRes.RId("tv_download_status"));
        // For example, 2,097,152 bytes now against 1,048,576 at the last tick gives 1024 KB/s.
        double inKb = ((downloadedBytes.doubleValue() - lastBytes.doubleValue()) / 1024);
        status.setText(String.format("%.0f KB/s", inKb));
    }

    private void refresh() {
        updateProgress();
        updateSizeText();
        updateSpeed();
    }

    private void updateProgress() {
        progressBar = (ProgressBar) item.findViewById(FtnnRes.RId("dialog_progress_bar"));
        // 计算百分比
        long percentage = downloadedBytes.longValue() * 100 / totalSize;

        progressBar.setProgress((int) percentage);
    }

    private DialogParams buildParams(GameUpgradeInfo info) {

        if (info.isPatch()) {
            sizeText = info.getPatchSize();
            // 计算差分包字节大小，单位是M，换算成字节
            totalSize = (long) (Double.valueOf(sizeText) * (1024 * 1024));
        } else {
            totalSize = info.getSizeByte();
            sizeText = info.getSize();
        }

        String title = FtnnRes.RStringStr("m4399_ope_dialog_update_title");
        String message = FtnnRes.RStringStr("m4399_ope_dialog_downloding_msg");

        String cancel = FtnnRes.RStringStr("m4399_ope_cancel");

        // 版本信息载入
        DialogParams params = new DialogParams();
        // With this single label, setupButtons shows it on the left only if a left listener was
        // set before setUpgradeInfo, otherwise on the right if a right one was.
        params.buttons = new String[] {
                cancel
        };
        params.compel = info.isCompel();
        params.message = message;
        params.title = String.format(title, info.getVersion());

        return params;
    }

    /**
     * 设置下载进度信息
     * 
     * @param progress 当前已下载的bytes
     */
    public void updateProgress(long progress) {
        // The first reported count becomes the baseline, so the first speed reading is not the
        // whole amount already downloaded.
        if (lastBytes.get() == 0) {
            lastBytes.set(progress);
        }
        downloadedBytes.set(progress);
    }

    public void setUpgradeInfo(GameUpgradeInfo info) {
        // 设置dialog
        setup(buildParams(info));

        // 添加下载进度视图
        LinearLayout content = (LinearLayout) mContentView.findViewById(FtnnRes.RId("dialog_content"));
        int layoutDownloadingId = FtnnRes.RLayout("m4399_ope_dialog_downloading_item");

        item = LayoutInflater.from(mContext).inflate(layoutDownloadingId, null);
        // start and refresh look up their views inside item, so setUpgradeInfo must run before
        // startProgress.
        content.addView(item);

    }

    public void setOnRetryListener(final OnRetryListener listener) {
        // 取消按钮隐藏
        mLeftView.setVisibility(View.GONE);
        mLeftListener = null;

        // The right button is turned into a retry button only if it is hidden; if it is already
        // visible, its text and click handler are left unchanged.
        if (mRightView.getVisibility() == View.GONE) {
            mRightView.setVisibility(View.VISIBLE);
            mRightView.setText(FtnnRes.RStringStr("m4399_ope_retry"));
            mRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FtnnLog.d("DialogLoading", "onPositive btn click in Loading dialog");
                    listener.onRetry();
                }
            });
        }
    }

    public void startProgress() {
        lastBytes = new AtomicLong(0);
        downloadedBytes = new AtomicLong(0);

        // 初始化信息
        updateSpeed();
        updateSizeText();
        progressBar = (ProgressBar) item.findViewById(FtnnRes.RId("dialog_progress_bar"));
        progressBar.setMax(100);
        updateProgress();

        timer = new Timer();

        // The first refresh comes after one second, then once each second.
        timer.schedule(task, 1000, 1000);
    }

    public void stopProgress() {
        // stopProgress must follow startProgress; timer is set to null, so a second stopProgress
        // without a new startProgress throws NullPointerException.
        timer.cancel();
        timer = null;
        dismiss();
    }
}

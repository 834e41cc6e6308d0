/*
 * Offers a game upgrade: fillUpgradeInfo builds params with "later" and "now" buttons and inflates a
 * content view with date, size and, for patches, the struck-through full size. It does not show
 * the dialog; the caller then picks showForced or showOptional. On a compulsory update, back
 * presses show a hint and schedule exitTask two seconds later, which ends the process when the
 * presses and the checks no longer match.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.recharge.utils.common.FtnnRes;

public class UpgradeDialog extends BaseDialog {
    private int mPressCount = 0;
    Handler mHandler = new Handler();

    /**
     * localCount persists across runs; one press sets mPressCount to 1 and the run brings
     * localCount to 1, so nothing happens, while two presses before the first run give 2 against 1
     * and exit.
     */
    private Runnable exitTask = new Runnable() {

        private int localCount = 0;

        @Override
        public void run() {
            localCount++;

            if (mPressCount != localCount) {
                System.exit(0);
            }
        }
    };

    private GameUpgradeInfo updateInfo;

    public UpgradeDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    private void fillUpdateView(View content, GameUpgradeInfo info) {
        TextView date = (TextView) content.findViewById(FtnnRes.RId("m4399_ope_dialog_update_time"));
        TextView size = (TextView) content.findViewById(FtnnRes.RId("dialog_content_size"));
        TextView sizeOriginal = (TextView) content.findViewById(FtnnRes.RId("dialog_content_size_original"));

        date.setText(String.format(FtnnRes.RStringStr("m4399_ope_dialog_update_time"), info.getDate()));

        float sizeToShow;
        boolean isPatch = info.isPatch();
        // Both sizes are megabyte strings parsed as floats, and the patch size is shown when this
        // is a patch.
        sizeToShow = Float.valueOf(isPatch ? info.getPatchSize() : info.getSize());

        Log.v("DialogUpdate~~~~~~~~~~~~~~~~~~", "~~~~~~" + isPatch);
        Log.v("DialogUpdate~~~~~~~~~~~~~~~~~~", "~~~~~~getPatchSize() : " + info.getPatchSize());
        Log.v("DialogUpdate~~~~~~~~~~~~~~~~~~", "~~~~~~getGameSize() : " + info.getSize());

        if (isPatch) {
            // 显示原本大小
            float original = Float.valueOf(info.getSize());
            // 格式化大小，保留1位，并加删除线

            String sOriginal = String.format("(%.1fM)", original);
            SpannableString s = new SpannableString(sOriginal);
            // The span runs from index 1 to length minus 1, so in "(85.3M)" only "85.3M" is struck
            // through, not the parentheses.
            s.setSpan(new StrikethroughSpan(), 1, sOriginal.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sizeOriginal.setText(s);
        }

        String sizeStr = "%.1fM";

        // A local APK appends a fixed "download complete" label after the size.
        if (info.hasLocalApk()) {
            sizeStr += "(下载完成)";
        }

        size.setText(String.format(sizeStr, sizeToShow));
    }

    private void setupUpdate(GameUpgradeInfo info) {
        updateInfo = info;

        DialogParams params = new DialogParams();
        String nowName, titleName;

        // With a local APK the title and action switch to install wording.
        if (info.hasLocalApk()) {
            nowName = "m4399_ope_install_now";
            titleName = "m4399_ope_dialog_install_title";
        } else {
            nowName = "m4399_ope_update_now";
            titleName = "m4399_ope_dialog_update_title";
        }

        params.title = String.format(FtnnRes.RStringStr(titleName), info.getVersion());
        params.message = info.getUpdateInfo();
        String now = FtnnRes.RStringStr(nowName);
        String later = FtnnRes.RStringStr("m4399_ope_action_next_time");
        // "later" takes the left button and "now" the right; both clicks are bound without
        // listeners here, so they must be set before a click.
        params.buttons = new String[] {
                later, now
        };

        // 设置dialog
        setup(params);

        // 添加版本更新内容
        LinearLayout content = (LinearLayout) mContentView.findViewById(FtnnRes.RId("dialog_content"));
        int layoutUpdateId = FtnnRes.RLayout("m4399_ope_dialog_update_content");
        View update = LayoutInflater.from(mContext).inflate(layoutUpdateId, null);
        content.addView(update);

        // 填充文字
        fillUpdateView(update, info);
    }

    public void showForced() {
        // 取消按钮隐藏
        mLeftView.setVisibility(View.GONE);
        // Not cancelable, so the dialog's back handling does not dismiss it.
        setCancelable(false);
        show();
    }

    public void showOptional() {
        // 取消按钮出现
        mLeftView.setVisibility(View.VISIBLE);
        show();
    }

    public void fillUpgradeInfo(GameUpgradeInfo info) {
        this.setupUpdate(info);
    }

    @Override
    public void onBackPressed() {
        // 如不是强制更新，或者未指定游戏更新信息，则用户可取消
        if (updateInfo != null && updateInfo.isCompel()) {
            Toast.makeText(
                    mContext,
                    FtnnRes.RStringStr("m4399_ope_update_force_hint"),
                    Toast.LENGTH_SHORT)
                    .show();
            // 记录按键次数
            mPressCount++;
            // 2秒内只要不是只点击一次，则直接退出程序
            mHandler.postDelayed(exitTask, 2000);
        }
        // Always called; on a cancelable dialog this dismisses it, on one made by showForced it
        // does not.
        super.onBackPressed();
    }
}

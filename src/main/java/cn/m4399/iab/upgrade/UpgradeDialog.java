/*
 * Shows the ApkUpgrader flow in a non-cancelable dialog with a custom layout: a prompt chosen by
 * state code, a progress view while downloading, and an error view with retry. onCreate installs
 * the base layout, and initViews then detaches the title, message and progress widgets from a
 * second inflated layout so they can be swapped into the title and main frames. setTitle,
 * setMessage and setButton are overridden to drive these custom views instead of the stock
 * AlertDialog ones. Button clicks call back into the upgrader passed to the constructor.
 */
package cn.m4399.iab.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.Locale;

public class UpgradeDialog extends AlertDialog {
    private ApkUpgrader upgrader;

    protected ViewGroup contentView;
    protected FrameLayout mainContent;
    protected FrameLayout titleContainer;
    private ViewGroup indicatorView;
    private TextView messageView;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView percentageText;

    public UpgradeDialog(Context context, final ApkUpgrader upgrader) {
        super(context, FtnnRes.RStyle("m4399WhiteDialogStyle"));
        // The back key and outside taps do not dismiss the dialog; only the buttons can close it.
        setCancelable(false);
        this.upgrader = upgrader;
    }

    private int resolveId(String id) {
        return FtnnRes.RId(id);
    }

    /**
     * Fills the localized format string with the integer percentage from 0 to 100.
     */
    private void setPercentage(int percentage) {
        String percentageStr;
        if (null != percentageText) {
            percentageStr = String.format(Locale.CHINA, getString("m4399_rec_iab_download_percentage"), percentage);
            percentageText.setText(percentageStr);
        }
    }

    /**
     * Replaces whatever the main frame shows, such as the message, with the given view.
     */
    private void setMainView(View view) {
        if (null != mainContent) {
            mainContent.removeAllViews();
            mainContent.addView(view);
        }
    }

    private void setProgress(int progress) {
        if (null != progressBar) {
            progressBar.setProgress(progress);
        }
    }

    private String getString(String id) {
        return FtnnRes.RStringStr(id);
    }

    /**
     * Must run after setContentView in onCreate, because the frames are looked up in the base
     * layout. Each widget is removed from its inflated parent since a view can have only one
     * parent before addView.
     */
    private void initViews() {
        LayoutInflater inflater = getLayoutInflater();
        contentView = (LinearLayout) inflater.inflate(FtnnRes.RLayout("m4399_rec_iab_upgrade_dialog_content"), null, false);
        titleContainer = (FrameLayout) findViewById(resolveId("fl_title_erea"));
        mainContent = (FrameLayout) findViewById(resolveId("fl_main_content"));

        titleView = (TextView) contentView.findViewById(resolveId("tv_check_result_title"));
        if (null != titleView) {
            contentView.removeView(titleView);
        }
        messageView = (TextView) contentView.findViewById(resolveId("tv_check_result_message"));
        if (null != messageView) {
            contentView.removeView(messageView);
        }

        indicatorView = (ViewGroup) contentView.findViewById(resolveId("ll_upgrade_indicator"));
        if (null != indicatorView) {
            percentageText = (TextView) indicatorView.findViewById(resolveId("tv_upgrade_percentage"));
            // Placeholder text shown until the first progress callback.
            percentageText.setText("%0");
            progressBar = (ProgressBar) indicatorView.findViewById(resolveId("pgb_upgrade_percentage"));
            contentView.removeView(indicatorView);
        }
    }

    /**
     * Multiplies as a long before dividing so large files cannot overflow int; 52,428,800 × 100
     * already exceeds Integer.MAX_VALUE. For example, 3,000,000 of 12,000,000 bytes gives 25. An
     * unknown total (zero or negative) shows 0, and values above 100 are clamped.
     */
    public void updateProgress(int receivedSize, int totalSize) {
        int percentage = totalSize > 0 ? (int) (receivedSize * 100L / totalSize) : 0;
        FtnnLog.v("", percentage);
        if (percentage > 100) {
            percentage = 100;
        }
        setPercentage(percentage);
        setProgress(percentage);
    }

    /**
     * Calls show() first so onCreate has built the custom views before the title, message and
     * buttons are set. Code 7 installs the APK already present, while codes 8 and 9 start a
     * download; any other code is logged and leaves every key null.
     */
    public void showStatus(IabResult result) {
        this.show();
        String title = null;
        String message = null;
        String buttonText = null;
        OnClickListener listener = null;
        switch (result.getCode()) {
            case 7:
                title = "m4399_rec_iab_install_title";
                message = "m4399_rec_iab_apk_not_installed";
                buttonText = "m4399_rec_iab_intall_now";
                listener = installClickListener;
                break;
            case 9:
                title = "m4399_rec_iab_upgrade_title";
                message = "m4399_rec_iab_apk_version_outdate";
                buttonText = "m4399_rec_iab_upgrade_now";
                listener = upgradeClickListener;
                break;
            case 8:
                title = "m4399_rec_iab_install_title";
                message = "m4399_rec_iab_apk_not_installed";
                buttonText = "m4399_rec_iab_intall_now";
                listener = upgradeClickListener;
                break;
            default:
                FtnnLog.e("", "Unknown circunstance: " + result.getCode());
                break;
        }
        setTitle(getString(title));
        setMessage(getString(message));
        // Cancel only dismisses the dialog and sends no result to the upgrade listener.
        setButton(DialogInterface.BUTTON_NEGATIVE, getString("m4399_rec_iab_cancel_upgrade"),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        setButton(DialogInterface.BUTTON_POSITIVE, getString(buttonText), listener);
    }

    /**
     * Sets the base layout at a fixed width taken from a dimension resource, with height wrapping
     * its content, then wires up the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewGroup baseContent = (ViewGroup) getLayoutInflater().inflate(FtnnRes.RLayout("m4399_rec_iab_upgrade_dialog_base"), null, false);
        final int width = getContext().getResources().getDimensionPixelSize(
                FtnnRes.RDimen("m4399_com_base_dialog_width")
        );

        setContentView(
                baseContent,
                new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        initViews();
    }

    /**
     * The error message replaces the progress view in the main frame. Retry calls download again,
     * which recreates the file and starts from zero.
     */
    public void onError(String errorMessage) {
        setTitle(getString("m4399_rec_iab_error_title"));
        setMessage(errorMessage);
        setButton(DialogInterface.BUTTON_NEGATIVE, getString("m4399_rec_iab_close_dialog"),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        setButton(DialogInterface.BUTTON_POSITIVE, getString("m4399_rec_iab_retry_download"),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        upgrader.retryDownload();
                    }
                });
    }

    /**
     * Hides the title, puts the progress indicator where the message was, and hides the positive
     * button by giving it null text. Cancel stops the HTTP request before closing.
     */
    public void showDownloading() {
        setTitle(null);
        setMainView(indicatorView);
        setButton(DialogInterface.BUTTON_NEGATIVE, getString("m4399_rec_iab_cancel_upgrade"),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        upgrader.cancel();
                        dialogInterface.dismiss();
                    }
                });
        setButton(DialogInterface.BUTTON_POSITIVE, null, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // do nothing.
            }
        });
    }

    /**
     * Only the negative and positive buttons are accepted, and any other id throws
     * IllegalArgumentException. Null or empty text hides that button, and the container is hidden
     * once both buttons are hidden. The click wrapper passes this dialog and the button id to the
     * listener and does not dismiss by itself.
     */
    @Override
    public void setButton(final int which, CharSequence text, final OnClickListener listener) {
        if (which != DialogInterface.BUTTON_NEGATIVE && which != DialogInterface.BUTTON_POSITIVE) {
            throw new IllegalArgumentException("The buttong with no " + which + " is not support.");
        }
        LinearLayout btnsContainer =
                (LinearLayout) findViewById(resolveId("ll_btns_container"));
        Button negativeBtn = (Button) findViewById(resolveId("btn_negative"));
        Button positiveBtn = (Button) findViewById(resolveId("btn_positive"));
        Button btn = null;

        if (which == DialogInterface.BUTTON_NEGATIVE) {
            btn = negativeBtn;
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            btn = positiveBtn;
        }

        if (null != btnsContainer && null != btn) {
            if (!TextUtils.isEmpty(text)) {
                btnsContainer.setVisibility(View.VISIBLE);
                btn.setText(text);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onClick(UpgradeDialog.this, which);
                    }
                });
            } else {
                btn.setVisibility(View.GONE);
            }
        }

        if (null != negativeBtn && negativeBtn.getVisibility() != View.VISIBLE &&
                null != positiveBtn && positiveBtn.getVisibility() != View.VISIBLE) {
            if (null != btnsContainer) {
                btnsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null message empties the main frame, which also removes the progress view.
     */
    @Override
    public void setMessage(CharSequence message) {
        if (null != messageView && null != mainContent) {
            if (message != null) {
                messageView.setText(message);
                mainContent.removeAllViews();
                mainContent.addView(messageView);
            } else {
                mainContent.removeAllViews();
            }

        }
    }

    /**
     * A null title hides the title frame and separator; otherwise the title view is re-attached to
     * its frame and both are shown.
     */
    @Override
    public void setTitle(CharSequence title) {
        ImageView separator = (ImageView) findViewById(resolveId("iv_separator"));
        if (null != titleView && null != titleContainer) {
            if (title != null) {
                titleView.setText(title);
                titleContainer.setVisibility(View.VISIBLE);
                if (separator != null) {
                    separator.setVisibility(View.VISIBLE);
                }

                titleContainer.removeAllViews();
                titleContainer.addView(titleView);
            } else {
                titleContainer.setVisibility(View.GONE);
                if (separator != null) {
                    separator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Used for codes 8 and 9: it starts the download and keeps the dialog open so the progress can
     * be shown.
     */
    DialogInterface.OnClickListener upgradeClickListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            upgrader.download();
        }
    };

    /**
     * Dismisses the dialog before launching the installer, which then reports code 0 to the
     * listener.
     */
    public void onDownloadComplete() {
        this.dismiss();
        upgrader.installApk();
    }

    /**
     * Used for code 7: it installs the existing local APK straight away and then closes the
     * dialog.
     */
    DialogInterface.OnClickListener installClickListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            upgrader.installApk();
            dialogInterface.dismiss();
        }
    };
}

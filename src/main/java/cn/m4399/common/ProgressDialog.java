package cn.m4399.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * A non-cancelable dialog with a spinner and a message (layout m4399_progress_dialog).
 */
public class ProgressDialog extends Dialog {
    private final String message;

    public ProgressDialog(Context context, String message) {
        super(context, FtnnRes.RStyle("m4399RecProgressDialogStyle"));
        this.message = message;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FtnnRes.RLayout("m4399_progress_dialog"));
        ((TextView) findViewById(FtnnRes.RId("pgd_message"))).setText(message);
    }

    public static ProgressDialog show(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context, message);
        dialog.show();
        return dialog;
    }
}

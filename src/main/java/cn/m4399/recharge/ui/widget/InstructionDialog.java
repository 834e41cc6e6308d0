package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 说明、停服通知对话框
 */
public class InstructionDialog extends Dialog {

    public InstructionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_instruction"));
        findViewById(FtnnRes.RId("ins_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        ((TextView) findViewById(FtnnRes.RId("int_title"))).setText(title);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(FtnnRes.RId("instruction"))).setText(message);
    }
}

/*
 * Tells the result of an upgrade check that went wrong: its code and message, with one OK button
 * that closes the dialog.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;

import cn.m4399.recharge.utils.common.FtnnRes;

public class UpgradeResultDialog extends BaseDialog {

    public UpgradeResultDialog(Context context, int code, String msg) {
        super(context);

        DialogParams params = new DialogParams();
        params.title = String.format(FtnnRes.RStringStr("m4399_ope_result_code"), code);
        params.message = String.format(FtnnRes.RStringStr("m4399_ope_result_msg"), msg);
        params.buttons = new String[] {
                FtnnRes.RStringStr("m4399_ope_confirm")
        };
        setOnConfirmClickListener(new OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                dismiss();
            }
        });
        setup(params);
    }
}

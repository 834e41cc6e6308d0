package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 退出充值前提示改用短信支付
 */
public class SmsPayDialog extends Dialog {

    public SmsPayDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_duanxin_hint"));
        setCancelable(false);
    }

    public void setQuitListener(View.OnClickListener listener) {
        findViewById(FtnnRes.RId("sms_hint_cancel")).setOnClickListener(listener);
    }

    public void setSmsPayListener(View.OnClickListener listener) {
        findViewById(FtnnRes.RId("sms_hint_pay")).setOnClickListener(listener);
    }
}

package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 拨打客服电话确认框
 */
public class AskPhoneDialog extends Dialog {

    public AskPhoneDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_ask_phone"));
    }

    public void setPhoneNumber(String phone) {
        ((TextView) findViewById(FtnnRes.RId("tel_number"))).setText(phone);
    }

    public void setNotNowListener(View.OnClickListener listener) {
        findViewById(FtnnRes.RId("not_now")).setOnClickListener(listener);
    }

    public void setCallNowListener(View.OnClickListener listener) {
        findViewById(FtnnRes.RId("call_now")).setOnClickListener(listener);
    }
}

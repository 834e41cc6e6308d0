package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * The captcha dialog: the code image with a refresh button, an input, an error line
 * (id_message, hidden until a check fails), cancel and ok.
 */
public class IdVerifyDialog extends Dialog {
    private final EditText input;
    private final ImageView codeImage;
    private final View message;

    public IdVerifyDialog(Context context) {
        super(context, FtnnRes.RStyle("m4399BaseDialogStyle"));
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_id_verifiy"));
        input = (EditText) findViewById(FtnnRes.RId("id_edittext"));
        codeImage = (ImageView) findViewById(FtnnRes.RId("id_code"));
        message = findViewById(FtnnRes.RId("id_message"));
        findViewById(FtnnRes.RId("id_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setRefreshListener(View.OnClickListener listener) {
        findViewById(FtnnRes.RId("id_refresh")).setOnClickListener(listener);
    }

    public void setOkListener(View.OnClickListener listener) {
        findViewById(FtnnRes.RId("id_ok")).setOnClickListener(listener);
    }

    public void clearInput() {
        input.setText("");
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void setCodeImage(Bitmap bitmap) {
        codeImage.setImageBitmap(bitmap);
    }

    public void setMessageVisibility(int visibility) {
        message.setVisibility(visibility);
    }
}

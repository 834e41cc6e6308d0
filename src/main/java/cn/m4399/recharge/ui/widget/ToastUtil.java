package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /** duration in milliseconds: up to 2000 is Toast's short length, more is its long one. */
    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }
}

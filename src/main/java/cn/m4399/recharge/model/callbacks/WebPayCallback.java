package cn.m4399.recharge.model.callbacks;

/**
 * 网页支付的回调
 */
public interface WebPayCallback {
    void onError(int errCode, String desc);

    void onUrl(String url);

    void onCancel();
}

/*
 * Runs a web payment in a full-screen dialog and reports how it ended through a WebPayCallback.
 * newInstance stores the card flag and URL in the arguments; onCreate reads the flag, and
 * onCreateView builds the loading dialog, loads the URL in a hidden WebView and intercepts the
 * back key. PayWebViewClient checks each page start: a result-page URL reports error 4000, an
 * order-query URL goes to onUrl, and a load error reports 7001, each then closing the dialog
 * through finishPayment, which sets paymentFinished. A back press before that flag is set asks for
 * confirmation and reports onCancel. setPayCallback must be called before loading starts, because
 * every report dereferences payCallback directly.
 */
package cn.m4399.recharge.ui.widget;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.common.BaseDialog;
import cn.m4399.common.ProgressDialog;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.WebPayCallback;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Pay by web, show a full screen web view for pay.
 * <p/>
 */
public class FtnnPayWebDialog extends DialogFragment {

    /**
     * Set from the arguments in onCreate. When true, the dialog cannot be cancelled, the loading
     * message differs and the WebView stays hidden even after pages load.
     */
    private boolean cardType;
    private View rootView;
    /**
     * Created once in onCreateView and reused: hidden when a page finishes and shown again at the
     * next page start.
     */
    private ProgressDialog loadingDialog;
    private WebPayCallback payCallback;

    // 标识支付结束
    private boolean paymentFinished = false;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView() {
        WebView webView = (WebView) rootView.findViewById(FtnnRes
                .RId("pay_webview"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new PayWebViewClient());
        // The page stays hidden until onPageFinished makes it visible, which happens only for
        // non-card payments.
        webView.setVisibility(View.INVISIBLE);
        String url = getArguments().getString("url");
        webView.loadUrl(url);
    }

    public static FtnnPayWebDialog newInstance(boolean cardType, String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("card_type", cardType);
        bundle.putString("url", url);

        FtnnPayWebDialog dialog = new FtnnPayWebDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    private void createLoadingDialog() {
        String loadingMessage = FtnnRes.RStringStr("m4399_rec_on_opening_web");
        // Card payments show the recharging message; all other payments show the generic
        // opening-web message.
        String cardPayLoading = cardType ? FtnnRes.RStringStr
                ("m4399_rec_on_recharging") : loadingMessage;
        loadingDialog = new ProgressDialog(getActivity(), cardPayLoading);
    }

    // 判断 url 是否包含关键字
    private boolean hasKeyword(String url, String word) {
        return StringUtils.hasKeyword(url, word);
    }

    public void setPayCallback(WebPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Keeps the loading dialog from outliving this dialog when it is cancelled by the back key
        // or the confirmation prompt.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        cardType = getArguments().getBoolean("card_type");
        // For card payments, back and outside touches no longer cancel the dialog; the key
        // listener below still receives the back key.
        if (cardType) {
            setCancelable(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(FtnnRes.RLayout("m4399_rec_page_pay_web"),
                container, false);

        createLoadingDialog();
        setupWebView();
        // Returning true consumes the key, so the dialog stays open while the confirmation prompt
        // is shown.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface di, int keyCode, KeyEvent keyEvent) {
                // Only the release of a single, non-repeated back press counts, so one press shows
                // one prompt; once the payment has finished, back is left to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && keyEvent.getAction() == KeyEvent.ACTION_UP
                        && keyEvent.getRepeatCount() == 0
                        && !paymentFinished) {
                    BaseDialog.Builder builder = new BaseDialog.Builder(getActivity());
                    builder.setTitle(FtnnRes.RStringStr("m4399_rec_pay_web_promot"))
                            .setCancelable(false)
                            .setMessage(FtnnRes.RStringStr("m4399_rec_pay_web_message")).setNegativeButton(FtnnRes
                            .RStringStr("m4399_rec_pay_web_cancel"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(FtnnRes.RStringStr("m4399_rec_pay_web_ok"), new DialogInterface
                            .OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling the payment dialog runs onCancel, which dismisses the
                            // loading dialog; the callback is then told the user gave up.
                            di.cancel();
                            payCallback.onCancel();
                        }
                    }).create().show();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    private class PayWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            FtnnLog.d("onPageStarted: " + url);

            // After the payment is finished, any further navigation is stopped at once and the
            // dialog is dismissed again.
            if (paymentFinished) {
                finishPayment(view);
            } else if (hasKeyword(url, "pay_info_display.php")) {
                // 进入支付结果页
                payCallback.onError(4000,
                        PayResult.resolveMessage(getActivity(),
                                4000));
                // The callback is notified before the dialog is closed, so it receives the error
                // while the fragment is still attached.
                finishPayment(view);
            } else if (hasKeyword(url, "ac=display")) {
                // 进入订单查询页
                payCallback.onUrl(url);
                finishPayment(view);
            } else {
                // 支付发起中
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }

        public void finishPayment(WebView view) {
            view.stopLoading();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // The flag is set before dismiss, so page starts and back presses that arrive
            // afterwards are treated as belonging to a finished payment.
            paymentFinished = true;
            // dismiss rather than cancel, so onCancel does not run and payCallback.onCancel is not
            // reported after a real outcome.
            dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 微信支付页跳转到微信客户端
            if (hasKeyword(url, "weixin://")) {
                ToastUtil.showToast(getActivity(), FtnnRes.RStringStr("m4399_rec_launching_wxapp"), 2000);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Card payments keep the WebView invisible, so only the loading dialog is seen.
            if (!cardType) {
                view.setVisibility(View.VISIBLE);
            }

            if (loadingDialog != null) {
                // hide rather than dismiss, so the same dialog can be shown again at the next page
                // start.
                loadingDialog.hide();
            }
            view.requestFocus();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            FtnnLog.v("onReceivedError：" + failingUrl);
            // Reports code 7001 with the WebView's own error description, then closes the payment.
            payCallback.onError(7001, description);

            finishPayment(view);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       final SslErrorHandler handler, SslError error) {
            FtnnLog.v("onReceivedSslError: " + error.getPrimaryError());
            // Only logs the primary error code; what happens to the load is left to the default
            // handling.
            super.onReceivedSslError(view, handler, error);
        }
    }

}

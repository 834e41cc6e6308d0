/*
 * Shows a fixed help page in a full-screen dialog with no title. onCreateView inflates the web
 * layout and calls setupWebView, which enables JavaScript and zoom, installs a client that shows a
 * progress dialog when a page starts and dismisses it when it finishes, and then loads the page.
 * loadingDialog is shared by the two callbacks: setting it to null on finish lets the next page
 * start create a new one.
 */
package cn.m4399.recharge.ui.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.common.ProgressDialog;
import cn.m4399.recharge.utils.common.FtnnRes;

public class FtnnHelpWebDialog extends DialogFragment {

    private View rootView;

    private ProgressDialog loadingDialog;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView() {
        WebView webView = (WebView) rootView.findViewById(FtnnRes
                .RId("pay_webview"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Dismissed and set to null so that a later page start, such as a link followed
                // inside the help page, shows a new progress dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // At most one progress dialog exists at a time; if several pages start before any
                // finishes, they do not stack dialogs.
                if (loadingDialog == null) {
                    loadingDialog = ProgressDialog.show(getActivity(),
                            FtnnRes.RStringStr("m4399_rec_on_opening_web"));
                }
            }
        });

        webView.loadUrl("http://my.example/help/article-pay");
    }

    public static FtnnHelpWebDialog newInstance() {

        return new FtnnHelpWebDialog();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title plus a translucent full-screen theme makes the dialog cover the whole screen.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                FtnnRes.RLayout("m4399_rec_page_pay_web"), container, false);
        // Must come after rootView is assigned, since the WebView is found through it.
        setupWebView();
        return rootView;
    }
}

/*
 * Drives a payment that finishes inside a web page. pay() hands the order to verifyThenPay,
 * queryOrder() asks the server for a payment URL, and showWebDialog opens that URL with
 * payCallback attached. When the page reports a URL, the result is fetched in one of two ways. A
 * console game whose URL carries the error_togame_return_null keyword sends a signed notify
 * request and decodes the reply in handleSignResponse; any other case GETs the reported URL and
 * reads its JSON in onDisplayUrl. The orderNumber stored by queryOrder is shared state that later
 * results and the signed request read.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.basic.PayControl;
import cn.m4399.recharge.control.request.UrlRequest;
import cn.m4399.recharge.control.strategy.pay.ConsolePayStrategy;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.callbacks.WebPayCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class WebPayImpl extends PayControl {
    /**
     * Receives events from the web dialog. An error ends the payment with the dialog's code and
     * text. A cancel finishes with CANCELED before the stored order is removed.
     */
    protected WebPayCallback payCallback = new WebPayCallback() {
        @Override
        public void onError(int errCode, String desc) {
            PayResult result = new PayResult(mId, errCode, desc, orderNumber, "");
            finishPay(result);
        }

        @Override
        public void onUrl(String input) {
            // Both conditions are needed for the signed path: the console-game setting alone, or
            // the keyword alone, falls through to fetching the URL directly.
            if (RechargeSettings.getSettings().isConsoleGame() && StringUtils
                    .hasKeyword(input, "error_togame_return_null")) {
                handleConsoleDisplayUrl(input);
                return;
            }
            handleOnlineDisplayUrl(input);
        }

        @Override
        public void onCancel() {
            finishPay(PayResult.CANCELED);
            removeOrder();
        }
    };

    public WebPayImpl(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        payStrategy = new ConsolePayStrategy();
    }

    /**
     * 查询页的结果：已支付为成功，否则订单处理中，加入待查询
     */
    protected void onDisplayUrl(String url, JSONObject response) {
        // The payment counts as paid only when stat is "success" and order_stat is "1"; a null
        // reply or any other values count as unpaid. In PayResult.MESSAGES, 9000 maps to the
        // success message and 9001 to the in-process one. The two trailing flags are passed as
        // !paid and paid, so they are always opposite.
        boolean paid = response != null && "success".equals(response.optString("stat"))
                && "1".equals(response.optString("order_stat"));
        int code = paid ? 9000 : 9001;
        finishConsolePay(new PayResult(mId, code, getErrorMessage(code), orderNumber, null), !paid, paid);
    }

    /**
     * 绑定渠道所需的订单数据（卡号、银行等）
     */
    protected void setOrder(Order order) {
    }

    /**
     * Hook checked before verifyThenPay: returning false stops pay() and reports no result here.
     * The default accepts any input.
     */
    protected boolean checkInput() {
        return true;
    }

    @Override
    public boolean pay(Order order, PayCallback callback) {
        // A true return from PayControl.pay means the base class already handled the request, so
        // nothing else runs. This method returns true on either path.
        if (super.pay(order, callback)) {
            return true;
        }

        setOrder(order);
        if (checkInput()) {
            verifyThenPay(order);
        }
        return true;
    }

    @Override
    protected void queryOrder() {
        // The channel id is the only value given to buildParams. The string the request returns is
        // used as the payment page URL.
        RequestParams params = buildParams(String.valueOf(mId));
        new PayTask(activity, new UrlRequest(params), new PayTask.RequestCallback<String>() {
            @Override
            public void onResult(boolean succeed, int code, String desc, String url) {
                handleResult(succeed, code, desc, url);
            }

            public void handleResult(boolean succeed, int code, String desc, String output) {
                if (succeed) {
                    // The order number is taken from the order= parameter of the returned URL. It
                    // must be stored before recordOrder and before any dialog result, because
                    // error results and the signed console request both read it.
                    orderNumber = StringUtils.extractSubstring(output, "order=", "&");
                    recordOrder();
                    showWebDialog(mId, output);
                } else {
                    // Code 5006, mapped to the repeated-mark message in PayResult.MESSAGES, ends
                    // with the shared MARK_REPEAT result. Any other failure shows its description
                    // through showOrderError.
                    if (code == 5006) {
                        finishConsolePay(PayResult.MARK_REPEAT, false, false);
                    } else {
                        showOrderError(desc);
                    }
                }
            }

        }).requestWithTitle(FtnnRes.RStringStr("m4399_rec_on_processing"));
    }

    protected void showWebDialog(int channelId, String url) {
        // The first flag is true for channels in PayCONST.CARD_SET. The dialog reports back
        // through payCallback, so a subclass that hides that field must override this method as
        // well.
        FtnnPayWebDialog dialog = FtnnPayWebDialog
                .newInstance(PayCONST.CARD_SET.contains(channelId), url);
        dialog.setPayCallback(payCallback);
        dialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

    private void notifyFetchFailed() {
        // Code 3003 maps to the failed-to-fetch-online-data message. Either result request calls
        // this when its HTTP call fails.
        finishPay(new PayResult(mId, 3003, PayResult.resolveMessage(activity, 3003), orderNumber, null));
    }

    /**
     * Percent-encodes in UTF-8 so the signed value can sit in a query string. If encoding throws,
     * the error is logged and the input comes back unencoded.
     */
    private String URLEncode(String url) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FtnnLog.wtf(e.getMessage());
        }
        return url;
    }

    private void handleSignResponse(JSONObject response) {
        // Starts at 5005 and is replaced only on clear outcomes. A null reply gives 7001, and a
        // missing or non-success stat gives 5004. On success, a sign that decodes into three
        // |-separated parts gives 5003 when the third part is "1", else 5004. A missing sign or a
        // different part count leaves 5005.
        int code = 5005;
        if (response == null) {
            code = 7001;
        } else if (!response.isNull("stat") && "success".equals(
                response.optString("stat"))) {
            if (!response.isNull("sign")) {
                String[] signResult = SignUtils
                        .nativeDecode(response.optString("sign")).split("\\|");
                if (signResult != null && signResult.length == 3) {
                    FtnnLog.v("WebPayImpl: " + signResult);
                    code = "1".equals(signResult[2]) ? 5003 : 5004;
                }
            }
        } else {
            code = 5004;
        }

        PayResult payResult = new PayResult(mId, code, getErrorMessage(code),
                orderNumber, null);
        // Only a card channel (in CARD_SET) other than id 222 with a code other than 5003 gets the
        // flags true, false; code 5004 on such a channel is one example. Code 5003, and any code
        // on other channels, gets false, true.
        if (code == 5003) {
            finishConsolePay(payResult, false, true);
        } else if (PayCONST.CARD_SET.contains(mId) && mId != 222) {
            finishConsolePay(payResult, true, false);
        } else {
            finishConsolePay(payResult, false, true);
        }
    }

    private void handleConsoleDisplayUrl(String input) {
        FtnnLog.v("WebPayImpl, onConsoleCaptureAcDisplayUrl: " + input);

        // nativeEncode builds the sign from the order number, a "|" and the user id from
        // Order.getInstance(), so queryOrder must have set orderNumber already. Both onFailure
        // overloads report 3003, and a JSON success goes to handleSignResponse.
        AsyncHttpClient client = new AsyncHttpClient();
        String encodeStr = SignUtils.nativeEncode(
                new String[]{orderNumber, "|", Order.getInstance().getUid()});
        StringBuffer buf = new StringBuffer();
        buf.append("https://m.payment.example/pay/sdk_pay_notify.php?ac=offcall")
                .append("&sign=").append(URLEncode(encodeStr));
        client.get(buf.toString(), new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("onConsoleCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode +
                        ", responseString=" + responseString + "]");
                notifyFetchFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("onConsoleCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode +
                        ", errorResponse=" + errorResponse + "]");
                notifyFetchFailed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("onConsoleCaptureAcDisplayUrl, onSuccess: [ statusCode=" + statusCode +
                        ", response=" + response + "]");
                handleSignResponse(response);
            }
        });
    }

    private void handleOnlineDisplayUrl(final String input) {
        FtnnLog.v("WebPayImpl, onOnlineCaptureAcDisplayUrl: " + input);

        AsyncHttpClient client = new AsyncHttpClient();
        // Requests the URL the dialog reported and expects a JSON body. Failures report 3003, and
        // a parsed reply goes to onDisplayUrl, which subclasses may override.
        client.get(input, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("onOnlineCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode +
                        ", responseString=" + responseString + "]");
                notifyFetchFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("onOnlineCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode +
                        ", errorResponse=" + errorResponse + "]");
                notifyFetchFailed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("onOnlineCaptureAcDisplayUrl, onSuccess: [ statusCode=" + statusCode +
                        ", response=" + response + "]");
                onDisplayUrl(input, response);
            }
        });
    }
}

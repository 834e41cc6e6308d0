/*
 * Base for server requests, holding a URL and request parameters and letting each subclass decide
 * how a JSON reply becomes its result type.
 */
package cn.m4399.recharge.control.request;

import cn.m4399.recharge.RechargeSettings;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public abstract class BaseRequest<Type> {
    /**
     * Request url
     */
    protected String url;
    /**
     * Request params
     */
    protected RequestParams params;

    public BaseRequest(String url, RequestParams params) {
        this.url = url;
        this.params = params;
    }

    public static final String getDefaultUrl() {
        // Chosen on every call from the current settings, so a change to the console-game flag
        // affects later requests.
        return RechargeSettings.getSettings().isConsoleGame() ? "http://pay.example/pay/sdk_pay_notify.php?ac=offapi" : "http://pay.example/pay/sdk_pay_notify.php?ac=api";
    }

    public String getUrl() {
        return url;
    }

    public RequestParams getParams() {
        return params;
    }

    public abstract Type parse(final JSONObject o);

    public abstract void handleResult(boolean result, int id);
}

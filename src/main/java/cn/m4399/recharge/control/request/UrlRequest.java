/*
 * Request to the default API endpoint whose result is the reply's "url" field.
 */
package cn.m4399.recharge.control.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UrlRequest extends BaseRequest<String> {
    public UrlRequest(RequestParams params) {
        super(BaseRequest.getDefaultUrl(), params);
    }

    @Override
    public String parse(final JSONObject o) {
        return parseUrl(o);
    }

    public String parseUrl(final JSONObject o) {
        // Null only for a null reply; a reply without the field yields an empty string from
        // optString.
        return o != null ? o.optString("url") : null;
    }

    @Override
    public void handleResult(boolean result, int id) {

    }
}

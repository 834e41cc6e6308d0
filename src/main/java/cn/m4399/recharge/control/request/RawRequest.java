/*
 * Request whose result is the reply JSON itself, sent to the default API endpoint unless a URL is
 * given.
 */
package cn.m4399.recharge.control.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class RawRequest extends BaseRequest<JSONObject> {
    public RawRequest(final RequestParams params) {
        // Resolves the default URL at construction, so a later settings change does not affect
        // this request.
        this(BaseRequest.getDefaultUrl(), params);
    }

    public RawRequest(String url, RequestParams params) {
        super(url, params);
    }

    @Override
    public JSONObject parse(final JSONObject o) {
        return parseObject(o);
    }

    public JSONObject parseObject(final JSONObject o) {
        return o;
    }

    @Override
    public void handleResult(boolean result, int id) {

    }
}

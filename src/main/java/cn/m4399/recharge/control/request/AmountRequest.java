/*
 * Requests the user's available balance from the amount endpoint and returns it as a string.
 */
package cn.m4399.recharge.control.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AmountRequest extends BaseRequest<String> {
    public AmountRequest(RequestParams params) {
        super("http://pay.example/pay/sdk_pay_notify.php?ac=amount", params);
    }

    @Override
    public String parse(final JSONObject o) {
        return parseAmount(o);
    }

    public String parseAmount(final JSONObject o) {
        JSONObject u = o.optJSONObject("amount");
        // Falls back to "0.00" when the amount object is missing and also when the field inside it
        // is missing.
        return u != null ? u.optString("u_avallable_amount", "0.00") : "0.00";
    }

    @Override
    public void handleResult(boolean result, int id) {

    }
}

/*
 * Handles prepaid-card payments on top of the web pay flow. setOrder copies the card serial and
 * password from a CardOrder, checkInput validates them, and buildParams sends them to the server.
 * onDisplayUrl turns the displayed URL and its JSON data into a status code. finishPay adds
 * card-specific tips to some of those codes before the base handling.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.basic.PayControl;
import cn.m4399.recharge.control.payimpl.webpay.WebPayImpl;
import cn.m4399.recharge.control.strategy.pay.DefaultPayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.model.order.Order;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.ToastUtil;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

public class CardPayImpl extends WebPayImpl {

    /**
     * Each row is {channel id, required serial length, required password length}. Channels not
     * listed only need non-empty values; for example, mId 73 accepts exactly a 17-character serial
     * and an 18-character password.
     */
    public static final int[][] serialRules = new int[][] {
            { 72, 16, 16 }, { 73, 17, 18 }, { 74, 15, 19 }, { 75, 19, 18 },
            { 222, 16, 16 }
    };
    private String cardSerial;
    private String cardPassword;

    public CardPayImpl(FragmentActivity activity, int index) {
        super(activity, index);
        payStrategy = new DefaultPayStrategy();
    }

    @Override
    protected boolean checkInput() {
        super.checkInput();

        // Check the length of cardSerial and passwd
        if (StringUtils.isEmpty(cardSerial) || StringUtils.isEmpty(cardPassword)) {
            ToastUtil.showToast(activity, RStringStr("m4399_rec_empty_serial_passwd"),
                    2000);
            return false;
        }

        // Every row is scanned, and the ids in the table are distinct, so at most one row applies.
        // The error messages format the goods title with both expected lengths.
        for (int i = 0; i < serialRules.length; i++) {
            final int rule[] = serialRules[i];
            final int curId = rule[0];
            if (curId == mId) {
                final int serialLen = rule[1];
                final int psswLen = rule[2];
                if (serialLen != cardSerial.length()) {
                    ToastUtil.showToast(
                            activity,
                            String.format(RStringStr("m4399_rec_error_serial"),
                                    payInfo.config.title, serialLen, psswLen),
                            2000);
                    return false;
                }
                if (psswLen != cardPassword.length()) {
                    ToastUtil.showToast(
                            activity,
                            String.format(RStringStr("m4399_rec_error_psword"),
                                    payInfo.config.title, serialLen, psswLen),
                            2000);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void finishPay(PayResult result) {
        if (result.getCode() == 9001) {
            result.setTips(RStringStr("m4399_rec_card_delay_tips"));
        } else if (result.getCode() == 7001) {
            result.setTips(RStringStr("m4399_rec_card_error_tips"));
        }
        super.finishPay(result);
    }

    @Override
    protected void setOrder(Order order) {
        super.setOrder(order);
        // The order must be a CardOrder; any other Order type fails this cast.
        cardSerial = ((CardOrder) order).getCardSerial();
        cardPassword = ((CardOrder) order).getCardPassword();
    }

    @Override
    protected void onDisplayUrl(String url, JSONObject data) {
        String msg = "";
        boolean hasMsgTag = StringUtils.hasKeyword(url, "msg=");

        // Null data gives 3002. Success needs stat "success", order_stat "1" and no msg= in the URL.
        // No msg= (an order not paid yet) or a msg= with card-99 gives 9001, and any other msg=
        // gives 7001 with the server's msg when present.
        int status = 0;
        // | order_stat == 1 means finish
        if (data == null) {
            status = 3002;
        } else if (data.optString("stat").equals("success")
                && data.optString("order_stat").equals("1") && !hasMsgTag) {
            msg = getErrorMessage(9000);
            status = 9000;
        } else if (!hasMsgTag || StringUtils.hasKeyword(url, "card-99")) {
            // | received url parameter msg=card-99
            status = 9001;
            msg = getErrorMessage(9001);
        } else if (hasMsgTag) {
            // | received url parameter msg=XXX | order failed
            status = 7001;
            if (data.has("msg") && !data.isNull("msg")) {
                msg = data.optString("msg");
            } else {
                msg = getErrorMessage(status);
            }
        }
        PayResult result = new PayResult(mId, status, msg, orderNumber, null);

        // The two boolean flags are reversed for 9000, and for 7001 on channel 222, compared with
        // every other status.
        if (status == 9000) {
            finishConsolePay(result, false, true);
        } else if (status == 7001 && mId == 222) {
            finishConsolePay(result, false, true);
        } else {
            finishConsolePay(result, true, false);
        }
    }

    @Override
    protected RequestParams buildParams(String mId) {
        RequestParams params = super.buildParams(mId);

        // 初始化参数
        params.put("kastr", cardSerial);
        params.put("kapwd", cardPassword);
        return params;
    }

    public static class CardPayFactory implements PayControl.PayControlFactory {
        @Override
        public PayControl create(FragmentActivity activity, int mId) {
            return new CardPayImpl(activity, mId);
        }
    }
}

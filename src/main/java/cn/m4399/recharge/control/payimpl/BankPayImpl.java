/*
 * Adds bank selection to the web pay flow. setOrder reads the bank code from a NetBankOrder,
 * and buildParams sends it as pay_bank next to the base parameters. setOrder must run before
 * buildParams, or bankCode is still null.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.basic.PayControl;
import cn.m4399.recharge.control.payimpl.webpay.WebPayImpl;
import cn.m4399.recharge.model.order.NetBankOrder;
import cn.m4399.recharge.model.order.Order;
import com.loopj.android.http.RequestParams;

public class BankPayImpl extends WebPayImpl {

    private String bankCode;

    public BankPayImpl(FragmentActivity activity, int index) {
        super(activity, index);
    }

    @Override
    protected void setOrder(Order order) {
        super.setOrder(order);

        // Any order that is not a NetBankOrder fails this cast.
        bankCode = ((NetBankOrder) order).getBankCode();
    }

    @Override
    protected RequestParams buildParams(String mId) {
        RequestParams params = super.buildParams(mId);

        // bank code name
        params.put("pay_bank", bankCode);

        return params;
    }

    public static class BankPayFactory implements PayControl.PayControlFactory {
        @Override
        public PayControl create(FragmentActivity activity, int mId) {
            return new BankPayImpl(activity, mId);
        }
    }
}

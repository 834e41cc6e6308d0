package cn.m4399.recharge.control.payimpl.factory;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.control.payimpl.AliPayImpl;
import cn.m4399.recharge.control.payimpl.BankPayImpl;
import cn.m4399.recharge.control.payimpl.CardPayImpl;
import cn.m4399.recharge.control.payimpl.QqPayImpl;
import cn.m4399.recharge.control.payimpl.WxPayImpl;
import cn.m4399.recharge.control.payimpl.YoubiPay;
import cn.m4399.recharge.control.payimpl.basic.PayControl;
import cn.m4399.recharge.control.payimpl.webpay.WechatWebPayImpl;
import cn.m4399.recharge.provider.PayCONST;

/**
 * 支付方式编号 --> 支付流程；短信渠道由 SmsController 支付，返回 null
 */
public class PayControlFactory {
    public static final int ALIPAY = 70;
    public static final int YOUBI = 71;
    public static final int BANK = 76;
    public static final int WECHAT_WEB = 77;
    public static final int QQ = 78;
    public static final int WECHAT_IAB = 83;

    private static final SparseArray<PayControl.PayControlFactory> FACTORIES = new SparseArray<>();

    static {
        FACTORIES.put(ALIPAY, new AliPayImpl.AliPayFactory());
        FACTORIES.put(YOUBI, new YoubiPay.YoubiPayFactory());
        FACTORIES.put(BANK, new BankPayImpl.BankPayFactory());
        FACTORIES.put(WECHAT_WEB, new WechatWebPayImpl.WechatWebPayFactory());
        FACTORIES.put(QQ, new QqPayImpl.QqPayFactory());
        FACTORIES.put(WECHAT_IAB, new WxPayImpl.WxPayFactory());
    }

    public static PayControl create(FragmentActivity activity, int id) {
        PayControl.PayControlFactory factory = PayCONST.CARD_SET.contains(id)
                ? new CardPayImpl.CardPayFactory() : FACTORIES.get(id);
        return factory == null ? null : factory.create(activity, id);
    }
}

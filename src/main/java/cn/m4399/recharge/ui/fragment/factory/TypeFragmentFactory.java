package cn.m4399.recharge.ui.fragment.factory;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.factory.PayControlFactory;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayChannels;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.WySupFragment;
import cn.m4399.recharge.ui.fragment.concrete.WyUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.YbSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.YbUnsupFragment;

/**
 * 支付方式编号 --> 支付页面。Sup：用户可自选金额；Hit：订单金额即渠道面额，Miss：需另选面额
 */
public class TypeFragmentFactory {
    public static TypeFragment create(int id, FragmentActivity activity) {
        PayType payType = PayChannels.getPayType(id);
        if (payType == null) {
            return null;
        }
        boolean hit = payType.matchesPattern(Order.getInstance().getMoney());
        boolean sup = RechargeSettings.getSettings().isSupportExcess();

        if (PayCONST.SMS_SET.contains(id) || id == PayCONST.SMS_EXTENTION) {
            return hit ? new SmsHitFragment() : new SmsMissFragment();
        } else if (PayCONST.MCARD_SET.contains(id)) {
            return new MultiCardMissFragment();
        } else if (PayCONST.CARD_SET.contains(id)) {
            return hit ? new SingleCardHitFragment() : new SingleCardMissFragment();
        } else if (id == PayControlFactory.YOUBI) {
            return sup ? new YbSupFragment() : new YbUnsupFragment();
        } else if (id == PayControlFactory.BANK) {
            return sup ? new WySupFragment() : new WyUnsupFragment();
        }
        return sup ? new NormalSupFragment() : new NormalUnsupFragment();
    }
}

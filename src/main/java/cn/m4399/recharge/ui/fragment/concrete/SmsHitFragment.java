/*
 * Pay page that sends payment through an SMS controller for a few specific channel ids and through
 * the inherited startPay for every other channel.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import cn.m4399.recharge.control.channel.SmsController;
import cn.m4399.recharge.provider.PayCONST;

public class SmsHitFragment extends NormalUnsupFragment {

    private SmsController smsControl;

    @Override
    public void startPay() {
        // Channels 80, 79 and the SMS extension pay through the SMS controller.
        if (mId == 80 || mId == 79
                || mId == PayCONST.SMS_EXTENTION) {
            smsControl.pay(mId, order.getAmount(), fragmentListener);
        } else {
            super.startPay();
        }
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        // A new controller is created and bound to rootView on each refresh, so rootView must
        // already be inflated whenever refreshViews runs.
        smsControl = new SmsController();
        smsControl.bind(rootView);
    }
}

/*
 * Shows the youbi balance in an InquiryBar. bindView must run first to find the bar and show an
 * inquiring prefix. inquire then either starts a live query, when the shared YoubiPay state equals
 * the "UninquiryYoubi" marker, or shows that state directly as an already known balance. A
 * successful live query stores its balance in the shared state, so later calls skip the request.
 */
package cn.m4399.recharge.control.channel;

import android.view.View;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.YoubiPay;
import cn.m4399.recharge.ui.widget.InquiryBar;
import cn.m4399.recharge.utils.common.FtnnRes;

public class YbController {
    private InquiryBar inquiryBar;

    /**
     * Replaces the inquiring prefix set in bindView with the balance prefix and unit suffix.
     */
    private void refreshPrefix() {
        inquiryBar.setInquiryPrefix(FtnnRes.RStringStr("m4399_rec_youbi_prefix"));
        inquiryBar.setInquirySuffix(FtnnRes.RStringStr("m4399_rec_unit_youbi"));
    }

    public void inquire(String uid, String token) {
        final String state = YoubiPay.getYoubiState();
        if ("UninquiryYoubi".equals(state) && inquiryBar != null) {
            inquiryBar.startInquiry(uid, token, RechargeSettings.getSettings().getGameUnion(),
                    new InquiryBar.OnInquiryFinishedListener() {
                        @Override
                        public void onInquiryFinished(boolean success, String msg, String balance) {
                            if (success) {
                                refreshPrefix();
                                YoubiPay.setYoubiState(balance);
                            }
                        }
                    });
        } else if (inquiryBar != null) {
            refreshPrefix();
            inquiryBar.setYoubiBalance(state);
        }
    }

    public void bindView(View panelYoubi) {
        inquiryBar = (InquiryBar) panelYoubi.findViewById(FtnnRes.RId("inquiry_bar"));
        if (inquiryBar != null) {
            inquiryBar.setInquiryPrefix(FtnnRes.RStringStr("m4399_rec_youbi_inquiring"));
        }
    }
}

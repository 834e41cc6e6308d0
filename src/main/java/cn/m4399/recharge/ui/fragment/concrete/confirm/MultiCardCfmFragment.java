package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.control.channel.CardController;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * 多合卡：输入所选卡的卡号和密码
 */
public class MultiCardCfmFragment extends TypeFragment {

    private CardController cardControl = new CardController();

    @Override
    public void startPay() {
        payWithOrder(cardControl.createOrder(order, rootView));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        super.onCreateView(inflater, parent, savedInstance);

        rootView = inflater.inflate(RLayout("m4399_rec_page_confirm_multi_card"), parent, false);
        order.setMoney(getArguments().getString("money"));
        refreshViews();

        TextView indicator = (TextView) findViewByName("card_inidicator");
        indicator.setText(String.format(RStringStr("m4399_rec_multi_card_indicator"), payItem.config.name));
        return rootView;
    }
}

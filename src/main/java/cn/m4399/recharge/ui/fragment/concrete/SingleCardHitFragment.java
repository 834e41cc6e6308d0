/*
 * Pay page for a single card channel: onCreateView inflates its layout, runs refreshViews and
 * creates a CardController. startPay has that controller build a pay order from the current order
 * and the values on the page, and hands it to payWithOrder.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.control.channel.CardController;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

public class SingleCardHitFragment extends TypeFragment {

    private CardController cardControl;

    @Override
    public void startPay() {
        // Depends on onCreateView having run first, since both cardControl and rootView are set
        // there.
        super.payWithOrder(cardControl.createOrder(order, rootView));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        super.onCreateView(inflater, parent, savedInstance);

        rootView = inflater.inflate(RLayout("m4399_rec_page_unsup_single_card"), parent, false);

        // Init views
        refreshViews();

        // Init controller
        cardControl = new CardController();
        return rootView;
    }
}

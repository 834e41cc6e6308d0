/*
 * Supported-amount page whose payment always goes through a WyController, which is rebuilt and
 * bound to the root view on each refresh.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import cn.m4399.recharge.control.channel.WyController;

public class WySupFragment extends NormalSupFragment {

    private WyController wyControl;

    @Override
    public void startPay() {
        // The controller is set in refreshViews, so this relies on the view having been created.
        wyControl.pay(mId, order.getAmount(), fragmentListener);
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        wyControl = new WyController();
        wyControl.bind(rootView);
    }
}

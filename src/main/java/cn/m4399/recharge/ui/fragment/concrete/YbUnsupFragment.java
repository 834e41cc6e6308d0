/*
 * Unsupported-amount page that inflates its own layout, binds a YbController to it and, once the
 * activity is created, asks the controller to make an inquiry using the order's uid and token.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.control.channel.YbController;

public class YbUnsupFragment extends NormalUnsupFragment {

    protected YbController ybControl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The controller is created in onCreateView, which the fragment lifecycle runs before this
        // callback.
        ybControl.inquire(order.getUid(), order.getToken());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        super.onCreateView(inflater, parent, savedInstance);
        rootView = inflater.inflate(RLayout("m4399_rec_page_unsup_youbi"), parent, false);
        refreshViews();

        // Created after refreshViews and bound to the root view that was just inflated here.
        ybControl = new YbController();
        ybControl.bindView(rootView);

        return rootView;
    }
}

/*
 * Balance-based amount page built on the preset-plus-input page. It inflates its own layout, sets
 * a hint on the amount input and binds a YbController. Once the activity is created, it asks the
 * controller to make an inquiry using the order's uid and token.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.control.channel.YbController;

public class YbSupFragment extends NormalSupFragment {

    protected YbController ybControl;

    private void setHintText() {
        if (amountInput != null) {
            amountInput.setHint(RString("m4399_rec_youbi_edittext_hint"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView runs before onActivityCreated in the fragment lifecycle, so ybControl
        // already exists here.
        ybControl.inquire(order.getUid(), order.getToken());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        super.onCreateView(inflater, parent, savedInstance);

        // The inherited onCreateView has already inflated and refreshed the normal page; this root
        // replaces it and refreshViews runs again for the new layout.
        rootView = inflater.inflate(RLayout("m4399_rec_page_sup_youbi"), parent, false);
        refreshViews();
        // This must come after refreshViews, which is where amountInput is looked up.
        setHintText();

        ybControl = new YbController();
        ybControl.bindView(rootView);

        return rootView;
    }
}

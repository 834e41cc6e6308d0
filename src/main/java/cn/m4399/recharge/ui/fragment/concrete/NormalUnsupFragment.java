package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * 金额固定的支付页
 */
public class NormalUnsupFragment extends TypeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        super.onCreateView(inflater, parent, savedInstance);

        rootView = inflater.inflate(RLayout("m4399_rec_page_unsup_other"), parent, false);
        refreshViews();

        return rootView;
    }
}

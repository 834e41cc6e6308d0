package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;

/**
 * 支付流程切换页面的回调
 */
public interface PayCallback {
    void showResult(PayResultFragment fragment, int fragmentId);

    void showFragment(BaseFragment fragment, int fragmentId);
}

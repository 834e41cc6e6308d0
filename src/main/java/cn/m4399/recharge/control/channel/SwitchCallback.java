package cn.m4399.recharge.control.channel;

import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;

/**
 * 支付流程的页面交给充值界面显示
 */
class SwitchCallback implements PayCallback {
    private BaseFragment.FragmentSwitchListener listener;

    SwitchCallback(BaseFragment.FragmentSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void showResult(PayResultFragment fragment, int fragmentId) {
        listener.pushFragmentDeferred(fragment, fragmentId);
    }

    @Override
    public void showFragment(BaseFragment fragment, int fragmentId) {
        listener.pushFragmentDeferred(fragment, fragmentId);
    }
}

/*
 * Pairs a BaseFragment with an integer id, both changeable through setters; the constructor routes
 * its arguments through those setters.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

public final class FragmentHolder {
    private BaseFragment fragment;
    private int id;

    public FragmentHolder(BaseFragment fragment, int id) {
        setId(id);
        setFragment(fragment);
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}

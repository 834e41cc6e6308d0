package cn.m4399.iab.upgrade;

public interface IabCallbacks {
    interface Connect {
        void onConnectResult(IabResult result);
    }

    interface Purchase {
        void onPurchaseResult(IabResult result);
    }

    interface Upgrade {
        void onUpgradeResult(IabResult result);
    }
}

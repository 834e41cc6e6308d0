package cn.m4399.recharge.control.strategy.role;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.RoleInfo;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 充值账号的角色信息：网游显示用户名和区服，单机显示用户标识
 */
public class RoleStrategy {
    public static RoleInfo getRoleInfo() {
        Order order = Order.getInstance();
        if (RechargeSettings.getSettings().isConsoleGame()) {
            return new RoleInfo(null, String.format(FtnnRes.RStringStr("m4399_rec_identity_console"), order.getUid()));
        }
        return new RoleInfo(order.getUname() + " " + order.getServer(),
                String.format(FtnnRes.RStringStr("m4399_rec_identity_online"), order.getUname()));
    }
}

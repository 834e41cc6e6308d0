package cn.m4399.recharge.control.payimpl.params;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.SdkEnvironment;

import com.loopj.android.http.RequestParams;

/**
 * 下单请求的参数
 */
public class PayParams {
    public static RequestParams build(String cmd, Order order) {
        RequestParams params = new RequestParams();
        params.put("pay_type", cmd);
        params.put("uid", order.getUid());
        params.put("token", order.getToken());
        params.put("uname", order.getUname());
        params.put("server", order.getServer());
        params.put("mark", order.getMark());
        params.put("money", order.getMoney());
        params.put("subject", order.getSubject());
        params.put("extra", order.getExtra());
        params.put("game_union", RechargeSettings.getSettings().getGameUnion());
        params.put("device", SdkEnvironment.getInstance().buildExtraInfo());
        params.put("sign", order.sign(cmd));
        return params;
    }
}

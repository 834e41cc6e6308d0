package cn.m4399.recharge.control.channel;

import android.view.View;
import android.widget.EditText;

import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 由页面输入的卡号、密码生成充值卡订单
 */
public class CardController {
    public Order createOrder(Order order, View root) {
        EditText serial = (EditText) root.findViewById(FtnnRes.RId("serial"));
        EditText password = (EditText) root.findViewById(FtnnRes.RId("passwd"));
        return new CardOrder(order, serial.getText().toString().trim(), password.getText().toString().trim());
    }
}

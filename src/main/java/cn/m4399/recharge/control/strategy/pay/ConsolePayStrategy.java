package cn.m4399.recharge.control.strategy.pay;

/**
 * 单机游戏：金额有效即可交易，用户标识由服务器按设备绑定
 */
public class ConsolePayStrategy extends DefaultPayStrategy {
}

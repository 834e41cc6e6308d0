/*
 * Holds the order details handed to OnPayFinishedListener: pay channel, order id, amount and goods
 * name. Every field except the order id has a setter.
 */
package cn.m4399.recharge;

/**
 * 充值返回订单信息
 */
public final class RechargeOrder {

  /**
   * Each field starts as a placeholder in parentheses, so an order built with the default
   * constructor, as RechargeCenter's failure paths do, reports these placeholders instead of null.
   */
  protected String payChannel = "(payChannel)";
  private String orderId = "(orderId)";
  private String je = "(money)";
  private String goods = "(goods)";

  /**
   * RechargeOrder Construct - Default.
   */
  public RechargeOrder() {
  }

  /**
   * RechargeOrder Construct - 有参
   * 
   * @param payChannel
   *          -- 支付方式
   * @param orderId
   *          -- 订单ID
   * @param je
   *          -- 支付金额
   * @param goods
   *          -- 商品名
   */
  public RechargeOrder(String payChannel, String orderId, String je, String goods) {
    // Arguments are stored as given, null included.
    this.payChannel = payChannel;
    this.orderId = orderId;
    this.je = je;
    this.goods = goods;
  }

  /**
   * 获取商品名
   * 
   * @return -- 返回商品名
   */
  public final String getGoods() {
    return goods;
  }

  /**
   * 获取支付金额
   * 
   * @return -- 返回支付金额
   */
  public final String getJe() {
    return je;
  }

  /**
   * 获取订单ID
   * 
   * @return -- 返回订单ID
   */
  public final String getOrderId() {
    return orderId;
  }

  /**
   * 获取支付方式
   * 
   * @return -- 返回支付方式
   */
  public String getPayChannel() {
    return payChannel;
  }

  /**
   * 设置商品名
   * 
   * @param goods
   *          -- 商品名
   */
  public void setGoods(String goods) {
    this.goods = goods;
  }

  /**
   * 设置支付金额
   * 
   * @param je
   *          -- 支付金额
   */
  public void setJe(String je) {
    this.je = je;
  }

  /**
   * 设置支付方式
   * 
   * @param payChannel
   *          -- 支付方式
   */
  public void setPayChannel(String payChannel) {
    this.payChannel = payChannel;
  }

  @Override
  public String toString() {
    // Fields are joined in constructor order, so a default order prints [(payChannel), (orderId),
    // (money), (goods)].
    StringBuilder elements = new StringBuilder();

    elements.append("[");
    elements.append(payChannel);
    elements.append(", ");
    elements.append(orderId);
    elements.append(", ");
    elements.append(je);
    elements.append(", ");
    elements.append(goods);
    elements.append("]");

    return elements.toString();

  }

}

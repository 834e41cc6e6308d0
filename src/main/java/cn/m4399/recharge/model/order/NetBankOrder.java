/*
 * Extends an order with a bank code and is built by copying a base order's user, mark, money,
 * subject and extra.
 */
package cn.m4399.recharge.model.order;

public class NetBankOrder extends Order {
	
	// 网银编号
	private String bankCode;
	
	/**
	 * The implicit Order() first fills placeholder defaults, which these copies overwrite. The
	 * signer is not copied, so it stays null.
	 */
	public NetBankOrder(Order order) {
		this.user = order.user;
		this.mark = order.mark;
		this.money = order.money;
		this.subject = order.subject;
		this.extra = order.extra;
	}
	
	public void setBankCode(String code) {
		this.bankCode = code;
	}
	
	public String getBankCode() {
		return bankCode;
	}
	
	@Override
	public String toString() {
		return "NetBankOrder: [ " + super.toString() + ", " + this.bankCode + "]";
	}
}

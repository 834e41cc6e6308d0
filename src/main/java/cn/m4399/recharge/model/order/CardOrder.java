package cn.m4399.recharge.model.order;

public class CardOrder extends Order {
	// 卡号、密码
	private String cardSerial;
	private String cardPassword;

	public CardOrder(Order order, String serial, String password) {
		this.user = order.user;
		this.mark = order.mark;
		this.money = order.money;
		this.subject = order.subject;
		this.extra = order.extra;
		this.cardSerial = serial;
		this.cardPassword = password;
	}

	public String getCardSerial() {
		return cardSerial;
	}

	public String getCardPassword() {
		return cardPassword;
	}
}

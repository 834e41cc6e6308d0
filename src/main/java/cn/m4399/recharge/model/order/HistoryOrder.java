/*
 * Holds one recharge record as strings plus a PayState. It is built either with the current time
 * as ptime or with a stored ptime, and toArray flattens it back in the same twelve-value order. A
 * per-record counter, advanced by incrementCount, drives isCountDivisible and isCountExceeded.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.recharge.RechargeOrder;

/**
 * 充值记录。
 */
public final class HistoryOrder {

	public HistoryOrder() {
	}

	/**
	 * ptime is set to the current epoch milliseconds as a decimal string. sn must be 1, 2 or 3:
	 * PayState.fromId returns null for any other id, and isSuccess and toArray then dereference
	 * state.
	 */
	public HistoryOrder(String uid, String uname, String gname,
			String gunion, String server, String ctype, String mark,
			String money, String subject, String porder, int sn) {
		this.uid = uid;
		this.uname = uname;
		this.gname = gname;
		this.gunion = gunion;
		this.server = server;
		this.ctype = ctype;
		this.mark = mark;
		this.money = money;
		this.subject = subject;
		ptime = String.valueOf(System.currentTimeMillis());
		this.porder = porder;

		state = PayState.fromId(sn);
	}

	public HistoryOrder(String uid, String uname, String gname,
			String gunion, String server, String ctype, String mark,
			String money, String subject, String ptime, String porder, int sn) {
		// Delegates so every field is set the same way, then overwrites the fresh timestamp with
		// the stored ptime. The order matters, because the delegated constructor always writes
		// ptime.
		this(uid, uname, gname, gunion, server, ctype, mark, money, subject, porder, sn);
		this.ptime = ptime;
	}
	
	public void setPayState(PayState ps) {
		state = ps;
	}
	
	public boolean isSuccess() {
		return state.getId() == PayState.SUCCESS.getId();
	}

	public RechargeOrder toRechargeOrder() {
		// Only the payment type, order number, money and subject carry over; the user and game
		// fields are dropped.
		return new RechargeOrder(ctype, porder, money, subject);
	}
	
	private String uid;
	private String uname;
	private String gname;
	private String gunion;
	private String server;
	private String ctype;
	private String mark;
	private String money;
	private String subject;
	private String ptime;
	private String porder;
	private PayState state;
	private int count;

	public String getUid() {
		return uid;
	}

	public String getMark() {
		return mark;
	}

	public String getPtime() {
		return ptime;
	}

	public String getPorder() {
		return porder;
	}

	public PayState getState() {
		return state;
	}

	public void incrementCount() {
		++count;
	}

	public boolean isCountExceeded() {
		// Since count starts at 0, this is true from the 101st increment on.
		return count > 100;
	}

	/**
	 * 按刷新计数判断本次是否刷新充值记录：前5次每次都刷新，之后按 count / 5 的间隔刷新。
	 */
	public boolean isCountDivisible() {
		// count / 5 picks the interval. Counts 0 to 4 always pass. For 5 to 9 the divisor is 2, so
		// 5 fails and 6 passes. From 10 on the divisor is count / 5: 12 / 5 = 2, so 12 passes and
		// 13 fails; 15 / 5 = 3, so 15 passes.
		switch (count / 5) {
		case 0:
			return true;
		case 1:
			return count % (count / 5 + 1) == 0;
		default:
			return count % (count / 5) == 0;
		}
	}

	public int getCount() {
		return count;
	}

	public String getSubject() {
		return subject;
	}
	
	/**
	 * The constructor's id rule applies here too: an id outside 1 to 3 leaves state null.
	 */
	public void setState(int sn) {
		state = PayState.fromId(sn);
	}
	
	public Object[] toArray() {
		// Values follow the 12-argument constructor's parameter order, with state given as its id,
		// so a stored row can be passed back to rebuild the record.
		return new Object[]{uid, uname, gname, gunion, server
				, ctype, mark, money, subject, ptime, porder, state.getId()};
	}
	
	@Override
	public String toString() {
		return "HistoryOrder [uid=" + uid + ", uname=" + uname + ", gname="
				+ gname + ", gunion=" + gunion + ", server=" + server
				+ ", ctype=" + ctype + ", mark=" + mark + ", money=" + money
				+ ", subject=" + subject + ", ptime=" + ptime + ", porder="
				+ porder + ", state=" + state + "]";
	}
}

/*
 * Base user that holds only a uid, with factory methods for the offline and online kinds.
 * getServer, getToken and getUname throw UnsupportedOperationException here, so only subclasses
 * that override them, such as OnlineUser, can answer.
 */
package cn.m4399.recharge.model.order.user;

public abstract class User {

	protected String uid;
	public User() {
		this.uid = "(uid)";
	}
	public User(String uid) {
		this.uid = uid;
	}
	
	public static OfflineUser createOfflineUser(String uid) {
		return new OfflineUser(uid);
	}
	
	public static OnlineUser createOnlineUser(String token, String uname, String uid, String server) {
		return new OnlineUser(token, uname, uid, server);
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getServer() {
		throw new UnsupportedOperationException("getServer() has not implemented yet.");
	}
	
	public String getUid() {
		return uid;
	}
	
	public String getToken() {
		throw new UnsupportedOperationException("getToken() has not implemented yet.");
	
	}
	
	public String getUname() {
		throw new UnsupportedOperationException("getUname() has not implemented yet.");
	}
}

/*
 * A User that carries the login token, user name and server besides the uid, and answers the three
 * accessors that User leaves unsupported.
 */
package cn.m4399.recharge.model.order.user;

public final class OnlineUser extends User {

	private String token;
	private String uname;
	private String server;
	
	/**
	 * Placeholder values. The implicit super() has already set uid to the same placeholder.
	 */
	public OnlineUser() {
		token = "(token)";
		uname = "(uname)";
		uid = "(uid)";
		server = "(server)";
	}
	
	public OnlineUser(String token, String uname, String uid, String server) {
		super(uid);

		this.token = token;
		this.uname = uname;
		this.server = server;
	}
	
	@Override
	public String getServer() {
		return server;
	}
	
	@Override
	public String getToken() {
		return token;
	}

	@Override
	public String getUname() {
		return uname;
	}
	
	@Override
	public String toString() {
		return  "OnlineUser: [" + token + ", " + uname + ", " 
				+ uid + ", " + server + "]";
	}
}

package cn.m4399.recharge.model.order.user;

/**
 * The user of a console (offline) game: only the uid is known.
 */
public final class OfflineUser extends User {

	public OfflineUser(String uid) {
		super(uid);
	}

	@Override
	public String getServer() {
		return "";
	}

	@Override
	public String getToken() {
		return "";
	}

	@Override
	public String getUname() {
		return "";
	}

	@Override
	public String toString() {
		return "OfflineUser: [" + uid + "]";
	}
}

package cn.m4399.recharge.model.order.user;

/**
 * The user of a console (offline) game: only the uid is known.
 */
public final class OfflineUser extends User {

	public OfflineUser(String uid) {
		super(uid);
	}

	@Override
	public String getServer2() {
		return "";
	}

	@Override
	public String getToken2() {
		return "";
	}

	@Override
	public String getUname2() {
		return "";
	}

	@Override
	public String toString() {
		return "OfflineUser: [" + uid + "]";
	}
}

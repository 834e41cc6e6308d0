/*
 * Describes one payment request: the paying User, a mark, amount, subject and extra, plus the
 * OrderSigner that signs its parameters. A single shared instance is created lazily and refilled
 * by parseParams from the game's parameter map, which picks either an online user with
 * OnlineSigner or an offline user with ConsoleSigner. From an order the code derives RechargeOrder
 * values and HistoryOrder records in the processing state.
 */
package cn.m4399.recharge.model.order;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.strategy.sign.ConsoleSigner;
import cn.m4399.recharge.control.strategy.sign.OnlineSigner;
import cn.m4399.recharge.control.strategy.sign.OrderSigner;
import cn.m4399.recharge.model.order.user.User;
import cn.m4399.recharge.provider.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class Order {
	private static Order instance;
	protected OrderSigner signer;

	protected User user;
	protected String mark;
	protected String money;
	protected String subject;
	protected String extra;
	
	/**
	 * Placeholder values, kept until parseParams fills the shared instance.
	 */
	protected Order() {
		this.mark = "";
		this.money = "(money)";
		this.subject = "(subject)";
	}

	protected Order(User user, OrderSigner signer, String mark, String money, String subject, String extra) {
		this.user = user;
		this.signer = signer;
		this.extra = extra;

		this.mark = mark;
		this.money = money;
		this.subject = subject;
	}

	/**
	 * 根据设备ID、ANDROID_ID和SIM卡序列号生成设备UUID
	 * @return
	 */
	private String getDeviceUuid() {
		UUID uuid = null;
		Context appContext = SdkEnvironment.getAppContext();
		final TelephonyManager tm = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns an empty id when no telephony service is available.
		if (tm == null) {
			return "";
		}
		// Each part is prefixed with "", so a null id becomes the string "null" and still hashes.
		final String tmDevice = "" + tm.getDeviceId();
		final String androidId = ""
				+ Settings.Secure.getString(
						appContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);

		final String tmSerial = "" + tm.getSimSerialNumber();
		// The ANDROID_ID hash fills the high 64 bits. The low 64 bits hold the device id hash in
		// their upper half and the SIM serial hash in their lower half. The 0xffffffffL mask stops
		// sign extension: a serial hash of -1 becomes 0x00000000ffffffff rather than all ones,
		// which would overwrite the device half in the OR.
		uuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return uuid.toString();
	}

	public static Order getInstance() {
		if (null == instance) {
			instance = new Order();
		}
		return instance;
	}

	public String sign(String toSign) {
		// Returns null without signing when no signer is set.
		if (signer == null) {
			FtnnLog.e("Order signer is null!");
			return null;
		}

		FtnnLog.v(String.format("Sign order: %s, %s", toSign, this));
		return signer.sign(toSign, this);
	}

	/**
	 * @param uid
	 */
	public void setUid(String uid) {
		this.user.setUid(uid);
	}

	/**
	 * @param money
	 */
	public void setMoney(String money) {
		this.money = money;
	}

	/**
	 * 根据参数重新生成订单，包括用户、签名器以及mark、金额、商品名和extra等信息。
	 * @param params
	 * @return
	 */
	public Order parseParams(HashMap<String, String> params) {
		// Always works on and returns the shared instance rather than this object, so every caller
		// sees the same refilled order.
		if (null == instance) {
			instance = new Order();
		}

		boolean isConsole = RechargeSettings.getSettings().isConsoleGame();

		String tk = params.get("token");
		String uname = params.get("uname");
		String uid = params.get("uid");
		String svr = params.get("server");

		// The online path needs a non-console game and all four of token, uname, uid and server.
		// Otherwise control falls through to the offline check.
		if (!isConsole && tk != null && uname != null && uid != null && svr != null) {
			instance.user = User.createOnlineUser(tk, uname, uid, svr);
			instance.signer = new OnlineSigner();
			instance.mark = params.get("mark");
		} else {
			// A non-console game missing any online field throws here, and so does a console game
			// without a uid. A console game with a uid gets an offline user whose mark is built
			// from the uid and the device UUID.
			if (!isConsole || uid == null) {
				throw new IllegalArgumentException(
						"Sorry, you must provide 'uid' to create User at least.");
			}
			instance.user = User.createOfflineUser(uid);
			instance.signer = new ConsoleSigner();
			instance.mark = signer.createMark(uid, getDeviceUuid());
		}

		// Both paths read these three keys; a missing key stores null.
		instance.money = params.get("je");
		instance.subject = params.get("subject");
		instance.extra = params.get("extra");

		return instance;
	}

	public String getServer() {
		return user.getServer();
	}

	public String getMoney() {
		return money;
	}

	public int getMoneyAsInt() {
		return StringUtils.str2Int(money, -1);
	}

	/**
	 * 生成不带充值方式和订单号的充值记录
	 */
	public RechargeOrder toRechargeOrder() {
		return new RechargeOrder(null, null, getMoney(), getSubject());
	}

	public String getUid() {
		// Returns an empty string when no user is set, whereas getToken, getUname and getServer
		// dereference user directly.
		return user != null ? user.getUid() : "";
	}

	public String getMark() {
		return mark;
	}

	public Order copy() {
		// The copy is shallow: the new order refers to the same User and signer objects, so setUid
		// on either order changes both.
		return new Order(user, signer, mark, money, subject, extra);
	}

	public String getToken() {
		// User's own getToken throws UnsupportedOperationException unless the concrete user
		// overrides it, as OnlineUser does.
		return user.getToken();
	}

	public String getUname() {
		return user.getUname();
	}

	/**
	 * 依订单生成处理中的充值记录
	 */
	public HistoryOrder createHistoryOrder(String type, String porder) {
		String gname = RechargeSettings.getSettings().getGameName();
		String gunion = RechargeSettings.getSettings().getGameUnion();
		// The record starts as PROCESSING with ptime set to now. uname and server are stored as
		// empty strings, and the game name and union come from the global settings.
		return new HistoryOrder(user.getUid(), "",
				gname, gunion, "", type, mark, money, subject, porder, PayState.PROCESSING.getId());
	}

	/**
	 * 以充值方式编号生成充值记录
	 */
	public HistoryOrder createHistoryOrderWithType(int type, String porder) {
		return createHistoryOrder(String.valueOf(type), porder);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns copy() directly rather than calling Object.clone, so no Cloneable check takes
		// place.
		return copy();
	}

	public RechargeOrder createRechargeOrder(int type, String porder) {
		return new RechargeOrder(String.valueOf(type), porder, getMoney(), getSubject());
	}
	
	public String getExtra() {
		return extra;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAmount() {
		return getMoney();
	}

	/**
	 * 游戏下单的金额，设定商品时可选金额的下限
	 */
	public int getLimit() {
		// Reads the shared instance's amount whichever Order it is called on; -1 is passed as
		// str2Int's fallback value.
		return getInstance().getMoneyAsInt();
	}
	
	@Override
	public String toString() {
		return "Order: [" + user + ", " + mark + ", " + money + ", " + subject+"]";
	}
}

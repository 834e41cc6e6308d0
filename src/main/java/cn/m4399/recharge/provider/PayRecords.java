/*
 * Persists a few pay-history values in the property store set up by init: the launch count, the
 * pay count and the last chosen pay type, all stored as strings and parsed back with fallbacks.
 * init must run before any getter or setter, because every access goes through the static store.
 * The enabled flag is only held here; no other method here reads it.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

/*
 * The pay record management, kept in a local property store.
 * 
 */
public class PayRecords {

	private static boolean enabled = false;
	
	private static PropertyUtils store;
	
	/*
	 * Whether records are enabled.
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/*
	 * Whether it's the first time launching the app.
	 */
	public static boolean isFirstLaunch() {
		String launch = getProperty("launch", null);
		// A missing value or a count of exactly 1 means first launch, so this still reports true
		// after the first incrementLaunch and turns false only after the second.
		return launch == null || StringUtils.str2Int(launch, 0) == 1;
	}
	
	/*
	 * Increase launching counts.
	 */
	public static void incrementLaunch() {
		// An unparsable stored count restarts from 0, so the new value is 1.
		int count = StringUtils.str2Int(getProperty("launch", "0"), 0) + 1;
		
		setProperty("launch", String.valueOf(count));
	}

	/*
	 * Increase pay times after single pay.
	 */
	public static void incrementTimes() {
		int times = getTimes() + 1;
		
		setProperty("times", String.valueOf(times));
	}

	/*
	 * Get total pay times.
	 */
	public static int getTimes() {
		String times = getProperty("times", null);
		if (times != null)
			return StringUtils.str2Int(times, 0);
		
		return 0;
	}

	/*
	 * Get last pay type id user chose.
	 */
	public static int getType() {
		String lastPayType = getProperty("type", null);
		if (lastPayType != null)
			return StringUtils.str2Int(lastPayType, 68);
		
		return 68;
	}

	public static void setEnabled(boolean enabled) {
		PayRecords.enabled = enabled;
	}

	private static String getProperty(String key, String value) {
		
		return store.getProperty(key, value);
	}
	
	public static void init(Context context) {
		store = new PropertyUtils(context, "rec_config", "history");
	}
	
	public static void setType(int pt) {
		setProperty("type", String.valueOf(pt));
	}

	private static void setProperty(String key, String value) {
		
		store.setProperty(key, value);
	}

	/*
	 * Whether a pay result arrived since pay() reset the flag.
	 */
	public static void setChanged(boolean changed) {
		setEnabled(changed);
	}

	public static boolean hasPayResult() {
		return isEnabled();
	}

	/*
	 * Record a successful pay of the given type.
	 */
	public static void add(int payType) {
		setType(payType);
		incrementTimes();
	}

	/*
	 * Every set already writes the store.
	 */
	public static void save() {
	}

	public static boolean shouldOfferSmsPay() {
		return isFirstLaunch();
	}

	public static void markSmsPayOffered() {
		incrementLaunch();
	}

	/*
	 * 0: never paid, so there is no last choice to reuse.
	 */
	public static int getLaunchMode() {
		return getTimes();
	}

	public static int getLastPayTypeId() {
		return getType();
	}
}

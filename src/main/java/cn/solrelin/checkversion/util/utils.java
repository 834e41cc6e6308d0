package cn.solrelin.checkversion.util;

import android.content.Context;

import com.JalroNex.Common.BLHelper;

/** The device and signing values the blacklist requests send; BLHelper computes them. */
public class utils {
	public static String getAPPSecretString(Context context) {
		return BLHelper.getAPPSecretString(context);
	}

	public static String getMD5(String info) {
		return BLHelper.getMD5(info);
	}

	public static String getDeviceID(Context context) {
		return BLHelper.getDeviceID(context);
	}

	public static String getMacID(Context context) {
		return BLHelper.getMacID(context);
	}

	public static String getAppKey(Context context) {
		return BLHelper.getAppKey(context);
	}
}

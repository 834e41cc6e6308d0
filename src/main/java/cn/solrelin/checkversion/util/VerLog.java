package cn.solrelin.checkversion.util;

import android.util.Log;

public class VerLog {
	private static final String TAG = "VerLog";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void v(boolean debug, String msg) {
		if (debug) {
			Log.v(TAG, msg);
		}
	}
}

/*
 * Static helpers that read and write single values in the private SharedPreferences file
 * easy_black_name, where BlackName keeps the last server answer so it can be replayed while
 * offline.
 */
package cn.solrelin.checkversion.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferUtil {
	
	private static final String PREFER_FILE_BLACK = "easy_black_name";
	
	/**
	 * Keys for the stored status, title, description and link of that answer.
	 */
	public static final String PREFER_TAG_BLACK_ITATUS = "BLACK_ITATUS";
	public static final String PREFER_TAG_BLACK_STITLE = "BLACK_STITLE";
	public static final String PREFER_TAG_BLACK_SMESSAGE = "BLACK_SMESSAGE";
	public static final String PREFER_TAG_BLACK_SURL = "BLACK_SURL";
	
	public static boolean getBoolValue(Context context, String key){
		SharedPreferences pref = context.getSharedPreferences(PREFER_FILE_BLACK, 0);
		// A missing key reads as true.
		return pref.getBoolean(key, true);
	}
	
	public static int getIntValue(Context context, String key){
		SharedPreferences pref = context.getSharedPreferences(PREFER_FILE_BLACK, 0);
		// Missing keys read as 0 for ints and as an empty string for strings, so callers cannot
		// tell an unset value from a stored 0 or empty string.
		return pref.getInt(key, 0);
	}
	
	public static String getStrValue(Context context, String key){
		SharedPreferences pref = context.getSharedPreferences(PREFER_FILE_BLACK, 0);
		return pref.getString(key, "");
	}
	
	public static void saveBoolValue(Context context, String key, boolean val){
		SharedPreferences pref = context.getSharedPreferences(PREFER_FILE_BLACK, 0);
		Editor e = pref.edit();
		e.putBoolean(key, val);
		// commit writes synchronously on the calling thread, and each save opens its own editor,
		// so BlackName's four saves are four separate writes.
		e.commit();
	}
	
	public static void saveIntValue(Context context, String key, int val){
		SharedPreferences pref = context.getSharedPreferences(PREFER_FILE_BLACK, 0);
		Editor e = pref.edit();
		e.putInt(key, val);
		e.commit();
	}
	
	public static void saveStrValue(Context context, String key, String val){
		SharedPreferences pref = context.getSharedPreferences(PREFER_FILE_BLACK, 0);
		Editor e = pref.edit();
		e.putString(key, val);
		e.commit();
	}
}

/*
 * Writes messages to the Android error log under the shared DEBUGTAG. The four-argument form logs
 * only when its flag is set and its second label is one of six fixed names; the other forms always
 * log.
 */
package com.JalroNex.Common;

import android.util.Log;

public class Debug {
	public static String DEBUGTAG = "DiabloLOL";

	/**
	 * Prints as "[a]:    [b]:    message". Any other b, including null, is dropped silently.
	 */
	public static void print(boolean boo, String a, String b, String message) {
		if(boo&&
		("sendCanonRotationACK".equals(b)
		||"onCanonRotationACK".equals(b)
		||"sendShootREQ".equals(b)
		||"onShootACK".equals(b)
		||"sendExplodeREQ".equals(b)
		||"onExplodeACK".equals(b))){
			Log.e(DEBUGTAG, "["+(a) + "]:    ["+(b)+"]:    " + message, null);
		}
	}

	public static void print(Object object, String title, String message) {
		Log.e(DEBUGTAG, "["+(object.getClass().getName()) + "]:    ["+(title)+"]:    " + message, null);
	}

	public static void print( String message) {
		Log.e(DEBUGTAG,  message, null);
	}
}

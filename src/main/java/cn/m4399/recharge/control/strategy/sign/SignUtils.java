package cn.m4399.recharge.control.strategy.sign;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The encoding of the order-inquiry "sign" fields, shared with the pay server: the pieces are
 * joined and sent as Base64 of their UTF-8 bytes.
 */
public class SignUtils {

	public static String nativeEncode(String[] keys) {
		StringBuilder text = new StringBuilder();
		for (String key : keys) {
			text.append(key);
		}
		try {
			return Base64.encodeToString(text.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String nativeDecode(String sign) {
		try {
			return new String(Base64.decode(sign, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}

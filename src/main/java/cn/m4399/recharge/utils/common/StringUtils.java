/*
 * String helpers for parsing numbers with fallback defaults, matching a value against a range or a
 * comma list, converting full-width characters, extracting regex-delimited text, picking the
 * closest configured amount, styling a formatted substring, URL-encoding and building MD5 hex
 * digests. The numeric parsers feed match and findMatchestSum, and generateSign joins its inputs
 * with the fixed key before hashing them through strToMd5. All methods are static and share no
 * state beyond that constant key.
 */
package cn.m4399.recharge.utils.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 签名用的密钥
	 */
	private static final String KEY = "YOUR_SIGN_KEY";

	public static boolean hasKeyword(String text, String keyword) {
		return text != null && keyword != null && text.indexOf(keyword) != -1;
	}

	/**
	 * When src contains a hyphen it is read as an inclusive integer range, so des "5" against
	 * "3-7" is true; otherwise src is a comma list compared by exact string equality. Unparsable
	 * range ends or des count as 0, so "abc" against "0-9" is true. A null src gives false.
	 */
	public static boolean match(String des, String src) {
		if (null != src) {
			if (src.indexOf("-") != -1) {
				String[] tmp = src.split("-");
				int begin = str2Int(tmp[0], 0);
				int end = str2Int(tmp[1], 0);
				int target = str2Int(des, 0);
				if (target >= begin && target <= end) {
					return true;
				} else {
					return false;
				}

			}
			String[] tmp = src.split(",");
			for (int i = 0; i < tmp.length; i++) {
				if (des.equals(tmp[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public static double str2Double(String x, double def) {
		double ret = def;
		if (null != x) {
			try {
				ret = Double.parseDouble(x);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns def for null or unparsable input after printing the stack trace, so "" and "1.5"
	 * both yield def; str2Double and str2Long follow the same rule.
	 */
	public static int str2Int(String x, int def) {
		int ret = def;
		if (null != x) {
			try {
				ret = Integer.parseInt(x);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static long str2Long(String x, long def) {
		long ret = def;
		if (null != x) {
			try {
				ret = Long.parseLong(x);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Null and empty strings are not digit strings; Character.isDigit also accepts non-ASCII
	 * digits.
	 */
	public static boolean checkDigitalString(String s) {
		if (!isEmpty(s)) {
			for (int i = s.length() - 1; i >= 0; --i) {
				if (!Character.isDigit(s.charAt(i)))
					return false;
			}
			return true;
		}
		return false;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The ideographic space becomes an ASCII space, and characters strictly between U+FF00 and
	 * U+FF5F shift down by 65248, so U+FF21 becomes 'A' (U+0041). A null input throws.
	 */
	public static String pucToSBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {

				c[i] = (char) (c[i] - 65248);

			}
		}
		return new String(c);
	}

	public static String extractSubstring(String text, String prefix,
		String postfix) {
		String result = null;
		// prefix and postfix are regex fragments, not literals, so characters such as '.' or '('
		// keep their regex meaning; the lazy group takes the shortest text after the first prefix
		// match, and null is returned for empty text or no match.
		Pattern pat = Pattern.compile(prefix + "(.*?)" + postfix);

		if (!isEmpty(text)) {
			Matcher matcher = pat.matcher(text);
			if (matcher.find()) {
				result = matcher.group(1);
			}
		}
		return result;
	}

	/**
	 * Returns the index of the smallest configured amount not below sum: with sum "25" and config
	 * {"10","30","50"} the gaps 5 and 25 leave index 1. Empty entries are skipped; if no entry
	 * reaches the sum, the last index is returned, or -1 for an empty array.
	 */
	public static int findMatchestSum(String sum, String[] sumsConfig) {
		Double shouldCharge = StringUtils.str2Double(sum, 0.0);
		Double minVal = -1.0;
		int index = -1;

		int i = 0;
		int sLeng = sumsConfig.length;
		while (i < sLeng) {
			if (sumsConfig[i] == null || sumsConfig[i].length() == 0) {
				i++;
				continue;
			}

			Double number = StringUtils.str2Double(sumsConfig[i], 0.0);
			if (number - shouldCharge >= 0
				&& (minVal > number - shouldCharge || minVal == -1)) {
				minVal = number - shouldCharge;
				index = i;
			}
			i++;
		}

		if (index == -1) {
			index = i - 1;
		}
		return index;
	}

	public static SpannableStringBuilder sectionFormat(String text,
		String prefix, CharacterStyle... spans) {
		// prefix is a format string that receives text, and the spans cover only the first
		// occurrence of text. If text is absent, indexOf gives -1 and setSpan throws, so the catch
		// returns the unstyled string.
		String originalString = String.format(prefix, text);

		SpannableStringBuilder resultString = null;
		try {
			resultString = new SpannableStringBuilder(originalString);
			int st = originalString.indexOf(text);

			for (CharacterStyle span : spans) {
				resultString.setSpan(span, st, st + text.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE
					);
			}
		} catch (Exception e) {
			resultString = new SpannableStringBuilder(originalString);
		}
		return resultString;
	}

	public static String generateSign(String sdk, String uid, String amount,
		String gsorder) {
		// The digest depends on concatenation order, so sdk, uid, amount, gsorder and the key must
		// be joined exactly this way for two signatures to compare equal.
		String md = sdk + uid + amount + gsorder + KEY;
		return strToMd5(md);
	}

	/**
	 * Returns s unchanged if UTF-8 is reported unsupported.
	 */
	public static String URLEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			FtnnLog.wtf("4399SDK", e.getMessage());
		}
		return s;
	}

	/**
	 * Returns null for null or empty input or when MD5 or UTF-8 is unavailable; otherwise returns
	 * a 32-character lowercase hex string.
	 */
	public static String strToMd5(String str) {
		String reStr = null;
		if (str != null && str.length() != 0) {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(str.getBytes("utf-8"));
				byte[] b = md5.digest();
				int i;
				StringBuffer buf = new StringBuffer("");
				for (int offset = 0; offset < b.length; offset++) {
					// Bytes are signed, so -1 becomes 255 after adding 256, and values below 16
					// get a leading zero so each byte yields two hex digits, e.g. 10 becomes "0a".
					i = b[offset];
					if (i < 0) {
						i += 256;
					}
					if (i < 16) {
						buf.append("0");
					}
					buf.append(Integer.toHexString(i));
				}

				reStr = buf.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return reStr;
	}
}

package com.android.yinweidao.util;

import android.content.Context;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * Exactly 11 digits and the first is 1. Spaces, dashes or a leading plus sign fail the match.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/**
	 * Lowercase digits, shared by md5 and toJsonUnicode.
	 */
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getResString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * 保留到小数点后多少位，不足补0
	 * 如保留两位: 23.456 --> "23.46", 5 --> "5.00"
	 */
	public static String format(double d, int accuracy) {
		// BigDecimal has no form for NaN or infinity and would throw NumberFormatException, so
		// these come back as "NaN", "Infinity" or "-Infinity".
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return String.valueOf(d);
		}
		if (accuracy < 0) {
			accuracy = 0;
		}
		// BigDecimal.valueOf goes through Double.toString, so 2.675 rounds from "2.675" to "2.68"
		// and not from the binary value, which would give "2.67". toPlainString keeps large values
		// out of exponent form such as "1E+3".
		return BigDecimal.valueOf(d).setScale(accuracy, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 32位小写的md5值; null is taken as "".
	 */
	public static String md5(String s) {
		if (s == null) {
			s = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Hashing UTF-8 bytes, not the default charset, makes the same text give the same hash
			// on every device.
			byte[] bytes = digest.digest(s.getBytes("UTF-8"));
			char[] out = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				// A byte is sign-extended before the shift, so the mask is needed: (byte) 0xA3 >>
				// 4 is -6, and & 0x0f turns it into 10, which is 'a'.
				out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these catches are not expected to
			// run. They are rethrown unchecked so callers need no handling.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 是否是手机号: 11 digits starting with 1.
	 */
	public static boolean isPhone(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/**
	 * 隐藏中间部分，如 13812345678 --> 138****5678. Strings shorter than 7 keep only their first
	 * and last characters; null gives "".
	 */
	public static String hideString(String s) {
		if (s == null) {
			return "";
		}
		int length = s.length();
		int head, tail;
		if (length >= 7) {
			head = 3;
			tail = 4;
		} else if (length >= 3) {
			head = 1;
			tail = 1;
		} else {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.substring(0, head));
		// Worked example: "13812345678" (11) gives 3 + 4 stars + 4. "abcde" (5) gives "a***e".
		// Strings of length 0 to 2 are returned unchanged.
		for (int i = head; i < length - tail; i++) {
			sb.append('*');
		}
		sb.append(s.substring(length - tail));
		return sb.toString();
	}

	/**
	 * Label of an order status code, read from the code/label pairs of R.array.order_status;
	 * an unknown code or null gives "".
	 */
	public static String getStatusValue(String status) {
		Context context = YinweidaoApp.getApplication();
		// Also returns "" while the application object is not yet available.
		if (status == null || context == null) {
			return "";
		}
		String[] pairs = context.getResources().getStringArray(R.array.order_status);
		// The array alternates code and label. The i + 1 bound skips a trailing code that has no
		// label instead of reading past the end.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (status.equals(pairs[i])) {
				return pairs[i + 1];
			}
		}
		return "";
	}

	/**
	 * 颜色转为 "#AARRGGBB", 如 Color.RED --> "#FFFF0000".
	 */
	public static String toColorString(int color) {
		// %08X pads to eight digits and prints negative ints (opaque colours) in two's complement.
		// An alpha of 0 keeps its zeros: 0x00FF00 gives "#0000FF00".
		return String.format("#%08X", color);
	}

	/**
	 * Passes the text through UTF-8 and back, so characters UTF-8 cannot carry (a lone
	 * surrogate) become '?'. null gives "".
	 */
	public static String toUTF8String(String s) {
		if (s == null) {
			return "";
		}
		try {
			return new String(s.getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Escapes text for use inside a JSON string: quote, backslash and control characters are
	 * escaped, and every non-ASCII character becomes \\uXXXX, e.g. "日" --> "\\u65e5".
	 */
	public static String toJsonUnicode(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20 || c > 0x7e) {
					sb.append("\\u");
					sb.append(HEX[(c >> 12) & 0x0f]);
					sb.append(HEX[(c >> 8) & 0x0f]);
					sb.append(HEX[(c >> 4) & 0x0f]);
					sb.append(HEX[c & 0x0f]);
				} else {
					sb.append(c);
				}
				break;
			}
		}
		return sb.toString();
	}
}

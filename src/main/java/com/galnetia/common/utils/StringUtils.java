package com.galnetia.common.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Null-safe equals: two nulls are equal. */
	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** "b0:ce:18:08:00:02" to the 6 bytes {0xb0, 0xce, 0x18, 0x08, 0x00, 0x02}. */
	public static byte[] StringMac2Byte(String mac) {
		String[] parts = mac.split(":");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			bytes[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return bytes;
	}

	/** Hex text with two digits a byte, e.g. "0a1B" to {0x0a, 0x1b}. */
	public static byte[] hexStringToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Reads 1 to 8 hex digits (no sign, no prefix) as a number, e.g. "1a" gives 26; anything else
	 * gives defValue.
	 */
	public static int string2HexInt(String str, int defValue) {
		if (str == null || !str.matches("[0-9a-fA-F]{1,8}")) {
			return defValue;
		}
		return (int) Long.parseLong(str, 16);
	}
}

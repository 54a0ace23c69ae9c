package com.galnetia.common.utils;

/**
 * 字节转换工具类, big-endian (the highest byte first) for both writing and reading.
 */
public class ByteUtils {

	/** The int as 4 bytes. */
	public static byte[] int2ByteArray(int value) {
		return int2ByteArray(value, 4);
	}

	/** The low len bytes (1 to 4) of value, e.g. (0x1234, 2) gives {0x12, 0x34}. */
	public static byte[] int2ByteArray(int value, int len) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) (value >> (8 * (len - 1 - i)));
		}
		return bytes;
	}

	/** Reads 1 to 4 bytes as an unsigned number, e.g. {0x12, 0x34} gives 0x1234. */
	public static int byteArray2Int(byte[] bytes) {
		int value = 0;
		for (byte b : bytes) {
			value = (value << 8) | byte2UnsignedInt(b);
		}
		return value;
	}

	/** The byte read as 0 to 255. */
	public static int byte2UnsignedInt(byte b) {
		return b & 0xFF;
	}
}

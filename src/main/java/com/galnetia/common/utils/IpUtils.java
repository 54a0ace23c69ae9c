package com.galnetia.common.utils;

/**
 * IP地址转换工具类
 */
public class IpUtils {

	/** "a.b.c.d" to the 4 bytes {a, b, c, d}. */
	public static byte[] ip2byte(String ip) {
		String[] parts = ip.split("\\.");
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) Integer.parseInt(parts[i]);
		}
		return bytes;
	}

	/** The 4 bytes {a, b, c, d} to "a.b.c.d". */
	public static String ip2String(byte[] ip) {
		return ByteUtils.byte2UnsignedInt(ip[0]) + "." + ByteUtils.byte2UnsignedInt(ip[1]) + "."
				+ ByteUtils.byte2UnsignedInt(ip[2]) + "." + ByteUtils.byte2UnsignedInt(ip[3]);
	}

	/**
	 * An address as Android's WifiInfo and DhcpInfo give it, lowest byte first, e.g. 0x0100007F
	 * gives "127.0.0.1".
	 */
	public static String ip2String(int ip) {
		return ip2String(new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) });
	}
}

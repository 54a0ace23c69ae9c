package com.galnetia.wifiled.manager;

/**
 * APP的配置类
 */
public class GalnetiaBuildConfig {
	
	/**
	 * Mutable static flag, so it can be switched at runtime; it shows the debug controls.
	 */
	public static boolean DEBUG = false; //是否是调试模式

	/** Address that discovery and broadcast requests go to. */
	public static String BROADCAST_ADDRESS = "255.255.255.255";

	/** Local address of the interface that multicast configuration leaves by; null: the default interface. */
	public static String MULTICAST_INTERFACE = null;

	/** The app's own local UDP port for requests and replies. */
	public static int LOCAL_UDP_PORT = SocketManager.TARGET_HOST_PORT;

	/** Base address of the firmware update server (version, introduction and image). */
	public static String FIRMWARE_SERVER_URL = "http://127.0.0.1:8090/firmware/";
	
}

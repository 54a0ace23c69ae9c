package com.galnetia.wifiled.manager;

/**
 * APP的配置类
 */
public class GalnetiaBuildConfig {
	
	/**
	 * Mutable static flag, so it can be switched at runtime; nothing in these files reads it.
	 */
	public static boolean DEBUG = false; //是否是调试模式
	
}

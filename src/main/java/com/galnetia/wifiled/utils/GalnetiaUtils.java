package com.galnetia.wifiled.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * 系统状态工具类
 */
public class GalnetiaUtils {

	/** True on Android 6.0 (Marshmallow) and later, where Wi-Fi scans need location on. */
	public static boolean isMorethanMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/** True when location is on through GPS or the network. */
	public static boolean gPSIsOPen(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}

package com.galnetia.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包信息工具类
 */
public class PackageUtils {

	/** The app's version name from its package info, or null when it cannot be read. */
	public static String getVersionName() {
		Context context = UIUtils.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(e);
			return null;
		}
	}
}

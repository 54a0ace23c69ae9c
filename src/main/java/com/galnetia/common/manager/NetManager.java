/*
 * Answers whether the device has a connected network, any network or Wi-Fi, by asking the system
 * connectivity service through UIUtils' application context on each call. One lazily created
 * instance is shared by all callers, and the synchronized getter keeps threads from creating two.
 */
package com.galnetia.common.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnetia.common.utils.UIUtils;

/**
 * 网络状态的管理类
 */
public class NetManager {
	private static NetManager mInstance;

	private NetManager() {
	}

	public static synchronized NetManager getInstance() {
		if (mInstance == null) {
			mInstance = new NetManager();
		}
		return mInstance;
	}

	/** True when any network is connected. */
	public boolean isNetConnected() {
		return isConnected(getConnectivityManager().getActiveNetworkInfo());
	}

	/** True when the Wi-Fi network is connected. */
	@SuppressWarnings("deprecation")
	public boolean isWifiAvailable() {
		return isConnected(getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI));
	}

	/**
	 * A null info, meaning no active network or no Wi-Fi network on the device, counts as not
	 * connected.
	 */
	private boolean isConnected(NetworkInfo info) {
		return info != null && info.isConnected();
	}

	private ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) UIUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}

/*
 * Wraps the Android WifiManager in a lazily created singleton that turns Wi-Fi on and off, reads
 * connection and DHCP details, scans, and connects to access points. The constructor registers a
 * broadcast receiver that feeds Wi-Fi state, scan, supplicant and network events into shared
 * state: the mApInfos list, which is rebuilt from scan results, and the ConnectInfo record, which
 * the blocking connect loops poll. Blocking scan and connect calls each use an atomic flag, so one
 * caller does the work while concurrent callers sleep until it finishes. WifiObserver instances
 * are told about AP-list changes and Wi-Fi on/off changes. On Lollipop and later, disable, forget
 * and connect go through WifiManager methods looked up by reflection, each followed by a fixed
 * sleep when the call returns.
 */
package com.galnetia.wifiled.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.galnetia.common.manager.NetManager;
import com.galnetia.common.manager.GalnetiaBaseApplication;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.common.utils.ReflectUtils;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.bean.ApInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiConfigManager {
	/**
	 * Connect polling runs at most 200 rounds of 100 ms, about 20 s; scan polling runs at most 10
	 * rounds of 500 ms, about 5 s.
	 */
	private static final int WAIT_FOR_AP_CONNECT_RETRY_COUNT = 200;
	private static final int WAIT_FOR_AP_CONNECT_WAIT_TIME = 100;
	private static final int WAIT_FOR_AP_SCANNING_RETRY_COUNT = 10;
	private static final int WAIT_FOR_AP_SCANNING_WAIT_TIME = 500;

	private static WifiConfigManager mInstance;
	/**
	 * Gates updateApInfo: while false, scan results are never read, mApInfos keeps its old
	 * contents and observers get no list.
	 */
	public static boolean ifLocationPermissionGranted = false;

	/**
	 * Replaced as a whole on every updateApInfo and guarded by its own monitor; startScanBlock
	 * hands out copies rather than this list.
	 */
	private final List<ApInfo> mApInfos = new ArrayList<ApInfo>();

	/**
	 * Makes repeated register or unregister calls no-ops, so the receiver is never registered
	 * twice.
	 */
	public AtomicBoolean mIsRegisterReceiver = new AtomicBoolean(false);
	/**
	 * Set while one thread runs startScanBlock; while set, updateApInfo does not notify observers.
	 */
	public AtomicBoolean mIsScanBlock = new AtomicBoolean(false);
	public AtomicBoolean mIsScanAsync = new AtomicBoolean(false);
	/**
	 * Set while one thread runs connectApBlock; while set, updateWifiState drops on/off
	 * notifications.
	 */
	public AtomicBoolean mIsConnectingBlock = new AtomicBoolean(false);

	/**
	 * Shared between the receiver's thread and the blocking connect loops, so writes and the
	 * loop's checks happen under its monitor.
	 */
	private final ConnectInfo mConnectInfo = new ConnectInfo();
	private WifiReceiver mWifiReceiver = new WifiReceiver();

	private WifiManager mWifiManager;

	/**
	 * Guarded by its own monitor for add, remove and notification.
	 */
	public final List<WifiObserver> mWifiObservers = new ArrayList<WifiConfigManager.WifiObserver>();

	// 锁定wifi
	private WifiManager.WifiLock mWifiLock;

	/**
	 * GalnetiaBaseApplication.mContext must be set before the first getInstance, and the receiver
	 * starts listening as soon as the singleton exists.
	 */
	private WifiConfigManager() {
		mWifiManager = (WifiManager) GalnetiaBaseApplication.mContext.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock("LockWifiSet");

		registerReceiver();
	}

	/**
	 * Synchronized so two threads cannot create two instances, which would register two receivers.
	 */
	public synchronized static WifiConfigManager getInstance() {
		if (mInstance == null) {
			mInstance = new WifiConfigManager();
		}
		return mInstance;
	}

	/**
	 * The same UIUtils context is used here and in unregisterReceiver, which Android requires when
	 * it unregisters a receiver.
	 */
	public void registerReceiver() {
		if (mIsRegisterReceiver.compareAndSet(false, true)) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			UIUtils.getContext().registerReceiver(mWifiReceiver, filter);
		}
	}

	public void unregisterReceiver() {
		if (mIsRegisterReceiver.compareAndSet(true, false)) {
			UIUtils.getContext().unregisterReceiver(mWifiReceiver);
		}
	}

	public void acquireWifiLock() {
		if (mWifiLock != null)
			mWifiLock.acquire();
	}

	/**
	 * Releases only a held lock, because releasing an unheld WifiLock throws.
	 */
	public void releaseWifiLock() {
		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	/**
	 * Calls the platform only when the state differs, so it returns true at once when Wi-Fi is
	 * already in the requested state.
	 */
	public boolean setWifiEnabled(boolean enabled) {
		boolean ret = true;
		if (enabled != isWifiEnabled()) {
			ret = mWifiManager.setWifiEnabled(enabled);
		}
		return ret;
	}

	public int getWifiState() {
		return mWifiManager.getWifiState();
	}

	public WifiInfo getConnectionInfo() {
		return mWifiManager.getConnectionInfo();
	}

	public String getMacAddress() {
		WifiInfo wifiInfo = getConnectionInfo();
		return wifiInfo == null ? null : wifiInfo.getMacAddress();
	}

	public String getBssid() {
		WifiInfo wifiInfo = getConnectionInfo();
		return wifiInfo == null ? null : wifiInfo.getBSSID();
	}

	public String getSsid() {
		WifiInfo wifiInfo = getConnectionInfo();
		// The platform reports SSIDs in quotes; for example "\"Home\"" becomes "Home", while an
		// unquoted or very short value is returned unchanged.
		String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
		if (!StringUtils.isEmpty(ssid) && ssid.length() > 2 && ssid.startsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public int getIpAddress() {
		WifiInfo wifiInfo = getConnectionInfo();
		// Returns 0 when there is no connection info.
		return wifiInfo == null ? 0 : wifiInfo.getIpAddress();
	}

	public int getNetworkId() {
		WifiInfo wifiInfo = getConnectionInfo();
		return wifiInfo == null ? 0 : wifiInfo.getNetworkId();
	}

	public DhcpInfo getDhcpInfo() {
		return mWifiManager.getDhcpInfo();
	}

	public int getSubnetMask() {
		DhcpInfo dhcpInfo = getDhcpInfo();
		// DhcpInfo fields are ints; 0 is returned when no DHCP info is available.
		return dhcpInfo == null ? 0 : dhcpInfo.netmask;
	}

	public int getGateWay() {
		DhcpInfo dhcpInfo = getDhcpInfo();
		return dhcpInfo == null ? 0 : dhcpInfo.gateway;
	}

	/**
	 * 获取首选的DNS
	 */
	public int getDns1() {
		DhcpInfo dhcpInfo = getDhcpInfo();
		return dhcpInfo == null ? 0 : dhcpInfo.dns1;
	}

	/**
	 * 获取备用的DNS
	 */
	public int getDns2() {
		DhcpInfo dhcpInfo = getDhcpInfo();
		return dhcpInfo == null ? 0 : dhcpInfo.dns2;
	}

	/**
	 * 获取周围的AP列表
	 */
	public List<ScanResult> getScanResults() {
		return mWifiManager.getScanResults();
	}

	/** The scan result of the AP with this BSSID, or null when the last scan did not see it. */
	public ScanResult getScanResult(String bssid) {
		List<ScanResult> results = getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (StringUtils.isEquals(bssid, result.BSSID)) {
					return result;
				}
			}
		}
		return null;
	}

	public List<WifiConfiguration> getConfiguredNetworks() {
		return mWifiManager.getConfiguredNetworks();
	}

	/**
	 * Returns true only if the BSSID is non-empty, NetManager reports Wi-Fi available and the
	 * current BSSID equals it.
	 */
	public boolean isApConnected(String bssid) {
		if (StringUtils.isEmpty(bssid)) {
			return false;
		}

		if (!NetManager.getInstance().isWifiAvailable()) {
			return false;
		}

		String currentBssid = getBssid();
		if (StringUtils.isEmpty(currentBssid)) {
			return false;
		}

		return StringUtils.isEquals(currentBssid, bssid);
	}

	/**
	 * Below Lollipop it uses the public disableNetwork; otherwise it uses the reflective disable,
	 * which sleeps 5 s. It then always calls disconnect, so on newer devices this blocks for at
	 * least 5 s.
	 */
	public void disconnectAp() {
		WifiInfo wifiInfo = getConnectionInfo();
		if (wifiInfo != null) {
			int netId = wifiInfo.getNetworkId();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				mWifiManager.disableNetwork(netId);
			} else {
				disableNetwork(netId);
			}
			mWifiManager.disconnect();
		}
	}

	/**
	 * Finds WifiManager's nested class whose name ends in "$ActionListener" to build the signature
	 * disable(int, ActionListener), then invokes it with a null listener. Exceptions are logged
	 * and swallowed, so callers cannot tell success from failure.
	 */
	private void disableNetwork(int netId) {
		try {
			Class[] declaredClasses = WifiManager.class.getDeclaredClasses();
			String listenerName = "ActionListener";
			Class actionListenerClass = null;
			for (Class cls : declaredClasses) {
				if (cls.getName().endsWith("$" + listenerName)) {
					actionListenerClass = cls;
					break;
				}
			}
			ReflectUtils.invoke(WifiManager.class, "disable", new Class[] {
					int.class, actionListenerClass }, mWifiManager, netId, null);
			LogUtils.e("更新状态:disableNetwork");
			// The sleep gives the asynchronous disable time to take effect before disconnect runs.
			SystemClock.sleep(5000);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * Uses the same listener lookup as disableNetwork, but calls forget(int, ActionListener) and
	 * waits 1 s so the removal lands before a new configuration is added.
	 */
	private void forgetNetwork(int netId) {
		try {
			Class[] declaredClasses = WifiManager.class.getDeclaredClasses();
			String listenerName = "ActionListener";
			Class actionListenerClass = null;
			for (Class cls : declaredClasses) {
				if (cls.getName().endsWith("$" + listenerName)) {
					actionListenerClass = cls;
					break;
				}
			}
			ReflectUtils.invoke(WifiManager.class, "forget", new Class[] {
					int.class, actionListenerClass }, mWifiManager, netId, null);
			LogUtils.e("更新状态:forgetNetwork");
			SystemClock.sleep(1000);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * Reflective connect(int, ActionListener) with a null listener, followed by a 1 s wait;
	 * failures are only logged.
	 */
	private void connectNetwork(int netId) {
		try {
			Class[] declaredClasses = WifiManager.class.getDeclaredClasses();
			String listenerName = "ActionListener";
			Class actionListenerClass = null;
			for (Class cls : declaredClasses) {
				if (cls.getName().endsWith("$" + listenerName)) {
					actionListenerClass = cls;
					break;
				}
			}
			ReflectUtils.invoke(WifiManager.class, "connect", new Class[] {
					int.class, actionListenerClass }, mWifiManager, netId, null);
			LogUtils.e("更新状态:connectNetwork");
			SystemClock.sleep(1000);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * Same as the int overload, but passes a whole WifiConfiguration, so the platform saves it and
	 * connects in one call.
	 */
	private void connectNetwork(WifiConfiguration conf) {
		try {
			Class[] declaredClasses = WifiManager.class.getDeclaredClasses();
			String listenerName = "ActionListener";
			Class actionListenerClass = null;
			for (Class cls : declaredClasses) {
				if (cls.getName().endsWith("$" + listenerName)) {
					actionListenerClass = cls;
					break;
				}
			}
			ReflectUtils.invoke(WifiManager.class, "connect", new Class[] {
					WifiConfiguration.class, actionListenerClass }, mWifiManager, conf, null);
			LogUtils.e("更新状态:connectNetwork");
			SystemClock.sleep(1000);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * 是否已添加过该网络
	 * 
	 * @param SSID
	 * @return 已添加的网络配置，没有则返回null
	 */
	private WifiConfiguration findConfiguredNetwork(String SSID) {
		// Saved configurations keep the SSID in quotes, so "Home" matches "\"Home\""; the first
		// match wins.
		List<WifiConfiguration> existingConfigs = getConfiguredNetworks();
		if (existingConfigs != null) {
			for (WifiConfiguration existingConfig : existingConfigs) {
				if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
					return existingConfig;
				}
			}
		}

		return null;
	}

	public boolean startScan() {
		boolean ret = false;
		// Enables Wi-Fi first; returns false if enabling fails or the platform refuses the scan.
		if (setWifiEnabled(true)) {
			ret = mWifiManager.startScan();
		}
		return ret;
	}

	/**
	 * 阻塞扫描所有的AP
	 */
	public List<ApInfo> startScanBlock() {
		// Only one thread runs the scan: it sleeps 500 ms, refreshes, and stops once two reads
		// give the same non-zero size. For sizes 0, 5, 8, 8 it stops on the fourth read, after
		// about 2 s; a list that stays empty uses all 10 rounds, about 5 s.
		if (mIsScanBlock.compareAndSet(false, true)) {
			boolean ret = startScan();
			if (!ret) {
				// If the scan can't start, the list is still refreshed from the last results, but
				// the owner returns null.
				updateApInfo();
				mIsScanBlock.set(false);
				return null;
			}

			int retry = 0;
			int lastSize = 0;
			while (retry < WAIT_FOR_AP_SCANNING_RETRY_COUNT) {
				// 等待500ms，然后刷新AP列表，直到AP个数稳定
				SystemClock.sleep(WAIT_FOR_AP_SCANNING_WAIT_TIME);
				updateApInfo();
				synchronized (mApInfos) {
					int size = mApInfos.size();
					if (lastSize <= 0 || lastSize != size) {
						lastSize = size;
						retry++;
					} else {
						break;
					}
				}
			}

			mIsScanBlock.set(false);
		} else {
			// Other callers wait for the owner to finish and then return a copy of whatever list
			// it left.
			while (mIsScanBlock.get()) {
				SystemClock.sleep(WAIT_FOR_AP_SCANNING_WAIT_TIME);
			}
		}

		List<ApInfo> copy = new ArrayList<ApInfo>();
		synchronized (mApInfos) {
			copy.addAll(mApInfos);
		}
		return copy;
	}

	public boolean connect(ApInfo info) {

		boolean result = false;
		// Any saved network with the same SSID is removed first, so the configuration built from
		// info replaces it rather than sitting beside it.
		WifiConfiguration wifiConfig = findConfiguredNetwork(info.getSsid());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (wifiConfig != null) {
				mWifiManager.removeNetwork(wifiConfig.networkId);
			}
		} else {
			if (wifiConfig != null) {
				forgetNetwork(wifiConfig.networkId);
			}
		}

		wifiConfig = info.getWifiConfiguration();
		if (wifiConfig == null) {
			LogUtils.i("连接AP：" + info.getSsid() + " 时，创建wifiConfig失败");
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				// addNetwork returns -1 on failure, and connect(int) rejects that value.
				int networkId = mWifiManager.addNetwork(wifiConfig);
				result = connect(networkId);
			} else {
				// On newer devices the result is true once the reflective calls return, whether or
				// not the connection actually starts.
				disconnectAp();
				connectNetwork(wifiConfig);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Below Lollipop, enableNetwork(id, true) disables the other networks and reassociate starts
	 * the attempt; on newer devices the reflective connect is used and the result is always true.
	 */
	public boolean connect(int networkId) {
		boolean result = false;
		if (networkId < 0) {
			LogUtils.i("连接AP时networkId小于0");
		} else {
			disconnectAp();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				result = mWifiManager.enableNetwork(networkId, true);
				if (result) {
					result = mWifiManager.reassociate();
				} else {
					LogUtils.i("添加AP的networkId失败");
				}
			} else {
				connectNetwork(networkId);
				result = true;
			}
		}

		return result;
	}

	/**
	 * 连接指定的AP
	 * 
	 * @param info
	 *            连接的AP
	 * @param force
	 *            强制连接
	 * 
	 * @return 是否成功设置连接AP的属性
	 */
	private boolean connectAp(ApInfo info, boolean force) {
		boolean result = false;
		// A complete ApInfo needs both capabilities and SSID before anything is attempted.
		if (info == null || StringUtils.isEmpty(info.getCapabilities()) || StringUtils.isEmpty(info.getSsid())) {
			LogUtils.i("AP:" + info.getSsid() + " 信息不完整，无法连接");
		} else if (!setWifiEnabled(true)) {
			LogUtils.i("连接AP:" + info.getSsid() + " 时，打开WIFI失败");
		} else if (isApConnected(info.getBssid()) && !force) {
			LogUtils.i("AP:" + info.getSsid() + " 已经处于连接中");
			result = true;
		} else {
			result = connect(info);
		}
		return result;
	}

	/**
	 * Resolves the BSSID to an SSID via the scan results, connects by the saved network id when
	 * one exists, and otherwise falls back to building a new configuration.
	 */
	private boolean connectAp(String bssid, boolean force) {
		boolean res = true;

		if (StringUtils.isEmpty(bssid)) {
			res = false;
		} else if (!setWifiEnabled(true)) {
			res = false;
		} else if (isApConnected(bssid) && !force) {
			res = true;
		} else {
			res = false;
			// Saved networks are known by SSID: the AP of this BSSID in the scan results names it.
			ScanResult result = getScanResult(bssid);
			WifiConfiguration config = result == null ? null : findConfiguredNetwork(result.SSID);
			if (config != null) {
				res = this.connect(config.networkId);
			}

			// The fallback ApInfo carries only the BSSID and no security, so it is handed to
			// connect(ApInfo) as an open network.
			if (res == false) {
				ApInfo info = new ApInfo();
				info.setBssid(bssid);
				info.setSecurityType(ApInfo.SECURITY_NONE);
				res = connect(info);
			}
		}

		return res;
	}

	/**
	 * 阻塞的连接到指定的AP
	 * 
	 * @param info
	 * @param force
	 *            是否强制连接
	 * @return 连接成功返回true，否则返回false
	 */
	public boolean connectApBlock(ApInfo info, boolean force) {
		// The owner thread starts the attempt, resets ConnectInfo to the SSID and polls. Below
		// Lollipop it waits for the supplicant flags, with a 3 s settle time after success; on
		// newer devices it polls isApConnected, sleeping twice per round, so 200 rounds take about
		// 40 s.
		boolean result = true;
		if (mIsConnectingBlock.compareAndSet(false, true)) {
			boolean ret = connectAp(info, force);
			if (ret) {
				synchronized (mConnectInfo) {
					mConnectInfo.init(info.getSsid());
					result = false;
				}

				int retry = 0;
				while (retry < WAIT_FOR_AP_CONNECT_RETRY_COUNT) {
					SystemClock.sleep(WAIT_FOR_AP_CONNECT_WAIT_TIME);
					retry++;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						synchronized (mConnectInfo) {
							if (mConnectInfo.isError()) {
								result = false;
								break;
							} else if (mConnectInfo.isConnected()) {
								SystemClock.sleep(3000);
								result = true;
								break;
							}
						}
					} else {
						if (isApConnected(info.getBssid())) {
							result = true;
							break;
						}
						SystemClock.sleep(WAIT_FOR_AP_CONNECT_WAIT_TIME);
					}
				}
				LogUtils.e("更新状态:" + mConnectInfo.isConnected() + "    " + info.getBssid() + "   " + isApConnected(info.getBssid()));
				if (!result) {
					// After a full timeout, one last BSSID check can still turn the result into
					// success.
					if (retry >= WAIT_FOR_AP_CONNECT_RETRY_COUNT && isApConnected(info.getBssid())) {
						result = true;
					}
				}

				mIsConnectingBlock.set(false);
			} else {
				result = false;
				mIsConnectingBlock.set(false);
			}
		} else {
			// Concurrent callers wait for the owner, then start their own attempt only if the AP
			// is still not connected.
			while (mIsConnectingBlock.get()) {
				SystemClock.sleep(WAIT_FOR_AP_CONNECT_WAIT_TIME);
			}
			if (!isApConnected(info.getBssid())) {
				result = connectApBlock(info, force);
			}
		}

		return result;
	}

	/**
	 * 阻塞的连接到指定BSSID的AP
	 * 
	 * @param bssid
	 * @param force
	 *            是否强制连接
	 * @return 连接成功返回true，否则返回false
	 */
	public boolean connectApBlock(String bssid, boolean force) {
		boolean result = true;

		if (mIsConnectingBlock.compareAndSet(false, true)) {
			boolean ret = this.connectAp(bssid, force);
			if (ret) {
				synchronized (mConnectInfo) {
					mConnectInfo.init(bssid);
					result = false;
				}

				int retry = 0;
				while (retry < WAIT_FOR_AP_CONNECT_RETRY_COUNT) {
					SystemClock.sleep(WAIT_FOR_AP_CONNECT_WAIT_TIME);
					retry++;

					synchronized (mConnectInfo) {
						if (mConnectInfo.isError()) {
							result = false;
							break;
						} else if (mConnectInfo.isConnected()) {
							SystemClock.sleep(3000);
							result = true;
							break;
						}
					}
				}

				if (!result && retry >= WAIT_FOR_AP_CONNECT_RETRY_COUNT && isApConnected(bssid)) {
					result = true;
				}

				mIsConnectingBlock.set(false);
			} else {
				result = false;
				mIsConnectingBlock.set(false);
			}
		} else {
			while (mIsConnectingBlock.get()) {
				SystemClock.sleep(WAIT_FOR_AP_CONNECT_WAIT_TIME);
			}
			if (!isApConnected(bssid)) {
				result = connectApBlock(bssid, force);
			}
		}

		return result;
	}

	private void updateWifiState(int state) {
		// Only the enabled and disabled states reach observers; the enabling and disabling steps
		// in between are ignored.
		if (!mIsConnectingBlock.get()) {
			switch (state) {
			case WifiManager.WIFI_STATE_ENABLED:
				notifyWifiStateChanged(true);
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				notifyWifiStateChanged(false);
				break;

			default:
				break;
			}
		}
	}

	private void updateSupplicantState(SupplicantState state, boolean hasError, int error) {
		synchronized (mConnectInfo) {
			mConnectInfo.update(state, hasError, error);
		}
	}

	private void updateApInfo() {
		// Skips entries with an empty SSID and ad-hoc "[IBSS]" networks, then swaps the whole list
		// under its lock so readers never see a partial update.
		if (ifLocationPermissionGranted) {
			List<ScanResult> results = mWifiManager.getScanResults();
			List<ApInfo> infos = new ArrayList<ApInfo>();
			if (results != null) {
				LogUtils.e("扫描到的AP个数：" + results.size());
				for (ScanResult result : results) {
					if (result.SSID == null || result.SSID.length() == 0 || result.capabilities.contains("[IBSS]")) {
						continue;
					}
					ApInfo info = new ApInfo(result);
					infos.add(info);

					LogUtils.i(info.getSsid() + "");
				}
			}

			synchronized (mApInfos) {
				mApInfos.clear();
				if (infos != null) {
					mApInfos.addAll(infos);
				}
			}

			if (!mIsScanBlock.get()) {
				// Observers get the local list, not mApInfos, so later refreshes do not change
				// what they hold.
				notifyApListChanged(infos);
			}
		}
	}

	/**
	 * Only logs the state, using its ordinal as the key for getSateName.
	 */
	public void updateConnectionState(NetworkInfo.DetailedState state) {
		Log.e("test",
				"DetailedState:" + getSateName(state.ordinal()) + "      state:" + state.ordinal()
						+ "   SSID:" + mWifiManager.getConnectionInfo().getSSID());

	}

	/**
	 * Labels are keyed by DetailedState ordinal; ordinal 0 (IDLE) and any ordinal above 11 give
	 * "null".
	 */
	private String getSateName(int state) {
		String stateName = "null";
		switch (state) {
		case 1:
			stateName = "Scanning";
			break;

		case 2:
			stateName = "Connecting";
			break;
		case 3:
			stateName = "Authenticating";
			break;

		case 4:
			stateName = "Obtaining IP address";
			break;
		case 5:
			stateName = "Connected";
			break;
		case 6:
			stateName = "Suspended";
			break;
		case 7:
			stateName = "Disconnecting";
			break;
		case 8:
			stateName = "Disconnected";
			break;
		case 9:
			stateName = "Unsuccessful";
			break;
		case 10:
			stateName = "Blocked";
			break;
		case 11:
			stateName = "Temporarily avoiding poor connection";
			break;

		default:
			break;
		}
		return stateName;
	}

	/**
	 * Record of one connection attempt. The ssid field holds either an SSID or a BSSID, depending
	 * on which connectApBlock called init, and init clears both flags.
	 */
	class ConnectInfo {
		private String ssid;
		private boolean error;
		private boolean connected;

		public void init(String ssid) {
			this.ssid = ssid;
			this.error = false;
			this.connected = false;
		}

		public boolean isConnected() {
			return connected;
		}

		public boolean isError() {
			return error;
		}

		/**
		 * Only reacts while the phone is on the network this record was initialised for, compared
		 * by unquoted SSID, or by BSSID for a connect by BSSID; events for any other network are
		 * logged and otherwise ignored. COMPLETED is the only supplicant state that sets connected.
		 */
		public void update(SupplicantState state, boolean hasError, int errorCode) {
			// error is set only by an authentication failure reported together with DISCONNECTED;
			// other failures leave the polling loop to time out. Neither flag is cleared until the
			// next init.
			if (StringUtils.isEquals(ssid, getSsid()) || StringUtils.isEquals(ssid, getBssid())) {
				if (hasError
						&& errorCode == WifiManager.ERROR_AUTHENTICATING
						&& state == SupplicantState.DISCONNECTED) {
					this.error = true;
				} else if (SupplicantState.COMPLETED == state) {
					this.connected = true;
				}
			}
			LogUtils.e("更新状态" + state + "  " + ssid + "  " + getSsid());
		}

	}

	/**
	 * Registered without a handler, so onReceive and everything it calls, including observer
	 * notifications, run on the main thread.
	 */
	private final class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				LogUtils.i("收到wifi广播：WIFI_STATE_CHANGED_ACTION");
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				updateWifiState(wifiState);
			}

			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				LogUtils.i("收到wifi广播：SCAN_RESULTS_AVAILABLE_ACTION");
				updateApInfo();
			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				LogUtils.i("收到wifi广播：SUPPLICANT_STATE_CHANGED_ACTION");
				// The new state is read once here for logging and again below for ConnectInfo.
				SupplicantState state=intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				updateConnectionState(WifiInfo.getDetailedStateOf(state));
				
				
				updateSupplicantState(intent.<SupplicantState> getParcelableExtra(WifiManager.EXTRA_NEW_STATE),
						intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR),
						intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0));
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				LogUtils.i("收到wifi广播：NETWORK_STATE_CHANGED_ACTION");

				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				updateConnectionState( networkInfo.getDetailedState());

				// Network and RSSI changes also refresh the AP list, so observers can be notified
				// without a new scan.
				updateApInfo();
			} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
				LogUtils.i("收到wifi广播：RSSI_CHANGED_ACTION");
				updateApInfo();
			}

		}
	}

	public void registerWifiObserver(WifiObserver ob) {
		synchronized (mWifiObservers) {
			// Null observers and duplicates are ignored.
			if (ob != null && !mWifiObservers.contains(ob)) {
				mWifiObservers.add(ob);
			}
		}
	}

	public void unregisterWifiObserver(WifiObserver ob) {
		synchronized (mWifiObservers) {
			mWifiObservers.remove(ob);
		}
	}

	private void notifyApListChanged(List<ApInfo> apInfos) {
		synchronized (mWifiObservers) {
			// Callbacks run while this lock is held; a callback that registers or unregisters
			// changes the list during iteration.
			for (WifiObserver ob : mWifiObservers) {
				ob.onApListChanged(apInfos);
			}
		}
	}

	private void notifyWifiStateChanged(boolean ifWifiOpen) {
		synchronized (mWifiObservers) {
			for (WifiObserver ob : mWifiObservers) {
				ob.onWifiStateChanged(ifWifiOpen);
			}
		}
	}

	/**
	 * Callbacks arrive on the receiver's thread; onApListChanged is skipped while a blocking scan
	 * runs, and onWifiStateChanged is skipped while a blocking connect runs.
	 */
	public interface WifiObserver {
		public void onApListChanged(List<ApInfo> apInfos);

		public void onWifiStateChanged(boolean ifWifiOpen);
	}
}

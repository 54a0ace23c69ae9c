/*
 * Stores app settings in the private SharedPreferences file "cache" through a single lazily
 * created instance. The center access point's fields are written by saveCenterAp and read back by
 * loadCenterAp under matching keys. Per-network passwords are stored under the BSSID string itself
 * as the key. The other accessors hold flags and a MAC range with fixed defaults, plus int values
 * under caller-chosen keys. Every write uses commit(), which writes synchronously and returns
 * whether it succeeded.
 */
package com.galnetia.wifiled.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galnetia.common.utils.StringUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.bean.ApInfo;

/**
 * SP的管理类
 */
public class SpManager {
	private static SpManager mInstance;
	private SharedPreferences mPref;
	private static final String CACHE_NAME = "cache";

	private static final String AP_SSID = "AP_SSID";
	private static final String AP_BSSID = "AP_BSSID";
	private static final String AP_PWD = "AP_PWD";
	private static final String AP_SETSECURITY_TYPE = "AP_SETSECURITY_TYPE";
	private static final String AP_PWDCODE = "AP_PWDCODE";
	private static final String AP_NET_ID = "AP_NET_ID";
	private static final String AP_CAPABILITY = "AP_CAPABILITY";
	private static final String AP_IP = "AP_IP";
	private static final String AP_NETMASK = "AP_NETMASK";
	private static final String AP_GATEWAY = "AP_GATEWAY";
	private static final String AP_DNS1 = "AP_DNS1";
	private static final String AP_DNS2 = "AP_DNS2";
	private static final String MAC_FROM = "MAC_FROM";
	private static final String MAC_TO = "MAC_TO";
	private static final String DEFAULT_MAC_FROM = "b0:ce:18:00:00:00";
	private static final String DEFAULT_MAC_TO = "b0:ce:18:ff:ff:ff";
	private static final String AP_MAC = "AP_MAC";
	private static final String JUMP_GUID = "JUMP_GUID";
	private static final String SHOW_BRIGHTNESS = "SHOW_BRIGHTNESS";

	private SpManager() {
		// UIUtils.getContext() must be ready when getInstance is first called, because the
		// preferences file is opened here.
		mPref = UIUtils.getContext().getSharedPreferences(CACHE_NAME,
				Context.MODE_PRIVATE);
	}

	public static synchronized SpManager getInstance() {
		if (mInstance == null) {
			mInstance = new SpManager();
		}
		return mInstance;
	}

	/**
	 * Fills the caller's object rather than creating one; unset keys give empty strings and 0, and
	 * a null argument is returned as null.
	 */
	public ApInfo loadCenterAp(ApInfo centerAp) {
		if (centerAp != null) {
			centerAp.setSsid(mPref.getString(AP_SSID, ""));
			centerAp.setBssid(mPref.getString(AP_BSSID, ""));
			centerAp.setPassword(mPref.getString(AP_PWD, ""));
			centerAp.setCapabilities(mPref.getString(AP_CAPABILITY, ""));
			centerAp.setStaticWanIp(mPref.getString(AP_IP, ""));
			centerAp.setNetworkId(mPref.getInt(AP_NET_ID, 0));
			centerAp.setNetMask(mPref.getString(AP_NETMASK, ""));
			centerAp.setGateWay(mPref.getString(AP_GATEWAY, ""));
			centerAp.setDns1(mPref.getString(AP_DNS1, ""));
			centerAp.setDns2(mPref.getString(AP_DNS2, ""));
			centerAp.setSecurityType(mPref.getInt(AP_SETSECURITY_TYPE, 0));
			centerAp.setPwdCode(mPref.getString(AP_PWDCODE, ""));
		}
		return centerAp;
	}

	public boolean saveCenterAp(ApInfo centerAp) {
		boolean success = false;
		// A BSSID that StringUtils treats as empty saves nothing and returns false, so the stored
		// center AP keeps its previous values.
		if (centerAp != null && !StringUtils.isEmpty(centerAp.getBssid())) {
			Editor edit = mPref.edit();
			edit.putString(AP_SSID, centerAp.getSsid());
			edit.putString(AP_BSSID, centerAp.getBssid());
			edit.putString(AP_PWD, centerAp.getPassword());
			edit.putString(AP_CAPABILITY, centerAp.getCapabilities());
			edit.putString(AP_IP, centerAp.getStaticWanIp());

			edit.putInt(AP_NET_ID, centerAp.getNetworkId());
			edit.putString(AP_NETMASK, centerAp.getNetMask());
			edit.putString(AP_GATEWAY, centerAp.getGateWay());
			edit.putString(AP_DNS1, centerAp.getDns1());
			edit.putString(AP_DNS2, centerAp.getDns2());

			edit.putInt(AP_SETSECURITY_TYPE, centerAp.getSecurityType());
			edit.putString(AP_PWDCODE, centerAp.getPwdCode());

			success = edit.commit();
		}
		return success;
	}

	public boolean isJumpGuid() {
		return mPref.getBoolean(JUMP_GUID, false);
	}

	public boolean setJumpGuid(boolean value) {
		Editor edit = mPref.edit();
		edit.putBoolean(JUMP_GUID, value);
		return edit.commit();
	}

	/**
	 * The key is the BSSID string itself, matching saveApPwd; a network with no saved password
	 * gives "".
	 */
	public String getApPwd(String BSSID) {
		return mPref.getString(BSSID, "");
	}

	/**
	 * A key that was never stored gives 0.
	 */
	public int getValueForKey(String key) {
		return mPref.getInt(key, 0);
	}

	public void setKeyToValue(String key, int value) {
		// The commit result is dropped, so callers cannot tell whether the write failed.
		mPref.edit().putInt(key, value).commit();
	}

	public boolean saveApPwd(String BSSID, String pwd) {
		Editor edit = mPref.edit();
		edit.putString(BSSID, pwd);
		return edit.commit();
	}

	public String getMacFrom() {
		// Until saveMacFrom is called, the range starts at DEFAULT_MAC_FROM; getMacTo falls back
		// to DEFAULT_MAC_TO in the same way.
		return mPref.getString(MAC_FROM, DEFAULT_MAC_FROM);
	}

	public boolean saveMacFrom(String macFrom) {
		Editor edit = mPref.edit();
		edit.putString(MAC_FROM, macFrom);
		return edit.commit();
	}

	public String getMacTo() {
		return mPref.getString(MAC_TO, DEFAULT_MAC_TO);
	}

	public boolean saveMacTo(String macTo) {
		Editor edit = mPref.edit();
		edit.putString(MAC_TO, macTo);
		return edit.commit();
	}

	public boolean isShowBrightness() {
		// Defaults to true, so brightness shows until it is turned off; JUMP_GUID instead defaults
		// to false.
		return mPref.getBoolean(SHOW_BRIGHTNESS, true);
	}

	public boolean setShowBrightness(boolean value) {
		Editor edit = mPref.edit();
		edit.putBoolean(SHOW_BRIGHTNESS, value);
		return edit.commit();
	}
}

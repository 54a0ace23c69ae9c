package com.galnetia.wifiled.task;

import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;

/**
 * Sends the changed settings of one lamp; a value never set is left as it is. The memory flag is
 * set on its own and needs no restart. SSID, name and security go through start config, their set
 * requests and commit (end config when one fails), after which the lamp restarts. On success the
 * new values are written into the LedInfo.
 */
public class SettingTask extends BaseTask<SettingTask.SettingListener> {

	private LedInfo mLedInfo;
	private Integer mSaveState;
	private String mSsid;
	private String mName;
	private String mSecurity;
	private String mPassword;

	public void setLedInfo(LedInfo ledInfo) {
		mLedInfo = ledInfo;
	}

	public void setSaveState(int saveState) {
		mSaveState = saveState;
	}

	public void setSsid(String ssid) {
		mSsid = ssid;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setSecurity(String security) {
		mSecurity = security;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	@Override
	protected void doInBackground() {
		LedManager manager = LedManager.getInstance();
		final boolean restart = mSsid != null || mName != null || mSecurity != null;
		boolean succeed = mSaveState == null || manager.setLampDimmigRecall(mLedInfo, mSaveState);
		if (succeed && restart) {
			succeed = manager.startConfig(mLedInfo)
					&& (mSsid == null || manager.setSsid(mLedInfo, mSsid))
					&& (mName == null || manager.setNodeName(mLedInfo, mName))
					&& (mSecurity == null || manager.setSecurityConfig(mLedInfo, mSecurity, mPassword))
					&& manager.commitConfig(mLedInfo);
			if (!succeed) {
				manager.endConfig(mLedInfo);
			}
		}
		if (succeed) {
			writeBack();
		}
		final boolean result = succeed;
		deliver(new Callback<SettingListener>() {
			@Override
			public void call(SettingListener listener) {
				listener.onSettingFinish(result, restart);
			}
		});
	}

	private void writeBack() {
		if (mSaveState != null) {
			mLedInfo.setSaveState(mSaveState);
		}
		if (mSsid != null) {
			mLedInfo.setSsid(mSsid);
		}
		if (mName != null) {
			mLedInfo.setName(mName);
		}
		if (mSecurity != null) {
			mLedInfo.setEncryptionType(mSecurity);
			mLedInfo.setPassword(mPassword);
		}
	}

	public interface SettingListener {
		void onSettingFinish(boolean succed, boolean restart);
	}
}

package com.galnetia.wifiled.task;

import com.galnetia.common.utils.StringUtils;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the checked bulbs (isNetWorking) to the home network: the name chosen for each
 * (targetSSID, set as its SSID and its name, as the edit screen does with its one field), then
 * auto config and commit. The unchecked bulbs are in neither result list.
 */
public class AutoConfigLedTask extends BaseTask<AutoConfigLedTask.AutoConfigListener> {

	private List<LedInfo> mLedList;

	public void setLedList(List<LedInfo> ledList) {
		mLedList = ledList;
	}

	@Override
	protected void doInBackground() {
		final List<LedInfo> success = new ArrayList<LedInfo>();
		final List<LedInfo> failed = new ArrayList<LedInfo>();
		for (LedInfo info : mLedList) {
			if (info.isNetWorking()) {
				(configLed(info) ? success : failed).add(info);
			}
		}
		deliver(new Callback<AutoConfigListener>() {
			@Override
			public void call(AutoConfigListener listener) {
				listener.onConfigFinish(success, failed);
			}
		});
	}

	/**
	 * Sends only a name that differs from the bulb's own; on success the bulb keeps the new name.
	 */
	private boolean configLed(LedInfo info) {
		LedManager manager = LedManager.getInstance();
		String name = info.getTargetSSID();
		boolean rename = !StringUtils.isEmpty(name);
		boolean succeed = (!rename || StringUtils.isEquals(name, info.getSsid()) || manager.setSsid(info, name))
				&& (!rename || StringUtils.isEquals(name, info.getName()) || manager.setNodeName(info, name))
				&& manager.autoConfig(info) && manager.commitConfig2(info);
		if (succeed && rename) {
			info.setSsid(name);
			info.setName(name);
		}
		return succeed;
	}

	public interface AutoConfigListener {
		void onConfigFinish(List<LedInfo> successLedList, List<LedInfo> failedLedList);
	}
}

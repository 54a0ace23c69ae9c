/*
 * Runs through the list given to setLedList in doInBackground, asking LedManager to cancel each
 * bulb's current configuration, then reports the bulbs split by outcome in a single callback.
 */
package com.galnetia.wifiled.task;

import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Cancels the pending configuration of the unchecked bulbs (not isNetWorking); the checked ones
 * are in neither result list.
 */
public class CancelConfigLedTask extends BaseTask<CancelConfigLedTask.CancelConfigListener> {

	/**
	 * Must be set before the task runs; a null list makes the loop throw NullPointerException.
	 */
	private List<LedInfo> mLedList;

	public void setLedList(List<LedInfo> ledList) {
		mLedList = ledList;
	}

	@Override
	protected void doInBackground() {
		final List<LedInfo> success = new ArrayList<LedInfo>();
		final List<LedInfo> failed = new ArrayList<LedInfo>();
		for (LedInfo info : mLedList) {
			// Example: three bulbs, one networking and two others of which one refuses, give
			// success [one], failed [one], with the networking bulb in neither list.
			if (!info.isNetWorking()) {
				(LedManager.getInstance().cancelCurrentConfig(info) ? success : failed).add(info);
			}
		}
		deliver(new Callback<CancelConfigListener>() {
			@Override
			public void call(CancelConfigListener listener) {
				listener.onCancelFinish(success, failed);
			}
		});
	}

	public interface CancelConfigListener {
		void onCancelFinish(List<LedInfo> successLedList, List<LedInfo> failedLedList);
	}
}

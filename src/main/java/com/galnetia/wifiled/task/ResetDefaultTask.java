/*
 * Walks the lamps returned by copyLedList, asks LedManager to restore each one's defaults, and
 * reports the lamps sorted into succeeded and failed lists.
 */
package com.galnetia.wifiled.task;

import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts every lamp of LedManager's list back to its factory defaults.
 */
public class ResetDefaultTask extends BaseTask<ResetDefaultTask.ResetDefaultListener> {

	@Override
	protected void doInBackground() {
		final List<LedInfo> succeed = new ArrayList<LedInfo>();
		final List<LedInfo> failed = new ArrayList<LedInfo>();
		// Each lamp lands in exactly one list, and a failure does not stop the rest: lamps A, B
		// and C with B refusing give succeed [A, C] and failed [B].
		for (LedInfo info : copyLedList()) {
			(LedManager.getInstance().setDefaultConfig(info) ? succeed : failed).add(info);
		}
		deliver(new Callback<ResetDefaultListener>() {
			@Override
			public void call(ResetDefaultListener listener) {
				listener.onResetDefaultFinish(succeed, failed);
			}
		});
	}

	public interface ResetDefaultListener {
		void onResetDefaultFinish(List<LedInfo> succeed, List<LedInfo> failed);
	}
}

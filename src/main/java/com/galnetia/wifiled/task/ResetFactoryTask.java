/*
 * Takes one lamp through setLedInfo, asks LedManager to restore its defaults in doInBackground,
 * and passes the single outcome to the listener.
 */
package com.galnetia.wifiled.task;

import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;

/**
 * Puts one lamp back to its factory defaults.
 */
public class ResetFactoryTask extends BaseTask<ResetFactoryTask.ResetFactoryListener> {

	/**
	 * Must be set before the task runs; it goes to LedManager unchanged.
	 */
	private LedInfo mLedInfo;

	public void setLedInfo(LedInfo ledInfo) {
		mLedInfo = ledInfo;
	}

	@Override
	protected void doInBackground() {
		final boolean succeed = LedManager.getInstance().setDefaultConfig(mLedInfo);
		deliver(new Callback<ResetFactoryListener>() {
			@Override
			public void call(ResetFactoryListener listener) {
				listener.onResetFactoryFinish(succeed);
			}
		});
	}

	public interface ResetFactoryListener {
		void onResetFactoryFinish(boolean succed);
	}
}

/*
 * Takes a lamp and a candidate password through its setters, then in doInBackground asks
 * LedManager to check them and hands the boolean answer to the listener.
 */
package com.galnetia.wifiled.task;

import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;

/**
 * Asks the lamp whether the password is its own.
 */
public class CheckPasswordTask extends BaseTask<CheckPasswordTask.CheckPasswordListener> {

	/**
	 * Both fields must be set before the task runs; they go to LedManager as they stand.
	 */
	private LedInfo mLedInfo;
	private String mPassword;

	public void setLedInfo(LedInfo ledInfo) {
		mLedInfo = ledInfo;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	@Override
	protected void doInBackground() {
		final boolean succeed = LedManager.getInstance().checkLampSelfSecurity(mLedInfo, mPassword);
		deliver(new Callback<CheckPasswordListener>() {
			@Override
			public void call(CheckPasswordListener listener) {
				listener.onCheckPasswordFinish(succeed);
			}
		});
	}

	public interface CheckPasswordListener {
		void onCheckPasswordFinish(boolean succed);
	}
}

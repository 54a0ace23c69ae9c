package com.galnetia.wifiled.task;

import android.os.SystemClock;

import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;

/**
 * Makes a bulb blink: it is put into its configuration mode and left there for TWINKLE_TIME. The
 * caller ends the mode (EditLampNameDialog.closeLamp) once the finish arrives, which comes once,
 * on success or failure.
 */
public class LedTwinkleTask extends BaseTask<LedTwinkleTask.ResultTwinkleListener> {

	private static final long TWINKLE_TIME = 5 * 1000;

	private LedInfo mLedInfo;

	public void setmLedInfo(LedInfo ledInfo) {
		mLedInfo = ledInfo;
	}

	public void setmResultTwinkleListener(ResultTwinkleListener listener) {
		setListener(listener);
	}

	@Override
	protected void doInBackground() {
		if (LedManager.getInstance().startConfig(mLedInfo)) {
			SystemClock.sleep(TWINKLE_TIME);
		}
		deliver(new Callback<ResultTwinkleListener>() {
			@Override
			public void call(ResultTwinkleListener listener) {
				listener.onResultTwinkleFinish();
			}
		});
	}

	public interface ResultTwinkleListener {
		void onResultTwinkleFinish();
	}
}

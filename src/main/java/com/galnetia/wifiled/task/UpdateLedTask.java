/*
 * Takes a lamp and a firmware file path through setters, then in doInBackground hands both to
 * LedManager.firmWare and reports the boolean it returns to the listener.
 */
package com.galnetia.wifiled.task;

import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;

/**
 * Sends a chosen firmware file to one lamp.
 */
public class UpdateLedTask extends BaseTask<UpdateLedTask.UpdateLedListener> {

	private LedInfo mLedInfo;
	/**
	 * Path of the image on the device; set it before the task runs, because it is passed on
	 * without any check here.
	 */
	private String mFilePath;

	public void setLedInfo(LedInfo ledInfo) {
		mLedInfo = ledInfo;
	}

	public void setmFilePath(String filePath) {
		mFilePath = filePath;
	}

	@Override
	protected void doInBackground() {
		final boolean succeed = LedManager.getInstance().firmWare(mLedInfo, mFilePath);
		deliver(new Callback<UpdateLedListener>() {
			@Override
			public void call(UpdateLedListener listener) {
				listener.onUpdateLedFinish(succeed);
			}
		});
	}

	public interface UpdateLedListener {
		void onUpdateLedFinish(boolean sussced);
	}
}

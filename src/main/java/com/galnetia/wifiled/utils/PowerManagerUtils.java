/*
 * Keeps one lazily built, process-wide screen-bright wake lock, made from the context that
 * UIUtils.getContext() returns; callers acquire it to keep the screen on and release it to let the
 * screen sleep.
 */
package com.galnetia.wifiled.utils;

import android.content.Context;
import android.os.PowerManager;

import com.galnetia.common.utils.UIUtils;

/**
 * Keeps the screen on while held.
 */
public class PowerManagerUtils {
	private static PowerManagerUtils mInstance;
	private PowerManager.WakeLock mWakeLock;

	@SuppressWarnings("deprecation")
	private PowerManagerUtils() {
		PowerManager powerManager = (PowerManager) UIUtils.getContext().getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "galnetia:screen");
		// Not counted: one release undoes any number of acquires.
		mWakeLock.setReferenceCounted(false);
	}

	/**
	 * Synchronized so that two threads calling first at once cannot each build an instance with
	 * its own lock.
	 */
	public static synchronized PowerManagerUtils getInstance() {
		if (mInstance == null) {
			mInstance = new PowerManagerUtils();
		}
		return mInstance;
	}

	public void acquireWakeLock() {
		mWakeLock.acquire();
	}

	public void releaseWakeLock() {
		// The isHeld check makes a release with nothing held do nothing.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
}

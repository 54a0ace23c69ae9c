package com.galnetia.wifiled.task;

import com.galnetia.common.manager.ThreadManager;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tasks: the work runs on ThreadManager's short pool, off the main thread, and its
 * result reaches the listener on the main thread. Delivery is always posted, never called from
 * execute(), since a screen may start a task before its layout exists; without a listener nothing
 * is delivered.
 */
public abstract class BaseTask<L> {

	private L mListener;

	public void setListener(L listener) {
		mListener = listener;
	}

	public void execute() {
		ThreadManager.getShortPool().execute(new Runnable() {
			@Override
			public void run() {
				doInBackground();
			}
		});
	}

	/**
	 * The name the firmware screens use; the same short pool as execute().
	 */
	public void executeShortTask() {
		execute();
	}

	/**
	 * The work, on a pool thread; it ends by delivering its result.
	 */
	protected abstract void doInBackground();

	/**
	 * Posts the callback to the main thread, when a listener was set.
	 */
	protected void deliver(final Callback<L> callback) {
		final L listener = mListener;
		if (listener != null) {
			UIUtils.post(new Runnable() {
				@Override
				public void run() {
					callback.call(listener);
				}
			});
		}
	}

	/**
	 * A snapshot of LedManager's lamps, so the work does not iterate the shared list.
	 */
	protected static List<LedInfo> copyLedList() {
		List<LedInfo> list = LedManager.getInstance().getLedList();
		synchronized (list) {
			return new ArrayList<LedInfo>(list);
		}
	}

	protected interface Callback<L> {
		void call(L listener);
	}
}

package com.galnetia.wifiled.task;

import android.os.SystemClock;

import com.galnetia.common.utils.StringUtils;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.CenterApManager;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.manager.MulticastSocketManager;
import com.galnetia.wifiled.manager.SpManager;

import java.util.List;

/**
 * Finds the new bulbs. The first pass first sends the multicast configuration (the home AP's
 * BSSID and saved password, the bulb MAC range of the debug screen) once a round for CONFIG_ROUNDS
 * rounds, reporting each round's progress; then senior discovery. Each bulb found gets its SSID
 * as the name to give it (targetSSID).
 */
public class DiscoverLedTask extends BaseTask<DiscoverLedTask.DiscoverListener> {

	private static final int CONFIG_ROUNDS = 20;
	private static final int CONFIG_ROUND_TIME = 1000;
	private static final int DISCOVER_COUNT = 3;

	private boolean mFirst;

	public void setFirst(boolean first) {
		mFirst = first;
	}

	@Override
	protected void doInBackground() {
		String bssid = CenterApManager.getInstance().getBSSID();
		if (mFirst && !StringUtils.isEmpty(bssid)) {
			SpManager sp = SpManager.getInstance();
			MulticastSocketManager multicast = MulticastSocketManager.getInstance();
			for (int i = 1; i <= CONFIG_ROUNDS; i++) {
				final int progress = i;
				deliver(new Callback<DiscoverListener>() {
					@Override
					public void call(DiscoverListener listener) {
						listener.onProgressChnaged(CONFIG_ROUNDS, progress, CONFIG_ROUND_TIME);
					}
				});
				multicast.sendMulticastConfiguration(bssid, sp.getApPwd(bssid), sp.getMacFrom(), sp.getMacTo());
				SystemClock.sleep(CONFIG_ROUND_TIME);
			}
			multicast.closeMulticastSocket();
		}
		final List<LedInfo> list = LedManager.getInstance().seniorDiscoverDevice(DISCOVER_COUNT);
		if (list != null) {
			for (LedInfo info : list) {
				info.setTargetSSID(info.getSsid());
			}
		}
		deliver(new Callback<DiscoverListener>() {
			@Override
			public void call(DiscoverListener listener) {
				listener.onDiscoverFinish(list);
			}
		});
	}

	public interface DiscoverListener {
		void onDiscoverFinish(List<LedInfo> list);

		void onProgressChnaged(int max, int progress, int time);
	}
}

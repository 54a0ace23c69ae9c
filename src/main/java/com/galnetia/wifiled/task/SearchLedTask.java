package com.galnetia.wifiled.task;

import android.os.SystemClock;

import com.galnetia.common.utils.StringUtils;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the lamps on the home network: discovery, then each lamp's summary and memory flag, then
 * the lamps behind each lamp that answered. The found LedInfo objects go to LedManager.setLedInfo
 * and to the listener; hidden lamps (LedManager.isDisplayLed) are left to the screen to filter.
 * While awaited bulbs (the succeed list of just added bulbs, upper-case BSSIDs, and the LedInfo
 * given) have not answered, the search is repeated for up to WAIT_TIME.
 */
public class SearchLedTask extends BaseTask<SearchLedTask.SearchListener> {

	private static final int DISCOVER_COUNT = 3;
	private static final long WAIT_TIME = 30 * 1000;
	private static final long WAIT_PAUSE = 2 * 1000;

	private ArrayList<String> mSucceedList;
	private LedInfo mLedInfo;

	public void setSucceedList(ArrayList<String> succeedList) {
		mSucceedList = succeedList;
	}

	/**
	 * A lamp to wait for, like the succeed list; null for none.
	 */
	public void setLedInfo(LedInfo ledInfo) {
		mLedInfo = ledInfo;
	}

	@Override
	protected void doInBackground() {
		List<String> awaited = new ArrayList<String>();
		if (mSucceedList != null) {
			awaited.addAll(mSucceedList);
		}
		if (mLedInfo != null && mLedInfo.getBssid() != null) {
			awaited.add(mLedInfo.getBssid().toUpperCase());
		}
		long end = System.currentTimeMillis() + WAIT_TIME;
		List<LedInfo> result = search();
		while (!isAllFound(result, awaited) && System.currentTimeMillis() < end) {
			SystemClock.sleep(WAIT_PAUSE);
			result = search();
		}
		final List<LedInfo> found = result;
		deliver(new Callback<SearchListener>() {
			@Override
			public void call(SearchListener listener) {
				listener.onSearchFinish(found);
			}
		});
	}

	private List<LedInfo> search() {
		LedManager manager = LedManager.getInstance();
		List<LedInfo> result = new ArrayList<LedInfo>();
		List<LedInfo> reached = new ArrayList<LedInfo>();
		List<String> ipList = manager.discoverDevice(DISCOVER_COUNT);
		if (ipList != null) {
			for (String ip : ipList) {
				LedInfo info = new LedInfo();
				info.setStaticWanIp(ip);
				if (readLamp(manager, info)) {
					reached.add(info);
				}
				result.add(info);
			}
		}
		// Published first, so that requests to the lamps behind the lamp the phone is connected to
		// are forwarded through it (LedManager routes by its list).
		manager.setLedInfo(result);
		List<LedInfo> members = new ArrayList<LedInfo>();
		for (LedInfo info : reached) {
			List<LedInfo> list = manager.getNetworkInfo(info);
			if (list != null) {
				for (LedInfo member : list) {
					if (!contains(result, member) && !contains(members, member)) {
						readLamp(manager, member);
						members.add(member);
					}
				}
			}
		}
		result.addAll(members);
		manager.setLedInfo(result);
		return result;
	}

	/**
	 * Summary, then memory flag; a lamp that does not answer is kept with brightness -1 (shown grey).
	 */
	private static boolean readLamp(LedManager manager, LedInfo info) {
		return manager.getLampSummary(info) && manager.getLampDimmigRecall(info);
	}

	/**
	 * The same lamp: the same BSSID (any case) when known, else the same address.
	 */
	private static boolean contains(List<LedInfo> list, LedInfo info) {
		for (LedInfo item : list) {
			if (!StringUtils.isEmpty(info.getBssid()) ? info.getBssid().equalsIgnoreCase(item.getBssid())
					: StringUtils.isEquals(info.getStaticWanIp(), item.getStaticWanIp())) {
				return true;
			}
		}
		return false;
	}

	private static boolean isAllFound(List<LedInfo> result, List<String> awaited) {
		for (String bssid : awaited) {
			LedInfo info = new LedInfo();
			info.setBssid(bssid);
			if (!contains(result, info)) {
				return false;
			}
		}
		return true;
	}

	public interface SearchListener {
		void onSearchFinish(List<LedInfo> result);
	}
}

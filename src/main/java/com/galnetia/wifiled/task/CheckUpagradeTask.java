package com.galnetia.wifiled.task;

import com.galnetia.common.utils.StringUtils;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.ui.widget.FirmwareUpgradeStateView.UpgradeState;

/**
 * Counts the lamps whose firmware is older than the newest on the update server (fetched through
 * DownloadFirmwareTask when not yet known), marking each of LedManager's lamps Update or None.
 */
public class CheckUpagradeTask extends BaseTask<CheckUpagradeTask.CheckUpagradeListener> {

	public void setmUpagradeListener(CheckUpagradeListener listener) {
		setListener(listener);
	}

	@Override
	protected void doInBackground() {
		DownloadFirmwareTask download = DownloadFirmwareTask.getInstance();
		if (download.getFirmwareNewVersion() == null) {
			download.loadNewVersion();
		}
		String newest = download.getFirmwareNewVersion();
		int count = 0;
		for (LedInfo info : copyLedList()) {
			boolean update = newest != null && LedManager.getInstance().getGenericInfo(info)
					&& isOlder(info.getmSwVer(), newest);
			info.setmUpgradeState(update ? UpgradeState.Update : UpgradeState.None);
			if (update) {
				count++;
			}
		}
		final int result = count;
		deliver(new Callback<CheckUpagradeListener>() {
			@Override
			public void call(CheckUpagradeListener listener) {
				listener.onCheckUpagradeFinish(result);
			}
		});
	}

	/**
	 * Compares the numbers in the two versions in order, text between them ignored ("V1.2.10" is
	 * newer than "1.2.9"; a missing number counts as 0). Without digits on either side, a version
	 * that differs counts as older.
	 */
	static boolean isOlder(String version, String newest) {
		String[] current = numbers(version);
		String[] latest = numbers(newest);
		if (current.length == 0 || latest.length == 0) {
			return !StringUtils.isEquals(version, newest);
		}
		for (int i = 0; i < Math.max(current.length, latest.length); i++) {
			long a = i < current.length ? Long.parseLong(current[i]) : 0;
			long b = i < latest.length ? Long.parseLong(latest[i]) : 0;
			if (a != b) {
				return a < b;
			}
		}
		return false;
	}

	private static String[] numbers(String version) {
		String digits = version == null ? "" : version.replaceAll("^\\D+|\\D+$", "");
		return digits.length() == 0 ? new String[0] : digits.split("\\D+");
	}

	public interface CheckUpagradeListener {
		void onCheckUpagradeFinish(int count);
	}
}

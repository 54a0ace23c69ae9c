package com.galnetia.wifiled.task;

import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.ui.activity.FirmwareUpgradeActivity;
import com.galnetia.wifiled.ui.widget.FirmwareUpgradeStateView.UpgradeState;

/**
 * Sends the downloaded image (FirmwareUpgradeActivity.FIRMWAREFILEPATH) to each of LedManager's
 * lamps marked Updating, one after another. A lamp done is marked None with the new version, a
 * failed one UpgradeFail; onUpdateLed follows each lamp, onUpdateLedFinish with the failures ends.
 */
public class FirmwareUpgradeTask extends BaseTask<FirmwareUpgradeTask.UpdateLedListener> {

	@Override
	protected void doInBackground() {
		String version = DownloadFirmwareTask.getInstance().getFirmwareNewVersion();
		int failCount = 0;
		for (LedInfo info : copyLedList()) {
			if (info.getmUpgradeState() != UpgradeState.Updating) {
				continue;
			}
			if (LedManager.getInstance().firmWare(info, FirmwareUpgradeActivity.FIRMWAREFILEPATH)) {
				info.setmSwVer(version);
				info.setmUpgradeState(UpgradeState.None);
			} else {
				info.setmUpgradeState(UpgradeState.UpgradeFail);
				failCount++;
			}
			deliver(new Callback<UpdateLedListener>() {
				@Override
				public void call(UpdateLedListener listener) {
					listener.onUpdateLed();
				}
			});
		}
		final int result = failCount;
		deliver(new Callback<UpdateLedListener>() {
			@Override
			public void call(UpdateLedListener listener) {
				listener.onUpdateLedFinish(result);
			}
		});
	}

	public interface UpdateLedListener {
		void onUpdateLed();

		void onUpdateLedFinish(int failcount);
	}
}

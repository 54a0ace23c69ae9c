/*
 * Binds one LedInfo to a row of the firmware upgrade list. initView inflates the row and keeps its
 * views. refreshView reads the LED's upgrade state to drive the state widget, the latest-upgrade
 * label and the version text, and hides the divider on the last row.
 */
package com.galnetia.wifiled.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.galnetia.common.ui.holder.GalnetiaBaseHolder;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.task.DownloadFirmwareTask;
import com.galnetia.wifiled.ui.widget.FirmwareUpgradeStateView;

/**
 * @ClassName: FirmwareUpgradeHolder
 * @Description: 固件升级列表的条目
 * 
 */
public class FirmwareUpgradeHolder extends GalnetiaBaseHolder<LedInfo> {
	/**
	 * Draws whatever upgrade state refreshView passes in from LedInfo.getmUpgradeState().
	 */
	private FirmwareUpgradeStateView mUpgradeStateView;
	private TextView mTitleView;
	private TextView mVersionView;
	private View mDivideLineView;
	/**
	 * Visible only while the upgrade state is None.
	 */
	private TextView mLatestUpgradeView;

	public FirmwareUpgradeHolder(LedInfo data) {
		super(data);
	}

	@Override
	protected View initView() {

		// Views are looked up once here so refreshView can update them without searching the
		// layout again.
		View view = UIUtils.inflate(R.layout.holder_firmwareupgrade);

		mUpgradeStateView = (FirmwareUpgradeStateView) view.findViewById(R.id.rl_upgradestate);
		mTitleView = (TextView) view.findViewById(R.id.rl_title);
		mVersionView = (TextView) view.findViewById(R.id.rl_version);
		mDivideLineView = view.findViewById(R.id.rl_divideline);
		mLatestUpgradeView = (TextView) view.findViewById(R.id.rl_latestupgrade);

		return view;
	}

	@Override
	protected void refreshView() {

		LedInfo data = getData();
		if(data.getmUpgradeState() == FirmwareUpgradeStateView.UpgradeState.None){
			mLatestUpgradeView.setVisibility(View.VISIBLE);
		}else{
			mLatestUpgradeView.setVisibility(View.GONE);
		}
		mUpgradeStateView.setUpgradeState(data.getmUpgradeState());
		mTitleView.setText(data.getSsid());
		// None shows the version from DownloadFirmwareTask, Update shows the LED's own software
		// version, and Download, Updating and UpgradeFail show fixed strings. Any other state
		// leaves the version text as it was.
		if (data.getmUpgradeState() == FirmwareUpgradeStateView.UpgradeState.None) {
			mVersionView.setText(DownloadFirmwareTask.getInstance().getFirmwareNewVersion());
		} else if (data.getmUpgradeState() == FirmwareUpgradeStateView.UpgradeState.Update) {
			mVersionView.setText(getData().getmSwVer());
		} else if (data.getmUpgradeState() == FirmwareUpgradeStateView.UpgradeState.Download) {
			mVersionView.setText(UIUtils.getString(R.string.firmwareupdatedownload));
		} else if (data.getmUpgradeState() == FirmwareUpgradeStateView.UpgradeState.Updating) {
			mVersionView.setText(UIUtils.getString(R.string.firmwareupdating));
		} else if (data.getmUpgradeState() == FirmwareUpgradeStateView.UpgradeState.UpgradeFail) {
			mVersionView.setText(UIUtils.getString(R.string.firmwareupdatefail));
		}
		
		// Hides the divider on the last row only, using the manager's LED count as the row count.
		if (getPosition() == LedManager.getInstance().getLedList().size()-1) {
			mDivideLineView.setVisibility(View.GONE);
		} else {
			mDivideLineView.setVisibility(View.VISIBLE);
		}

	}

}

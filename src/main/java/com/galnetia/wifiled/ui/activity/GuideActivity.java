/*
 * Start-up guide screen with three controls: a skip checkbox whose state is saved through
 * SpManager, a button to WifiControlActivity and a button to LedControlActivity. Both buttons
 * finish this screen after starting the next one. Back is intercepted and shows an ExitDialog
 * instead of closing the activity.
 */
package com.galnetia.wifiled.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.galnetia.wifiled.R;
import com.galnetia.wifiled.manager.SpManager;
import com.galnetia.wifiled.ui.dialog.ExitDialog;

public class GuideActivity extends DialogBaseActivity implements View.OnClickListener{
	private CheckBox mCbSkip;
	private Button mBtNetwork;
	private Button mBtStart;
	private SpManager mSpManager;
	
	@Override
	protected void init() {
		mSpManager = SpManager.getInstance();
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_guide);
		mCbSkip = (CheckBox) findViewById(R.id.cb_skip);
		mBtNetwork = (Button) findViewById(R.id.bt_network);
		mBtStart = (Button) findViewById(R.id.bt_start);
		
		mCbSkip.setOnClickListener(this);
		mBtNetwork.setOnClickListener(this);
		mBtStart.setOnClickListener(this);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void refreshView() {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed here and shows the exit dialog. Every other key returns false without
		// calling super, so this method does not handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDialog dialog = new ExitDialog(this);
			showDialogSafe(dialog);
			handled = true;
		}
		return handled;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_skip:
			onSkipClick();
			break;
		case R.id.bt_network:
			onNetworkClick();
			break;
		case R.id.bt_start:
			onStartClick();
			break;
		}
	}
	private void onSkipClick() {
		// Each click stores the box's current state, so unchecking it again writes false.
		if(mCbSkip != null){
			boolean isCheck = mCbSkip.isChecked();
			mSpManager.setJumpGuid(isCheck);
		}
	}
	
	private void onNetworkClick() {
		starSettingApActivity();
	}
	
	private void onStartClick() {
		starControlActivity();
	}
	
	public void starControlActivity() {
		Intent mainIntent = new Intent(this, LedControlActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
		finish();
	}
	
	public void starSettingApActivity() {
		Intent intent = new Intent(this, WifiControlActivity.class);
		// This button uses FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, whereas the start button uses
		// FLAG_ACTIVITY_CLEAR_TOP.
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
		finish();
	}
}

/*
 * A two-button dialog for leaving the app. The views and listeners are set up in the initLayout
 * hook of GalnetiaBaseDialog, and the dialog handles both clicks itself.
 */
package com.galnetia.wifiled.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.common.ui.dialog.GalnetiaBaseDialog;
import com.galnetia.wifiled.R;

/**
 * 退出应用程序的Dialog
 * 
 */
public class ExitDialog extends GalnetiaBaseDialog implements View.OnClickListener {

	private Button mBtnSure;
	private Button mBtnCancel;

	public ExitDialog(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// A tap outside leaves the dialog open.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.dialog_exit);
		mBtnSure = (Button) findViewById(R.id.dlg_sure);
		mBtnCancel = (Button) findViewById(R.id.dlg_cancel);
		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dlg_sure:
			// Confirming exits the whole app through GalnetiaBaseActivity rather than just
			// dismissing this dialog.
			GalnetiaBaseActivity.exitApp();
			break;
		case R.id.dlg_cancel:
			// Cancel only closes the dialog, and the app keeps running.
			dismiss();
			break;
		default:
			break;
		}
	}
}

/*
 * A notice about saving brightness, with a checkbox that turns the notice off. The choice is
 * written to SpManager as soon as the box is toggled, not when the dialog closes.
 */
package com.galnetia.wifiled.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galnetia.common.ui.dialog.GalnetiaBaseDialog;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.manager.SpManager;

/**
 * 亮度保存提示的Dialog
 * 
 */
public class SaveBrightnessDialog extends GalnetiaBaseDialog implements View.OnClickListener {

	private Button mBtnSure;
	private Button mBtnCancel;
	private CheckBox mCheckBox;

	public SaveBrightnessDialog(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.dialog_save_brightness);
		mBtnCancel = (Button) findViewById(R.id.dlg_cancel);
		mBtnCancel.setOnClickListener(this);

		mCheckBox = (CheckBox) findViewById(R.id.cb_show);

		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The value is inverted: a checked box stores false, so the notice is marked as
				// not to be shown.
				SpManager.getInstance().setShowBrightness(!isChecked);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.dlg_cancel:
				// Only the cancel button is wired, so this is the only button that closes the
				// dialog.
				dismiss();
				break;
			default:
				break;
		}
	}
}

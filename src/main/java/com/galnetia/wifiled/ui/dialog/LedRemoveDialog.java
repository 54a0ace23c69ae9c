/*
 * A two-button dialog for confirming that a bulb should be removed. It does no work of its own.
 * Each click is forwarded to the listener the caller set, with the clicked button as the view, and
 * a button whose listener is null does nothing.
 */
package com.galnetia.wifiled.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galnetia.common.ui.dialog.GalnetiaBaseDialog;
import com.galnetia.wifiled.R;

/**
 * 删除灯泡的Dialog
 * 
 */
public class LedRemoveDialog extends GalnetiaBaseDialog implements View.OnClickListener {

	private Button mBtnSure;
	private Button mBtnCancel;
	private View.OnClickListener mOkListener;
	private View.OnClickListener mCancelListener;

	public LedRemoveDialog(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// A tap outside leaves the dialog open.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.dialog_led_remove);
		mBtnSure = (Button) findViewById(R.id.dlg_sure);
		mBtnCancel = (Button) findViewById(R.id.dlg_cancel);
		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	public void setOkListener(View.OnClickListener listener){
		mOkListener = listener;
	}
	
	public void setCancelListener(View.OnClickListener listener){
		mCancelListener = listener;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dlg_sure:
			// The dialog is not dismissed here, so the listener has to close it.
			if(mOkListener != null){
				mOkListener.onClick(mBtnSure);
			}
			break;
		case R.id.dlg_cancel:
			if(mCancelListener!= null){
				mCancelListener.onClick(mBtnCancel);
			}
			break;
		default:
			break;
		}
	}
}

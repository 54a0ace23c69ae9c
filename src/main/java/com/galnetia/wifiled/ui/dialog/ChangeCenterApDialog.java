/*
 * Two-button confirmation dialog that forwards its OK and Cancel clicks to listeners the caller
 * sets. With no listener set, a click does nothing, and the dialog never dismisses itself.
 */
package com.galnetia.wifiled.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galnetia.common.ui.dialog.GalnetiaBaseDialog;
import com.galnetia.wifiled.R;

public class ChangeCenterApDialog extends GalnetiaBaseDialog implements View.OnClickListener{
	private Button mBtnOk;
	private View.OnClickListener mOkListener;
	private Button mBtnCancel;
	private View.OnClickListener mCancelListener;
	
	public ChangeCenterApDialog(Context context) {
		super(context);
	}
	
	@Override
	public void init() {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.dialog_change_center_ap);
		mBtnOk = (Button) findViewById(R.id.dlg_sure);
		mBtnOk.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.dlg_cancel);
		mBtnCancel.setOnClickListener(this);
		
	}


	/**
	 * onClick reads the listener fields only when a button is pressed, so they can be set or
	 * replaced at any time before a click.
	 */
	public void setOkListener(View.OnClickListener listener){
		this.mOkListener = listener ;
	}
	
	public void setCancelListener(View.OnClickListener listener){
		this.mCancelListener = listener ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlg_sure:
			if(mOkListener!=null){
				// The button itself is passed on, so one shared listener can tell OK from Cancel
				// by its id.
				mOkListener.onClick(mBtnOk);
			}
			break;
		case R.id.dlg_cancel:
			if(mCancelListener!=null){
				mCancelListener.onClick(mBtnCancel);
			}
			break;
		default:
			break;
		}
	}

}

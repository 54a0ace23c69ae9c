/*
 * Shows a two-button confirmation dialog and forwards its OK and cancel clicks to listeners the
 * caller supplies. initLayout inflates the layout and routes both buttons to this class's onClick,
 * which picks the caller's listener by the clicked view's id.
 */
package com.galnetia.wifiled.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.galnetia.common.ui.dialog.GalnetiaBaseDialog;
import com.galnetia.wifiled.R;

public class WifiDialog extends GalnetiaBaseDialog implements OnClickListener{
	
	private Button mBtnOk;
	private Button mBtnCancel;
	/**
	 * Either listener may stay null, and the matching button then does nothing in onClick.
	 */
	private View.OnClickListener mOkListener;
	private View.OnClickListener mCancelListener;
	
	public WifiDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.dialog_wifi_control);
		mBtnOk = (Button) findViewById(R.id.dlg_sure);
		mBtnOk.setOnClickListener(this);
		
		mBtnCancel = (Button) findViewById(R.id.dlg_cancel);
		mBtnCancel.setOnClickListener(this);
	}
	
	public void setOkListener(View.OnClickListener onClickListener){
		mOkListener = onClickListener;
	}
	
	public void setCancelListener(View.OnClickListener onClickListener){
		mCancelListener = onClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlg_sure:
			if (mOkListener != null) {
				// Nothing in this method dismisses the dialog; the supplied listener decides what
				// happens next.
				mOkListener.onClick(mBtnOk);
			}
			break;
		case R.id.dlg_cancel:
			if (mCancelListener != null) {
				mCancelListener.onClick(mBtnCancel);
			}
			break;
		default:
			break;
		}
	}
}

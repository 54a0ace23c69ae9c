/*
 * A two-button prompt on a transparent window. Cancel always just dismisses it, and OK runs
 * whatever listener the caller gives setOkListener. When shown, it takes 90% of the screen width
 * by default and the full height.
 */
package com.galnetia.wifiled.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.galnetia.wifiled.R;

public class OpenWifiDialog extends Dialog {
	
	public static float DEFAULT_SCALE = 0.9f;
	private View mOk;
	private View mCancel;

	public OpenWifiDialog(Context context) {
		super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		initLayout();
	}

	private void initLayout() {
		setContentView(R.layout.dialog_openwifi);
		mOk = findViewById(R.id.dlg_sure);
		mCancel = findViewById(R.id.dlg_cancel);
		// mCancelClickListener is already assigned here, because field initializers run before the
		// constructor body.
		mCancel.setOnClickListener(mCancelClickListener);
	}
	
	public void setOkListener(View.OnClickListener listener){
		// The dialog does not dismiss on OK, so the listener must close it if needed.
		mOk.setOnClickListener(listener);
	}
	
	private View.OnClickListener mCancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	protected float getWidthScale(){
		return DEFAULT_SCALE;
	}
	
	protected float getHeightScale(){
		return DEFAULT_SCALE;
	}

	@Override
	public void show() {
		super.show();
		Window dialogWindow = getWindow();
		Display display = dialogWindow.getWindowManager().getDefaultDisplay();
		int width = (int) (display.getWidth() * getWidthScale());
		int height = (int) (display.getHeight() * getHeightScale());
		dialogWindow.setLayout(width, display.getHeight());

	}
	
	
}

/*
 * Confirmation dialog with a title, message, icon and two buttons. It is built and wired in the
 * constructor, so the setters can be called right after construction. Cancel dismisses the dialog
 * until setCancelListener replaces that behaviour, and OK does nothing until setOkListener is
 * called. show sizes the window each time the dialog appears.
 */
package com.galnetia.wifiled.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.wifiled.R;

public class ConfirmDialog extends Dialog {

	/**
	 * Fraction of the display width that show uses. Change it through setmWidthScale before show;
	 * for example, 0.9 on a 720-pixel display gives 648 pixels.
	 */
	private float mWidthScale = 0.9f;

	private TextView mContent;
	private Button mCancel, mOK;
	private TextView mTitle;
	private ImageView mIcon ;
	
	public ConfirmDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_confirm);
		initView();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.rl_title);
		mContent = (TextView) findViewById(R.id.dlg_msg);
		mCancel = (Button) findViewById(R.id.dlg_cancel);
		mOK = (Button) findViewById(R.id.dlg_sure);
		mIcon = (ImageView) findViewById(R.id.dlg_ic);
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();

		Window window = getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();

		// The width is the display width times mWidthScale, truncated to an int. The height is set
		// to the full display height.
		int width = (int) (display.getWidth() * getmWidthScale());
		window.setLayout(width, display.getHeight());
	}

	public float getmWidthScale() {
		return mWidthScale;
	}

	public void setmWidthScale(float mWidthScale) {
		this.mWidthScale = mWidthScale;
	}

	public void setContent(String msg) {
		mContent.setText(msg);
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	public void setIcon(int resId) {
		mIcon.setImageResource(resId);
	}
	
	public void setOKTitle(String title) {
		mOK.setText(title);
	}

	public void setCancelTitle(String title) {
		mCancel.setText(title);
	}
	
	public void setOkListener(View.OnClickListener clickListener){
		mOK.setOnClickListener(clickListener);
	}
	
	/**
	 * This replaces the default dismiss listener, so the given listener has to dismiss the dialog
	 * itself if the dialog should close.
	 */
	public void setCancelListener(View.OnClickListener clickListener){
		mCancel.setOnClickListener(clickListener);
	}
	

}

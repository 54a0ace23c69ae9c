/*
 * A single-button notice dialog with a title and a message, drawn on a transparent window and
 * widened to a share of the screen when shown. The caller supplies the button's click listener.
 */
package com.galnetia.wifiled.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galnetia.wifiled.R;

public class LedNetWorkDialog extends Dialog {

	/**
	 * This is public, static and not final, so a change here affects every instance. Subclasses
	 * can override the getters instead.
	 */
	public static float DEFAULT_SCALE = 0.9f;
	private TextView mTitleView;
	private TextView mContentView;
	private Button mConfirm;

	public LedNetWorkDialog(Context context) {
		super(context, R.style.dialog);
        //设置无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置无 背景

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The no-title feature is requested before setContentView, because Android rejects window
        // features once content has been added.
        setContentView(R.layout.dialog_lednetwork);
        mTitleView = (TextView) findViewById(R.id.dialog_header_title);
        mContentView = (TextView) findViewById(R.id.dialog_header_content);
        mConfirm = (Button) findViewById(R.id.dialog_header_ok);
	}

	public void setTitleDialog(String title) {
		mTitleView.setText(title);
	}
	
	public void setContentDialog(String content) {
		mContentView.setText(content);
	}
	
	public void setOnClick(View.OnClickListener clickListener) {
		//对话框确认按钮监听事件
		mConfirm.setOnClickListener(clickListener);
	}

	protected float getWidthScale() {
		return DEFAULT_SCALE;
	}

	protected float getHeightScale() {
		return DEFAULT_SCALE;
	}

	@Override
	public void show() {
		super.show();
		Window dialogWindow = getWindow();
		Display display = dialogWindow.getWindowManager().getDefaultDisplay();
		// With a 1080 px wide display, the width becomes 972 px. The window takes the full display
		// height.
		int width = (int) (display.getWidth() * getWidthScale());
		int height = (int) (display.getHeight() * getHeightScale());
		dialogWindow.setLayout(width, display.getHeight());
	}

}

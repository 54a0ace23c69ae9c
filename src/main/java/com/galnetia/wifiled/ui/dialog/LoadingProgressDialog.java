/*
 * A non-cancelable dialog with a message and an icon that spins while it is visible. The message
 * may be set before the layout exists. It is kept in mMsg and applied when initLayout finds the
 * text view.
 */
package com.galnetia.wifiled.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.common.ui.dialog.GalnetiaBaseDialog;
import com.galnetia.wifiled.R;

public class LoadingProgressDialog extends GalnetiaBaseDialog {
	protected ImageView mTvIcon;
	protected TextView mTvMsg;
	protected String mMsg;
	private Animation mOperatingAnim;

	public LoadingProgressDialog(Context context) {
		super(context);
	}

	public LoadingProgressDialog(Context context, int style) {
		super(context, style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A LinearInterpolator makes the icon turn at a steady rate.
		mOperatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.flush);
		mOperatingAnim.setInterpolator(new LinearInterpolator());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.dialog_loading_priogress);
		mTvMsg = (TextView) findViewById(R.id.tv_progress);
		mTvIcon = (ImageView) findViewById(R.id.tv_icon);
		refreshView();

	}

	public void setMsg(String msg) {
		mMsg = msg;
		refreshView();
	}

	private void refreshView() {
		if (mTvMsg != null) {
			mTvMsg.setText(mMsg);
		}
	}

	@Override
	public void show() {
		super.show();
		// Relies on initLayout having found the icon by the time super.show returns.
		mTvIcon.startAnimation(mOperatingAnim);
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// The icon is null if dismiss comes before the layout was built.
		if (mTvIcon != null) {
			mTvIcon.clearAnimation();
		}
	}

}

/*
 * A non-cancelable dialog showing a message, a spinning icon and a LoadingCustomProgress bar.
 * Maximum, progress and message may be set before the layout exists. They are held in fields and
 * applied when initLayout finds the views, and later calls go straight to the views.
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
import com.galnetia.wifiled.ui.widget.LoadingCustomProgress;

public class HorizontalProgressDialog extends GalnetiaBaseDialog {
	private ImageView mTvIcon;
	private TextView mTvMsg;
	private String mMsg;
	private Animation mOperatingAnim;
	private LoadingCustomProgress mProgress;
	/**
	 * Pending values used only until the progress view exists. mDuration is passed along with
	 * mProg to setProgress.
	 */
	private int mMax = 100;
	private int mProg = 100;
	private int mDuration = 0;

	public HorizontalProgressDialog(Context context) {
		super(context);
	}

	public HorizontalProgressDialog(Context context, int style) {
		super(context, style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initLayout starts this animation on the icon, so it must be loaded before the layout is
		// built.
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
		setContentView(R.layout.dialog_horizontal_priogress);
		mTvMsg = (TextView) findViewById(R.id.tv_progress);
		mTvIcon = (ImageView) findViewById(R.id.tv_icon);
		mProgress = (LoadingCustomProgress) findViewById(R.id.pg_progress);
		mProgress.setMaxProgress(mMax);
		mProgress.setProgress(mProg, mDuration);
		mTvIcon.startAnimation(mOperatingAnim);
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

	public void setMaxProgress(int max) {
		if (mProgress == null) {
			mMax = max;
		} else {
			// Once the view exists, the value is passed on and mMax is left unchanged.
			mProgress.setMaxProgress(max);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The icon is null if the dialog is dismissed before its layout was built.
		if (mTvIcon != null) {
			mTvIcon.clearAnimation();
		}
	}

	public void setProgress(int progress, int duration) {
		if (mProgress == null) {
			mProg = progress;
			mDuration = duration;
		} else {
			mProgress.setProgress(progress, duration);
		}
	}

}

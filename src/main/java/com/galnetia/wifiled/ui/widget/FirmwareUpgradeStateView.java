/*
 * Draws a small firmware-upgrade status icon: a static image for Update, a rotating loading image
 * for Download and Updating, a failure image for UpgradeFail, and nothing for None.
 * setUpgradeState records the state and starts or stops a main-looper Handler loop. Each tick of
 * that loop moves the angle 10 degrees every 10 ms and redraws the view. onDetachedFromWindow
 * recycles the bitmaps and drops the handler, which ends the loop.
 */
package com.galnetia.wifiled.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;

public class FirmwareUpgradeStateView extends View {

	/**
	 * Message code for one rotation tick; ROTATETIME is the delay in milliseconds between ticks.
	 */
	private static final int LOADINGMAKE = 1028;
	private static final int ROTATETIME = 10;

	private Bitmap mUpdateBitmap;// 可更新点背景
	private Bitmap mLoadingBitmap; // 正在更新中
	private Bitmap mUpgradeFailedBitmap;// 更新失败
	private Paint mPaint;// 画笔

	private int mWidth = UIUtils.dip2px(30); // imoe固件更新进度VIew宽度
	private int mHeight = UIUtils.dip2px(30); // imoe固件更新进度VIew高度

	private float mDegrees;

	private UpgradeState mUpgradeState = UpgradeState.None;
	public static enum UpgradeState {
		None, Update, Download, Updating,UpgradeFail
	}

	private Handler mHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {

					if (LOADINGMAKE == msg.what) {
						// At 360 the angle wraps instead of advancing, so the sequence runs 350,
						// 360, 0, 10 and that tick adds no turn.
						if (mDegrees >= 360) {
							mDegrees -= 360;
						} else {
							mDegrees += 10;
						}
						FirmwareUpgradeStateView.this.invalidate();
						sendMessage();
					}
					return false;
				}
			});

	public FirmwareUpgradeStateView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Each view loads its own bitmaps, so one view that detaches recycles only its own.
		mUpdateBitmap = UIUtils.getBitmap(R.drawable.icon_update);
		mLoadingBitmap = UIUtils.getBitmap(R.drawable.icon_loading);
		mUpgradeFailedBitmap = UIUtils.getBitmap(R.drawable.about_upgrade_failed);

		mPaint = new Paint();
		mPaint.setFilterBitmap(true);// 过滤一些
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mUpgradeState == UpgradeState.Update) {
			// Each bitmap is centred using half of the integer size difference. For a 60 px view
			// and a 40 px image, the offset is 10.
			canvas.drawBitmap(mUpdateBitmap,
					(mWidth - mUpdateBitmap.getWidth()) / 2,
					(mHeight - mUpdateBitmap.getHeight()) / 2, mPaint);
		} else if ((UpgradeState.Download == mUpgradeState) || (UpgradeState.Updating == mUpgradeState)) {
			canvas.save();
			// The rotation pivots on the view centre. save and restore keep the rotation from
			// affecting anything drawn later.
			canvas.rotate(mDegrees, mWidth / 2, mHeight / 2);
			canvas.drawBitmap(mLoadingBitmap,
					(mWidth - mLoadingBitmap.getWidth()) / 2,
					(mHeight - mLoadingBitmap.getHeight()) / 2, mPaint);
			canvas.restore();
		} else if (mUpgradeState == UpgradeState.UpgradeFail) {
			canvas.drawBitmap(mUpgradeFailedBitmap,
				(mWidth - mUpgradeFailedBitmap.getWidth()) / 2,
				(mHeight - mUpgradeFailedBitmap.getHeight()) / 2, mPaint);
		}
	}

	public void setUpgradeState(UpgradeState state) {
		// Entering a spinning state restarts the angle at 0. Any other state cancels the queued
		// tick, so the image stops turning.
		if (UpgradeState.Download == state || UpgradeState.Updating == state) {
			mDegrees = 0;
			sendMessage();
		} else if (null != mHandler) {
			mHandler.removeMessages(LOADINGMAKE);
		}

		mUpgradeState = state;
		invalidate();
	}

	private void sendMessage() {
		// Removing first keeps only one tick queued, so repeated calls never speed up the
		// rotation. Once detached there is no handler, and nothing spins.
		if (null == mHandler) {
			return;
		}
		mHandler.removeMessages(LOADINGMAKE);
		mHandler.sendEmptyMessageDelayed(LOADINGMAKE, ROTATETIME);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The measure specs are ignored. The size stays at 30 dp unless the loading bitmap is
		// larger, in which case it becomes the bitmap size plus 30 px: a 70 px bitmap against a 60
		// px default gives 70 + 30 = 100. Only the loading bitmap is checked, and the larger size
		// stays in the fields.
		if (mLoadingBitmap.getWidth() > mWidth)
			mWidth = (mLoadingBitmap.getWidth() + 30);
		if (mLoadingBitmap.getHeight() > mHeight)
			mHeight = (mLoadingBitmap.getHeight() + 30);

		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Recycles this view's bitmaps.
		if (null != mUpdateBitmap && !mUpdateBitmap.isRecycled()) {
			mUpdateBitmap.recycle();
			mUpdateBitmap = null;
		}
		
		if (null != mLoadingBitmap && !mLoadingBitmap.isRecycled()) {
			mLoadingBitmap.recycle();
			mLoadingBitmap = null;
		}
		
		if (null != mUpgradeFailedBitmap && !mUpgradeFailedBitmap.isRecycled()) {
			mUpgradeFailedBitmap.recycle();
			mUpgradeFailedBitmap = null;
		}
		
		// After this the handler is null; a later setUpgradeState only records the state.
		if (null != mHandler) {
			mHandler.removeMessages(LOADINGMAKE);
			mHandler = null;
		}
	}
}

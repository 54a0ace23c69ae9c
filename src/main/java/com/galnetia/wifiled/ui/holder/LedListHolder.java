/*
 * Binds one LedInfo to a row with its name, a bulb icon, a brightness seek bar and an arrow.
 * Tapping the bulb toggles between minimum and maximum brightness, and dragging the bar sets a
 * value. Both write the value into the LedInfo, redraw the row and queue a task that sends the
 * LedInfo through LedManager on a single-thread pool. A negative brightness grays the row and
 * disables all three controls.
 */
package com.galnetia.wifiled.ui.holder;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.common.manager.ThreadManager;
import com.galnetia.common.ui.holder.GalnetiaBaseHolder;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.ui.activity.LedConfigActivity;

/**
 * @ClassName: LedListHolder
 * @Description: 亮灯界面的点击界面
 * 
 */
public class LedListHolder extends GalnetiaBaseHolder<LedInfo> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private ImageView mIvArrow;// 进入界面的图标
	private TextView mTvName;// 控灯界面在线的灯泡的name
	private ImageView mIvLed;// 灯泡图标
	private SeekBar mSbControl;// 拖动条
	/**
	 * Last brightness this row has seen, seeded in setData; onProgressChanged compares against it
	 * to skip repeated progress values.
	 */
	private int mBrightness;// 亮度值
	private LedManager mLedManager;// 灯泡管理

	public LedListHolder(LedInfo data) {
		super(data);
		mLedManager = LedManager.getInstance();
	}

	@Override
	protected View initView() {
		View view = UIUtils.inflate(R.layout.holder_ledlist);
		mTvName = (TextView) view.findViewById(R.id.tv_name);
		mIvLed = (ImageView) view.findViewById(R.id.iv_led);
		mIvArrow = (ImageView) view.findViewById(R.id.led_iv_arrow);
		mSbControl = (SeekBar) view.findViewById(R.id.sb_control);
		mIvArrow.setOnClickListener(this);

		mSbControl.setOnSeekBarChangeListener(this);

		mIvLed.setOnClickListener(this);

		return view;
	}

	@Override
	public void setData(LedInfo data) {
		if (data != null) {
			// Only refreshed for non-null data, so a null leaves the previous value in place.
			mBrightness = data.getBrightness1();
		}
		super.setData(data);
	}

	@Override
	protected void refreshView() {
		LedInfo data = getData();
		mTvName.setText(data.getName());
		// Below zero shows the bad-lamp icon, above zero the on icon and zero the off icon; only
		// above zero uses the highlight text colour.
		if (data.getBrightness1() < 0) {
			mIvLed.setImageResource(R.drawable.lamp_bad);
			mTvName.setTextColor(Color.parseColor("#afafaf"));
		} else if (data.getBrightness1() > 0) {
			mIvLed.setImageResource(R.drawable.lamp_on);
			mTvName.setTextColor(Color.parseColor("#00c6d7"));
		} else {
			mTvName.setTextColor(Color.parseColor("#afafaf"));
			mIvLed.setImageResource(R.drawable.lamp_off);
		}
		if (data.getBrightness1() >= 0) {
			mSbControl.setProgress(data.getBrightness1());
			mSbControl.setEnabled(true);
			mIvLed.setEnabled(true);
			mIvArrow.setEnabled(true);
		} else {
			// The bar is reset to 0 and the controls disabled, so an unusable LED receives no
			// clicks or drags.
			mSbControl.setProgress(0);
			mSbControl.setEnabled(false);
			mIvLed.setEnabled(false);
			mIvArrow.setEnabled(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_led:
			onLedClick();
			break;
		case R.id.led_iv_arrow:
			jumpToLEDConfigActivity(getData());// 跳转到控灯界面
			break;
		}

	}

	/**
	 * @Title: jumpToLEDConfigActivity
	 * @TODO: 跳转到控灯界面
	 * 
	 */
	private void jumpToLEDConfigActivity(LedInfo info) {
		// Does nothing for a negative brightness. The flag lets startActivity run from a context
		// that is not an Activity, and the LedInfo travels as the "LedInfo" extra.
		if (info.getBrightness1() >= 0) {
			Intent intent = new Intent(UIUtils.getContext(), LedConfigActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("LedInfo", info);
			UIUtils.getContext().startActivity(intent);
		}
	}

	/**
	 * @Title: onLedClick
	 * @TODO: 点击灯泡..
	 * 
	 */
	private void onLedClick() {
		int brightness = getBrightness();// 获取亮度值
		// Values above 3 count as on and go to LED_BRIGHTNESS_MIN, while 3 and below go to
		// LED_BRIGHTNESS_MAX; for example 50 becomes MIN and 2 becomes MAX.
		if (brightness > 3) {
			brightness = LedInfo.LED_BRIGHTNESS_MIN;
			setBrightness(brightness);
		} else if (brightness <= 3) {
			brightness = LedInfo.LED_BRIGHTNESS_MAX;
			setBrightness(brightness);
		} else {
			return;
		}
		// setBrightness has already stored the new value in the LedInfo, so the redraw and the
		// queued send both use it.
		refreshView();// 刷新界面
		setLedBrightness();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// mStartTouchTime is non-zero only between onStartTrackingTouch and onStopTrackingTouch,
		// so setProgress calls from refreshView outside a drag send nothing.
		if (mBrightness != progress && mStartTouchTime != 0) {// 只在用户拖动时发送
			mBrightness = progress;
			setBrightness(progress);
			refreshView();
			setLedBrightness();
		}
	}
	
	/**
	 * Start time of the current drag, or 0 when no drag is in progress.
	 */
	private long mStartTouchTime;
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mStartTouchTime = System.currentTimeMillis();
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mStartTouchTime = 0;
	}

	/**
	 * @Title: getBrightness
	 * @TODO: 获取ledInfo的亮度值
	 * @return
	 * 
	 */
	public int getBrightness() {
		return getData() != null ? getData().getBrightness1() : LedInfo.LED_BRIGHTNESS_INVALID;
	}

	/**
	 * @Title: setBrightness
	 * @TODO: ledInfo的亮度值
	 * @param brightness
	 * 
	 */
	public void setBrightness(int brightness) {
		// Nothing is written when there is no data or the stored brightness is
		// LED_BRIGHTNESS_INVALID.
		if (getData() != null && getData().getBrightness1() != LedInfo.LED_BRIGHTNESS_INVALID) {
			getData().setBrightness1(brightness);
			if (brightness >= LedInfo.LED_BRIGHTNESS_MIN && brightness <= LedInfo.LED_BRIGHTNESS_MAX) {
				// When called from onLedClick, the bar still holds the old progress here, because
				// refreshView runs only afterwards.
				if (brightness > 3 && mSbControl.getProgress() > 3) {
					mIvLed.setImageResource(R.drawable.led_bright_selector);
				} else {
					mIvLed.setImageResource(R.drawable.led_put_selector);
				}
			}
		}
	}

	// =========================线程池=========================
	private ThreadManager.ThreadPoolProxy mThreadPool = ThreadManager.getSinglePoll("brightness");
	/**
	 * One runnable per holder; it reads getData() when it runs, so a queued send carries the
	 * newest brightness.
	 */
	private SetLedBrightness mRunnable = new SetLedBrightness();

	class SetLedBrightness implements Runnable {
		public void run() {
			mLedManager.setLedBrightness(getData());
		}
	}

	public void setLedBrightness() {
		LogUtils.i("线程池中还有多少个任务：" + mThreadPool.getTaskSize());
		// Queues the runnable only if it is not already waiting, so a fast drag collapses into a
		// few sends of the latest value.
		if (!mThreadPool.contains(mRunnable)) {
			mThreadPool.execute(mRunnable);
			LogUtils.i("不包含...发送");
		} else {
			LogUtils.i("包含...不发送");
		}
	}

	public void removeLedBrightness() {
		// Keeps cancelling until the pool no longer contains the runnable.
		while (mThreadPool.contains(mRunnable)) {
			mThreadPool.cancel(mRunnable);
		}
	}

}

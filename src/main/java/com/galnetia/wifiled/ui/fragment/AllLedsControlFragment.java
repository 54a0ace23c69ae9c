/*
 * Shows a power button and an arc slider that set one brightness for every LED in the inherited
 * data list. refresh derives the shown value by averaging the LEDs. User input instead writes the
 * new value into every LedInfo, redraws, and queues the shared SetLedBrightness task on a pool.
 * That task reads mBrightness only when it runs, so keeping a single pending copy still sends the
 * newest value. The seek listener's startTime separates real drags from other progress changes.
 */
package com.galnetia.wifiled.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galnetia.common.manager.ThreadManager;
import com.galnetia.common.manager.ThreadManager.ThreadPoolProxy;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.common.utils.ViewUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.ui.widget.InterceptorFrame;
import com.galnetia.wifiled.ui.widget.SeekArc;
import com.galnetia.wifiled.ui.widget.SeekArc.OnSeekArcChangeListener;

public class AllLedsControlFragment extends LedControlBaseFragment implements OnClickListener{

	private Button mMainSwitch;
	private SeekArc mSeekArc;
	private View mRootView;
	private TextView mProgressText;
	private int mBrightness;
	private LedManager mLedManager;
	/**
	 * One instance is reused for every send, so the pool's contains and cancel calls can find it.
	 */
	private SetLedBrightness mRunnable;
	private ThreadPoolProxy mThreadPool;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRunnable = new SetLedBrightness();
		mThreadPool = ThreadManager.getSinglePoll("brightness");
		mLedManager = LedManager.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The built view is kept when the view is recreated, and is detached from any old parent
		// before being returned again.
		if (mRootView == null) {
			initLayout(inflater,container);
		}
		ViewUtils.removeSelfFromParent(mRootView);
		refresh();
		return mRootView;
	}
	
	private void initLayout(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.led_control_main, container, false);
		// 初始化主开关
		mMainSwitch = (Button) rootView.findViewById(R.id.im_led_turn);
		mMainSwitch.setOnClickListener(this);
		// 初始化progressTest
		mProgressText = (TextView)rootView.findViewById(R.id.seekArcProgress);
		initProgressText();
		// 初始化进度条
		mSeekArc = (SeekArc) rootView.findViewById(R.id.seekArc);
		initSeekArc();
		
		// 添加请求拦截布局
		InterceptorFrame frame = new InterceptorFrame(getActivity());
		frame.addInterceptorView(mMainSwitch, 0x10);
		frame.addInterceptorView(mSeekArc, 0x10);
		
		// 添加默认布局
		frame.addView(rootView);
		// The root is the intercepting frame, not the inflated layout.
		mRootView = frame;
	}
	
	private void initProgressText() {
		mProgressText.setText(getString(R.string.progress_max));
		mProgressText.setTextColor(UIUtils.getColor(R.color.progress_gray));
	}
	
	private void initSeekArc() {
		// 设置进度宽度
		mSeekArc.setProgressWidth((int) getResources().getDimension(R.dimen.progresswidth));
		// 设置圆弧宽度
		mSeekArc.setArcWidth((int) getResources().getDimension(R.dimen.progresswidth));
		//设置边缘为圆角
		mSeekArc.setRoundedEdges(true);
		mSeekArc.invalidate();
		mSeekArc.setOnSeekArcChangeListener(new OnSeekArcChangeListener() {
			long startTime = 0;
			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
				LogUtils.e("onStopTrackingTouch");
				// 拖动时间较长时，先取消排队的任务，延时后再发送最终亮度
				if(startTime != 0 && System.currentTimeMillis() - startTime > 1500){
					removeLedBrightness();
					UIUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							setLedBrightness();
						}
					},500);
				}else{
					setLedBrightness();
				}
				startTime = 0;
			}
			
			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
				LogUtils.e("onStartTrackingTouch");
				startTime = System.currentTimeMillis();
				removeLedBrightness();
			}
			
			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
				// Acts only while a drag is active and the value really changed, so a change
				// arriving with startTime at zero, such as one caused by refresh calling
				// setProgress, sends nothing.
				if(mBrightness != progress && startTime!=0){
					mBrightness = progress;
					onBrightnessChanged();
					refresh();
					setLedBrightness();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mRootView != null) {
			refresh();
		}
	}
	
	@Override
	protected void onLoadStateChanged() {
		if (mRootView != null && isAdded()) {
			refresh();
		}
	}
	
	private void refresh() {
		// Does nothing until the inherited list is set.
		if (mDataList != null) {
			int brightness = 0;
			int count = 0;
			// Only displayed LEDs with a valid brightness count; for example, values 40 and 61
			// give 101 / 2 = 50 by integer division, and no qualifying LED gives 0.
			for (LedInfo info : mDataList) {
				if (mLedManager.isDisplayLed(info.getBssid())
						&& info.getBrightness2() > LedInfo.LED_BRIGHTNESS_INVALID) {
					brightness += info.getBrightness2();
					count++;
				}
			}
			
			if(count >0){
				mBrightness = brightness / count;
			}else{
				mBrightness = 0;
			}
			
			// An empty list disables the switch and the slider and shows the minimum label,
			// whatever the average.
			if (mDataList.size() <= 0) {
				mMainSwitch.setBackgroundResource(R.drawable.turn_off);
				mMainSwitch.setEnabled(false);
				mProgressText.setTextColor(Color.parseColor("#bcbcbc"));
				mProgressText.setText(getString(R.string.progress_min));
				mSeekArc.setProgress(0);
				mSeekArc.setProgressEnable(false);
			} else {
				mMainSwitch.setEnabled(true);
				mSeekArc.setProgressEnable(true);
				mProgressText.setText(""
						+ mBrightness);
				mSeekArc.setProgress(mBrightness);
				if(mBrightness >0){
					mMainSwitch.setBackgroundResource(R.drawable.led_turn_selector);
					mProgressText.setTextColor(getResources().getColor(R.color.color6));
				}else{
					mMainSwitch.setBackgroundResource(R.drawable.turn_off);
					mProgressText.setTextColor(Color.parseColor("#bcbcbc"));
				}
			}
			
			UIUtils.post(new Runnable() {
				@Override
				public void run() {
					mSeekArc.requestLayout();
					mSeekArc.postInvalidate();
				}
			});
		}
	}
	
	private void onMainSwitchClick() {
		// A negative brightness matches neither branch and is left unchanged.
		if (mBrightness > 0) {// 关灯
			mBrightness = LedInfo.LED_BRIGHTNESS_MIN;
		} else if(mBrightness == 0) {// 开灯
			mBrightness = LedInfo.LED_BRIGHTNESS_MAX;
		}
		onBrightnessChanged();
		// refresh recomputes mBrightness as the average. That equals the value just written unless
		// no displayed LED qualifies, in which case 0 is sent.
		refresh();
		setLedBrightness();
	}

	public void setLedBrightness() {
		LogUtils.i("线程池中还有多少个任务：" + mThreadPool.getTaskSize());
		// Skipping a duplicate loses nothing, because the queued task reads mBrightness when it
		// runs, not when it was queued.
		if(!mThreadPool.contains(mRunnable)){
			mThreadPool.execute(mRunnable);
			LogUtils.i("不包含...发送");
		}else{
			LogUtils.i("包含...不发送");
		}
	}
	
	public void removeLedBrightness(){
		// Loops until contains reports the task gone, in case more than one copy is queued.
		while (mThreadPool.contains(mRunnable)) {
			mThreadPool.cancel(mRunnable);
		}
	}

	class SetLedBrightness implements Runnable {
		@Override
		public void run() {
			mLedManager.setLedBrightness(mBrightness);
		}
	}
	
	private void onBrightnessChanged(){
		// Writes to every LED in the list, displayed or not, so that refresh reads the new value
		// back.
		for(LedInfo info : mDataList){
			info.setBrightness2(mBrightness);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_led_turn:
			onMainSwitchClick();
			break;
		default:
			break;
		}
	}
}

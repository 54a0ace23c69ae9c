/*
 * Binds one LedInfo to a row of the network-setup list in one of two modes. In checkable mode, the
 * default, the row shows the target SSID and a checkbox. The checkbox writes the LedInfo's
 * networking flag and asks a foreground LedNetworkActivity to refresh its selection, and a button
 * opens a dialog to rename the lamp. Otherwise the checkbox and button are hidden, and the row
 * shows the LED's SSID with a blue icon.
 */
package com.galnetia.wifiled.ui.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.common.ui.holder.GalnetiaBaseHolder;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.ui.activity.LedNetworkActivity;
import com.galnetia.wifiled.ui.dialog.EditLampNameDialog;

/**
 * @ClassName: LedNetworkHolder
 * @Description: 配网列表中灯泡的条目
 * 
 */
public class LedNetworkHolder extends GalnetiaBaseHolder<LedInfo>{
	
	private CheckBox mCb;
	private ImageView mEditNameBut;
	private EditLampNameDialog mEditLampNameDialog;
	/**
	 * Chooses the mode; the one-argument constructor sets it to true.
	 */
	private boolean mCheckVisible;
	private ImageView mLed;
	private TextView mTvName;
	
	
	public LedNetworkHolder(LedInfo data) {
		super(data);
		mCheckVisible = true;
		// Called after mCheckVisible is assigned so the row is drawn in the requested mode.
		refreshView();
	}
	public LedNetworkHolder(LedInfo data,boolean ischeckVisible) {
		super(data);
		mCheckVisible = ischeckVisible;
		refreshView();
	}
	@Override
	protected View initView() {
		View view = UIUtils.inflate(R.layout.holder_lednetlist);
		mEditNameBut = (ImageView)view.findViewById(R.id.rl_editname);
		mTvName = (TextView)view.findViewById(R.id.tv_name);
		mCb = (CheckBox)view.findViewById(R.id.cb);
		mLed = (ImageView)view.findViewById(R.id.iv_led);
		mCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LedInfo data = getData();
				if(isChecked){
					 data.setNetWorking(true);
				}else{
					 data.setNetWorking(false);
				}
				// Only a foreground LedNetworkActivity is told to refresh its selection; any other
				// activity gets no call.
				GalnetiaBaseActivity foregroundActivity = GalnetiaBaseActivity.getForegroundActivity();
				
				if(foregroundActivity != null && foregroundActivity instanceof LedNetworkActivity){
					LedNetworkActivity ledNetworkActivity = (LedNetworkActivity) foregroundActivity;
					ledNetworkActivity.refreshSelect();
				}
			}
		});
		return view;
	}
	@Override
	protected void refreshView() {
		LedInfo data = getData();
		
		if(mCheckVisible){
			mLed.setImageResource(R.drawable.lamp_icon);
			mTvName.setText(getData().getTargetSSID());
			// setChecked fires the listener above when the state changes, which writes the same
			// value back and calls refreshSelect.
			mCb.setChecked(data.isNetWorking());
			mCb.setVisibility(View.VISIBLE);
			mEditNameBut.setVisibility(View.VISIBLE);
			// The edit button gets its listener only in checkable mode; in the other mode it is
			// hidden.
			mEditNameBut.setOnClickListener(mOnClickListener);
			mTvName.setTextColor(UIUtils.getColor(R.color.shallowgray));
		}else{
			mLed.setImageResource(R.drawable.lamp_icon_blue);
			mTvName.setText(getData().getSsid());
			mEditNameBut.setVisibility(View.GONE);
			mTvName.setTextColor(UIUtils.getColor(R.color.color7));
			mCb.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Created once per holder for the activity in the foreground at the first click, then
			// reused; the current LedInfo is handed over on every click.
			if(mEditLampNameDialog == null){
				mEditLampNameDialog = new EditLampNameDialog(GalnetiaBaseActivity.getForegroundActivity());
			}
			mEditLampNameDialog.setmLedInfo(getData());
			mEditLampNameDialog.show();
		}
	};

}

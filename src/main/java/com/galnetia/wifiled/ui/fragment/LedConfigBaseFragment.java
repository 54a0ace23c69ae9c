/*
 * Base for fragments shown inside LedConfigActivity. It holds the LedInfo being configured and
 * forwards edit, restart and progress-dialog calls to that activity. Every helper checks the host
 * type first. When the fragment is detached or hosted elsewhere, getActivity fails the instanceof
 * test and the call does nothing.
 */
package com.galnetia.wifiled.ui.fragment;

import android.support.v4.app.Fragment;

import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.ui.activity.LedConfigActivity;

public class LedConfigBaseFragment extends Fragment {

	protected LedInfo mInfo;
	public static final String[] mSpinitem = {"Disable","WPA2PSK"};
	
	public void setLedInfo(LedInfo info){
		mInfo = info;
	}
	
	public void setActivityEdit(boolean edit){
		if(getActivity() instanceof LedConfigActivity){
			LedConfigActivity activity = (LedConfigActivity) getActivity();
			activity.setEdit(edit);
		}
	}
	
	public void setActivityRestart(boolean rstart){
		if(getActivity() instanceof LedConfigActivity){
			LedConfigActivity activity = (LedConfigActivity) getActivity();
			activity.setRestart(rstart);
		}
	}
	
	public void showProgressDialog(String msg){
		if(getActivity() instanceof LedConfigActivity){
			LedConfigActivity activity = (LedConfigActivity) getActivity();
			activity.showProgressDialog(msg);
		}
	}
	
	
	public void dismissProgressDialog(){
		if(getActivity() instanceof LedConfigActivity){
			LedConfigActivity activity = (LedConfigActivity) getActivity();
			activity.dismissProgressDialog();
		}
	}

	/**
	 * Returns null in those same cases, so callers must check the result.
	 */
	public LedConfigActivity getConfigActivity(){
		if(getActivity() instanceof LedConfigActivity){
			return (LedConfigActivity) getActivity();
		}else{
			return null;
		}
	}
}

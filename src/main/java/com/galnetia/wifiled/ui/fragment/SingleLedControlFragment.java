/*
 * Shows a list of LEDs in a ListView, with an empty-state layout when there are none. The root
 * view is inflated once and reused across onCreateView calls. refresh() drops entries that
 * LedManager says not to display, sets visibility from the inherited mDataList and mIsLoading,
 * then notifies the adapter. refresh() needs mAdapter and the views, so each caller first checks
 * that mRootView exists.
 */
package com.galnetia.wifiled.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galnetia.common.ui.adapter.GalnetiaBaseAdapter;
import com.galnetia.common.ui.holder.GalnetiaBaseHolder;
import com.galnetia.common.utils.ViewUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.ui.holder.LedListHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SingleLedControlFragment
 * @Description: 亮灯界面的点击界面
 * 
 */
public class SingleLedControlFragment extends LedControlBaseFragment{

	/**
	 * Built once by initLayout and kept afterwards; once it is non-null, mAdapter, mLedList and
	 * mNoContentLayout are set too.
	 */
	private View mRootView;
	private LedManager mLedManager;
	/**
	 * Binds each LedInfo to a LedListHolder row.
	 */
	public class LedListAdapter extends GalnetiaBaseAdapter<LedInfo>{
		
		public LedListAdapter(AbsListView listView, List<LedInfo> datas) {
			super(listView, datas);
		}

		@Override
		public GalnetiaBaseHolder<LedInfo> getHolder(LedInfo data) {
			return new LedListHolder(data);
		}
	}
	private LedListAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLedManager = LedManager.getInstance();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mRootView != null){
			refresh();
		}
	}
	
	private ListView mLedList;
	private RelativeLayout mNoContentLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mRootView == null){
			initLayout(inflater, container);
		}
		// A cached view may still be attached to an earlier container, so it is detached before
		// being returned again.
		ViewUtils.removeSelfFromParent(mRootView);
		refresh();
		return mRootView;
	}
	
	private void initLayout(LayoutInflater inflater, ViewGroup container){
		mRootView = inflater.inflate(R.layout.led_control_slide, container, false);
		mLedList = (ListView) mRootView.findViewById(R.id.lv_ledlist);
		mNoContentLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_no_content);
		mAdapter = new LedListAdapter(mLedList, mDataList);
		mLedList.setAdapter(mAdapter);
	}
	
	@Override
	protected void onLoadStateChanged() {
		if (mRootView != null) {
			// isAdded() skips refreshes while the fragment is detached from its activity.
			if (isAdded()) {
				refresh();
			}
		}
	}
		
	private void refresh(){				
		if (mDataList != null) {
			List<LedInfo> data = mAdapter.getData();
			// Walks a copy so that removals from data don't shift the indices being read;
			// remove(Object) drops the first equal entry.
			List<LedInfo> dataCopy = new ArrayList<LedInfo>(data);
			for (int i = 0; i < dataCopy.size(); i++) {
				if (!mLedManager.isDisplayLed(dataCopy.get(i).getBssid())) {
					data.remove(dataCopy.get(i));
				}
			}
			// While loading, the empty-state layout stays hidden and the list's visibility is left
			// as it was.
			if(mIsLoading){
				mNoContentLayout.setVisibility(View.GONE);
			}else{
				if(mDataList.size() <= 0){
					mNoContentLayout.setVisibility(View.VISIBLE);
					mLedList.setVisibility(View.GONE);
				}else{
					mNoContentLayout.setVisibility(View.GONE);
					mLedList.setVisibility(View.VISIBLE);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns a new list, empty when mDataList is null or empty, so callers can't change the
	 * fragment's data through it.
	 */
	public List<LedInfo> getLedList() {
		List<LedInfo> ledList = new ArrayList<LedInfo>();
		if (mDataList != null && !mDataList.isEmpty()) {
			ledList.addAll(mDataList);			
		}		
		return ledList;
	}
	
	

}

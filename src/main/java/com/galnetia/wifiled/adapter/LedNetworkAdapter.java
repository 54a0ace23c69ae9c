/*
 * Feeds a list view of LedInfo rows, each drawn by a LedNetworkHolder built with this adapter's
 * checkVisible flag. The two-argument constructor sets that flag to true.
 */
package com.galnetia.wifiled.adapter;

import android.widget.AbsListView;

import com.galnetia.common.ui.adapter.GalnetiaBaseAdapter;
import com.galnetia.common.ui.holder.GalnetiaBaseHolder;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.ui.holder.LedNetworkHolder;

import java.util.List;

/**
 * 配网列表的Adapter: rows are LedNetworkHolder; checkVisible false shows them read-only.
 */
public class LedNetworkAdapter extends GalnetiaBaseAdapter<LedInfo> {
	private boolean mCheckVisible;

	public LedNetworkAdapter(AbsListView listView, List<LedInfo> datas) {
		this(listView, datas, true);
	}

	public LedNetworkAdapter(AbsListView listView, List<LedInfo> datas, boolean checkVisible) {
		super(listView, datas);
		// The flag is set after super, but getHolder runs only later, from getView, so every
		// holder sees it.
		mCheckVisible = checkVisible;
	}

	@Override
	protected GalnetiaBaseHolder<LedInfo> getHolder(LedInfo data) {
		return new LedNetworkHolder(data, mCheckVisible);
	}
}

package com.galnetia.common.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galnetia.common.ui.holder.GalnetiaBaseHolder;

import java.util.List;

/**
 * Adapter over the caller's own list (changes to it show after notifyDataSetChanged), one holder
 * a row.
 */
public abstract class GalnetiaBaseAdapter<T> extends BaseAdapter {
	private List<T> mDatas;

	/** An adapter that also listens for item clicks is registered on the list view for them. */
	public GalnetiaBaseAdapter(AbsListView listView, List<T> datas) {
		mDatas = datas;
		if (this instanceof AdapterView.OnItemClickListener) {
			listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
		}
	}

	/** The caller's list itself. */
	public List<T> getData() {
		return mDatas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalnetiaBaseHolder<T> holder;
		if (convertView != null && convertView.getTag() instanceof GalnetiaBaseHolder) {
			holder = (GalnetiaBaseHolder<T>) convertView.getTag();
		} else {
			holder = getHolder(getItem(position));
		}
		holder.setPosition(position);
		holder.setData(getItem(position));
		return holder.getRootView();
	}

	/** A new holder for a row showing data. */
	protected abstract GalnetiaBaseHolder<T> getHolder(T data);
}

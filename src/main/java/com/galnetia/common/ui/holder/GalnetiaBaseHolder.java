package com.galnetia.common.ui.holder;

import android.view.View;

/**
 * A list row: its root view (tagged with this holder so the row can be reused), the item it
 * shows and the item's position.
 */
public abstract class GalnetiaBaseHolder<T> {
	private View mRootView;
	private T mData;
	private int mPosition;

	public GalnetiaBaseHolder(T data) {
		mData = data;
		mRootView = initView();
		mRootView.setTag(this);
	}

	public View getRootView() {
		return mRootView;
	}

	public T getData() {
		return mData;
	}

	/** Stores the item and redraws the row. */
	public void setData(T data) {
		mData = data;
		refreshView();
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	/** Builds the row's views and returns the root. */
	protected abstract View initView();

	/** Shows getData() in the views. */
	protected abstract void refreshView();
}

/*
 * Base for LED control fragments, holding a device list and a loading flag. setIsLoading() stores
 * the flag and then calls onLoadStateChanged(), which does nothing here, so subclasses can react.
 */
package com.galnetia.wifiled.ui.fragment;

import android.support.v4.app.Fragment;

import com.galnetia.wifiled.bean.LedInfo;

import java.util.ArrayList;
import java.util.List;

public class LedControlBaseFragment extends Fragment {

    protected List<LedInfo> mDataList = new ArrayList<LedInfo>();
    protected boolean mIsLoading = false;

    public LedControlBaseFragment() {
        super();
    }

    public void setData(List<LedInfo> dataList) {
        // Keeps the caller's list object itself rather than a copy.
        mDataList = dataList;
    }

    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
        onLoadStateChanged();
    }

    protected void onLoadStateChanged() {

    }
}

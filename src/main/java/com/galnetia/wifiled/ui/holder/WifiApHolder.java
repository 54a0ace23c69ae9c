package com.galnetia.wifiled.ui.holder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.common.ui.holder.GalnetiaBaseHolder;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.ApInfo;
import com.galnetia.wifiled.manager.CenterApManager;
import com.galnetia.wifiled.ui.activity.WifiControlActivity;

/**
 * @ClassName: WifiApHolder
 * @Description: Ap的Holder的控制类
 * 
 */
public class WifiApHolder extends GalnetiaBaseHolder<ApInfo> {
	private ImageView mIvWifi;
	private TextView mTvSsid;
	private RelativeLayout mRlItem;
	private final int WIFI_LEVEL_MAX = 3;
	private final int WIFI_LEVEL_MIN = 0;
	public static final int GALNETIA_WIFI_MIN_RSSI = -90;
	public static final int GALNETIA_WIFI_MAX_RSSI = -55;
	private WifiControlActivity controlActivity;

	public WifiApHolder(ApInfo apInfo, WifiControlActivity controlActivity) {
		super(apInfo);
		this.controlActivity = controlActivity;
	}

	@Override
	protected View initView() {
		View view = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.holder_aplist, null);
		mTvSsid = (TextView) view.findViewById(R.id.tv_ssid);
		mIvWifi = (ImageView) view.findViewById(R.id.iv_wifi);
		mRlItem = (RelativeLayout) view.findViewById(R.id.rl_wifi_item);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controlActivity.connectAp(getData());
			}
		});
		return view;
	}

	@Override
	protected void refreshView() {
		ApInfo apInfo = getData();
		int apLevel = apInfo.getLevel();
		// Security type SECURITY_NONE (0) selects the open icons, and any other value selects the
		// lock icons. WIFI_LEVEL_MIN (0) and WIFI_LEVEL_MAX (3) have their own icons, and every
		// other value uses the medium icon.
		if (apInfo.getSecurityType() != ApInfo.SECURITY_NONE) {
			switch (apLevel) {
			case WIFI_LEVEL_MIN:
				mIvWifi.setImageResource(R.drawable.wifi_lock_min);
				break;
			case WIFI_LEVEL_MAX:
				mIvWifi.setImageResource(R.drawable.wifi_lock_max);
				break;
			default:
				mIvWifi.setImageResource(R.drawable.wifi_lock_medi);
				break;
			}
		} else {
			switch (apLevel) {
			case WIFI_LEVEL_MIN:
				mIvWifi.setImageResource(R.drawable.wifi_open_min);
				break;
			case WIFI_LEVEL_MAX:
				mIvWifi.setImageResource(R.drawable.wifi_open_max);
				break;
			default:
				mIvWifi.setImageResource(R.drawable.wifi_open_medi);
				break;
			}
		}
		// The row is highlighted only when the centre AP's BSSID is non-empty and matches this AP.
		String centerApBssid = CenterApManager.getInstance().getBSSID();
		if (!StringUtils.isEmpty(centerApBssid)) {
			if (StringUtils.isEquals(centerApBssid, apInfo.getBssid())) {
				mTvSsid.setTextColor(Color.parseColor("#00c6d7"));
			} else {
				mTvSsid.setTextColor(Color.parseColor("#747678"));
			}
		} else {
			mTvSsid.setTextColor(Color.parseColor("#747678"));
		}
		mTvSsid.setText(apInfo.getSsid());
	}

	/**
	 * Calculates the level of the signal.
	 * 
	 * @param rssi
	 *            The power of the signal measured in RSSI.
	 * @param numLevels
	 *            The number of levels to consider in the calculated level.
	 * @return WIFI_LEVEL_MIN at or below GALNETIA_WIFI_MIN_RSSI, WIFI_LEVEL_MAX
	 *         at or above GALNETIA_WIFI_MAX_RSSI, otherwise a level scaled
	 *         between 0 and numLevels-1.
	 */
	public int calculateSignalLevel(int rssi, int numLevels) {
		if (rssi <= GALNETIA_WIFI_MIN_RSSI) {
			return WIFI_LEVEL_MIN;
		} else if (rssi >= GALNETIA_WIFI_MAX_RSSI) {
			return WIFI_LEVEL_MAX;
		} else {
			float inputRange = (GALNETIA_WIFI_MAX_RSSI - GALNETIA_WIFI_MIN_RSSI);
			float outputRange = (numLevels - 1);
			return (int) ((float) (rssi - GALNETIA_WIFI_MIN_RSSI) * outputRange / inputRange);
		}
	}
}

package com.galnetia.wifiled.protocol;

import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.SocketManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcast discovery where every lamp answers with its summary (the GetLampSummaryProtocol
 * reply). Each parsed answer becomes one LedInfo when setExtra hands over the sender's address.
 */
public class SeniorDiscoverDeviceProtocol extends GetLampSummaryProtocol {

	private int mCount;

	/** One lamp per address, in the order of first answer; a later answer replaces the earlier. */
	private Map<String, LedInfo> mLedMap = new LinkedHashMap<String, LedInfo>();

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.SENIOR_DISCOVER_DEVICE;
	}

	@Override
	public boolean send() {
		return SocketManager.getInstance().sendBroadcast(this);
	}

	@Override
	public void setExtra(Object obj) {
		if (obj instanceof String) {
			LedInfo info = new LedInfo();
			initLedInfo(info);
			info.setStaticWanIp((String) obj);
			mLedMap.put((String) obj, info);
		}
	}

	public List<LedInfo> getLedList() {
		return new ArrayList<LedInfo>(mLedMap.values());
	}

	public void setSendCount(int count) {
		this.mCount = count;
	}

	@Override
	public int getTimeOut() {
		return super.getTimeOut() + 1000;
	}

	@Override
	public int getSendCount() {
		return mCount;
	}
}

package com.galnetia.wifiled.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.common.utils.IpUtils;
import com.galnetia.wifiled.bean.LedInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the lamps configured behind one lamp. No request body; the reply is a flag byte, a count
 * byte and then per member its IP (4 bytes) and its summary record as GetLampSummaryProtocol reads
 * it.
 */
public class GetNetworkInfoMemProtocol extends FlagReplyProtocol {

	private List<LedInfo> mLedList = new ArrayList<LedInfo>();

	public List<LedInfo> getLedList() {
		return mLedList;
	}

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.GET_NETWORK_INFO_MEM;
	}

	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception {
		super.onParseResponse(bb);
		int count = ByteUtils.byte2UnsignedInt(bb.get());
		mLedList = new ArrayList<LedInfo>();
		for (int i = 0; i < count; i++) {
			LedInfo info = new LedInfo();
			byte[] ip = new byte[4];
			bb.get(ip);
			info.setStaticWanIp(IpUtils.ip2String(ip));
			GetLampSummaryProtocol.readSummary(bb, info);
			mLedList.add(info);
		}
	}
}

package com.galnetia.wifiled.protocol;

import com.galnetia.wifiled.bean.LedInfo;

import java.nio.ByteBuffer;

/**
 * Reads the lamp's state. No request body; the reply is a flag byte and then a summary record:
 * on/off 1, brightness1 1, brightness2 1, memory (recall) 1, BSSID 18, SSID 32, name 32 and
 * encryption type 16 (the security mode, such as "WPA2PSK").
 */
public class GetLampSummaryProtocol extends FlagReplyProtocol {

	private final LedInfo mSummary = new LedInfo();

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.GET_LAMP_SUMMARY;
	}

	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception {
		super.onParseResponse(bb);
		readSummary(bb, mSummary);
	}

	/** Copies the parsed state into info. Name, SSID and type are never null. */
	public void initLedInfo(LedInfo info) {
		info.setOnOff(mSummary.getOnOff());
		info.setBrightness1(mSummary.getBrightness1());
		info.setBrightness2(mSummary.getBrightness2());
		info.setSaveState(mSummary.getSaveState());
		info.setBssid(mSummary.getBssid());
		info.setSsid(mSummary.getSsid());
		info.setName(mSummary.getName());
		info.setEncryptionType(mSummary.getEncryptionType());
	}

	/** Reads one summary record into info. */
	static void readSummary(ByteBuffer bb, LedInfo info) {
		info.setOnOff(bb.get());
		info.setBrightness1(bb.get());
		info.setBrightness2(bb.get());
		info.setSaveState(bb.get());
		info.setBssid(readString(bb, BSSID_LEN));
		info.setSsid(readString(bb, SSID_LEN));
		info.setName(readString(bb, NAME_LEN));
		info.setEncryptionType(readString(bb, MODE_LEN));
	}
}

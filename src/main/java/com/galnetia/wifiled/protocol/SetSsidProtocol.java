package com.galnetia.wifiled.protocol;

import java.nio.ByteBuffer;

/**
 * Sets the SSID of the lamp's own access point. The request body is the SSID in SSID_LEN bytes;
 * the reply is one flag byte.
 */
public class SetSsidProtocol extends FlagReplyProtocol {

	private String mSsid;

	public void setSsid(String ssid) {
		this.mSsid = ssid;
	}

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.SET_SSID;
	}

	@Override
	protected void onCreateRequest(ByteBuffer bb) {
		writeString(bb, mSsid, SSID_LEN);
	}
}
